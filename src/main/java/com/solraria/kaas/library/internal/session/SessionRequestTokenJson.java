package com.solraria.kaas.library.internal.session;

/**
 * JSON body of the session request token: the device's public keys, the phone and SDK versions
 * and the push token.
 */
public final class SessionRequestTokenJson {
    public int version;
    public String offlinePublicKey;
    public String onlinePublicKey;
    public String phoneBrand;
    public String phoneModel;
    public String phoneOS;
    public String phoneOSVersion;
    public String sdkVersion;
    public String pushProviderToken;
}
