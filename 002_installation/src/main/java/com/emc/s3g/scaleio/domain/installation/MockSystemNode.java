/*
 * SystemNode subclass that reports OSType.mock; because node equality compares classes, a mock
 * node and a Linux node with identical IPs are different nodes.
 */
package com.emc.s3g.scaleio.domain.installation;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node that exists only for the mock connection.
 */
public class MockSystemNode extends SystemNode {

    public MockSystemNode(@Nullable String liaPassword, @NotNull Set<String> nodeIPs, @Nullable NodeCredentials credentials) {
        super(liaPassword, nodeIPs, credentials);
    }

    @NotNull
    @Override
    public OSType getOSType() {
        return OSType.mock;
    }
}
