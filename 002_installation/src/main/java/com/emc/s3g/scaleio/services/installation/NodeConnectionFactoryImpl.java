/*
 * Builds and caches one NodeConnection per SystemNode, choosing the connector from the node's
 * credentials, its OS type and the OS this service runs on. The cache expires as a whole: once
 * more than five minutes have passed since it was last filled from empty, the next call closes
 * every cached connection and empties it. The lock on connectionCache is held only while the cache
 * is read or updated; connect runs outside it, so two callers can connect to the same node at
 * once, and the one that finishes second closes its own connection and returns the cached one. LIA
 * connections are never cached.
 */
package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.domain.installation.InstallationPackageService;
import com.emc.s3g.scaleio.domain.installation.LinuxSystemNode;
import com.emc.s3g.scaleio.domain.installation.MockSystemNode;
import com.emc.s3g.scaleio.domain.installation.NodeConnection;
import com.emc.s3g.scaleio.domain.installation.NodeConnectionFactory;
import com.emc.s3g.scaleio.domain.installation.SystemNode;
import com.emc.s3g.scaleio.domain.installation.WinSystemNode;
import com.emc.s3g.scaleio.services.GeneralService;
import com.emc.s3g.scaleio.services.installation.connectors.LIANodeConnection;
import com.emc.s3g.scaleio.services.installation.connectors.MockNodeConnection;
import com.emc.s3g.scaleio.services.installation.connectors.SSHNodeConnection;
import com.emc.s3g.scaleio.services.installation.connectors.WMINodeConnection;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implement NodeConnectionFactory
 */
@Service
@Lazy
public class NodeConnectionFactoryImpl implements NodeConnectionFactory {
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final int CACHE_VALIDITY_TIME_MS = 5 * 60 * 1000;
    @NotNull
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @NotNull
    private final InstallationPackageService packageService;
    @NotNull
    private final Map<SystemNode, NodeConnection> connectionCache = new HashMap<>();
    /**
     * Set when a connection is created while the cache is empty, even if that connection is an LIA
     * one that is not stored.
     */
    private Date cacheTimestamp;

    @Autowired
    @NotNull
    private GeneralService generalService;

    /**
     * Creates an instance of {@link NodeConnectionFactoryImpl}
     *
     * @param packageService {@link com.emc.s3g.scaleio.domain.installation.InstallationPackageService} implementation
     */
    @Autowired
    public NodeConnectionFactoryImpl(@NotNull InstallationPackageService packageService) {
        this.packageService = packageService;
    }

    /**
     * Create the appropriate connector for the node type
     *
     * @param node Get connection for this node
     * @return The appropriate connector for the node's OS type
     */
    @NotNull
    public NodeConnection getNodeConnection(SystemNode node) {
        synchronized (connectionCache) {
            // Close connections to all nodes if cache has expired
            Date now = new Date();
            // With a timestamp of 1000 ms and now at 302000 ms, the difference of 301000 exceeds
            // 300000 and the cache is flushed; at exactly 300000 it is kept. Close failures are
            // logged and the entry is still dropped.
            if (cacheTimestamp != null && now.getTime() - cacheTimestamp.getTime() > CACHE_VALIDITY_TIME_MS) {
                for (NodeConnection connection : connectionCache.values()) {
                    try {
                        connection.close();
                    } catch (IOException e) {
                        logger.error("Failed to close NodeConnection", e);
                    }
                }
                connectionCache.clear();
            }

            if (connectionCache.containsKey(node)) {
                return connectionCache.get(node);
            }
        }

        NodeConnection result;
        // Without credentials only an LIA connection is possible; if the LIA password is also
        // null, IllegalArgumentException is thrown.
        if (node.getCredentials() == null) {
            String liaPassword = node.getLiaPassword();
            if (liaPassword == null) {
                throw new IllegalArgumentException("Credentials and LIA password cannot be null at the same time");
            }
            result = new LIANodeConnection(node, packageService, liaPassword);
        } else {
            switch (node.getOSType()) {
                case linux:
                    // The cast requires a node with OS type linux to be a LinuxSystemNode; any
                    // other class throws ClassCastException.
                    result = new SSHNodeConnection((LinuxSystemNode) node, packageService);
                    break;
                case windows:
                    // A Windows node can use WMI only when this service itself runs on Windows; on
                    // any other host it falls back to LIA, or throws if no LIA password is set.
                    if (!System.getProperty("os.name").toLowerCase().contains("win")) {
                        String liaPassword = node.getLiaPassword();
                        if (liaPassword == null) {
                            throw new IllegalArgumentException("Cannot manage a Windows node from a Linux IM");
                        }
                        result = new LIANodeConnection(node, packageService, liaPassword);
                    } else {
                        result = new WMINodeConnection((WinSystemNode) node, packageService);
                    }
                    break;
                case mock:
                    // The mock connector gets its failure frequency from GeneralService at
                    // creation time.
                    result = new MockNodeConnection((MockSystemNode)node, packageService, generalService.getMockConnectionsFailureFrequency());
                    break;
                default:
                    throw new IllegalArgumentException(String.format("Unknown node OS type %s", node.getOSType()));
            }
        }

        // If connect throws, nothing is cached and the exception reaches the caller.
        result.connect();
        synchronized (connectionCache) {
            if (connectionCache.isEmpty()) {
                cacheTimestamp = new Date();
            }
            // Because LIA connections are skipped, every call for such a node creates and connects
            // a new one.
            if (!(result instanceof LIANodeConnection)) {
                // A connection that another call cached meanwhile is kept, and this one is closed.
                if (connectionCache.containsKey(node)) {
                    try {
                        result.close();
                    } catch (IOException e) {
                        logger.error("Failed to close NodeConnection", e);
                    }
                    return connectionCache.get(node);
                }
                connectionCache.put(node, result);
            }
        }

        return result;
    }
}
