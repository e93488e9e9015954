/*
 * The tie-breaker of the configuration. Its node is fixed at construction, and its IP set can be
 * replaced.
 */
package com.emc.s3g.scaleio.domain.installation.configuration;

import com.emc.s3g.scaleio.domain.installation.SystemNode;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The tie-breaker of the configuration.
 */
public class Tb {
    @NotNull
    private final SystemNode node;
    /**
     * Starts as an empty set, so getTbIPs is non-null unless null is passed to setTbIPs.
     */
    @NotNull
    private Set<String> tbIPs = new HashSet<>();

    public Tb(@NotNull SystemNode node) {
        this.node = node;
    }

    @NotNull
    public SystemNode getNode() {
        return node;
    }

    @NotNull
    public Set<String> getTbIPs() {
        return tbIPs;
    }

    /**
     * Replaces the reference. The caller's set is shared, not copied.
     */
    public void setTbIPs(@NotNull Set<String> tbIPs) {
        this.tbIPs = tbIPs;
    }

    @Override
    public String toString() {
        return String.format("Tb[%s, tbIPs=%s]", node, tbIPs);
    }
}
