/*
 * SystemNode subclass whose only addition is reporting OSType.linux; since SystemNode equality
 * requires the same class, it never equals a node of another kind that has the same IPs.
 */
package com.emc.s3g.scaleio.domain.installation;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Linux node, reached by SSH or through LIA.
 */
public class LinuxSystemNode extends SystemNode {

    public LinuxSystemNode(@Nullable String liaPassword, @NotNull Set<String> nodeIPs, @Nullable NodeCredentials credentials) {
        super(liaPassword, nodeIPs, credentials);
    }

    @NotNull
    @Override
    public OSType getOSType() {
        return OSType.linux;
    }
}
