/*
 * Stores recent channel-search queries through Android's SearchRecentSuggestionsProvider. It is
 * set up once in the constructor with this authority and query-only mode.
 */
package com.galreno.smart.sumahodeusen.app;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the words searched in the channel search (the recent list of SearchChannelWordView). The
 * manifest declares it with its full class name as authority.
 */
public class ChannelSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.galreno.smart.sumahodeusen.app.ChannelSearchRecentSuggestionsProvider";

    /**
     * DATABASE_MODE_QUERIES records only the query text, with no second line per suggestion.
     */
    public static final int MODE = DATABASE_MODE_QUERIES;

    public ChannelSearchRecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
