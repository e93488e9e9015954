// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class QueryPollRequest implements Serializable {

    private Long systemID;
    private Long sessionTag;
    private Long systemVersion;
    private Long protectionDomainVersion;
    private Long sdsVersion;
    private Long storagePoolVersion;
    private Long deviceVersion;
    private Long volumeVersion;
    private Long vtreeVersion;
    private Long scsiInitiatorVersion;
    private Long sdcVersion;
    private Long faultSetVersion;

    public Long getSystemID() {
        return systemID;
    }

    public QueryPollRequest setSystemID(Long systemID) {
        this.systemID = systemID;
        return this;
    }

    public Long getSessionTag() {
        return sessionTag;
    }

    public QueryPollRequest setSessionTag(Long sessionTag) {
        this.sessionTag = sessionTag;
        return this;
    }

    public Long getSystemVersion() {
        return systemVersion;
    }

    public QueryPollRequest setSystemVersion(Long systemVersion) {
        this.systemVersion = systemVersion;
        return this;
    }

    public Long getProtectionDomainVersion() {
        return protectionDomainVersion;
    }

    public QueryPollRequest setProtectionDomainVersion(Long protectionDomainVersion) {
        this.protectionDomainVersion = protectionDomainVersion;
        return this;
    }

    public Long getSdsVersion() {
        return sdsVersion;
    }

    public QueryPollRequest setSdsVersion(Long sdsVersion) {
        this.sdsVersion = sdsVersion;
        return this;
    }

    public Long getStoragePoolVersion() {
        return storagePoolVersion;
    }

    public QueryPollRequest setStoragePoolVersion(Long storagePoolVersion) {
        this.storagePoolVersion = storagePoolVersion;
        return this;
    }

    public Long getDeviceVersion() {
        return deviceVersion;
    }

    public QueryPollRequest setDeviceVersion(Long deviceVersion) {
        this.deviceVersion = deviceVersion;
        return this;
    }

    public Long getVolumeVersion() {
        return volumeVersion;
    }

    public QueryPollRequest setVolumeVersion(Long volumeVersion) {
        this.volumeVersion = volumeVersion;
        return this;
    }

    public Long getVtreeVersion() {
        return vtreeVersion;
    }

    public QueryPollRequest setVtreeVersion(Long vtreeVersion) {
        this.vtreeVersion = vtreeVersion;
        return this;
    }

    public Long getScsiInitiatorVersion() {
        return scsiInitiatorVersion;
    }

    public QueryPollRequest setScsiInitiatorVersion(Long scsiInitiatorVersion) {
        this.scsiInitiatorVersion = scsiInitiatorVersion;
        return this;
    }

    public Long getSdcVersion() {
        return sdcVersion;
    }

    public QueryPollRequest setSdcVersion(Long sdcVersion) {
        this.sdcVersion = sdcVersion;
        return this;
    }

    public Long getFaultSetVersion() {
        return faultSetVersion;
    }

    public QueryPollRequest setFaultSetVersion(Long faultSetVersion) {
        this.faultSetVersion = faultSetVersion;
        return this;
    }
}
