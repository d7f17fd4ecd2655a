/*
 * OkHttp interceptor that signs outgoing requests with HMAC-SHA512 once credentials are set.
 * setCredentials and setSdkVersion store state that intercept reads on every request; if the key
 * or secret is missing or empty, the request passes through unchanged. Otherwise it adds the API
 * key, a Base64 signature over key, method, host, path and body, the signature type and two
 * version headers. The three fields are also written to a Parcel and read back from it in the same
 * order.
 */
package com.solraria.kaas.core.repository.net;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class AuthInterceptor implements Parcelable, Interceptor {

    private String apiKey;
    private String secret;
    /**
     * Sent as the client SDK version header until setSdkVersion replaces it.
     */
    private String sdkVersion = "UNDEFINED";

    public AuthInterceptor() {
    }

    public final void setCredentials(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public final void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request chainedRequest = original;
        Request.Builder requestBuilder = original.newBuilder();
        // If either credential is null or empty, no auth headers at all are added and the original
        // request is sent as is.
        if ((apiKey == null)
                || (secret == null)
                || apiKey.isEmpty()
                || secret.isEmpty()) {
            return chain.proceed(chainedRequest);
        }

        // Request customization: add request headers
        requestBuilder.addHeader(RestApi.HEADER_AUTH_API, apiKey);

        // Requests without a body, such as a plain GET, sign an empty string, so the signed text
        // ends with a trailing "+".
        String body = "";
        if (original.body() != null) {
            // The body is copied into a separate buffer to read it as UTF-8 text for signing; the
            // builder still carries the request's own body.
            Buffer buffer = new Buffer();
            original.body().writeTo(buffer);
            body = buffer.buffer().readUtf8();
            buffer.close();
        }

        // Only the host and encoded path go into the signature, not the scheme or the query
        // string.
        String signature = computeSignature(apiKey,
                secret,
                original.method(),
                original.url().host(),
                original.url().encodedPath(),
                body)
                .replace("\n", ""); // remove line breaks

        requestBuilder.addHeader(RestApi.HEADER_AUTH_SIGNATURE, signature);
        requestBuilder.addHeader(RestApi.HEADER_SIGNATURE_TYPE, "HMAC_SHA512");
        // The core SDK version is a fixed string, while the client version comes from
        // setSdkVersion.
        requestBuilder.addHeader(RestApi.HEADER_KAAS_CORE_SDK_VERSION, "1.3.5");
        requestBuilder.addHeader(RestApi.HEADER_CLIENT_SDK_VERSION, sdkVersion);

        chainedRequest = requestBuilder.build();

        return chain.proceed(chainedRequest);
    }

    /**
     * Joins key, method, host, path and body with "+", for example "K+POST+h+/keys+{}", MACs that
     * text with the secret as the HMAC-SHA512 key and returns Base64 without line wrapping; if the
     * encoding, key or algorithm is rejected, it logs the error and returns null.
     */
    private static String computeSignature(String apiKey,
                                           String secret,
                                           String requestMethod,
                                           String host,
                                           String basePath,
                                           String body) {

        String signature = null;
        try {
            Key signingKey = new SecretKeySpec(secret.getBytes("UTF-8"),
                    "HmacSHA512");
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(signingKey);

            // Every occurrence of these segments is removed, not just a leading one, so
            // /mobilevkapi/keys is signed as /keys.
            if (basePath.contains("/mobilevkapi")) {
                basePath = basePath.replace("/mobilevkapi", "");
            }

            if (basePath.contains("/1/syncgateway")) {
                basePath = basePath.replace("/1/syncgateway", "");
            }

            String base = String.format("%s+%s+%s+%s+%s",
                    apiKey,
                    requestMethod,
                    host,
                    basePath,
                    body);

            byte[] rawHmac = mac.doFinal(base.getBytes("UTF-8"));
            return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
            Plop.e(e);
        }
        return signature;
    }

    // Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor: key, secret,
        // then version.
        dest.writeString(this.apiKey);
        dest.writeString(this.secret);
        dest.writeString(this.sdkVersion);
    }

    protected AuthInterceptor(Parcel in) {
        this.apiKey = in.readString();
        this.secret = in.readString();
        this.sdkVersion = in.readString();
    }

    public static final Creator<AuthInterceptor> CREATOR = new Creator<AuthInterceptor>() {
        @Override
        public AuthInterceptor createFromParcel(Parcel source) {
            return new AuthInterceptor(source);
        }

        @Override
        public AuthInterceptor[] newArray(int size) {
            return new AuthInterceptor[size];
        }
    };
    // End Parcelable implementation
}
