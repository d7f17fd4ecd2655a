/*
 * Opens the SDK session from a session response token. The token is split into a version and a
 * base64 JSON payload, and the payload is parsed into SessionResponseTokenJson. On success the API
 * key, secret, optional base URL and backend public key are stored before the session flag is set.
 * Invalid tokens come back as an OpenSessionResult value rather than an error signal, so callers
 * must test the result. The other use cases check the flag set here, and VerifyVirtualKeySignature
 * reads the public key stored here.
 */
package com.solraria.kaas.library.usecase;

import android.util.Base64;
import android.util.Pair;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.internal.session.SessionResponseTokenJson;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.regex.Pattern;

import javax.inject.Inject;

public class OpenSessionUseCase extends UseCase {

    private final com.solraria.kaas.library.preferences.SessionPrefsStore preferences;
    private final com.solraria.kaas.library.preferences.AppConfigStore configStore;
    private final RestApi restApi;

    @Inject
    public OpenSessionUseCase(final com.solraria.kaas.library.executor.TaskExecutor taskExecutor,
                              final KaasConfig kaasConfig,
                              final com.solraria.kaas.library.preferences.SessionPrefsStore preferences,
                              final com.solraria.kaas.library.preferences.AppConfigStore configStore,
                              final RestApi restApi) {
        // Unlike the other use cases in this package, this one passes no CloseSessionUseCase to
        // the parent constructor.
        super(taskExecutor);
        this.preferences = preferences;
        this.configStore = configStore;
        this.restApi = restApi;
    }

    @Override
    protected
    final Single createSingle(final Object input) {
        // While the session flag is set, SUCCESSFUL is returned without the token being read, so a
        // new token cannot replace the stored credentials.
        final Params params = (Params) input;

        // nothing to do if the session is already open
        if (preferences.getBoolean(com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey.SESSION_OPEN)) {
            Plop.w("Session already open, nothing to do here!");
            return Single.just(OpenSessionResult.SUCCESSFUL);
        }

        // validate the session response token
        return Single
                .create((SingleEmitter<Pair<OpenSessionResult, SessionResponseTokenJson>> emitter) -> {

                    // convert session token from base64 to json and its token clear text message
                    final String srt = params.sessionResponseToken;
                    // split takes a regular expression, in which a bare $ would match the end of
                    // input, so the character is quoted to split on the literal "$". A token such
                    // as "1$abc" gives ["1", "abc"].
                    final String[] srtMessageTokens = srt.split(Pattern.quote("$"));
                    // Any version other than "1" ends with UNKNOWN_ERROR; for "2$abc" the first
                    // part is "2". A token "1" with no "$" passes this test, and reading index 1
                    // then throws. Single.create delivers that exception, like one from a null
                    // token, as an error signal.
                    if (!"1".equals(srtMessageTokens[0])) {
                        Plop.e("Unsupported SessionResponseToken version! Check that you are using latest SDK version!");
                        emitter.onSuccess(new Pair<>(OpenSessionResult.UNKNOWN_ERROR, null));
                        return;
                    }
                    final byte[] message = Base64.decode(srtMessageTokens[1], Base64.DEFAULT);
                    // The decoded bytes become text in the platform default charset.
                    final String tokenJson = new String(message);

                    final Gson gson = new Gson();
                    try {
                        // Gson returns null for empty input, which the check below treats the same
                        // as a missing clearTextMessage.
                        final SessionResponseTokenJson responseTokenJson = gson
                                .fromJson(tokenJson, SessionResponseTokenJson.class);
                        if (null == responseTokenJson
                                || null == responseTokenJson.clearTextMessage) {
                            Plop.e("Invalid SessionResponseToken! Please provide SessionResponseToken from the backend.");
                            emitter.onSuccess(new Pair<>(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, null));
                        } else {
                            emitter.onSuccess(
                                    new Pair<>(OpenSessionResult.SUCCESSFUL, responseTokenJson));
                        }
                    } catch (JsonSyntaxException ex) {
                        // Malformed JSON also yields INVALID_SESSION_RESPONSE_TOKEN as a normal
                        // result, not an error.
                        Plop.e(ex, "Could not parse the SessionResponseToken!");
                        emitter.onSuccess(
                                new Pair<>(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN,
                                        null));
                    }
                }).flatMap(res -> {
                    final OpenSessionResult result = res.first;
                    // A failure result from the parsing step passes through unchanged, and nothing
                    // is stored.
                    if (result.isSuccessful()) {
                        final SessionResponseTokenJson jsonToken = res.second;
                        if (null == jsonToken.clearTextMessage) {
                            return Single.just(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN);
                        }

                        // build base url
                        final String url;
                        String protocol = "https://";
                        url = String.format(
                                "",
                                protocol,
                                jsonToken.clearTextMessage.url);

                        // set api key and secret
                        configStore
                                .setConfig(com.solraria.kaas.library.preferences.AppConfigStore.ConfigKey.API_KEY,
                                        jsonToken.clearTextMessage.apiKey);
                        configStore
                                .setConfig(com.solraria.kaas.library.preferences.AppConfigStore.ConfigKey.SECRET_KEY,
                                        jsonToken.clearTextMessage.secretKey);
                        // The same key and secret are also applied directly to the REST client, in
                        // addition to being stored.
                        restApi.setAuthentication(jsonToken.clearTextMessage.apiKey,
                                jsonToken.clearTextMessage.secretKey);

                        // apply url on session
                        // The pattern of the URL is hidden from this source, so the URL may be
                        // empty: the base URL already set (BASE_URL or KAAS.changeUrl) then stays.
                        if (!url.isEmpty()) {
                            preferences.putString(com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey.BASE_URL, url);
                            restApi.baseUrl(url);
                        }
                        Plop.d("SDK session configured with backend: %s", url);

                        // save public key of backend
                        preferences.putString(com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey.MIDDLEWARE_PUBLIC,
                                jsonToken.backendPublicKey);

                        // mark session as initialised
                        preferences.markSessionOpen(
                                com.solraria.kaas.library.preferences.SessionPrefsStore.SessionKey.SESSION_OPEN);

                        // Reached only after every step above has completed, including marking the
                        // session open. An exception in an earlier step becomes an error signal
                        // and leaves the session flag unset.
                        return Single.just(OpenSessionResult.SUCCESSFUL);
                    } else {
                        return Single.just(result);
                    }
                });
    }

    @Override
    protected final String getName() {
        return "OpenSession";
    }

    /**
     * Can only be built through of; the token is its single field.
     */
    public final static class Params {

        private final String sessionResponseToken;

        private Params(final String sessionResponseToken) {
            this.sessionResponseToken = sessionResponseToken;
        }

        public static OpenSessionUseCase.Params of(
                final String sessionResponseToken) {
            return new OpenSessionUseCase.Params(sessionResponseToken);
        }

        @Override
        public final String toString() {
            return "Params{" +
                    "sessionResponseToken='" + sessionResponseToken + '\'' +
                    '}';
        }
    }
}
