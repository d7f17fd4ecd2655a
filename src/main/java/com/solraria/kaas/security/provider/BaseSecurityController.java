/*
 * Supplies the shared Android context to subclasses and reads the master public key from a file
 * through Utils, emitting it as an RxJava Single.
 */
package com.solraria.kaas.security.provider;

import android.content.Context;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.security.Utils;

import io.reactivex.Single;

import java.io.IOException;
import java.security.KeyStoreException;

/**
 * Base implementation of security controller, contains common stuff shared by controllers.
 */
public abstract class BaseSecurityController implements SecurityController {

    private static final String MASTER_PUBLIC_KEY_FILE_NAME = "conti_master_middelware_public_key_prod";

    protected final Context context;

    BaseSecurityController(final Context context) {
        this.context = context;
    }

    /**
     * The file is read again on each subscription. A null or empty result fails with a
     * KeyStoreException, and so does an IOException from the read. Otherwise the text is trimmed
     * before it is emitted. For example, whitespace-only content passes the isEmpty check and is
     * emitted as "".
     */
    public Single<String> getMasterPublicKey() {
        return Single.create(emitter -> {
            try {
                final String publicKey = Utils.getStringFromFile(context, MASTER_PUBLIC_KEY_FILE_NAME);
                if (publicKey == null || publicKey.isEmpty()) {
                    emitter.onError(new KeyStoreException(
                            String.format("%s file is empty", MASTER_PUBLIC_KEY_FILE_NAME)));
                } else {
                    emitter.onSuccess(publicKey.trim());
                }
            } catch (IOException e) {
                emitter.onError(new KeyStoreException(
                        String.format("No %s file found, %s", MASTER_PUBLIC_KEY_FILE_NAME, e.getMessage())));
            }
        });
    }
}
