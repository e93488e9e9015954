package com.emc.s3g.scaleio.services;

import com.emc.ecs.api.net.ResultCode;

/**
 * Unchecked failure reported by the MDM, or met while talking to it, with its result code.
 */
public class ScaleIORemoteRuntimeException extends RuntimeException {

    private final ResultCode resultCode;

    public ScaleIORemoteRuntimeException(ResultCode resultCode, String message) {
        super(message);
        this.resultCode = resultCode;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }
}
