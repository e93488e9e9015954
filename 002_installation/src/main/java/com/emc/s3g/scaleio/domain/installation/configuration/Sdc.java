/*
 * One SDC of the configuration. Its node is fixed at construction, and its splitter RPA IP set can
 * be replaced.
 */
package com.emc.s3g.scaleio.domain.installation.configuration;

import com.emc.s3g.scaleio.domain.installation.SystemNode;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An SDC of the configuration, with the splitter RPA IPs where it has a splitter.
 */
public class Sdc {
    @NotNull
    private final SystemNode node;
    /**
     * Null until set, which is the state of an SDC without a splitter.
     */
    @Nullable
    private Set<String> splitterRpaIp;

    public Sdc(@NotNull SystemNode node) {
        this.node = node;
    }

    @NotNull
    public SystemNode getNode() {
        return node;
    }

    @Nullable
    public Set<String> getSplitterRpaIp() {
        return splitterRpaIp;
    }

    /**
     * Keeps the caller's set itself, not a copy.
     */
    public void setSplitterRpaIp(@Nullable Set<String> splitterRpaIp) {
        this.splitterRpaIp = splitterRpaIp;
    }

    @Override
    public String toString() {
        return String.format("Sdc[%s, splitterRpaIp=%s]", node, splitterRpaIp);
    }
}
