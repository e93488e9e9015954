// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.emc.ecs.api.net.gen.ObjectType;

public class Sdc extends HandledObject {

    private String name;
    private Long systemId;
    private String sdcIp;
    private String sdcGuid;
    private boolean sdcApproved;
    private Boolean isOnVmware;
    private MdmConnectionState mdmConnectionState;

    @Override
    protected ObjectType objectType() {
        return ObjectType.SDC_TYPE;
    }

    public Sdc setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Sdc setName(String name) {
        this.name = name;
        return this;
    }

    public Long getSystemId() {
        return systemId;
    }

    public Sdc setSystemId(Long systemId) {
        this.systemId = systemId;
        return this;
    }

    public String getSdcIp() {
        return sdcIp;
    }

    public Sdc setSdcIp(String sdcIp) {
        this.sdcIp = sdcIp;
        return this;
    }

    public String getSdcGuid() {
        return sdcGuid;
    }

    public Sdc setSdcGuid(String sdcGuid) {
        this.sdcGuid = sdcGuid;
        return this;
    }

    public boolean getSdcApproved() {
        return sdcApproved;
    }

    public Sdc setSdcApproved(boolean sdcApproved) {
        this.sdcApproved = sdcApproved;
        return this;
    }

    public Boolean getIsOnVmware() {
        return isOnVmware;
    }

    public Sdc setIsOnVmware(Boolean isOnVmware) {
        this.isOnVmware = isOnVmware;
        return this;
    }

    public MdmConnectionState getMdmConnectionState() {
        return mdmConnectionState;
    }

    public Sdc setMdmConnectionState(MdmConnectionState mdmConnectionState) {
        this.mdmConnectionState = mdmConnectionState;
        return this;
    }
}
