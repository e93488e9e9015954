// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.emc.ecs.api.net.gen.ObjectType;

public class StoragePool extends HandledObject {

    private String name;
    private Long protectionDomainId;
    private Integer sparePercentage;
    private boolean zeroPadEnabled;
    private Boolean rebuildEnabled;
    private Boolean rebalanceEnabled;
    private IoPriorityPolicyParams rebuildPolicyParams;
    private IoPriorityPolicyParams rebalancePolicyParams;
    private Integer numOfParallelRebuildRebalanceJobsPerDevice;
    private Boolean useRmcache;
    private CacheHandlingMode rmcacheWriteHandlingMode;
    private DataIntegrityScannerMode dataIntegrityScannerMode;
    private Integer dataIntegrityScannerBWLimitKBps;

    @Override
    protected ObjectType objectType() {
        return ObjectType.STORAGE_POOL_TYPE;
    }

    public StoragePool setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public StoragePool setName(String name) {
        this.name = name;
        return this;
    }

    public Long getProtectionDomainId() {
        return protectionDomainId;
    }

    public StoragePool setProtectionDomainId(Long protectionDomainId) {
        this.protectionDomainId = protectionDomainId;
        return this;
    }

    public Integer getSparePercentage() {
        return sparePercentage;
    }

    public StoragePool setSparePercentage(Integer sparePercentage) {
        this.sparePercentage = sparePercentage;
        return this;
    }

    public boolean getZeroPadEnabled() {
        return zeroPadEnabled;
    }

    public StoragePool setZeroPadEnabled(boolean zeroPadEnabled) {
        this.zeroPadEnabled = zeroPadEnabled;
        return this;
    }

    public Boolean getRebuildEnabled() {
        return rebuildEnabled;
    }

    public StoragePool setRebuildEnabled(Boolean rebuildEnabled) {
        this.rebuildEnabled = rebuildEnabled;
        return this;
    }

    public Boolean getRebalanceEnabled() {
        return rebalanceEnabled;
    }

    public StoragePool setRebalanceEnabled(Boolean rebalanceEnabled) {
        this.rebalanceEnabled = rebalanceEnabled;
        return this;
    }

    public IoPriorityPolicyParams getRebuildPolicyParams() {
        return rebuildPolicyParams;
    }

    public IoPriorityPolicyParams getRebalancePolicyParams() {
        return rebalancePolicyParams;
    }

    public Integer getNumOfParallelRebuildRebalanceJobsPerDevice() {
        return numOfParallelRebuildRebalanceJobsPerDevice;
    }

    public Boolean getUseRmcache() {
        return useRmcache;
    }

    public StoragePool setUseRmcache(Boolean useRmcache) {
        this.useRmcache = useRmcache;
        return this;
    }

    public CacheHandlingMode getRmcacheWriteHandlingMode() {
        return rmcacheWriteHandlingMode;
    }

    public DataIntegrityScannerMode getDataIntegrityScannerMode() {
        return dataIntegrityScannerMode;
    }

    public StoragePool setDataIntegrityScannerMode(DataIntegrityScannerMode dataIntegrityScannerMode) {
        this.dataIntegrityScannerMode = dataIntegrityScannerMode;
        return this;
    }

    public Integer getDataIntegrityScannerBWLimitKBps() {
        return dataIntegrityScannerBWLimitKBps;
    }
}
