// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class ConfigureCallHomeRequest implements Serializable {

    private CallHomeConfiguration callHomeConfiguration;

    public ConfigureCallHomeRequest(CallHomeConfiguration callHomeConfiguration) {
        this.callHomeConfiguration = callHomeConfiguration;
    }

    public CallHomeConfiguration getCallHomeConfiguration() {
        return callHomeConfiguration;
    }
}
