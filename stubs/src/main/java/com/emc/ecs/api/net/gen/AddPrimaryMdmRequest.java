// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddPrimaryMdmRequest implements Serializable {

    private List<String> mdmIpsList = new ArrayList<>();
    private List<String> managementIpsList = new ArrayList<>();

    public AddPrimaryMdmRequest(List<String> mdmIps, List<String> managementIps) {
        this.mdmIpsList = mdmIps;
        this.managementIpsList = managementIps;
    }

    public List<String> getMdmIpsList() {
        return mdmIpsList;
    }

    public List<String> getManagementIpsList() {
        return managementIpsList;
    }
}
