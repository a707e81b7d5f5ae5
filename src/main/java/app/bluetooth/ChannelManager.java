/*
 * A four-slot object whose methods read first to fourth as different types depending on role. As
 * an HTTP request, second holds a URL without scheme, third the parameter map, fourth an
 * HttpResult, and first receives the response stream. As a tab controller, first holds a
 * FragmentManager, second a lazily begun FragmentTransaction, third the selected fragment and
 * fourth the container ViewGroup. The view methods need ensureFragmentTransaction before show,
 * hide or add, and commitTransaction afterwards. As a channel query, first holds an SQLiteDatabase
 * and fourth a ChannelRepository, and dispatchQuery posts results to the core handler; other
 * methods start a reader thread, build client info, or release location updates.
 */
package app.bluetooth;

import app.channel.Channel;
import app.channel.MenuItem;
import app.channel.SceneItem;
import app.lifecycle.FabricDefaults;
import app.network.DispatchRunnable;
import app.network.HttpResult;
import app.query.QueryTask;
import app.common.CommonUtils;
import app.session.ParamKey;
import app.session.Result;
import app.common.SessionInfo;
import app.ui.ChannelTabFragment;
import app.ui.HomeFragment;
import app.ui.PlaybackManager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.exception.UsenMusicPlayerException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import answers.ClientInfo;

public class ChannelManager implements com.google.android.gms.location.LocationReleaseStep {

    public Object third;
    public Object fourth;
    public Object first;
    public Object second;

    /**
     * Stores the four slots as given; each method expects the types its role needs.
     */
    public ChannelManager( Object first, Object second, Object third, Object fourth )
    {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * sends an acknowledgement frame with an empty payload; nextSeq keeps only its low 7 bits, so
     * 133 (0x85) goes out as 5. manager.fourth must hold a JkppConnection
     */
    public static void sendAck( ChannelManager manager, int nextSeq )
    {
        Frame frame = new Frame();
        frame.type = 1;
        frame.seq = ( (byte)( nextSeq & 0x7F) );
        frame.flag = 1;
        frame.length = 0L;
        frame.payload = ByteConstants.EMPTY_BYTES;
        frame.trailer = 0;
        ( (JkppConnection) manager.fourth ).self.sender.sendPacket( frame );
    }

    /**
     * Needs a JkppConnection in fourth.
     */
    public static JkppConnection getSession( ChannelManager manager )
    {
        return (JkppConnection) manager.fourth;
    }

    /**
     * Builds a path under the app's files directory ending in channelicon plus the current day as
     * eight digits in the default time zone; the directory itself is not created.
     */
    public static File getChannelIconFile( Context context )
    {
        File file;
        DateFormat df = new SimpleDateFormat( "yyyyMMdd" );
        Date today = new Date( System.currentTimeMillis() );
        String date = df.format( today );
        String path = context.getFilesDir().getAbsolutePath();
        path += "/channelicon/" + date;
        file = new File( path );
        return file;
    }

    /**
     * Closes the response stream in first, then the HTTP connection; fourth must be a non-null
     * HttpResult.
     */
    public void disconnect() {
        if ( first != null) {
            try {
                ( (InputStream)first ).close();
            } catch( IOException e ) {
                e.printStackTrace();
            }
        }
        if ( ((HttpResult)fourth ).connection != null) {
            ((HttpResult)fourth ).connection.disconnect();
        }
    }

    // commits the pending transaction and runs the postponed ones right away
    public void commitTransaction() {
        // Clearing second lets the next ensureFragmentTransaction begin a fresh transaction.
        // Executing pending transactions makes the changes visible at once, so findFragmentByTag
        // sees them on the next call.
        if (second != null ) {
            ( (FragmentTransaction)second ).commitAllowingStateLoss();
            second = null;
            FragmentManager fm = (FragmentManager) first;
            fm.executePendingTransactions();
        }
    }

    /**
     * Appends each parameter as key=encoded-value& straight after second, with no separator added,
     * so second must already end where the query begins. For example, with second "host/p?" and
     * {a: "x y"} the request goes to "host/p?a=x+y&". Parameter order follows HashMap iteration.
     * Every failure is rethrown as UsenMusicPlayerException; the result is true when a response
     * stream was obtained.
     */
    public boolean fetchUrl( boolean useSsl ) throws UsenMusicPlayerException {
        String uri = (String) second;
        HashMap<String, String> params = (HashMap<String, String>) third;
        HttpResult result;
        result = ( (HttpResult) fourth );
        result.url = uri;
        try {
            for ( Map.Entry<String, String> param : params.entrySet() ) {
                StringBuilder sb = new StringBuilder();
                sb.append( result.url );
                sb.append( param.getKey() );
                sb.append( "=" );
                sb.append( URLEncoder.encode( param.getValue(), "UTF-8") );
                sb.append("&");
                result.url = sb.toString();
            }
            // The scheme prefix depends only on useSsl; second never includes it.
            if ( useSsl ) {
                result.connection = (HttpsURLConnection)new URL( "https://" + result.url ).openConnection();
                result.connection.setRequestMethod( "GET" );
            } else {
                result.connection = (HttpURLConnection)new URL( "http://" + result.url ).openConnection();
                result.connection.setRequestMethod( "GET" );
            }
            result.connection.setConnectTimeout( 10000 );
            result.connection.setReadTimeout(10000);
            result.connection.setRequestProperty("User-Agent", "Android Demo-Player-fstweb");
            result.connection.connect();
            HttpURLConnection connection;
            connection = result.connection;
            result.responseCode = connection.getResponseCode();
            // getInputStream throws IOException for error responses, so those end up in the catch
            // blocks below.
            result.stream = connection.getInputStream();
            result.headers = result.connection.getHeaderFields();
            // contentLength is set only when the server sends Content-Length; otherwise it keeps
            // its earlier value.
            if ( result.headers.get("Content-Length") != null ) {
                result.contentLength = Integer.parseInt(result.headers.get("Content-Length").get(0));
            }
        }
        catch ( MalformedURLException ex ) {
            throw new UsenMusicPlayerException( ex );
        }
        catch ( SSLException ex ) {
            throw new UsenMusicPlayerException( ex );
        }
        catch ( IOException ex ) {
            throw new UsenMusicPlayerException( ex );
        }
        catch ( NullPointerException ex ) {
            throw new UsenMusicPlayerException( ex );
        }

        // The stream is also kept in first, so disconnect can close it.
        InputStream stream = ( (HttpResult) fourth ).stream;
        first = stream;
        return first != null;
    }

    /**
     * A null scene or group code "00" returns every channel; any other code joins the scene table
     * on that code. Columns are read by position, and with select * the m_ch columns come first,
     * so positions hold for both forms.
     */
    public synchronized ArrayList queryChannelsByScene( MenuItem scene )
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        String query = "select * from m_ch ch";
        String[] args = null;

        if ( ( scene != null ) && ( !scene.groupCode.equals("00")) ) {
            query = "select * from m_ch ch inner join t_ch_scene cs ON ch.ch_cd = cs.ch_cd and cs.ch_scene_no = ?";
            args = new String[] { scene.groupCode };
        }

        // Ties in sort_id are broken by channel code, giving a stable order.
        query += " order by ch.sort_id asc, ch.ch_cd asc";

        SQLiteDatabase db;

        db = ( (SQLiteDatabase)first );
        Cursor cursor = db.rawQuery( query, args );
        try {
            while ( cursor.moveToNext() ) {
                Channel channel = new Channel();
                channel.code = cursor.getString(0);
                channel.title = cursor.getString(1);
                cursor.getInt(3);
                cursor.getInt(4);
                channel.index = cursor.getInt(5);
                channel.iconPath = cursor.getString(6);
                channel.count = cursor.getInt(7);
                channels.add(channel);
            }
        } finally {
            cursor.close();
        }

        return channels;
    }

    /**
     * Each filter whose group code is not "00" adds one join and one argument in the same order as
     * its placeholder; when neither applies, null arguments are passed.
     */
    public synchronized ArrayList queryChannelsByGenreAndCategory( MenuItem genre, MenuItem category ) {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        String query = "select * from m_ch ch";
        ArrayList<String> args = new ArrayList<String>();

        if ( ( genre != null) && ( !genre.groupCode.equals("00")) ) {
            query += " inner join t_ch_genre cg ON ch.ch_cd = cg.ch_cd and cg.ch_genre_no = ?";
            args.add( genre.groupCode );
        }

        if ( ( category != null) && ( !category.groupCode.equals("00")) ) {
            query += " inner join t_ch_category cc ON ch.ch_cd = cc.ch_cd and cc.ch_ctg_no = ?";
            args.add( category.groupCode );
        }

        query += " order by ch.sort_id asc, ch.ch_cd asc";

        SQLiteDatabase db;
        db = ( (SQLiteDatabase)first );
        Cursor cursor = db.rawQuery( query, args.isEmpty() ? null : args.toArray( new String[0] ) );
        try {
            while ( cursor.moveToNext() ) {
                Channel channel = new Channel();
                channel.code = cursor.getString(0);
                channel.title = cursor.getString(1);
                cursor.getInt(3);
                cursor.getInt(4);
                channel.index = cursor.getInt(5);
                channel.iconPath = cursor.getString(6);
                channel.count = cursor.getInt(7);
                channels.add(channel);
            }
        } finally {
            cursor.close();
        }

        return channels;
    }

    /**
     * An empty keyword returns an empty list without querying. Otherwise the text is normalized,
     * split on spaces, and each non-empty word must appear somewhere in the search column; all
     * words must match.
     */
    public synchronized ArrayList searchChannels( String keyword, boolean freeOnly ) {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        if ( TextUtils.isEmpty(keyword) ) {
            return channels;
        }

        StringBuffer katakana = new StringBuffer( keyword );

        // hiragana to katakana
        if ( !TextUtils.isEmpty(katakana) )
            for ( int i = 0; i < katakana.length(); ++i ) {
                int ch = katakana.charAt( i );

                // Hiragana code points sit 96 below katakana: あ (12354) becomes ア (12450).
                if ( ( ( ch >= 12353 ) && ( ch <= 12438 ) ) || ( ( ch >= 12445 ) && ( ch <= 12447 ) ) ) {
                    katakana.setCharAt( i, ((char) ( ch + 96 ) ) );
                }
            }

        StringBuilder halfWidth = new StringBuilder( katakana.toString() );

        // full-width digits, letters and spaces to half-width
        if ( !TextUtils.isEmpty( halfWidth ) )
            for ( int i = 0; i < halfWidth.length(); ++i ) {
                char ch = halfWidth.charAt( i );

                // Full-width digits and Latin letters sit 0xFEE0 above ASCII: ３ (0xFF13) becomes 3
                // (0x33), and the ideographic space becomes a plain space.
                if ( ( ( ch >= '\uff10' ) && ( ch <= '\uff19' ) ) || ( ( ch >= '\uff21' ) && ( ch <= '\uff3a' ) ) || ( ( ( ch >= '\uff41' ) && ( ch <= '\uff5a' ) ) ) ) {
                    halfWidth.setCharAt( i, ((char) ( ch - '\ufee0' ) ) );
                } else if ( ch == '\u3000' ) {
                    halfWidth.setCharAt( i, ' ');
                }
            }

        String normalized = halfWidth.toString();
        String sql = "select * from m_ch ch inner join t_ch_search tch ON ch.ch_cd = tch.ch_cd";
        String[] keywords = normalized.split(" ");

        ArrayList<String> words = new ArrayList<String>();

        // Runs of spaces yield empty pieces, which are skipped, so "ジャズ  pop" gives two
        // conditions.
        for ( String word : keywords ) {
            if ( !TextUtils.isEmpty(word) ) {
                words.add(word);
                sql += " and tch.ch_search like '%' || ? || '%'";
            }
        }

        // Only dispatchQuery calls this method, and it passes false, so all channels are searched
        // there.
        if ( freeOnly ) {
            sql += " and free_flag = '1'";
        }

        sql += " order by ch.sort_id asc, ch.ch_cd asc";

        String[] args = null;

        if ( words.size() > 0 ) {
            args = new String[ words.size() ];

            for ( int i = 0; i < words.size(); ++i ) {
                args[ i ] = ( words.get( i ) );
            }
        }

        SQLiteDatabase db;
        db = ( (SQLiteDatabase)first );
        Cursor cursor = db.rawQuery( sql, args );
        try {
            while ( cursor.moveToNext() ) {
                Channel channel = new Channel();
                channel.code = ( cursor.getString(0) );
                channel.title =  ( cursor.getString(1) );
                cursor.getInt(3);
                cursor.getInt(4);
                channel.index = ( cursor.getInt(5) );
                channel.iconPath = ( cursor.getString(6));
                channel.count = ( cursor.getInt(7) );
                channels.add( channel );
            }
        } finally {
            cursor.close();
        }

        return channels;
    }

    /**
     * Tabs 0 to 3 map to fixed tags; any other number, or a tag with no added fragment, gives
     * null.
     */
    public Fragment getFragmentByTab( int tab )
    {
        String tag;
        tag = null;

        switch ( tab ) {
            case 0:
                tag = "PICKUP";
                break;
            case 1:
                tag = "CHANNEL";
                break;
            case 2:
                tag = "FAVORITE";
                break;
            case 3:
                tag = "SETTING";
                break;
        }

        if (tag == null) {
            return null;
        }

        Fragment fragment = ( (FragmentManager)first).findFragmentByTag( tag );
        return fragment;
    }

    /**
     * Tabs without a fragment are left out, so list positions need not match tab numbers.
     */
    public ArrayList getTabFragments() {
        ArrayList fragments = new ArrayList<Fragment>();
        Fragment pickup = getFragmentByTab( 0 );
        if ( pickup != null ) {
            fragments.add(pickup);
        }
        Fragment channel = getFragmentByTab( 1 );
        if ( channel != null ) {
            fragments.add(channel);
        }
        Fragment favorite = getFragmentByTab( 2 );
        if ( favorite != null ) {
            fragments.add(favorite);
        }
        Fragment setting = getFragmentByTab( 3 );
        if ( setting != null ) {
            fragments.add(setting);
        }
        return ( fragments );
    }

    /**
     * limitAdTracking stays null unless collectIdentifiers is set, shouldUseFirebaseAppId returns false and
     * getAdvertisingInfo returns non-null. first must be a Context, second a SessionInfo, and third and
     * fourth Strings
     */
    public ClientInfo buildClientInfo()
    {
        SessionInfo session = (SessionInfo)second;
        Map identifiers = session.getIdentifiers();
        String installationId = session.getInstallationId();

        Boolean limitAdTracking;
        Result result;

        limitAdTracking = null;
        if ( session.collectIdentifiers ) {
            if ( !FabricDefaults.shouldUseFirebaseAppId(session.context) ) {
                result = session.getAdvertisingInfo();
                if ( result != null ) {
                    limitAdTracking = result.limitAdTracking;
                }
            }
        }

        String fontToken = (String)identifiers.get( ParamKey.FONT_TOKEN );
        String buildId = CommonUtils.readId( (Context) first );

        String version;
        String release;

        // osVersion becomes the sanitized release, a slash, then the sanitized incremental build.
        version = Build.VERSION.RELEASE;
        release = SessionInfo.sanitize( version ) + "/";

        version = Build.VERSION.INCREMENTAL;
        String osVersion = SessionInfo.sanitize( version );
        osVersion = release + osVersion;

        String model = SessionInfo.getDeviceModel();
        // A new random id is made on each call, so two ClientInfo objects never share one.
        String executionId = UUID.randomUUID().toString();
        String info = (String)third;
        String detail = (String)fourth;
        String appId = session.appId;
        return new ClientInfo( appId, executionId, installationId, limitAdTracking, fontToken, buildId, osVersion, model, info, detail );
    }

    /**
     * Always uses https. The parameters are written as a body of key=encoded-value& pairs after
     * connecting, and the writer is closed before the response code is read. The response stream
     * is kept in first; every failure becomes UsenMusicPlayerException.
     */
    public boolean postRequest() throws UsenMusicPlayerException {
        String uri = (String) second;
        HashMap<String, String> params = (HashMap<String, String>) third;
        HttpResult result;
        result = ( (HttpResult) fourth );

        try {
            result.url = uri;
            result.connection = (HttpsURLConnection) new URL( "https://" + result.url ).openConnection();
            result.connection.setConnectTimeout(10000);
            result.connection.setReadTimeout(10000);
            result.connection.setRequestMethod( "POST" );
            result.connection.setDoOutput( true );
            result.connection.setRequestProperty( "User-Agent", "Android Demo-Player-fstweb" );
            result.connection.connect();
            OutputStreamWriter writer;
            writer = new OutputStreamWriter( result.connection.getOutputStream() );
            BufferedWriter bufferedWriter = new BufferedWriter( writer );

            for ( Map.Entry<String, String> param : params.entrySet()) {
                StringBuilder sb = new StringBuilder();
                sb.append( param.getKey() );
                sb.append( "=" );
                sb.append( URLEncoder.encode( param.getValue(), "UTF-8") );
                bufferedWriter.write( sb.toString() );
                bufferedWriter.write( "&" );
            }

            bufferedWriter.flush();
            bufferedWriter.close();

            HttpURLConnection connection;
            connection = result.connection;
            result.responseCode = connection.getResponseCode();
            result.stream = connection.getInputStream();
        }
        catch ( MalformedURLException ex ) {
            throw new UsenMusicPlayerException( ex );
        }
        catch ( SSLException sslException ) {
            sslException.printStackTrace();
            throw new UsenMusicPlayerException( sslException );
        }
        catch ( IOException ex ) {
            throw new UsenMusicPlayerException( ex );
        }
        catch ( NullPointerException ex ) {
            throw new UsenMusicPlayerException( ex );
        }

        first = ( (HttpResult)fourth ).stream;
        return first != null;
    }

    /**
     * Removes the channel tab's fragment and adds either a HomeFragment with fragment type 1 or a
     * new ChannelTabFragment under the CHANNEL tag in the container held in fourth. The new
     * fragment keeps the old one's visibility, and only a visible one becomes the selected
     * fragment in third. The change is committed at once.
     */
    public void showChannelFragment(boolean useHomeFragment) {
        ensureFragmentTransaction();

        Fragment current = getFragmentByTab( 1 );
        if ( current == null ) {
            current = ChannelTabFragment.newInstance();
        }

        boolean visible = current.getUserVisibleHint();
        ( (FragmentTransaction)second ).remove( current );

        Fragment replacement;

        if ( useHomeFragment ) {
            replacement = new HomeFragment();
            Bundle args = new Bundle();
            args.putInt( "arg_channel_fragment_type", 1 );
            replacement.setArguments( args );
        } else {
            replacement = ChannelTabFragment.newInstance();
        }

        ( (FragmentTransaction)second ).add( ((ViewGroup) fourth).getId(), replacement, "CHANNEL");

        replacement.setMenuVisibility( visible );
        replacement.setUserVisibleHint( visible );

        if (visible) {
            ( (FragmentTransaction)second ).show( replacement );
            third = replacement;
        } else {
            ( (FragmentTransaction)second ).hide( replacement );
        }

        commitTransaction();
    }

    /**
     * Does nothing when the fragment is already selected. Otherwise it shows that fragment and
     * hides every other tab fragment; third changes only if the fragment is one of the tabs.
     */
    public void selectTab( Fragment fragment )
    {
        Fragment selected = ( (Fragment)third );
        if ( selected == fragment) return;

        ensureFragmentTransaction();
        ArrayList fragments = getTabFragments();

        for ( Fragment tabFragment : (ArrayList<Fragment>)fragments ) {
            if ( tabFragment == null) continue;
            if ( tabFragment == fragment ) {
                ( (FragmentTransaction)second ).show( tabFragment );
                tabFragment.setMenuVisibility( true );
                tabFragment.setUserVisibleHint( true );
                third = tabFragment;
            } else {
                ( (FragmentTransaction)second ).hide( tabFragment );
                tabFragment.setMenuVisibility( false );
                tabFragment.setUserVisibleHint( false );
            }
        }

        commitTransaction();
    }

    /**
     * Adds to the parameter map read by fetchUrl and postRequest; a repeated key overwrites the
     * earlier value.
     */
    public void putParam( String key, String value ) {
        HashMap<String, String> params = ( (HashMap)third );
        params.put( key, value );
    }

    /**
     * Closes the old stream first, so a reader thread blocked on it can return, and then waits for
     * that thread before starting the new one. The new thread runs the BackgroundTask in third and
     * is named after this class plus the connection's thread suffix.
     */
    public void startReading( InputStream inputStream )
    {
        if ( first != null ) {
            try {
                ( (InputStream) first ).close();
            } catch ( Exception ex ) {
                // ignored
            }

            if ( second != null && ((Thread) second ).isAlive() ) {
                try {
                    ( (Thread) second ).join();
                    second = null;
                } catch ( Exception ex ) {
                    // ignored
                }
            }
        }

        first = inputStream;
        Thread thread = new Thread( (BackgroundTask) third );
        second = thread;

        StringBuilder sb = new StringBuilder(ChannelManager.class.getName());
        JkppConnection connection = ( (JkppConnection) fourth );
        sb.append(" ");
        sb.append(connection.threadSuffix);

        ( (Thread) second ).setName(sb.toString());

        ( (Thread) second).start();
    }

    /**
     * Type 0 filters by genre and category, 1 by scene, and 2 by search text. Each result is
     * posted to the core handler. Any other type posts an empty list as a genre and category
     * result.
     */
    public void dispatchQuery( MenuItem genre, MenuItem category, SceneItem scene, String text, int type
    ){
        switch ( type ) {

            case 0:

                ArrayList channels0;
                channels0 = queryChannelsByGenreAndCategory( genre, category );

                UsenApplication application;
                application = (UsenApplication) ( (ChannelRepository)fourth ).extra;
                PlaybackManager core = UsenApplication.core;
                Handler handler;
                handler = core.handler;

                QueryTask task;
                task = new QueryTask( core, genre, category, channels0, 2 );

                handler.post( task  );
                return;

            case 1:

                ArrayList channels1;
                channels1 = queryChannelsByScene( scene );

                UsenApplication application1;
                application1 = (UsenApplication) ( (ChannelRepository)fourth ).extra;
                PlaybackManager core1 = UsenApplication.core;
                Handler handler1;
                handler1 = core1.handler;

                DispatchRunnable task1;
                task1 = new DispatchRunnable( core1, scene,  channels1, 10 );

                handler1.post( task1  );
                return;

            case 2:
                ArrayList channels;

                synchronized ( this ) {
                    channels = searchChannels(text, false );
                }

                UsenApplication application2;
                application2 = (UsenApplication) ( (ChannelRepository)fourth ).extra;
                PlaybackManager core2 = UsenApplication.core;
                Handler handler2;
                handler2 = core2.handler;

                DispatchRunnable task2;
                task2 = new DispatchRunnable( core2, text,  channels, 11 );
                handler2.post( task2 );
                return;

            default:
                ArrayList empty;
                empty = new ArrayList<>();

                UsenApplication application3;
                application3 = (UsenApplication) ( (ChannelRepository)fourth ).extra;
                PlaybackManager core3 = UsenApplication.core;
                Handler handler3;
                handler3 = core3.handler;

                QueryTask queryTask;
                queryTask = new QueryTask( core3, genre, category, empty, 2 );
                handler3.post( queryTask );
        }

        return;
    }

    /**
     * Begins a transaction only when none is pending, so several calls before a commit share one
     * transaction.
     */
    public void ensureFragmentTransaction() {
        if ( second == null) {
            FragmentManager fm = (FragmentManager) first;
            FragmentTransaction transaction;
            transaction = fm.beginTransaction();
            second = transaction;
        }
    }

    /**
     * Marks the callback inactive and stops its updates, then runs the step in fourth, if any, so
     * linked steps run in order.
     */
    @Override
    public void zza() {
        ( (com.google.android.gms.location.ActiveLocationCallback)second ).active = false ;

        ( (FusedLocationProviderClient)first ).removeLocationUpdates( (LocationCallback)third );

        com.google.android.gms.location.LocationReleaseStep next;
        next = ((com.google.android.gms.location.LocationReleaseStep)fourth);
        if ( next != null   ) {
            next.zza();
        }
    }

    /**
     * Prepares the HTTP role with an empty parameter map and a fresh HttpResult; first stays null
     * until a request succeeds.
     */
    public ChannelManager() {
        third = new HashMap<>();
        HttpResult result = new HttpResult();
        result.stream = null;
        fourth = result;
    }

    /**
     * Leaves all four slots null for callers that fill them afterwards.
     */
    public ChannelManager( int kind ) {}
}
