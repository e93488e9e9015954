// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.emc.ecs.api.net.gen.ObjectType;

import java.util.ArrayList;
import java.util.List;

public class Sds extends HandledObject {

    private String name;
    private Long protectionDomainId;
    private Long faultSetId;
    private List<SdsIp> sdsIpsList = new ArrayList<>();
    private Integer sdsPort;
    private Boolean isOnVmware;
    private RemoveState sdsState;
    private MembershipState membershipState;
    private MdmConnectionState mdmConnectionState;
    private DrlMode drlMode;
    private Boolean rmcacheEnabled;
    private Boolean rmcacheFrozen;
    private Integer rmcacheSizeInKb;
    private RmcacheMemoryAllocationState rmcacheMemoryAllocationState;
    private Integer numOfIoBuffers;

    @Override
    protected ObjectType objectType() {
        return ObjectType.SDS_TYPE;
    }

    public Sds setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Sds setName(String name) {
        this.name = name;
        return this;
    }

    public Long getProtectionDomainId() {
        return protectionDomainId;
    }

    public Sds setProtectionDomainId(Long protectionDomainId) {
        this.protectionDomainId = protectionDomainId;
        return this;
    }

    public Long getFaultSetId() {
        return faultSetId;
    }

    public Sds setFaultSetId(Long faultSetId) {
        this.faultSetId = faultSetId;
        return this;
    }

    public List<SdsIp> getSdsIpsList() {
        return sdsIpsList;
    }

    public Sds setSdsIpsList(List<SdsIp> sdsIpsList) {
        this.sdsIpsList = sdsIpsList;
        return this;
    }

    public Integer getSdsPort() {
        return sdsPort;
    }

    public Sds setSdsPort(Integer sdsPort) {
        this.sdsPort = sdsPort;
        return this;
    }

    public Boolean getIsOnVmware() {
        return isOnVmware;
    }

    public Sds setIsOnVmware(Boolean isOnVmware) {
        this.isOnVmware = isOnVmware;
        return this;
    }

    public RemoveState getSdsState() {
        return sdsState;
    }

    public Sds setSdsState(RemoveState sdsState) {
        this.sdsState = sdsState;
        return this;
    }

    public MembershipState getMembershipState() {
        return membershipState;
    }

    public Sds setMembershipState(MembershipState membershipState) {
        this.membershipState = membershipState;
        return this;
    }

    public MdmConnectionState getMdmConnectionState() {
        return mdmConnectionState;
    }

    public Sds setMdmConnectionState(MdmConnectionState mdmConnectionState) {
        this.mdmConnectionState = mdmConnectionState;
        return this;
    }

    public DrlMode getDrlMode() {
        return drlMode;
    }

    public Sds setDrlMode(DrlMode drlMode) {
        this.drlMode = drlMode;
        return this;
    }

    public Boolean getRmcacheEnabled() {
        return rmcacheEnabled;
    }

    public Sds setRmcacheEnabled(Boolean rmcacheEnabled) {
        this.rmcacheEnabled = rmcacheEnabled;
        return this;
    }

    public Boolean getRmcacheFrozen() {
        return rmcacheFrozen;
    }

    public Sds setRmcacheFrozen(Boolean rmcacheFrozen) {
        this.rmcacheFrozen = rmcacheFrozen;
        return this;
    }

    public Integer getRmcacheSizeInKb() {
        return rmcacheSizeInKb;
    }

    public Sds setRmcacheSizeInKb(Integer rmcacheSizeInKb) {
        this.rmcacheSizeInKb = rmcacheSizeInKb;
        return this;
    }

    public RmcacheMemoryAllocationState getRmcacheMemoryAllocationState() {
        return rmcacheMemoryAllocationState;
    }

    public Integer getNumOfIoBuffers() {
        return numOfIoBuffers;
    }

    public Sds setNumOfIoBuffers(Integer numOfIoBuffers) {
        this.numOfIoBuffers = numOfIoBuffers;
        return this;
    }
}
