/*
 * One SDS of the configuration. The node is fixed at construction, and everything else is set
 * through setters. The IPs come in three roles: all traffic, SDS only and SDC only. The devices
 * list starts empty and can be replaced as a whole.
 */
package com.emc.s3g.scaleio.domain.installation.configuration;

import com.emc.s3g.scaleio.domain.installation.SystemNode;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An SDS of the configuration: its IPs by role, protection domain, fault set, devices, name and
 * port.
 */
public class Sds {
    @NotNull
    private final SystemNode node;
    /**
     * All three IP sets are null until their setters are called. Each setter keeps the caller's
     * set, not a copy.
     */
    @Nullable
    private Set<String> allIPs;
    @Nullable
    private Set<String> sdsOnlyIPs;
    @Nullable
    private Set<String> sdcOnlyIPs;
    /**
     * No default: null until setProtectionDomain is called.
     */
    private String protectionDomain;
    @Nullable
    private String faultSet;
    /**
     * Starts as an empty list, so getDevices is non-null unless null is passed to setDevices.
     */
    @NotNull
    private List<Device> devices = new LinkedList<>();
    private String sdsName;
    @Nullable
    private Integer port;
    /**
     * False unless setOptimized(true) is called.
     */
    private boolean optimized = false;

    public Sds(@NotNull SystemNode node) {
        this.node = node;
    }

    @NotNull
    public SystemNode getNode() {
        return node;
    }

    /**
     * @return The IPs for both SDS and SDC communication
     */
    @Nullable
    public Set<String> getAllIPs() {
        return allIPs;
    }

    public void setAllIPs(@Nullable Set<String> allIPs) {
        this.allIPs = allIPs;
    }

    @Nullable
    public Set<String> getSdsOnlyIPs() {
        return sdsOnlyIPs;
    }

    public void setSdsOnlyIPs(@Nullable Set<String> sdsOnlyIPs) {
        this.sdsOnlyIPs = sdsOnlyIPs;
    }

    @Nullable
    public Set<String> getSdcOnlyIPs() {
        return sdcOnlyIPs;
    }

    public void setSdcOnlyIPs(@Nullable Set<String> sdcOnlyIPs) {
        this.sdcOnlyIPs = sdcOnlyIPs;
    }

    public String getProtectionDomain() {
        return protectionDomain;
    }

    public void setProtectionDomain(String protectionDomain) {
        this.protectionDomain = protectionDomain;
    }

    @Nullable
    public String getFaultSet() {
        return faultSet;
    }

    public void setFaultSet(@Nullable String faultSet) {
        this.faultSet = faultSet;
    }

    @NotNull
    public List<Device> getDevices() {
        return devices;
    }

    /**
     * Keeps the caller's list. Whether getDevices().add works then depends on that list; the
     * example passes Collections.singletonList, which rejects changes.
     */
    public void setDevices(@NotNull List<Device> devices) {
        this.devices = devices;
    }

    public String getSdsName() {
        return sdsName;
    }

    public void setSdsName(String sdsName) {
        this.sdsName = sdsName;
    }

    /**
     * @return The SDS port, or null for the MDM's default
     */
    @Nullable
    public Integer getPort() {
        return port;
    }

    /**
     * Null keeps the default described at getPort.
     */
    public void setPort(@Nullable Integer port) {
        this.port = port;
    }

    /**
     * @return True when the SDS gets the optimized number of IO buffers
     */
    public boolean isOptimized() {
        return optimized;
    }

    public void setOptimized(boolean optimized) {
        this.optimized = optimized;
    }

    @Override
    public String toString() {
        // The optimized flag is not part of this text. Devices print through Device.toString, as
        // in "devices=[Device[/dev/sdb, name=null, pool=sp1]]".
        return String.format("Sds[%s, name=%s, allIPs=%s, sdsOnlyIPs=%s, sdcOnlyIPs=%s, pd=%s, fs=%s, port=%s, devices=%s]",
                node, sdsName, allIPs, sdsOnlyIPs, sdcOnlyIPs, protectionDomain, faultSet, port, devices);
    }
}
