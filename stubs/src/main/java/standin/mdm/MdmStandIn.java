// Stand-in for the cluster's metadata manager (MDM), a server that commands other machines and
// cannot be had here: serves one in-memory system over the client library's protocol, not the
// real thing.
package standin.mdm;

import standin.StandInServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves one model on the MDM port 6611 and the actor port 9011 of one address (see StandInServer).
 */
public class MdmStandIn implements Closeable {

    public static final int MDM_PORT = 6611;
    public static final int ACTOR_PORT = 9011;

    private final MdmModel model = new MdmModel(MDM_PORT, ACTOR_PORT);
    private final List<StandInServer> servers = new ArrayList<>();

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
        try {
            standIn.listen(address, MDM_PORT, false);
            standIn.listen(address, ACTOR_PORT, true);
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
        for (StandInServer server : servers) {
            server.close();
        }
        servers.clear();
    }

    private synchronized void listen(String address, int port, boolean actorPort) throws IOException {
        servers.add(new StandInServer(address, port,
                login -> model.login(login.getUser(), login.getPassword(), actorPort), model::handle));
    }
}
