// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.net.events;

/**
 * Tells that a CommandService connection was opened (and logged in) or closed.
 */
public class ConnectionEvent {

    public enum ConnectionState {
        Connected,
        Disconnected
    }

    private final ConnectionState state;

    public ConnectionEvent(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ConnectionEvent{" + state + "}";
    }
}
