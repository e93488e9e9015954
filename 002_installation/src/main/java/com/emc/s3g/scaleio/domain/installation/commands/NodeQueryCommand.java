/*
 * Reads what a node has and returns it as a NodeInfo. execute gets a connection from the factory,
 * asks it for the OS type, the Linux flavour (only on linux), the disks and the installed
 * components, and then closes the connection unless it is reusable. It runs through
 * BaseCommand.run, which records the NodeInfo as the result or marks the command failed.
 */
package com.emc.s3g.scaleio.domain.installation.commands;

import com.emc.s3g.scaleio.domain.installation.LinuxFlavour;
import com.emc.s3g.scaleio.domain.installation.NodeConnection;
import com.emc.s3g.scaleio.domain.installation.NodeConnectionFactory;
import com.emc.s3g.scaleio.domain.installation.NodeInfo;
import com.emc.s3g.scaleio.domain.installation.OSType;
import com.emc.s3g.scaleio.domain.installation.SystemNode;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Queries one node: its OS, Linux flavour, disks and installed components. The result is a
 * {@link NodeInfo}.
 */
public class NodeQueryCommand extends BaseCommand {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @NotNull
    private final SystemNode node;
    @NotNull
    private final NodeConnectionFactory nodeConnectionFactory;

    public NodeQueryCommand(@NotNull SystemNode node, @NotNull NodeConnectionFactory nodeConnectionFactory) {
        this.node = node;
        this.nodeConnectionFactory = nodeConnectionFactory;
    }

    @NotNull
    public SystemNode getNode() {
        return node;
    }

    @NotNull
    @Override
    protected NodeInfo execute() {
        logger.debug("Querying node {}", node);
        // The connection is obtained before the try, so if the factory throws there is nothing to
        // close. The exception leaves execute, and BaseCommand.run marks the command failed when
        // it is a RuntimeException.
        NodeConnection connection = nodeConnectionFactory.getNodeConnection(node);
        try {
            OSType osType = connection.getOsType();
            // Any OS other than linux gets a null flavour, and the connection is never asked for
            // one.
            LinuxFlavour linuxFlavour = osType == OSType.linux ? connection.getLinuxFlavour() : null;
            return new NodeInfo(osType, linuxFlavour, connection.getDisks(), connection.getInstalledComponents());
        } finally {
            // Connections that the factory does not keep are closed here.
            if (!connection.isReusable()) {
                try {
                    // A failed close is only logged. After a successful query the NodeInfo is
                    // still returned, and after a failed one the query's own exception still
                    // propagates.
                    connection.close();
                } catch (IOException e) {
                    logger.error("Failed to close NodeConnection", e);
                }
            }
        }
    }

    @Override
    public String toString() {
        // The node's own toString decides how the node appears in the debug and failure log lines.
        return "NodeQueryCommand[" + node + "]";
    }
}
