package com.emc.s3g.scaleio.domain.installation.commands;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A unit of work of the installation manager. {@link #run()} takes it from pending through running
 * to completed, with the result of {@link #execute()}, or to failed. The service that ran it
 * archives it once it is done.
 */
public abstract class BaseCommand implements Runnable {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @NotNull
    private CommandState commandState = CommandState.pending;
    private boolean archived = false;
    @Nullable
    private Object result;

    /**
     * @return The result of the command
     */
    @Nullable
    protected abstract Object execute();

    @Override
    public void run() {
        synchronized (this) {
            commandState = CommandState.running;
        }
        Object commandResult = null;
        CommandState endState = CommandState.failed;
        try {
            commandResult = execute();
            endState = CommandState.completed;
        } catch (RuntimeException e) {
            logger.error("Command {} failed", this, e);
        } finally {
            synchronized (this) {
                result = commandResult;
                commandState = endState;
                notifyAll();
            }
        }
    }

    /**
     * Blocks until the command is completed, failed or archived. An interrupt ends the wait early.
     */
    public synchronized void waitForComplete() {
        while (!archived && commandState != CommandState.completed && commandState != CommandState.failed) {
            try {
                wait();
            } catch (InterruptedException e) {
                logger.warn("Interrupted while waiting for command {}", this);
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Marks the command as done with: it no longer counts as running anywhere.
     */
    public synchronized void archive() {
        archived = true;
        notifyAll();
    }

    public synchronized boolean isArchived() {
        return archived;
    }

    @NotNull
    public synchronized CommandState getCommandState() {
        return commandState;
    }

    /**
     * @return The result once completed; null before, or when the command failed
     */
    @Nullable
    public synchronized Object getResult() {
        return result;
    }
}
