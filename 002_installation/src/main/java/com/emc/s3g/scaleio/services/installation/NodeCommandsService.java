/*
 * runCommand registers a query under its node's key, then hands it to a cached pool of daemon
 * threads and to NodeInfoService. The worker runs the command, removes it from its list and
 * archives it. The commands map is shared by the callers and the workers, so every access
 * synchronizes on it. getAllCommands returns copies taken under that lock.
 */
package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.domain.installation.NodeInfoService;
import com.emc.s3g.scaleio.domain.installation.commands.BaseCommand;
import com.emc.s3g.scaleio.domain.installation.commands.NodeQueryCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import org.springframework.stereotype.Service;

/**
 * Runs node commands in the background and keeps each node's running commands, keyed by the
 * node's IPs joined with ",". A command leaves the list, archived, when it ends.
 */
@Service
@Lazy
public class NodeCommandsService {
    @NotNull
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Guarded by its own monitor, along with the lists it holds. A key stays once added, so a node
     * whose commands have all ended maps to an empty list.
     */
    @NotNull
    private final Map<String, List<BaseCommand>> commands = new HashMap<>();
    @NotNull
    private final ExecutorService executorService;
    @NotNull
    private final NodeInfoService nodeInfoService;

    @Autowired
    public NodeCommandsService(@NotNull NodeInfoService nodeInfoService) {
        this.nodeInfoService = nodeInfoService;
        // Threads are named with the "NodeCommand" prefix and are daemons, so they do not keep the
        // JVM alive.
        CustomizableThreadFactory threadFactory = new CustomizableThreadFactory("NodeCommand");
        threadFactory.setDaemon(true);
        // A cached pool starts a new thread when none is idle, so commands never queue behind each
        // other.
        this.executorService = Executors.newCachedThreadPool(threadFactory);
    }

    /**
     * Starts the query and hands it to NodeInfoService, which stores the node's info once the
     * query completes.
     */
    public void runCommand(@NotNull final NodeQueryCommand command) {
        // The key follows the set's iteration order. IPs "ip1" and "ip2" give "ip1,ip2", and a set
        // that iterates them the other way gives "ip2,ip1", a different key.
        final String nodeKey = StringUtils.join(command.getNode().getNodeIPs(), ",");
        logger.debug("Running {} on {}", command, nodeKey);
        // The command is registered before it is submitted. The worker's removal then always finds
        // the list, and a getAllCommands call right after sees the command even before it starts.
        synchronized (commands) {
            List<BaseCommand> nodeCommands = commands.get(nodeKey);
            if (nodeCommands == null) {
                nodeCommands = new LinkedList<>();
                commands.put(nodeKey, nodeCommands);
            }
            nodeCommands.add(command);
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // BaseCommand.run already catches RuntimeException. The finally block also
                    // covers Errors, so the command still leaves the list.
                    command.run();
                } finally {
                    synchronized (commands) {
                        // Removal comes before archive, so once archive wakes a waiter, the
                        // command is already out of the list.
                        commands.get(nodeKey).remove(command);
                    }
                    command.archive();
                }
            }
        });
        nodeInfoService.asyncUpdateNode(command);
    }

    /**
     * @return A copy: for each node that ran commands, its running commands
     */
    @NotNull
    public Map<String, List<BaseCommand>> getAllCommands() {
        // Each list is copied under the lock, so callers can iterate while workers add and remove
        // commands.
        Map<String, List<BaseCommand>> result = new HashMap<>();
        synchronized (commands) {
            for (Map.Entry<String, List<BaseCommand>> entry : commands.entrySet()) {
                result.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }
        return result;
    }
}
