/*
 * Holds the single ECU message that Gson reads from the ecu_message member; it is null when that
 * member is missing.
 */
package com.solraria.kaas.core.repository.net.response;

import com.google.gson.annotations.SerializedName;
import com.solraria.kaas.core.repository.net.pojo.EcuMessageJson;

public class GetRtcSyncJsonResponse {

    @SerializedName("ecu_message")
    private EcuMessageJson ecuMessageJson;

    public EcuMessageJson getEcuMessageJson() {
        return ecuMessageJson;
    }
}
