package com.emc.s3g.scaleio.services;

/**
 * A request the service cannot serve, with the reason as a status.
 */
public class ScaleIOServiceException extends ScaleIOException {

    public enum ServiceStatus {
        NOT_SUPPORTED, INVALID_REQUEST
    }

    private final ServiceStatus status;

    public ScaleIOServiceException(String message, ServiceStatus status) {
        super(message);
        this.status = status;
    }

    public ServiceStatus getStatus() {
        return status;
    }
}
