// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net;

import java.io.Serializable;

/**
 * The answer to one call: the result code and, when the command has one, its response. A server
 * sends exactly one of these for each login, request or bare Command it reads.
 */
public class CommandResult<T> implements Serializable {

    private final ResultCode resultCode;
    private final T response;

    public CommandResult(ResultCode resultCode, T response) {
        this.resultCode = resultCode;
        this.response = response;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public T getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "CommandResult{" + resultCode + ", " + response + "}";
    }
}
