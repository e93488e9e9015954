// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.gen.Device;
import com.emc.ecs.api.model.gen.FaultSet;
import com.emc.ecs.api.model.gen.ProtectionDomain;
import com.emc.ecs.api.model.gen.ScsiInitiator;
import com.emc.ecs.api.model.gen.Sdc;
import com.emc.ecs.api.model.gen.Sds;
import com.emc.ecs.api.model.gen.StoragePool;
import com.emc.ecs.api.model.gen.VTree;
import com.emc.ecs.api.model.gen.Volume;
import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class QueryPollResponse extends Response {

    private Long systemID;
    private Long sessionTag;
    private boolean bDirty;
    private com.emc.ecs.api.model.gen.System system;
    private Long lastSystemVersion;
    private QueryMode protectionDomainsMode;
    private List<ProtectionDomain> protectionDomainsList = new ArrayList<>();
    private List<Long> deletedProtectionDomainsList = new ArrayList<>();
    private Long lastProtectionDomainVersion;
    private QueryMode sdsMode;
    private List<Sds> sdsesList = new ArrayList<>();
    private List<Long> deletedSdsList = new ArrayList<>();
    private Long lastSdsVersion;
    private QueryMode storagePoolsMode;
    private List<StoragePool> storagePoolsList = new ArrayList<>();
    private List<Long> deletedStoragePoolsList = new ArrayList<>();
    private Long lastStoragePoolVersion;
    private QueryMode devicesMode;
    private List<Device> devicesList = new ArrayList<>();
    private List<Long> deletedDevicesList = new ArrayList<>();
    private Long lastDeviceVersion;
    private QueryMode volumesMode;
    private List<Volume> volumesList = new ArrayList<>();
    private List<Long> deletedVolumesList = new ArrayList<>();
    private Long lastVolumeVersion;
    private QueryMode vtreesMode;
    private List<VTree> vtreesList = new ArrayList<>();
    private List<Long> deletedVTreesList = new ArrayList<>();
    private Long lastVTreeVersion;
    private QueryMode scsiInitiatorMode;
    private List<ScsiInitiator> scsiInitiatorList = new ArrayList<>();
    private List<Long> deletedScsiInitiatorsList = new ArrayList<>();
    private Long lastScsiInitiatorVersion;
    private QueryMode sdcMode;
    private List<Sdc> sdcsList = new ArrayList<>();
    private List<Long> deletedSdcList = new ArrayList<>();
    private Long lastSdcVersion;
    private QueryMode faultSetMode;
    private List<FaultSet> faultSetList = new ArrayList<>();
    private List<Long> deletedFaultSetsList = new ArrayList<>();
    private Long lastFaultSetVersion;

    public Long getSystemID() {
        return systemID;
    }

    public QueryPollResponse setSystemID(Long systemID) {
        this.systemID = systemID;
        return this;
    }

    public Long getSessionTag() {
        return sessionTag;
    }

    public QueryPollResponse setSessionTag(Long sessionTag) {
        this.sessionTag = sessionTag;
        return this;
    }

    public boolean getBDirty() {
        return bDirty;
    }

    public QueryPollResponse setBDirty(boolean bDirty) {
        this.bDirty = bDirty;
        return this;
    }

    public com.emc.ecs.api.model.gen.System getSystem() {
        return system;
    }

    public QueryPollResponse setSystem(com.emc.ecs.api.model.gen.System system) {
        this.system = system;
        return this;
    }

    public Long getLastSystemVersion() {
        return lastSystemVersion;
    }

    public QueryPollResponse setLastSystemVersion(Long lastSystemVersion) {
        this.lastSystemVersion = lastSystemVersion;
        return this;
    }

    public QueryMode getProtectionDomainsMode() {
        return protectionDomainsMode;
    }

    public QueryPollResponse setProtectionDomainsMode(QueryMode protectionDomainsMode) {
        this.protectionDomainsMode = protectionDomainsMode;
        return this;
    }

    public List<ProtectionDomain> getProtectionDomainsList() {
        return protectionDomainsList;
    }

    public int getProtectionDomainsCount() {
        return protectionDomainsList.size();
    }

    public QueryPollResponse setProtectionDomainsList(List<ProtectionDomain> protectionDomainsList) {
        this.protectionDomainsList = protectionDomainsList;
        return this;
    }

    public List<Long> getDeletedProtectionDomainsList() {
        return deletedProtectionDomainsList;
    }

    public Long getLastProtectionDomainVersion() {
        return lastProtectionDomainVersion;
    }

    public QueryPollResponse setLastProtectionDomainVersion(Long lastProtectionDomainVersion) {
        this.lastProtectionDomainVersion = lastProtectionDomainVersion;
        return this;
    }

    public QueryMode getSdsMode() {
        return sdsMode;
    }

    public QueryPollResponse setSdsMode(QueryMode sdsMode) {
        this.sdsMode = sdsMode;
        return this;
    }

    public List<Sds> getSdsesList() {
        return sdsesList;
    }

    public QueryPollResponse setSdsesList(List<Sds> sdsesList) {
        this.sdsesList = sdsesList;
        return this;
    }

    public List<Long> getDeletedSdsList() {
        return deletedSdsList;
    }

    public Long getLastSdsVersion() {
        return lastSdsVersion;
    }

    public QueryPollResponse setLastSdsVersion(Long lastSdsVersion) {
        this.lastSdsVersion = lastSdsVersion;
        return this;
    }

    public QueryMode getStoragePoolsMode() {
        return storagePoolsMode;
    }

    public QueryPollResponse setStoragePoolsMode(QueryMode storagePoolsMode) {
        this.storagePoolsMode = storagePoolsMode;
        return this;
    }

    public List<StoragePool> getStoragePoolsList() {
        return storagePoolsList;
    }

    public QueryPollResponse setStoragePoolsList(List<StoragePool> storagePoolsList) {
        this.storagePoolsList = storagePoolsList;
        return this;
    }

    public List<Long> getDeletedStoragePoolsList() {
        return deletedStoragePoolsList;
    }

    public Long getLastStoragePoolVersion() {
        return lastStoragePoolVersion;
    }

    public QueryPollResponse setLastStoragePoolVersion(Long lastStoragePoolVersion) {
        this.lastStoragePoolVersion = lastStoragePoolVersion;
        return this;
    }

    public QueryMode getDevicesMode() {
        return devicesMode;
    }

    public QueryPollResponse setDevicesMode(QueryMode devicesMode) {
        this.devicesMode = devicesMode;
        return this;
    }

    public List<Device> getDevicesList() {
        return devicesList;
    }

    public QueryPollResponse setDevicesList(List<Device> devicesList) {
        this.devicesList = devicesList;
        return this;
    }

    public List<Long> getDeletedDevicesList() {
        return deletedDevicesList;
    }

    public Long getLastDeviceVersion() {
        return lastDeviceVersion;
    }

    public QueryPollResponse setLastDeviceVersion(Long lastDeviceVersion) {
        this.lastDeviceVersion = lastDeviceVersion;
        return this;
    }

    public QueryMode getVolumesMode() {
        return volumesMode;
    }

    public QueryPollResponse setVolumesMode(QueryMode volumesMode) {
        this.volumesMode = volumesMode;
        return this;
    }

    public List<Volume> getVolumesList() {
        return volumesList;
    }

    public QueryPollResponse setVolumesList(List<Volume> volumesList) {
        this.volumesList = volumesList;
        return this;
    }

    public List<Long> getDeletedVolumesList() {
        return deletedVolumesList;
    }

    public Long getLastVolumeVersion() {
        return lastVolumeVersion;
    }

    public QueryPollResponse setLastVolumeVersion(Long lastVolumeVersion) {
        this.lastVolumeVersion = lastVolumeVersion;
        return this;
    }

    public QueryMode getVtreesMode() {
        return vtreesMode;
    }

    public QueryPollResponse setVtreesMode(QueryMode vtreesMode) {
        this.vtreesMode = vtreesMode;
        return this;
    }

    public List<VTree> getVtreesList() {
        return vtreesList;
    }

    public QueryPollResponse setVtreesList(List<VTree> vtreesList) {
        this.vtreesList = vtreesList;
        return this;
    }

    public List<Long> getDeletedVTreesList() {
        return deletedVTreesList;
    }

    public Long getLastVTreeVersion() {
        return lastVTreeVersion;
    }

    public QueryPollResponse setLastVTreeVersion(Long lastVTreeVersion) {
        this.lastVTreeVersion = lastVTreeVersion;
        return this;
    }

    public QueryMode getScsiInitiatorMode() {
        return scsiInitiatorMode;
    }

    public QueryPollResponse setScsiInitiatorMode(QueryMode scsiInitiatorMode) {
        this.scsiInitiatorMode = scsiInitiatorMode;
        return this;
    }

    public List<ScsiInitiator> getScsiInitiatorList() {
        return scsiInitiatorList;
    }

    public QueryPollResponse setScsiInitiatorList(List<ScsiInitiator> scsiInitiatorList) {
        this.scsiInitiatorList = scsiInitiatorList;
        return this;
    }

    public List<Long> getDeletedScsiInitiatorsList() {
        return deletedScsiInitiatorsList;
    }

    public Long getLastScsiInitiatorVersion() {
        return lastScsiInitiatorVersion;
    }

    public QueryPollResponse setLastScsiInitiatorVersion(Long lastScsiInitiatorVersion) {
        this.lastScsiInitiatorVersion = lastScsiInitiatorVersion;
        return this;
    }

    public QueryMode getSdcMode() {
        return sdcMode;
    }

    public QueryPollResponse setSdcMode(QueryMode sdcMode) {
        this.sdcMode = sdcMode;
        return this;
    }

    public List<Sdc> getSdcsList() {
        return sdcsList;
    }

    public QueryPollResponse setSdcsList(List<Sdc> sdcsList) {
        this.sdcsList = sdcsList;
        return this;
    }

    public List<Long> getDeletedSdcList() {
        return deletedSdcList;
    }

    public Long getLastSdcVersion() {
        return lastSdcVersion;
    }

    public QueryPollResponse setLastSdcVersion(Long lastSdcVersion) {
        this.lastSdcVersion = lastSdcVersion;
        return this;
    }

    public QueryMode getFaultSetMode() {
        return faultSetMode;
    }

    public QueryPollResponse setFaultSetMode(QueryMode faultSetMode) {
        this.faultSetMode = faultSetMode;
        return this;
    }

    public List<FaultSet> getFaultSetList() {
        return faultSetList;
    }

    public QueryPollResponse setFaultSetList(List<FaultSet> faultSetList) {
        this.faultSetList = faultSetList;
        return this;
    }

    public List<Long> getDeletedFaultSetsList() {
        return deletedFaultSetsList;
    }

    public Long getLastFaultSetVersion() {
        return lastFaultSetVersion;
    }

    public QueryPollResponse setLastFaultSetVersion(Long lastFaultSetVersion) {
        this.lastFaultSetVersion = lastFaultSetVersion;
        return this;
    }
}
