package com.emc.s3g.scaleio.domain.installation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A machine of the system, known by its IPs. It is reached with its credentials (SSH or WMI) or,
 * when it has none, through its LIA agent with the LIA password. Two nodes are equal when they are
 * of the same kind and have the same IPs.
 */
public abstract class SystemNode {
    @Nullable
    private final String liaPassword;
    @NotNull
    private final Set<String> nodeIPs;
    @Nullable
    private final NodeCredentials credentials;

    protected SystemNode(@Nullable String liaPassword, @NotNull Set<String> nodeIPs, @Nullable NodeCredentials credentials) {
        this.liaPassword = liaPassword;
        this.nodeIPs = Collections.unmodifiableSet(new LinkedHashSet<>(nodeIPs));
        this.credentials = credentials;
    }

    @NotNull
    public abstract OSType getOSType();

    @Nullable
    public String getLiaPassword() {
        return liaPassword;
    }

    /**
     * @return The IPs in the order given
     */
    @NotNull
    public Set<String> getNodeIPs() {
        return nodeIPs;
    }

    @Nullable
    public NodeCredentials getCredentials() {
        return credentials;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && nodeIPs.equals(((SystemNode) o).nodeIPs);
    }

    @Override
    public int hashCode() {
        return nodeIPs.hashCode();
    }

    @Override
    public String toString() {
        return String.format("%s[%s]", getOSType(), StringUtils.join(nodeIPs, ","));
    }
}
