package com.emc.s3g.scaleio.domain.installation;

import com.emc.s3g.scaleio.domain.installation.commands.NodeQueryCommand;

import java.util.Map;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps what the node queries found on each node.
 */
public interface NodeInfoService {

    @NotNull
    Map<SystemNode, NodeInfo> getAllNodeInfo();

    void updateNode(@NotNull SystemNode node, @NotNull NodeInfo nodeInfo);

    /**
     * Waits, in the background, for the query to finish and stores its result.
     */
    Future<Void> asyncUpdateNode(@NotNull NodeQueryCommand nodeQueryCommand);

    void clear();
}
