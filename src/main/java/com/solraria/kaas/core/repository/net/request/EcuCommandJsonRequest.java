/*
 * Request body that wraps ECU command entities, converted by EcuCommandMapper.toJsons, into a list
 * serialized under the ecuCommands key. The private constructor leaves the Builder as the only way
 * to create one.
 */
package com.solraria.kaas.core.repository.net.request;

import com.solraria.kaas.core.repository.entity.EcuCommand;
import com.solraria.kaas.core.repository.entity.mapper.EcuCommandMapper;
import com.solraria.kaas.core.repository.net.pojo.EcuCommandJson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EcuCommandJsonRequest {

    @SerializedName("ecuCommands")
    private final List<EcuCommandJson> ecuCommands;


    private EcuCommandJsonRequest(Builder builder) {
        this.ecuCommands = builder.ecuCommands;
    }

    public static class Builder {
        private EcuCommandMapper ecuCommandEntityDataMapper = new EcuCommandMapper();

        private final List<EcuCommandJson> ecuCommands;

        /**
         * Conversion happens once here; every build() hands this same list to its request, so
         * requests from one Builder share it.
         */
        public Builder(List<EcuCommand> ecuCommandEntities) {
            ecuCommands = new ArrayList<>(EcuCommandMapper.toJsons(ecuCommandEntities));
        }

        public EcuCommandJsonRequest build() {
            return new EcuCommandJsonRequest(this);
        }
    }
}
