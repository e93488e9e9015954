// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

public class GetOsResponse extends Response {

    private OsType os;

    public OsType getOs() {
        return os;
    }

    public GetOsResponse setOs(OsType os) {
        this.os = os;
        return this;
    }
}
