// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.net.api;

import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.net.LayeredProtocolConnection;

import java.io.IOException;

/**
 * A logged-in session with a server that answers each message with one CommandResult.
 */
public interface Connection {

    void connect(String host, int port, String user, char[] password)
            throws IOException, LayeredProtocolConnection.InvalidCredentialsException;

    /** Sends a request object or a bare Command and returns the server's answer. */
    CommandResult<?> call(Object message) throws IOException;

    boolean isConnected();

    /** Tells the server that the session ends, then closes the connection. */
    void logout();

    /** Closes the connection at once; a call waiting for its answer fails with an IOException. */
    void close();
}
