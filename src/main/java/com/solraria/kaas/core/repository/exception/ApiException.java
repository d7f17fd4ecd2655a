package com.solraria.kaas.core.repository.exception;

/**
 * The backend refused a request and said why in its error body.
 */
public class ApiException extends RuntimeException {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
