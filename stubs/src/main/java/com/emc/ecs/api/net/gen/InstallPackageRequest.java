// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InstallPackageRequest implements Serializable {

    private EcsType ecsType;
    private boolean allowReboot;
    private Long installationId;
    private List<CommandProperty> propertyMapList = new ArrayList<>();

    public InstallPackageRequest(EcsType ecsType, boolean allowReboot) {
        this.ecsType = ecsType;
        this.allowReboot = allowReboot;
    }

    public EcsType getEcsType() {
        return ecsType;
    }

    public InstallPackageRequest setInstallationId(Long installationId) {
        this.installationId = installationId;
        return this;
    }

    public InstallPackageRequest setPropertyMapList(List<CommandProperty> propertyMapList) {
        this.propertyMapList = propertyMapList;
        return this;
    }
}
