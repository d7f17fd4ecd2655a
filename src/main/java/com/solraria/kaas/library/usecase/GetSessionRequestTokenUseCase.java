/*
 * Produces a SessionRequest token by chaining asynchronous steps: the security provider is
 * initialised, the online public key is read, the offline key is read when offline use is
 * requested, and the push token is added when push is enabled. An AuthRetryHandler restarts the
 * whole chain after the user authenticates or sets a lock screen, and SessionRequestBuilder
 * finally serialises the gathered values as a versioned Base64 JSON token.
 */
package com.solraria.kaas.library.usecase;

import android.os.Build;
import android.util.Base64;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.internal.session.SessionRequestTokenJson;
import com.solraria.kaas.library.push.PushController;
import com.google.gson.Gson;

import io.reactivex.Single;

import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;

import javax.inject.Inject;

/**
 * Builds the session request from the device public keys and the push token.
 */
public class GetSessionRequestTokenUseCase extends UseCase<SessionRequest, Boolean> {

  private final PushController pushController;
  private final SecurityController securityController;
  private final UserAuthenticationController userAuthController;

  @Inject
  public GetSessionRequestTokenUseCase(TaskExecutor taskExecutor,
           KaasConfig kaasConfig,
           PushController pushController,
           SecurityController securityController) {
    super(taskExecutor);
    this.pushController = pushController;
    this.securityController = securityController;
    // Read once at construction; if it is null the retry handler passes every error straight
    // through.
    this.userAuthController = com.solraria.kaas.library.KAAS.shared.getUserAuthenticationController();
  }

  @Override
  protected final Single<SessionRequest> buildUseCaseSingle(Boolean requestDetail) {
    return createSessionRequest(requestDetail);
  }

  protected final Single<SessionRequest> createSessionRequest(Boolean requiresOffline) {
    Single<SessionRequestBuilder> sessionRequest =
        securityController.initProvider(requiresOffline)
            .map(provider -> {
              if (!provider.isSuccessful()) {
                // A failed provider ends the chain with this error, which AuthRetryHandler does
                // not recover.
                throw new KeyStoreException("Keystore not initialized");
              }
              return new SessionRequestBuilder();
            })
            .flatMap(builder ->
                securityController.getPublicKey(true)
                    .map(key -> {
                      builder.onlinePublicKey = key;
                      return builder;
                    }))
            .flatMap(builder -> {
              // Unboxes requiresOffline, so a null request detail cannot pass this step; when
              // false the offline key stays an empty string.
              if (requiresOffline) {
                return securityController.getPublicKey(false)
                    .map(key -> {
                      builder.offlinePublicKey = key;
                      return builder;
                    });
              } else {
                return Single.just(builder);
              }
            })
            .flatMap(builder -> {
              if (pushController.isEnabled()) {
                // When push is disabled pushToken stays null and, because Gson leaves out null
                // fields by default, the token then has no push entry.
                return pushController.getPushToken().flatMap(token -> {
                  builder.pushToken = token;
                  return Single.just(builder);
                });
              } else {
                return Single.just(builder);
              }
            });

    return sessionRequest
        .retryWhen(new AuthRetryHandler(userAuthController))
        .map(SessionRequestBuilder::toSessionRequest);
  }

  @Override
  protected final String getName() {
    return "GetSessionToken";
  }

  final class SessionRequestBuilder {
    private String offlinePublicKey = "";
    private String onlinePublicKey;
    private String pushToken;

    private SessionRequestBuilder() {
    }

    // Token format: "1$" followed by the Base64-encoded JSON payload
    @Override
    public final String toString() {
      SessionRequestTokenJson request = new SessionRequestTokenJson();
      request.version = 1;
      request.offlinePublicKey = offlinePublicKey;
      request.onlinePublicKey = onlinePublicKey;
      request.phoneBrand = Build.BRAND;
      request.phoneModel = Build.MODEL;
      request.phoneOS = "Android";
      request.phoneOSVersion = Integer.toString(Build.VERSION.SDK_INT);
      request.sdkVersion = "1.2.4";
      request.pushProviderToken = pushToken;

      String json = new Gson().toJson(request);

      // Base64.DEFAULT wraps the output every 76 characters and ends it with a newline; a JSON of
      // {} would give "1$e30=" followed by that newline.
      String encodedJson = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
      return String.format("%s%s%s", "1", "$", encodedJson);
    }

    final SessionRequest toSessionRequest() {
      return new SessionRequest(this.toString());
    }
  }
}
