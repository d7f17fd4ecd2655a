/*
 * Immutable time sync request that can only be made through its Builder, which takes the request
 * id and the shared device id. The function code is not a builder input; the constructor fixes it
 * to RTC_SYNC, and the getters return the three values as stored.
 */
package com.solraria.kaas.core.repository.net.request;

/**
 * A time sync request: the seed the shared device gave (Base64) identifies the request, and the
 * function code names the clock-setting function.
 */
public class RtcSyncJsonRequest {

    public static final String FUNCTION_CODE_RTC_SYNC = "RTC_SYNC";

    private final String rtcRequestId;
    private final String sharedDeviceId;
    private final String functionCode;

    private RtcSyncJsonRequest(Builder builder) {
        this.rtcRequestId = builder.rtcRequestId;
        this.sharedDeviceId = builder.sharedDeviceId;
        // Every instance carries this same function code, so no caller can send another function
        // through this class.
        this.functionCode = FUNCTION_CODE_RTC_SYNC;
    }

    public String getRtcRequestId() {
        return rtcRequestId;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public static class Builder {
        private final String rtcRequestId;
        private final String sharedDeviceId;

        public Builder(String rtcRequestId, String sharedDeviceId) {
            this.rtcRequestId = rtcRequestId;
            this.sharedDeviceId = sharedDeviceId;
        }

        public RtcSyncJsonRequest build() {
            return new RtcSyncJsonRequest(this);
        }
    }
}
