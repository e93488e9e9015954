// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class SetInstallationIdRequest implements Serializable {

    private Long installationId;

    public SetInstallationIdRequest(Long installationId) {
        this.installationId = installationId;
    }

    public Long getInstallationId() {
        return installationId;
    }
}
