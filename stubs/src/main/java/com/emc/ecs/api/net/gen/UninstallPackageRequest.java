// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class UninstallPackageRequest implements Serializable {

    private EcsType ecsType;
    private boolean allowReboot;
    private Long installationId;

    public UninstallPackageRequest(EcsType ecsType, boolean allowReboot) {
        this.ecsType = ecsType;
        this.allowReboot = allowReboot;
    }

    public EcsType getEcsType() {
        return ecsType;
    }

    public UninstallPackageRequest setInstallationId(Long installationId) {
        this.installationId = installationId;
        return this;
    }
}
