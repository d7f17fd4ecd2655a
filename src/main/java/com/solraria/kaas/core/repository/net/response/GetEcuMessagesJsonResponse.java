/*
 * Gson fills the messages from the ecu_messages array. When that member is absent, the getter
 * returns null rather than an empty collection.
 */
package com.solraria.kaas.core.repository.net.response;

import com.google.gson.annotations.SerializedName;
import com.solraria.kaas.core.repository.net.pojo.EcuMessageJson;

import java.util.Collection;

public class GetEcuMessagesJsonResponse {

    @SerializedName("ecu_messages")
    private Collection<EcuMessageJson> ecuMessages;

    public Collection<EcuMessageJson> getEcuMessages() {
        return ecuMessages;
    }
}
