// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class GetInstalledComponentsResponse extends Response {

    private List<InstalledComponent> componentsList = new ArrayList<>();

    public List<InstalledComponent> getComponentsList() {
        return componentsList;
    }

    public GetInstalledComponentsResponse setComponentsList(List<InstalledComponent> componentsList) {
        this.componentsList = componentsList;
        return this;
    }
}
