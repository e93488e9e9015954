package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.domain.installation.NodeInfo;
import com.emc.s3g.scaleio.domain.installation.NodeInfoService;
import com.emc.s3g.scaleio.domain.installation.SystemNode;
import com.emc.s3g.scaleio.domain.installation.commands.CommandState;
import com.emc.s3g.scaleio.domain.installation.commands.NodeQueryCommand;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * Implementation of NodeInfoService
 */
@Service
@Lazy
public class NodeInfoServiceImpl implements NodeInfoService {
    @NotNull
    private final ConcurrentMap<SystemNode, NodeInfo> nodes = new ConcurrentHashMap<>();
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * @return A map of all existing nodes to their info
     */
    @NotNull
    public Map<SystemNode, NodeInfo> getAllNodeInfo() {
        // Returns the live map, not a copy. Callers see later updates, and their changes affect
        // this service.
        return nodes;
    }

    /**
     * Add a single node's info to the data structure
     *
     * @param node Node object
     * @param nodeInfo Node systemInfo data
     */
    public void updateNode(@NotNull SystemNode node, @NotNull NodeInfo nodeInfo){
        // Together these store nodeInfo whether or not the node was already present.
        nodes.putIfAbsent(node, nodeInfo);
        nodes.replace(node, nodeInfo);
    }

    /**
     * Add a single node asynchronously to the data structure
     *
     * @param nodeQueryCommand Node query command object. The node will be added once command is completed
     */
    @Override
    @Async
    public Future<Void> asyncUpdateNode(@NotNull NodeQueryCommand nodeQueryCommand) {
        // Stops when the command is completed or archived. An archived command may leave a null
        // result, which throws below.
        while (!nodeQueryCommand.isArchived() && !nodeQueryCommand.getCommandState().equals(CommandState.completed)) {
            nodeQueryCommand.waitForComplete();
            // If asynchronous honest waiting didn't work, wait some more
            try {
                // Pauses 500 ms between waits. An interrupt ends the wait, leaving the node as it
                // was, and stays set on the thread.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                logger.warn("Exception while sleeping", e);
                Thread.currentThread().interrupt();
                return null;
            }
        }

        NodeInfo nodeInfo = (NodeInfo) nodeQueryCommand.getResult();
        SystemNode node = nodeQueryCommand.getNode();

        if (nodeInfo == null){
            logger.error("Got null result on node query on {}", node);
            throw new IllegalStateException(String.format("Got null result on node query of %s", StringUtils.join(node.getNodeIPs(), ",")));
        }

        // Add node to table
        updateNode(node, nodeInfo);

        // Callers going through Spring's async proxy receive the proxy's Future; this null is only
        // the method's own return value.
        return null;
    }

    /**
     * Clears all the data structure
     */
    @Override
    public void clear() {
        nodes.clear();
    }
}
