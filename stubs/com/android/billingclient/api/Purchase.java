package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing, not on Maven
 * Central): a purchase as Google Play reports it, with its original JSON (a), its signature (b)
 * and the parsed JSON (c). Nothing here makes one: this stand-in answers unpaid, and only a
 * test's own call of the constructor sets a purchase.
 */
public class Purchase {
    public final String a;
    public final String b;
    public final JSONObject c;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.a = jsonPurchaseInfo;
        this.b = signature;
        this.c = new JSONObject(jsonPurchaseInfo);
    }
}
