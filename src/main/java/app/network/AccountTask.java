/*
 * Runs one of two background requests over a ChannelManager and hands the parsed result to the
 * owner's PlaybackManager on the UI thread. Mode 0 reads an update check into an UpdateInfo and
 * passes it to the playback listener. Any other mode reads an account result and posts a
 * MessageRunnable with a status and a message code derived from it. The client field must be set
 * before execute, and doInBackground disconnects it whether the request succeeds, fails or throws.
 */
package app.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.galreno.smart.sumahodeusen.exception.UsenMusicPlayerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.ChannelManager;
import app.channel.AccountCodec;
import app.channel.AccountInfo;
import app.ui.MessageRunnable;
import app.ui.PlaybackManager;
import app.ui.PlaybackCallback;

public final class AccountTask extends AsyncTask<Object, Object, Object> {
    /**
     * Read in both doInBackground and onPostExecute, so the two halves agree on the result type:
     * UpdateInfo for 0, AuthResult otherwise.
     */
    public final int mode;
    public FavoriteChannelApi owner;
    public ChannelManager client;

    public AccountTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        ChannelManager client;
        switch (mode) {
            case 0:
                client = this.client;
                UpdateInfo updateInfo = new UpdateInfo();
                try {
                    if (client.postRequest()) {
                        this.readUpdate(updateInfo);
                        // An error_cd other than the literal "null" overrides the update flag, so
                        // a reply with update 1 and an error is reported as not updated.
                        if (!TextUtils.isEmpty((CharSequence)updateInfo.errorCode)) {
                            updateInfo.updated = false;
                        }
                    }
                } catch (UsenMusicPlayerException usenMusicPlayerException) {
                    usenMusicPlayerException.printStackTrace();
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                } finally {
                    client.disconnect();
                }
                // Returned even after a failure, so onPostExecute never gets null in mode 0; when
                // postRequest returns false, updated stays false and both strings stay null.
                return updateInfo;
            default: {
                client = this.client;
                AuthResult authResult = null;
                try {
                    if (client.postRequest()) {
                        authResult = this.fetchAccount();
                    }
                } catch (UsenMusicPlayerException usenMusicPlayerException) {
                    usenMusicPlayerException.printStackTrace();
                } finally {
                    client.disconnect();
                }
                // Null when postRequest returns false or fetchAccount throws; onPostExecute maps
                // that to status 3.
                return authResult;
            }
        }
    }

    @Override
    public final void onPostExecute(Object object) {
        int status;
        switch (this.mode) {
            case 0: {
                UpdateInfo info = (UpdateInfo) object;
                FavoriteChannelApi api = this.owner;
                // Without a listener the result is dropped; nothing else is notified in mode 0.
                PlaybackCallback callback = api.playbackManager.listener;
                if (callback != null) {
                    callback.onDataLoaded(info);
                    return;
                }
                return;
            }
        }
        AuthResult authResult = (AuthResult) object;
        if (authResult == null) {
            status = 3;
        } else {
            // Example: result_cd 9 with an account object gives status 2; result_cd 9 without one
            // gives 9, because code is non-zero; result_cd 0 gives 0. Any other non-zero code also
            // gives 9, since fetchAccount builds an account only for 9.
            status = authResult.account != null ? 2 : (authResult.code != 0 ? 9 : 0);
        }
        PlaybackManager playbackManager = this.owner.playbackManager;
        playbackManager.notifyUiRefresh();
        int messageCode;
        // Status to message code: 2 and 0 both map to 12, 9 maps to 9 and 3 maps to 6.
        switch (status) {
            default: {
                messageCode = -1;
                break;
            }
            case 9: {
                messageCode = 9;
                break;
            }
            case 2: {
                messageCode = 12;
                break;
            }
            case 3: {
                messageCode = 6;
                break;
            }
            case 0: {
                messageCode = 12;
            }
        }
        if (authResult == null) {
            playbackManager.handler.post((Runnable)new MessageRunnable(playbackManager, status, null, null, messageCode, 0));
        } else {
            playbackManager.handler.post((Runnable)new MessageRunnable(playbackManager, status, authResult.sessionId, authResult.account, messageCode, 0));
        }
    }

    /**
     * Only the first line of the response is parsed. sessionId is filled from error_cd and only
     * when result_cd is 9; the account also needs an account object, with login_id passed through
     * AccountCodec.decode. Read and JSON errors are rethrown wrapped in the app exception.
     */
    public AuthResult fetchAccount() throws UsenMusicPlayerException {
        AccountInfo accountInfo = null;
        AuthResult authResult = new AuthResult();
        try {
            JSONObject accountJson;
            BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream)this.client.first, "UTF-8"));
            String line = reader.readLine();
            JSONObject root = new JSONObject(line);
            int resultCode = root.getInt("result_cd");
            authResult.code = resultCode;
            if (resultCode == 9) {
                authResult.sessionId = root.getString("error_cd");
                if (!root.has("account")) return authResult;
                accountJson = root.getJSONObject("account");
                accountInfo = new AccountInfo(0, "", "", "", 0, 0, AccountCodec.decode(accountJson.getString("login_id")), accountJson.getString("hash_password"), accountJson.getString("draft_account_flag"), "");
            }
            authResult.account = accountInfo;
            return authResult;
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new UsenMusicPlayerException(unsupportedEncodingException);
        }
        catch (IOException iOException) {
            throw new UsenMusicPlayerException(iOException);
        }
        catch (JSONException jSONException) {
            throw new UsenMusicPlayerException(jSONException);
        }
    }

    /**
     * Unlike fetchAccount, joins every line of the body before parsing, dropping the line breaks.
     * The reader is closed on both the normal and the failing path, and a failure is rethrown
     * after that close.
     */
    public void readUpdate(UpdateInfo updateInfo) throws IOException, JSONException {
        BufferedReader reader = null;
        try {
            JSONObject root;
            reader = new BufferedReader(new InputStreamReader((InputStream)this.client.first, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line;
                if ((line = reader.readLine()) != null) {
                    builder.append(line);
                    continue;
                }
                root = new JSONObject(builder.toString());
                updateInfo.lastUpdate = root.getString("last_update");
                // The text "null" becomes a Java null, so the TextUtils.isEmpty check in
                // doInBackground treats it as no error.
                updateInfo.errorCode = !TextUtils.equals((CharSequence)root.getString("error_cd"), (CharSequence)"null") ? root.getString("error_cd") : null;
                updateInfo.updated = root.getInt("update") == 1;
                break;
            }
        } catch (Throwable throwable) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
            throw throwable;
        }
        try {
            reader.close();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }
}
