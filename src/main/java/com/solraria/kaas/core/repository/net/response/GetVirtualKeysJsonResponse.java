/*
 * Gson fills the keys from the virtual_keys array. When that member is absent, the getter returns
 * null rather than an empty collection.
 */
package com.solraria.kaas.core.repository.net.response;

import com.google.gson.annotations.SerializedName;
import com.solraria.kaas.core.repository.net.pojo.VirtualKeyJson;

import java.util.Collection;

public class GetVirtualKeysJsonResponse {

    @SerializedName("virtual_keys")
    private Collection<VirtualKeyJson> virtualKeys;

    public Collection<VirtualKeyJson> getVirtualKeys() {
        return virtualKeys;
    }
}
