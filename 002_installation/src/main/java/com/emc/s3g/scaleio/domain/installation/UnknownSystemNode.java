package com.emc.s3g.scaleio.domain.installation;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node read back from the MDM, whose OS is not known.
 */
public class UnknownSystemNode extends SystemNode {

    public UnknownSystemNode(@Nullable String liaPassword, @NotNull Set<String> nodeIPs, @Nullable NodeCredentials credentials) {
        super(liaPassword, nodeIPs, credentials);
    }

    @NotNull
    @Override
    public OSType getOSType() {
        return OSType.unknown;
    }
}
