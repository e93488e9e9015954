// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net;

import java.util.concurrent.ExecutionException;

/**
 * The result of a served command. Calls are answered before serve returns, so this only holds the
 * completed result.
 */
public class FutureCommandResult<T> {

    private final CommandResult<T> result;

    public FutureCommandResult(CommandResult<T> result) {
        this.result = result;
    }

    public CommandResult<T> get() throws InterruptedException, ExecutionException {
        return result;
    }
}
