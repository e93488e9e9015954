// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.emc.ecs.api.net.gen.ObjectType;

import java.util.ArrayList;
import java.util.List;

public class System extends HandledObject {

    private String name;
    private String systemVersionName;
    private LicenseInfo licenseInfo;
    private ClusterMode mdmMode;
    private ClusterState mdmClusterState;
    private List<String> primaryMdmActorIpsList = new ArrayList<>();
    private List<String> secondaryMdmActorIpsList = new ArrayList<>();
    private List<String> tiebreakerMdmActorIpsList = new ArrayList<>();
    private List<String> mdmManagementIpsList = new ArrayList<>();
    private Integer mdmManagementPort;
    private Integer primaryMdmActorPort;
    private Integer secondaryMdmActorPort;
    private Integer tiebreakerMdmActorPort;
    private Boolean defaultIsVolumeObfuscated;
    private Integer capacityAlertHighThresholdPercent;
    private Integer capacityAlertCriticalThresholdPercent;
    private Boolean mdmRestrictedSdcModeEnabled;
    private Boolean remoteReadOnlyLimitState;

    @Override
    protected ObjectType objectType() {
        return ObjectType.SYSTEM_TYPE;
    }

    public System setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getSystemVersionName() {
        return systemVersionName;
    }

    public System setSystemVersionName(String systemVersionName) {
        this.systemVersionName = systemVersionName;
        return this;
    }

    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    public System setLicenseInfo(LicenseInfo licenseInfo) {
        this.licenseInfo = licenseInfo;
        return this;
    }

    public ClusterMode getMdmMode() {
        return mdmMode;
    }

    public System setMdmMode(ClusterMode mdmMode) {
        this.mdmMode = mdmMode;
        return this;
    }

    public ClusterState getMdmClusterState() {
        return mdmClusterState;
    }

    public System setMdmClusterState(ClusterState mdmClusterState) {
        this.mdmClusterState = mdmClusterState;
        return this;
    }

    public List<String> getPrimaryMdmActorIpsList() {
        return primaryMdmActorIpsList;
    }

    public System setPrimaryMdmActorIpsList(List<String> primaryMdmActorIpsList) {
        this.primaryMdmActorIpsList = primaryMdmActorIpsList;
        return this;
    }

    public List<String> getSecondaryMdmActorIpsList() {
        return secondaryMdmActorIpsList;
    }

    public System setSecondaryMdmActorIpsList(List<String> secondaryMdmActorIpsList) {
        this.secondaryMdmActorIpsList = secondaryMdmActorIpsList;
        return this;
    }

    public List<String> getTiebreakerMdmActorIpsList() {
        return tiebreakerMdmActorIpsList;
    }

    public System setTiebreakerMdmActorIpsList(List<String> tiebreakerMdmActorIpsList) {
        this.tiebreakerMdmActorIpsList = tiebreakerMdmActorIpsList;
        return this;
    }

    public List<String> getMdmManagementIpsList() {
        return mdmManagementIpsList;
    }

    public System setMdmManagementIpsList(List<String> mdmManagementIpsList) {
        this.mdmManagementIpsList = mdmManagementIpsList;
        return this;
    }

    public Integer getMdmManagementPort() {
        return mdmManagementPort;
    }

    public System setMdmManagementPort(Integer mdmManagementPort) {
        this.mdmManagementPort = mdmManagementPort;
        return this;
    }

    public Integer getPrimaryMdmActorPort() {
        return primaryMdmActorPort;
    }

    public System setPrimaryMdmActorPort(Integer primaryMdmActorPort) {
        this.primaryMdmActorPort = primaryMdmActorPort;
        return this;
    }

    public Integer getSecondaryMdmActorPort() {
        return secondaryMdmActorPort;
    }

    public System setSecondaryMdmActorPort(Integer secondaryMdmActorPort) {
        this.secondaryMdmActorPort = secondaryMdmActorPort;
        return this;
    }

    public Integer getTiebreakerMdmActorPort() {
        return tiebreakerMdmActorPort;
    }

    public System setTiebreakerMdmActorPort(Integer tiebreakerMdmActorPort) {
        this.tiebreakerMdmActorPort = tiebreakerMdmActorPort;
        return this;
    }

    public Boolean getDefaultIsVolumeObfuscated() {
        return defaultIsVolumeObfuscated;
    }

    public System setDefaultIsVolumeObfuscated(Boolean defaultIsVolumeObfuscated) {
        this.defaultIsVolumeObfuscated = defaultIsVolumeObfuscated;
        return this;
    }

    public Integer getCapacityAlertHighThresholdPercent() {
        return capacityAlertHighThresholdPercent;
    }

    public Integer getCapacityAlertCriticalThresholdPercent() {
        return capacityAlertCriticalThresholdPercent;
    }

    public Boolean getMdmRestrictedSdcModeEnabled() {
        return mdmRestrictedSdcModeEnabled;
    }

    public System setMdmRestrictedSdcModeEnabled(Boolean mdmRestrictedSdcModeEnabled) {
        this.mdmRestrictedSdcModeEnabled = mdmRestrictedSdcModeEnabled;
        return this;
    }

    public Boolean getRemoteReadOnlyLimitState() {
        return remoteReadOnlyLimitState;
    }

    public System setRemoteReadOnlyLimitState(Boolean remoteReadOnlyLimitState) {
        this.remoteReadOnlyLimitState = remoteReadOnlyLimitState;
        return this;
    }
}
