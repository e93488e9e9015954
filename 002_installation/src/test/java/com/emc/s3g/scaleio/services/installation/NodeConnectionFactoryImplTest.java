package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.domain.installation.DiskDevice;
import com.emc.s3g.scaleio.domain.installation.ECSComponentType;
import com.emc.s3g.scaleio.domain.installation.InstallationPackageService;
import com.emc.s3g.scaleio.domain.installation.LinuxSystemNode;
import com.emc.s3g.scaleio.domain.installation.MockSystemNode;
import com.emc.s3g.scaleio.domain.installation.NodeConnection;
import com.emc.s3g.scaleio.domain.installation.NodeConnectionFactory;
import com.emc.s3g.scaleio.domain.installation.NodeCredentials;
import com.emc.s3g.scaleio.domain.installation.SystemNode;
import com.emc.s3g.scaleio.domain.installation.WinSystemNode;
import com.emc.s3g.scaleio.services.installation.connectors.LIANodeConnection;
import com.emc.s3g.scaleio.services.installation.connectors.MockNodeConnection;
import com.emc.s3g.scaleio.services.installation.connectors.SSHNodeConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.lia.LiaStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The node connection factory as the program starts it, with the SSH test node of .ci/ssh-node and
 * a stand-in LIA on 127.0.0.46.
 */
public class NodeConnectionFactoryImplTest {
    private static final String LIA_ADDRESS = "127.0.0.46";
    private static final String LIA_PASSWORD = "Lia-Test-pw1";

    private static InstallationContext installation;
    private static NodeConnectionFactory factory;
    private static LiaStandIn lia;

    @BeforeClass
    public static void start() throws IOException {
        installation = new InstallationContext(1000000);
        factory = installation.bean(NodeConnectionFactory.class);
        // LiaStandIn is given the password, OS, release text, uname and disk list it reports, and
        // keeps its files under the test folder.
        lia = LiaStandIn.start(LIA_ADDRESS, LIA_PASSWORD, "linux", "Red Hat Enterprise Linux Server release 7.2 (Maipo)",
                "Linux node 3.10.0 x86_64", Collections.singletonList("/dev/sdb"), new File(installation.folder, "lia"));
    }

    @AfterClass
    public static void stop() throws IOException {
        // The LIA is closed before the context deletes the folder holding its files.
        lia.close();
        installation.close();
    }

    @Test
    public void choosesConnectorForEachNode() throws IOException {
        Properties sshNode = new Properties();
        // If the resource is missing, getResourceAsStream returns null and Properties.load throws
        // NullPointerException.
        try (InputStream in = getClass().getResourceAsStream("/ssh-node.properties")) {
            sshNode.load(in);
        }
        NodeCredentials sshCredentials = new NodeCredentials(null, sshNode.getProperty("ssh.node.user"), sshNode.getProperty("ssh.node.password"));
        NodeCredentials winCredentials = new NodeCredentials("domain", "administrator", "unused");

        // A mock node gets MockNodeConnection even with the real SSH credentials.
        assertConnector(MockNodeConnection.class, new MockSystemNode(null, ips("127.0.1.1"), sshCredentials));
        // A Linux node with credentials and no LIA password is reached over SSH.
        assertConnector(SSHNodeConnection.class, new LinuxSystemNode(null, ips(sshNode.getProperty("ssh.node.host")), sshCredentials));
        // With an LIA password and no credentials, the same kind of node goes through the LIA.
        assertConnector(LIANodeConnection.class, new LinuxSystemNode(LIA_PASSWORD, ips(LIA_ADDRESS), null));
        // This host is not Windows, so a Windows node is reached through its LIA.
        assertConnector(LIANodeConnection.class, new WinSystemNode(LIA_PASSWORD, ips(LIA_ADDRESS), winCredentials));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesWindowsNodeWithoutLiaPassword() {
        // Without an LIA password a Windows node has no way in, so the factory throws.
        factory.getNodeConnection(new WinSystemNode(null, ips(LIA_ADDRESS), new NodeCredentials("domain", "administrator", "unused")));
    }

    @Test
    public void keepsConnectionFiveMinutes() throws Exception {
        MockSystemNode node = new MockSystemNode(null, ips("127.0.2.1"), new NodeCredentials(null, "user", "password"));
        NodeConnection connection = factory.getNodeConnection(node);
        assertSame(connection, factory.getNodeConnection(node));

        // Moves the private cacheTimestamp by reflection to 5 × 60 × 1000 + 1000 = 301 000 ms
        // before now, just past five minutes, so the next call builds a new connection.
        Field cacheTimestamp = NodeConnectionFactoryImpl.class.getDeclaredField("cacheTimestamp");
        cacheTimestamp.setAccessible(true);
        cacheTimestamp.set(factory, new Date(System.currentTimeMillis() - 5 * 60 * 1000 - 1000));
        assertNotSame(connection, factory.getNodeConnection(node));
    }

    @Test
    public void mockNodeConnectionRunsNodeJobs() throws IOException {
        // The mock sds package goes into the repository before the node uploads and installs sds.
        byte[] content = new byte[100];
        installation.bean(InstallationPackageService.class).uploadPackage("sds-1.32-277.0.mock", new ByteArrayInputStream(content), content.length);
        NodeConnection connection = factory.getNodeConnection(new MockSystemNode(null, ips("127.0.3.1"), new NodeCredentials(null, "user", "password")));
        File log = new File(installation.folder, "install.log");

        connection.uploadPackage(ECSComponentType.sds);
        connection.installPackage(ECSComponentType.sds, null, false, Collections.<String, String>emptyMap(), log.getPath());

        // The mock install writes a log containing "mock" at the given path.
        assertTrue(FileUtils.readFileToString(log, "UTF-8").contains("mock"));
        assertEquals(new HashSet<>(Arrays.asList(new DiskDevice("/dev/sdb"), new DiskDevice("/dev/sdc"))), connection.getDisks());
        // Clears earlier dumps so the count after getInfo covers only this call.
        deleteDumps();
        connection.getInfo(false, false, true, false, "admin", "admin");
        // This getInfo call leaves exactly one dump for 127.0.3.1.
        assertEquals(1, deleteDumps());
        // Each octet of the first IP picks old ("1") or new ("2") versions: mdm and callhome, tb, sds, sdc.
        NodeConnection versions = factory.getNodeConnection(new MockSystemNode(null, ips("127.2.2.2"), new NodeCredentials(null, "user", "password")));
        // Components are turned into text and sorted, so the check does not depend on the order
        // getInstalledComponents returns; no mdm or callhome entry appears for this address.
        assertEquals("[lia 1.00-0.0, sdc 1.31-256.0, sds 1.31-256.0, tb 1.31-256.0]",
                versions.getInstalledComponents().stream().map(Object::toString).sorted().collect(Collectors.toList()).toString());
    }

    /**
     * Closes each connection even when the class check fails, so no SSH or LIA connection is left
     * open.
     */
    private static void assertConnector(Class<? extends NodeConnection> expected, SystemNode node) throws IOException {
        NodeConnection connection = factory.getNodeConnection(node);
        try {
            assertEquals(expected, connection.getClass());
        } finally {
            connection.close();
        }
    }

    /**
     * @return How many get-info dumps of the node 127.0.3.1 there were
     */
    private static int deleteDumps() {
        // Dumps are files in GET_INFO_PATH whose names start with the node's prefix; listFiles
        // returns null when the folder is missing, which counts as zero.
        File[] dumps = new File(NodeConnection.GET_INFO_PATH).listFiles((dir, name) -> name.startsWith("getInfoDump-127.0.3.1-"));
        for (File dump : dumps == null ? new File[0] : dumps) {
            FileUtils.deleteQuietly(dump);
        }
        return dumps == null ? 0 : dumps.length;
    }

    private static Set<String> ips(String... ips) {
        return new HashSet<>(Arrays.asList(ips));
    }
}
