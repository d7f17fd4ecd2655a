/*
 * Checks one virtual key's backend signature. It rebuilds the signed bytes by joining the key's
 * fields in a fixed order, decodes the stored base64 backend public key and the key's base64
 * signature, and asks SecurityController to verify them. Used as the per-key step of a Flowable
 * flatMap, it emits the key when the signature is valid and a SecurityException when it is not.
 */
package com.solraria.kaas.library.usecase;

import android.util.Base64;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasConfig;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class VerifyVirtualKeySignature
        implements Function<VirtualKeyPrivate, Flowable<VirtualKeyPrivate>> {

    private com.solraria.kaas.library.preferences.SessionPrefsStore preferences;
    private SecurityController securityController;

    VerifyVirtualKeySignature(final com.solraria.kaas.library.preferences.SessionPrefsStore preferences, final SecurityController securityController) {
        this.preferences = preferences;
        this.securityController = securityController;
    }

    @Override
    public final Flowable<VirtualKeyPrivate> apply(VirtualKeyPrivate key) {
        // Read from the MIDDLEWARE_PUBLIC entry that opening a session stores.
        final String ecuMessagePublicKey = this.preferences.getString(com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey.MIDDLEWARE_PUBLIC,
                null);
        byte[] ecuMessagePublicKeyBytes = Base64.decode(ecuMessagePublicKey, 0);
        // the signed data is the concatenation of these fields
        List<byte[]> dataList = new ArrayList();
        // Strings are turned into bytes with the platform default charset.
        dataList.add(key.getId().getBytes());
        dataList.add(KaasConfig.toBytes((int) key.getSerialNumber(), 4));
        // Millisecond timestamps are divided down to seconds before the 4-byte conversion:
        // 1500000000000 ms gives 1500000000.
        dataList.add(KaasConfig.toBytes((int) (key.getIntervalStartDate().getMillis()
                / 1000L), 4));
        dataList.add(KaasConfig.toBytes((int) (key.getIntervalEndDate().getMillis() / 1000L),
                4));
        dataList.add(key.getSharedDeviceId().getBytes());
        dataList.add(key.getBluetoothName().getBytes());
        // The shared device public key enters as raw decoded bytes, not as its base64 text.
        dataList.add(Base64.decode(key.getSharedDevicePublicKey(), 0));
        dataList.add(KaasConfig.toBytes((int) key.getEcuMessageVersion(), 1));
        // The flag adds exactly one byte: 1 for true, 0 for false.
        if (key.isFlagClientDevicePublicKeyOnline()) {
            dataList.add(new byte[]{1});
        } else {
            dataList.add(new byte[]{0});
        }

        dataList.add(key.getClientDeviceActionsAllowed().getBytes());
        dataList.add(KaasConfig.toBytes(key
                .getClientDeviceNumberOfActionsAllowed(), 4));
        // Two passes: the first sums the part lengths to size the buffer, and the second copies
        // each part at the running offset. Null parts are skipped in both passes, so the size and
        // the offsets agree.
        int targetSize = 0;
        Iterator<byte[]> it = dataList.iterator();

        byte[] signedDataBytes;
        while (it.hasNext()) {
            signedDataBytes = (byte[]) it.next();
            if (signedDataBytes != null) {
                targetSize += signedDataBytes.length;
            }
        }

        signedDataBytes = new byte[targetSize];
        int offset = 0;

        byte[] data;
        for (it = dataList.iterator(); it.hasNext(); ) {
            data = (byte[]) it.next();
            if (data != null) {
                System.arraycopy(data, 0, signedDataBytes, offset, data.length);
                offset += data.length;
            }
        }

        final byte[] signature = Base64.decode(key.getSignatureMiddleware(), 0);
        // A false result becomes an error signal, which ends the stream this key belongs to.
        // Exceptions while building the data, such as a null field, are thrown from apply and end
        // that stream as well.
        return this.securityController.verifyData(ecuMessagePublicKeyBytes, signedDataBytes, signature).flatMap(result -> {
            return result ? Single.just(key) : Single.error(new com.solraria.kaas.core.security.exception.SecurityException("Invalid virtual key signature"));
        }).toFlowable();
    }
}
