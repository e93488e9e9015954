// Stand-in for the cluster's metadata manager (MDM), a server that commands other machines and
// cannot be had here: serves one in-memory system over the client library's protocol, not the
// real thing.
package standin.mdm;

import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.net.LoginMessage;
import com.emc.ecs.net.LogoutMessage;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves one model on the MDM port 6611 and the actor port 9011 of one address, a thread per
 * connection (see LayeredProtocolConnection for the protocol). All threads are daemons.
 */
public class MdmStandIn implements Closeable {

    public static final int MDM_PORT = 6611;
    public static final int ACTOR_PORT = 9011;

    private final Logger logger = Logger.getLogger(getClass().getName());
    private final MdmModel model = new MdmModel(MDM_PORT, ACTOR_PORT);
    private final Set<Socket> sockets = new HashSet<>();
    private final Set<ServerSocket> serverSockets = new HashSet<>();

    /**
     * Arguments: [address (default 127.0.0.1)] [seed file]. Runs until killed.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        File seed = args.length > 1 ? new File(args[1]) : null;
        start(address, seed);
        System.out.println("Stand-in MDM serving " + address + " ports " + MDM_PORT + " and " + ACTOR_PORT
                + (seed == null ? "" : " seeded from " + seed));
        Thread.currentThread().join();
    }

    /**
     * Starts serving at once; the seed file, when given, is applied first.
     */
    public static MdmStandIn start(String address, File seedOrNull) throws IOException {
        MdmStandIn standIn = new MdmStandIn();
        if (seedOrNull != null) {
            SeedFile.apply(seedOrNull, standIn.model);
        }
        InetAddress inetAddress = InetAddress.getByName(address);
        try {
            standIn.listen(inetAddress, MDM_PORT, false);
            standIn.listen(inetAddress, ACTOR_PORT, true);
        } catch (IOException e) {
            standIn.close();
            throw e;
        }
        return standIn;
    }

    /**
     * Stops listening and closes every open connection.
     */
    @Override
    public synchronized void close() {
        for (ServerSocket serverSocket : serverSockets) {
            closeQuietly(serverSocket);
        }
        for (Socket socket : sockets) {
            closeQuietly(socket);
        }
        serverSockets.clear();
        sockets.clear();
    }

    private synchronized void listen(InetAddress address, int port, boolean actorPort) throws IOException {
        ServerSocket serverSocket = new ServerSocket();
        serverSockets.add(serverSocket);
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(address, port));
        daemon("MdmStandIn-accept-" + port, () -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    socket.setTcpNoDelay(true);
                    synchronized (this) {
                        sockets.add(socket);
                    }
                    daemon("MdmStandIn-" + port + "-" + socket.getPort(), () -> serve(socket, actorPort));
                } catch (IOException e) {
                    if (!serverSocket.isClosed()) {
                        logger.log(Level.WARNING, "Accept on port " + port + " failed", e);
                    }
                }
            }
        });
    }

    /**
     * The login first, answered SUCCESS or ERROR; then one answer per request or bare Command
     * until a LogoutMessage or the end of the connection.
     */
    private void serve(Socket socket, boolean actorPort) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            Object login = in.readObject();
            String user = null;
            if (login instanceof LoginMessage
                    && model.login(((LoginMessage) login).getUser(), ((LoginMessage) login).getPassword(), actorPort)) {
                user = ((LoginMessage) login).getUser();
            }
            write(out, new CommandResult<>(user == null ? ResultCode.ERROR : ResultCode.SUCCESS, null));
            while (user != null) {
                Object message = in.readObject();
                if (message instanceof LogoutMessage) {
                    break;
                }
                CommandResult<?> answer;
                try {
                    answer = model.handle(user, message);
                } catch (RuntimeException e) {
                    logger.log(Level.WARNING, "Cannot answer " + message, e);
                    answer = new CommandResult<>(ResultCode.ERROR, null);
                }
                write(out, answer);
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
