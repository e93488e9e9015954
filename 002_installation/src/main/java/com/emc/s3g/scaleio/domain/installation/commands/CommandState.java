package com.emc.s3g.scaleio.domain.installation.commands;

/**
 * Life cycle of a command.
 */
public enum CommandState {
    pending,
    running,
    completed,
    failed
}
