package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Stand-in for firebase-iid's FirebaseInstanceId, with what the code calls: getId gives this
 * installation's id (made once at random in the instance-id format: 11 URL-safe base64
 * characters, first four bits 0111, then kept), zzb stores a token obtained for a sender and
 * scope and completes with the id and token, and getToken gives the stored token of the
 * default scope "*", or null while none has been obtained.
 */
public class FirebaseInstanceId {
    private static final String PREFS = "com.google.android.gms.appid";
    private static final String KEY_ID = "|S|id";
    private static final String DEFAULT_SCOPE = "*";

    private final SharedPreferences store;

    public FirebaseInstanceId(Context context) {
        this.store = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized String getId() {
        String id = store.getString(KEY_ID, null);
        if (id == null) {
            byte[] bytes = new byte[9];
            new SecureRandom().nextBytes(bytes);
            bytes[0] = (byte) (0x70 | (bytes[0] & 0x0f));
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 11);
            store.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    public synchronized String getToken() {
        return store.getString(tokenKey(DEFAULT_SCOPE), null);
    }

    public Task zzb(String senderId, String scope, final String id, final String token) {
        synchronized (this) {
            SharedPreferences.Editor editor = store.edit();
            editor.putString(tokenKey(senderId + "|" + scope), token);
            if (DEFAULT_SCOPE.equals(scope)) {
                editor.putString(tokenKey(DEFAULT_SCOPE), token);
            }
            editor.apply();
        }
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private static String tokenKey(String scope) {
        return "|T|" + scope;
    }
}
