/*
 * Gson fills both fields from the error JSON. A missing code reads as 0, and a missing message
 * reads as null.
 */
package com.solraria.kaas.core.repository.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a refused request.
 */
public class BaseResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
