// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.model;

/**
 * Holds the exception that a poll throws when the server answers for another system.
 */
public final class RequestPublisher {

    private RequestPublisher() {
    }

    public static class TargetSystemMismatchException extends Exception {
        public TargetSystemMismatchException(String message) {
            super(message);
        }
    }
}
