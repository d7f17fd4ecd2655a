/*
 * Holds the updated key that Gson reads from virtual_key; it is null when the body has no such
 * member.
 */
package com.solraria.kaas.core.repository.net.response;

import com.google.gson.annotations.SerializedName;
import com.solraria.kaas.core.repository.net.pojo.VirtualKeyJson;

public class UpdateVirtualKeyJsonResponse {

    @SerializedName("virtual_key")
    private VirtualKeyJson virtualKey;

    public VirtualKeyJson getVirtualKey() {
        return virtualKey;
    }
}
