/*
 * Tracks a single system-wide Operation that only one caller can hold at a time, and returns it to
 * idle by itself once both command services report no commands. Both public methods are
 * synchronized and refresh the state before using it, so a finished operation already reads as
 * idle.
 */
package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.domain.installation.InstallationErrorCode;
import com.emc.s3g.scaleio.domain.installation.InstallationRuntimeException;
import com.emc.s3g.scaleio.domain.installation.Operation;
import com.emc.s3g.scaleio.domain.installation.commands.BaseCommand;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Handle system-level operations for exclusivity
 */
@Service
@Lazy
public class OperationService {
    @NotNull
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @NotNull
    private NodeCommandsService nodeCommandsService;
    private
    @NotNull MdmCommandsService mdmCommandsService;
    private
    @NotNull Operation operation = Operation.idle;

    @Autowired
    public OperationService(@NotNull NodeCommandsService nodeCommandsService, @NotNull MdmCommandsService mdmCommandsService) {
        this.nodeCommandsService = nodeCommandsService;
        this.mdmCommandsService = mdmCommandsService;
    }

    @NotNull
    public synchronized Operation getOperation() {
        refreshOperation();
        return operation;
    }

    public synchronized void setOperation(@NotNull Operation operation) {
        refreshOperation();
        // After the refresh, any queued MDM or node command keeps the current operation, and the
        // new one is rejected with NOT_IDLE.
        if (this.operation != Operation.idle) {
            logger.warn("setOperation called when not in idle state. new operation: {}, currentOperation: {}", operation, this.operation);
            throw new InstallationRuntimeException(InstallationErrorCode.NOT_IDLE, operation, this.operation);
        }
        this.operation = operation;
        // Wakes any thread waiting on this service's monitor.
        notifyAll();
    }

    /**
     * Only ever sets idle, and only when no MDM command and no node command list has entries;
     * callers must hold the lock. An operation set before its first command is queued therefore
     * reads as idle on the next getOperation.
     */
    private void refreshOperation() {
        List<BaseCommand> mdmCommands = mdmCommandsService.getAllCommands();
        Map<String, List<BaseCommand>> nodeCommands = nodeCommandsService.getAllCommands();
        if (!mdmCommands.isEmpty()) return;
        for (List<BaseCommand> commands: nodeCommands.values()) {
            if (!commands.isEmpty()) return;
        }
        operation = Operation.idle;
    }
}
