package com.emc.s3g.scaleio.domain.installation;

import org.jetbrains.annotations.NotNull;

/**
 * Gives a connected {@link NodeConnection} of the kind the node needs.
 */
public interface NodeConnectionFactory {

    @NotNull
    NodeConnection getNodeConnection(SystemNode node);
}
