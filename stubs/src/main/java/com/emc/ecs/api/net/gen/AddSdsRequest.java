// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.Handle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// The caller fixes only the order and types; the names of the flags and numbers after deviceTestMode are ours.
public class AddSdsRequest implements Serializable {

    private String name;
    private Handle protectionDomain;
    private Handle faultSet;
    private List<TgtHostName> hostNamesList = new ArrayList<>();
    private Integer port;
    private TgtDeviceTestMode deviceTestMode;
    private boolean forceClean;
    private int deviceTestTimeSecs;
    private List<TgtDevInfo> devicesList = new ArrayList<>();
    private int numOfIoBufs;
    private boolean rmcacheEnabled;
    private Integer rmcacheSizeInKb;

    public AddSdsRequest() {
    }

    public AddSdsRequest(String name, Handle protectionDomain, Handle faultSet, List<TgtHostName> hostNames,
            Integer port, TgtDeviceTestMode deviceTestMode, boolean forceClean, int deviceTestTimeSecs,
            List<TgtDevInfo> devices, int numOfIoBufs, boolean rmcacheEnabled, Integer rmcacheSizeInKb) {
        this.name = name;
        this.protectionDomain = protectionDomain;
        this.faultSet = faultSet;
        this.hostNamesList = hostNames;
        this.port = port;
        this.deviceTestMode = deviceTestMode;
        this.forceClean = forceClean;
        this.deviceTestTimeSecs = deviceTestTimeSecs;
        this.devicesList = devices;
        this.numOfIoBufs = numOfIoBufs;
        this.rmcacheEnabled = rmcacheEnabled;
        this.rmcacheSizeInKb = rmcacheSizeInKb;
    }

    public String getName() {
        return name;
    }

    public AddSdsRequest setName(String name) {
        this.name = name;
        return this;
    }

    public Handle getProtectionDomain() {
        return protectionDomain;
    }

    public AddSdsRequest setProtectionDomain(Handle protectionDomain) {
        this.protectionDomain = protectionDomain;
        return this;
    }

    public Handle getFaultSet() {
        return faultSet;
    }

    public AddSdsRequest setFaultSet(Handle faultSet) {
        this.faultSet = faultSet;
        return this;
    }

    public List<TgtHostName> getHostNamesList() {
        return hostNamesList;
    }

    public AddSdsRequest setHostNamesList(List<TgtHostName> hostNamesList) {
        this.hostNamesList = hostNamesList;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public AddSdsRequest setPort(Integer port) {
        this.port = port;
        return this;
    }

    public TgtDeviceTestMode getDeviceTestMode() {
        return deviceTestMode;
    }

    public AddSdsRequest setDeviceTestMode(TgtDeviceTestMode deviceTestMode) {
        this.deviceTestMode = deviceTestMode;
        return this;
    }

    public boolean getForceClean() {
        return forceClean;
    }

    public AddSdsRequest setForceClean(boolean forceClean) {
        this.forceClean = forceClean;
        return this;
    }

    public int getDeviceTestTimeSecs() {
        return deviceTestTimeSecs;
    }

    public AddSdsRequest setDeviceTestTimeSecs(int deviceTestTimeSecs) {
        this.deviceTestTimeSecs = deviceTestTimeSecs;
        return this;
    }

    public List<TgtDevInfo> getDevicesList() {
        return devicesList;
    }

    public AddSdsRequest setDevicesList(List<TgtDevInfo> devicesList) {
        this.devicesList = devicesList;
        return this;
    }

    public int getNumOfIoBufs() {
        return numOfIoBufs;
    }

    public AddSdsRequest setNumOfIoBufs(int numOfIoBufs) {
        this.numOfIoBufs = numOfIoBufs;
        return this;
    }

    public boolean getRmcacheEnabled() {
        return rmcacheEnabled;
    }

    public AddSdsRequest setRmcacheEnabled(boolean rmcacheEnabled) {
        this.rmcacheEnabled = rmcacheEnabled;
        return this;
    }

    public Integer getRmcacheSizeInKb() {
        return rmcacheSizeInKb;
    }

    public AddSdsRequest setRmcacheSizeInKb(Integer rmcacheSizeInKb) {
        this.rmcacheSizeInKb = rmcacheSizeInKb;
        return this;
    }
}
