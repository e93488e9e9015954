// Part of the stand-in servers (stand-in MDM and stand-in LIA node agent), not the maker's software:
// the server side of the wire protocol of com.emc.ecs.net.LayeredProtocolConnection.
package standin;

import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.net.LoginMessage;
import com.emc.ecs.net.LogoutMessage;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves one port of one address, a daemon thread per connection: the login first, answered
 * SUCCESS or ERROR; then one answer per request or bare Command (of the logged-in user) until a
 * LogoutMessage or the end of the connection. An answer that throws is ERROR.
 */
public class StandInServer implements Closeable {

    private final Logger logger = Logger.getLogger(getClass().getName());
    private final Predicate<LoginMessage> login;
    private final BiFunction<String, Object, CommandResult<?>> answer;
    private final ServerSocket serverSocket = new ServerSocket();
    private final Set<Socket> sockets = new HashSet<>();

    public StandInServer(String address, int port, Predicate<LoginMessage> login,
            BiFunction<String, Object, CommandResult<?>> answer) throws IOException {
        this.login = login;
        this.answer = answer;
        try {
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        } catch (IOException e) {
            close();
            throw e;
        }
        daemon("StandIn-accept-" + address + ":" + port, this::accept);
    }

    /**
     * Stops listening and closes every open connection.
     */
    @Override
    public synchronized void close() {
        closeQuietly(serverSocket);
        for (Socket socket : sockets) {
            closeQuietly(socket);
        }
        sockets.clear();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                synchronized (this) {
                    if (serverSocket.isClosed()) {
                        closeQuietly(socket);
                        return;
                    }
                    sockets.add(socket);
                }
                daemon("StandIn-" + serverSocket.getLocalPort() + "-" + socket.getPort(), () -> serve(socket));
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    logger.log(Level.WARNING, "Accept on " + serverSocket.getLocalSocketAddress() + " failed", e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            Object message = in.readObject();
            String user = message instanceof LoginMessage && login.test((LoginMessage) message) ? ((LoginMessage) message).getUser() : null;
            write(out, new CommandResult<>(user == null ? ResultCode.ERROR : ResultCode.SUCCESS, null));
            while (user != null && !((message = in.readObject()) instanceof LogoutMessage)) {
                CommandResult<?> result;
                try {
                    result = answer.apply(user, message);
                } catch (RuntimeException e) {
                    logger.log(Level.WARNING, "Cannot answer " + message, e);
                    result = new CommandResult<>(ResultCode.ERROR, null);
                }
                write(out, result);
            }
        } catch (EOFException | SocketException e) {
            // the client went away
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            logger.log(Level.WARNING, "Connection from " + socket.getRemoteSocketAddress() + " failed", e);
        } finally {
            closeQuietly(socket);
            synchronized (this) {
                sockets.remove(socket);
            }
        }
    }

    private static void write(ObjectOutputStream out, Object message) throws IOException {
        out.writeObject(message);
        out.reset();
        out.flush();
    }

    private static void daemon(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing left to do
        }
    }
}
