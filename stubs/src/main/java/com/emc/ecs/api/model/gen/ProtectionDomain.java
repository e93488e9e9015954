// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.emc.ecs.api.net.gen.ObjectType;

public class ProtectionDomain extends HandledObject {

    private String name;
    private Long systemId;
    private ProtectionDomainState protectionDomainState;
    private Boolean rebuildNetworkThrottlingEnabled;
    private Integer rebuildNetworkThrottlingInKbps;
    private Boolean rebalanceNetworkThrottlingEnabled;
    private Integer rebalanceNetworkThrottlingInKbps;
    private Boolean overallIoNetworkThrottlingEnabled;
    private Integer overallIoNetworkThrottlingInKbps;

    @Override
    protected ObjectType objectType() {
        return ObjectType.PROTECTION_DOMAIN_TYPE;
    }

    public ProtectionDomain setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public ProtectionDomain setName(String name) {
        this.name = name;
        return this;
    }

    public Long getSystemId() {
        return systemId;
    }

    public ProtectionDomain setSystemId(Long systemId) {
        this.systemId = systemId;
        return this;
    }

    public ProtectionDomainState getProtectionDomainState() {
        return protectionDomainState;
    }

    public ProtectionDomain setProtectionDomainState(ProtectionDomainState protectionDomainState) {
        this.protectionDomainState = protectionDomainState;
        return this;
    }

    public Boolean getRebuildNetworkThrottlingEnabled() {
        return rebuildNetworkThrottlingEnabled;
    }

    public ProtectionDomain setRebuildNetworkThrottlingEnabled(Boolean rebuildNetworkThrottlingEnabled) {
        this.rebuildNetworkThrottlingEnabled = rebuildNetworkThrottlingEnabled;
        return this;
    }

    public Integer getRebuildNetworkThrottlingInKbps() {
        return rebuildNetworkThrottlingInKbps;
    }

    public Boolean getRebalanceNetworkThrottlingEnabled() {
        return rebalanceNetworkThrottlingEnabled;
    }

    public ProtectionDomain setRebalanceNetworkThrottlingEnabled(Boolean rebalanceNetworkThrottlingEnabled) {
        this.rebalanceNetworkThrottlingEnabled = rebalanceNetworkThrottlingEnabled;
        return this;
    }

    public Integer getRebalanceNetworkThrottlingInKbps() {
        return rebalanceNetworkThrottlingInKbps;
    }

    public Boolean getOverallIoNetworkThrottlingEnabled() {
        return overallIoNetworkThrottlingEnabled;
    }

    public ProtectionDomain setOverallIoNetworkThrottlingEnabled(Boolean overallIoNetworkThrottlingEnabled) {
        this.overallIoNetworkThrottlingEnabled = overallIoNetworkThrottlingEnabled;
        return this;
    }

    public Integer getOverallIoNetworkThrottlingInKbps() {
        return overallIoNetworkThrottlingInKbps;
    }
}
