/*
 * Keeps KeyCore connection settings (URL, secret key, API key and a session-open flag) in an
 * encrypted shared-preferences file, and forwards RTC sync requests to a RestApi. Each static
 * getter or setter opens the encrypted store through getPrefs, reads or writes one entry, and
 * catches GeneralSecurityException and IOException. On those failures getters return a default and
 * setters log and drop the write. Calling setSessionOpen(false) hands off to flushParameters,
 * which clears the stored values and the flag together.
 */
package com.solraria.kaas.core.security.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.data.source.RtcSyncDataSource;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;

import java.io.IOException;
import java.security.GeneralSecurityException;

final public class KeyCoreRepository implements RtcSyncDataSource {

    /**
     * Set only by the one-argument constructor; after the no-argument constructor it stays null,
     * so getRtcSync needs an instance built with a RestApi.
     */
    private RestApi restApi;

    public KeyCoreRepository() {
    }
    public KeyCoreRepository(RestApi restApi) {
        this.restApi = restApi;
    }

    @Override
    public final Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest req) {
        return restApi.getRtcSync(req);
    }

    /**
     * Builds the AES-256-GCM master key under the default alias and opens the "RestApiUtils" file
     * on every call, so each getter and setter repeats this setup. Preference keys are encrypted
     * with AES-256-SIV and values with AES-256-GCM.
     */
    private static SharedPreferences getPrefs(Context context) throws GeneralSecurityException, IOException {
        MasterKey masterKey = new MasterKey
                .Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();
        return EncryptedSharedPreferences.create(
                context,
                "RestApiUtils",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    public static Boolean isSessionOpen(Context context) {
        try {
            // Returns false both when the flag was never written and when the encrypted store
            // cannot be opened.
            return getPrefs(context).getBoolean("KEYCORE_SESSION_OPEN", false);
        } catch (GeneralSecurityException | IOException e) {
            return false;
        }
    }

    public static void setSessionOpen(Context context, Boolean state) {
        try {
            // Closing the session wipes all stored KeyCore parameters
            if (state == false) {
                flushParameters(context);
                return;
            }
            // Only true reaches this write, because false is stored by flushParameters along with
            // the removed values. apply() updates the in-memory copy at once and writes the file
            // asynchronously.
            getPrefs(context).edit().putBoolean("KEYCORE_SESSION_OPEN", state).apply();
        } catch (GeneralSecurityException | IOException e) {
            Plop.e(e,"RestApiDao failed to setKeyCoreSessionConnected to " + state);

        }
    }

    public static String getUrl(Context context) {
        try {
            // "UNAUTHORIZED" is returned both for a missing entry and for a store that fails to
            // open, so callers cannot tell the two apart; getSecretKey and getApiKey use the same
            // default.
            return getPrefs(context).getString("KEYCORE_URL", "UNAUTHORIZED");
        } catch (GeneralSecurityException | IOException e) {
            return "UNAUTHORIZED";
        }
    }

    public static void setUrl(Context context, String url) {
        try {
            Plop.e("BaseUlr set to :" + url);
            getPrefs(context).edit().putString("KEYCORE_URL", url).apply();
        } catch (GeneralSecurityException | IOException e) {
            Plop.e(e, "RestApiDao failed to setUrl to " + url);
        }
    }

    public static String getSecretKey(Context context) {
        try {
            return getPrefs(context).getString("KEYCORE_SECRETKEY", "UNAUTHORIZED");
        } catch (GeneralSecurityException | IOException e) {
            return "UNAUTHORIZED";
        }
    }

    public static void setSecretKey(Context context, String secKey) {
        try {
            getPrefs(context).edit().putString("KEYCORE_SECRETKEY", secKey).apply();
        } catch (GeneralSecurityException | IOException e) {
            Plop.e(e, "RestApiDao failed to setSecretKey");
        }
    }

    public static String getApiKey(Context context) {
        try {
            return getPrefs(context).getString("KEYCORE_APIKEY", "UNAUTHORIZED");
        } catch (GeneralSecurityException | IOException e) {
            return "UNAUTHORIZED";
        }
    }

    public static void setApiKey(Context context, String apiKey) {
        try {
            getPrefs(context).edit().putString("KEYCORE_APIKEY", apiKey).apply();
        } catch (GeneralSecurityException | IOException e) {
            Plop.e(e, "RestApiDao failed to setApiKey");
        }
    }

    public static void flushParameters(Context context) {
        try {
            // All three removals and the false flag go into one editor and one apply, so the four
            // changes are committed together.
            getPrefs(context).edit()
                    .remove("KEYCORE_APIKEY")
                    .remove("KEYCORE_URL")
                    .remove("KEYCORE_SECRETKEY")
                    .putBoolean("KEYCORE_SESSION_OPEN", false)
                    .apply();
        } catch (GeneralSecurityException | IOException e) {
            Plop.e(e,"RestApiDao failed to flushKeyCoreParameters ");
        }
    }
}
