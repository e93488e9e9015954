package com.emc.s3g.scaleio.services;

import java.util.List;

/**
 * A request body or parameter that fails validation. The message is the errors joined; the list
 * keeps them one by one.
 */
public class ScaleIORequestValidationException extends ScaleIOServiceException {

    private final List<String> errors;

    public ScaleIORequestValidationException(String message, List<String> errors) {
        super(message, ServiceStatus.INVALID_REQUEST);
        this.errors = errors;
    }

    public List<String> getErrors() {
        return errors;
    }
}
