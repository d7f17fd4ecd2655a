package com.solraria.kaas.core.repository.net.request;

/**
 * Names the virtual key to revoke; it goes in the request path.
 */
public class RevokeVirtualKeyJsonRequest {

    private final String id;

    private RevokeVirtualKeyJsonRequest(Builder builder) {
        this.id = builder.id;
    }

    public String getId() {
        return id;
    }

    public static class Builder {
        private final String id;

        public Builder(String id) {
            this.id = id;
        }

        public RevokeVirtualKeyJsonRequest build() {
            return new RevokeVirtualKeyJsonRequest(this);
        }
    }
}
