/*
 * A Windows kind of SystemNode: the constructor passes the LIA password, node IPs and credentials
 * straight to SystemNode, and getOSType always reports windows.
 */
package com.emc.s3g.scaleio.domain.installation;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Windows node, reached by WMI or through LIA.
 */
public class WinSystemNode extends SystemNode {

    public WinSystemNode(@Nullable String liaPassword, @NotNull Set<String> nodeIPs, @Nullable NodeCredentials credentials) {
        super(liaPassword, nodeIPs, credentials);
    }

    @NotNull
    @Override
    public OSType getOSType() {
        return OSType.windows;
    }
}
