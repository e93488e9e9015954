// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.net;

import com.dyuproject.protostuff.ByteString;
import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.net.api.Connection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Base64;

/**
 * Wire protocol, shared by the MDM and the LIA node agent:
 * <ul>
 * <li>TCP to host:port. The client creates its ObjectOutputStream first (and flushes it), then its
 * ObjectInputStream; the server does the mirror. Each message is one Java-serialized object.</li>
 * <li>The first message is a {@link LoginMessage} (user, char[] password). The server answers a
 * {@link CommandResult}: SUCCESS logs in; any other code makes the client throw
 * {@link InvalidCredentialsException} and close.</li>
 * <li>Then each call is one object, a request (for example QueryPollRequest) or a bare
 * {@link com.emc.ecs.api.net.Command} when there is no request, and the server answers exactly one
 * CommandResult carrying the result code and the response (or null). One call at a time.</li>
 * <li>A {@link LogoutMessage} (no answer) or the closing of the socket ends the session.</li>
 * </ul>
 */
public class LayeredProtocolConnection implements Connection {

    private static final char OBFUSCATION_KEY = 0x5A5A;

    private final Object callLock = new Object();
    private volatile Socket socket;
    private ObjectOutputStream out;
    private ObjectInputStream in;

    /**
     * The server refused the login.
     */
    public static class InvalidCredentialsException extends Exception {
        public InvalidCredentialsException(String message) {
            super(message);
        }
    }

    @Override
    public void connect(String host, int port, String user, char[] password) throws IOException, InvalidCredentialsException {
        synchronized (callLock) {
            close();
            socket = new Socket(host, port);
            socket.setTcpNoDelay(true);
            try {
                out = new ObjectOutputStream(socket.getOutputStream());
                out.flush();
                in = new ObjectInputStream(socket.getInputStream());
            } catch (IOException e) {
                close();
                throw e;
            }
            CommandResult<?> result = call(new LoginMessage(user, password));
            if (result.getResultCode() != ResultCode.SUCCESS) {
                close();
                throw new InvalidCredentialsException("Login of " + user + " to " + host + ":" + port + " refused: " + result.getResultCode());
            }
        }
    }

    /**
     * A failed call closes the connection, since the stream is then out of step.
     */
    @Override
    public CommandResult<?> call(Object message) throws IOException {
        synchronized (callLock) {
            if (!isConnected()) {
                throw new IOException("Not connected");
            }
            try {
                out.writeObject(message);
                out.reset();
                out.flush();
                Object answer = in.readObject();
                if (!(answer instanceof CommandResult)) {
                    throw new IOException("Unexpected answer: " + answer);
                }
                return (CommandResult<?>) answer;
            } catch (ClassNotFoundException e) {
                close();
                throw new IOException("Unknown answer class", e);
            } catch (IOException e) {
                close();
                throw e;
            }
        }
    }

    @Override
    public boolean isConnected() {
        Socket current = socket;
        return current != null && !current.isClosed();
    }

    @Override
    public void logout() {
        synchronized (callLock) {
            if (isConnected()) {
                try {
                    out.writeObject(new LogoutMessage());
                    out.flush();
                } catch (IOException e) {
                    // closed below anyway
                }
            }
            close();
        }
    }

    @Override
    public void close() {
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    /**
     * Our own encoding of a password for messages that carry one as text: each char XOR a
     * constant, as two bytes, in base64. Nothing needs to decode it.
     */
    public static ByteString obfuscatePassword(char[] password) {
        byte[] bytes = new byte[password.length * 2];
        for (int i = 0; i < password.length; i++) {
            char c = (char) (password[i] ^ OBFUSCATION_KEY);
            bytes[2 * i] = (byte) (c >> 8);
            bytes[2 * i + 1] = (byte) c;
        }
        return ByteString.copyFrom(Base64.getEncoder().encode(bytes));
    }
}
