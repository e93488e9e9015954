/*
 * One MDM of the configuration. The node is fixed at construction, and the two IP sets can be
 * replaced.
 */
package com.emc.s3g.scaleio.domain.installation.configuration;

import com.emc.s3g.scaleio.domain.installation.SystemNode;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An MDM of the configuration: its node, the IPs the MDMs talk on and its management IPs.
 */
public class Mdm {
    @NotNull
    private final SystemNode node;
    /**
     * Starts as an empty set, so getMdmIPs returns a non-null set unless null is passed to
     * setMdmIPs.
     */
    @NotNull
    private Set<String> mdmIPs = new HashSet<>();
    /**
     * Null until setManagementIPs is called.
     */
    @Nullable
    private Set<String> managementIPs;

    public Mdm(@NotNull SystemNode node) {
        this.node = node;
    }

    @NotNull
    public SystemNode getNode() {
        return node;
    }

    @NotNull
    public Set<String> getMdmIPs() {
        return mdmIPs;
    }

    /**
     * Replaces the reference. The caller's set is shared, not copied.
     */
    public void setMdmIPs(@NotNull Set<String> mdmIPs) {
        this.mdmIPs = mdmIPs;
    }

    @Nullable
    public Set<String> getManagementIPs() {
        return managementIPs;
    }

    public void setManagementIPs(@Nullable Set<String> managementIPs) {
        this.managementIPs = managementIPs;
    }

    @Override
    public String toString() {
        return String.format("Mdm[%s, mdmIPs=%s, managementIPs=%s]", node, mdmIPs, managementIPs);
    }
}
