/*
 * Serves as an RxJava map step: successful Retrofit responses pass through unchanged and every
 * other response ends in a thrown exception. The error body is parsed as a BaseResponse, and the
 * owning RestApiImpl supplies the context used to flush stored parameters.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.net.response.BaseResponse;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.functions.Function;

import retrofit2.HttpException;
import retrofit2.Response;

// Turns unsuccessful responses into API exceptions
final class ErrorMapper<T> implements Function<Response<T>, Response<T>> {

    private RestApiImpl restApi;
    ErrorMapper(RestApiImpl restApi){
        this.restApi = restApi;
    }

    @Override
    public Response<T> apply(final Response<T> response) throws Exception {

        return toResponse(response);
    }

    private Response<T> toResponse(final Response<T> response)
            throws Exception {

        final Response<T> result;
        if (response.isSuccessful()) {
            result = response;
        } else {
            BaseResponse error = null;
            try {
                // A body that is not valid JSON leaves error null and is only logged.
                error = new Gson().fromJson(response.errorBody().string(), BaseResponse.class);
            } catch (final JsonSyntaxException jse) {
                Plop.e("Could not parse JSON error message: %s", jse.getMessage());
            }
            // Parameters are flushed before the throw, so they are cleared whatever the subscriber
            // does with the exception.
            if (error != null && (response.code() == 401 || response.code() == 412)) {
                com.solraria.kaas.core.security.core.KeyCoreRepository.flushParameters(restApi.context);
                throw new ApiUnauthorizedException(error.getCode(), error.getMessage());
            } else if (error != null && (response.code() >= 400 && response.code() < 500 || response.code() >= 500 && response.code() < 600)) {
                throw new ApiException(error.getCode(), error.getMessage());
            } else {
                // Reached when the body did not parse or the code is outside 400 to 599, e.g. a
                // 3xx; HttpException keeps the response.
                throw new HttpException(response);
            }
        }
        return result;
    }
}
