package com.emc.s3g.scaleio.services;

/**
 * Checked failure of a repository or service call.
 */
public class ScaleIOException extends Exception {

    public ScaleIOException(String message) {
        super(message);
    }

    public ScaleIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScaleIOException(Throwable cause) {
        super(cause);
    }
}
