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

    public Handle getProtectionDomain() {
        return protectionDomain;
    }

    public Handle getFaultSet() {
        return faultSet;
    }

    public List<TgtHostName> getHostNamesList() {
        return hostNamesList;
    }

    public Integer getPort() {
        return port;
    }

    public List<TgtDevInfo> getDevicesList() {
        return devicesList;
    }

    public int getNumOfIoBufs() {
        return numOfIoBufs;
    }

    public boolean getRmcacheEnabled() {
        return rmcacheEnabled;
    }

    public Integer getRmcacheSizeInKb() {
        return rmcacheSizeInKb;
    }
}
