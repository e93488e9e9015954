/*
 * Integration tests that reach a node connection through the context's NodeConnectionFactory and
 * check its results and error codes on a live SSH account. Because the node is this machine, the
 * tests check remote effects by reading the same paths locally: /proc/partitions, the dump
 * directory, and the files the connection writes. startContext fills the shared static context,
 * factory, credentials and node once. The tests then ask the factory again for the connection of
 * node, and closeContext closes that connection before the context.
 */
package com.emc.s3g.scaleio.services.installation.connectors;

import com.emc.s3g.scaleio.domain.installation.DiskDevice;
import com.emc.s3g.scaleio.domain.installation.ECSComponent;
import com.emc.s3g.scaleio.domain.installation.ECSComponentType;
import com.emc.s3g.scaleio.domain.installation.InstallationErrorCode;
import com.emc.s3g.scaleio.domain.installation.InstallationPackageService;
import com.emc.s3g.scaleio.services.installation.InstallationContext;
import com.emc.s3g.scaleio.domain.installation.InstallationRuntimeException;
import com.emc.s3g.scaleio.domain.installation.LinuxFlavour;
import com.emc.s3g.scaleio.domain.installation.LinuxSystemNode;
import com.emc.s3g.scaleio.domain.installation.NodeConnection;
import com.emc.s3g.scaleio.domain.installation.NodeConnectionFactory;
import com.emc.s3g.scaleio.domain.installation.NodeCredentials;
import com.emc.s3g.scaleio.domain.installation.Version;
import com.emc.s3g.scaleio.domain.installation.configuration.CallHomeConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * SSHNodeConnection, reached through the factory of the Spring configuration, on the SSH test node
 * that .ci/ssh-node makes of this machine (OpenSSH on 127.0.0.1, the account of ssh-node.properties).
 */
public class SSHNodeConnectionTest {

    /**
     * The node's only IP. Paths the connection writes on it can be read back here through read and
     * dumps.
     */
    private static final String HOST = "127.0.0.1";
    /** No sshd listens here. */
    private static final String NO_SERVER = "127.0.0.2";
    private static final File TEST_RPM = new File("target/ssh-node/EMC-ScaleIO-sds-1.32-277.0.rhel7.x86_64.rpm");

    /**
     * The folder is created before the first test and deleted after the last. It holds the install
     * and uninstall logs.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    private static InstallationContext context;
    private static NodeConnectionFactory factory;
    private static String user;
    private static String password;
    private static LinuxSystemNode node;

    @BeforeClass
    public static void startContext() throws IOException {
        Properties settings = new Properties();
        // If the resource is missing, in is null and load throws, so the whole class fails before
        // any test.
        try (InputStream in = SSHNodeConnectionTest.class.getResourceAsStream("/ssh-node.properties")) {
            settings.load(in);
        }
        user = settings.getProperty("ssh.node.user");
        password = settings.getProperty("ssh.node.password");
        node = new LinuxSystemNode(null, Collections.singleton(HOST), new NodeCredentials(null, user, password));
        context = new InstallationContext(Long.MAX_VALUE);
        factory = context.bean(NodeConnectionFactory.class);
    }

    @AfterClass
    public static void closeContext() throws IOException {
        // The factory is asked for node's connection again so that the one it keeps is closed
        // while the context that made the factory is still open.
        factory.getNodeConnection(node).close();
        context.close();
    }

    @Test
    public void wrongPasswordGivesInvalidCredentials() {
        // Other IPs than the node whose connection the factory keeps; the refusal on the first
        // IP ends the attempt before the second.
        LinuxSystemNode wrong = new LinuxSystemNode(null, new LinkedHashSet<>(Arrays.asList(HOST, NO_SERVER)),
                new NodeCredentials(null, user, password + "-wrong"));
        assertFails(InstallationErrorCode.INVALID_CREDENTIALS, () -> factory.getNodeConnection(wrong));
    }

    @Test
    public void noServerGivesConnectFailed() {
        LinuxSystemNode absent = new LinuxSystemNode(null, Collections.singleton(NO_SERVER), node.getCredentials());
        // The credentials are the valid ones, so only the missing server can cause the failure.
        // That is why CONNECT_FAILED is expected rather than INVALID_CREDENTIALS.
        assertFails(InstallationErrorCode.CONNECT_FAILED, () -> factory.getNodeConnection(absent));
    }

    @Test
    public void disksAreThePartitionsOfTheNode() throws IOException {
        Set<DiskDevice> partitions = new HashSet<>();
        // Both whole disks and their partitions are counted. For example, "8 0 488386584 sda" and
        // "8 1 1024 sda1" give /dev/sda and /dev/sda1.
        for (String line : Files.readAllLines(Paths.get("/proc/partitions"))) {
            String[] columns = line.trim().split("\\s+");
            // This check skips the header "major minor #blocks name", whose first column is not a
            // number. It also skips blank lines, which split into one column.
            if (columns.length == 4 && columns[0].matches("[0-9]+")) {
                partitions.add(new DiskDevice("/dev/" + columns[3]));
            }
        }
        assertEquals(partitions, factory.getNodeConnection(node).getDisks());
    }

    @Test
    public void linuxFlavourComesFromTheReleaseFile() {
        // .ci/ssh-node writes a release 7 file on a node without one
        assertEquals(LinuxFlavour.rhel7, factory.getNodeConnection(node).getLinuxFlavour());
    }

    @Test
    public void latestPackageIsUploadedInstalledListedDumpedAndUninstalled() throws IOException {
        // The package has to be in the package service before connection.uploadPackage(sds) can
        // send it to the node.
        try (InputStream in = new FileInputStream(TEST_RPM)) {
            context.bean(InstallationPackageService.class).uploadPackage(TEST_RPM.getName(), in, TEST_RPM.length());
        }
        NodeConnection connection = factory.getNodeConnection(node);
        // Since the node is this machine, this local path is also valid on the node.
        String log = new File(folder.getRoot(), "sds.log").getPath();
        connection.uploadPackage(ECSComponentType.sds);
        connection.installPackage(ECSComponentType.sds, null, false, Collections.<String, String>emptyMap(), log);
        assertEquals(Collections.singleton(new ECSComponent(ECSComponentType.sds, new Version("1.32.277.0"))), connection.getInstalledComponents());

        // get info runs the diagnostics tool of the installed sds
        int dumps = dumps();
        connection.getInfo(false, false, true, false, "admin", "admin");
        assertEquals(dumps + 1, dumps());

        connection.uninstallPackage(ECSComponentType.sds, null, false, log);
        // This holds only if the node has no other component installed. Uninstalling also leaves
        // no sds behind for the configuration test.
        assertTrue(connection.getInstalledComponents().isEmpty());
    }

    @Test
    public void installationIdIsWrittenInHex() throws IOException {
        factory.getNodeConnection(node).setInstallationId(255L);
        // 255 is written as lowercase "ff" with no prefix, followed by a newline.
        assertEquals("ff\n", read("/opt/emc/scaleio/lia/cfg/installation_id.txt"));
    }

    @Test
    public void callHomeConfigurationIsWrittenWithItsQuotes() throws IOException {
        factory.getNodeConnection(node).configureCallHome(new CallHomeConfiguration("from@localhost", "admin", "it's",
                "Customer", "127.0.0.1", 25, false, null, null, "to@localhost", CallHomeConfiguration.Severity.high));
        String conf = read("/opt/emc/scaleio/callhome/cfg/conf.txt");
        // The single quote in the password has to arrive unchanged and be followed directly by the
        // customer line.
        assertTrue(conf, conf.contains("mdm_password=it's\ncustomer_name=Customer\n"));
    }

    @Test
    public void changeConfigurationWithoutTheSdsToolsFails() {
        NodeConnection connection = factory.getNodeConnection(node);
        // The failure is expected because no sds is installed on the node at this point.
        assertFails(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED,
                () -> connection.changeConfiguration(Collections.singletonMap("key", "value"), Collections.<String>emptyList()));
    }

    private static int dumps() {
        // Only dumps for HOST are counted. list gives null when the directory does not exist,
        // which counts as 0.
        String[] names = new File(NodeConnection.GET_INFO_PATH).list((dir, name) -> name.startsWith("getInfoDump-" + HOST + "-"));
        return names == null ? 0 : names.length;
    }

    private static String read(String path) throws IOException {
        return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
    }

    private static void assertFails(InstallationErrorCode expected, Runnable job) {
        try {
            job.run();
            // fail throws an AssertionError, which the catch below does not take. Any exception
            // other than InstallationRuntimeException also reaches the test unchanged.
            fail("no " + expected);
        } catch (InstallationRuntimeException e) {
            assertEquals(expected, e.getErrorCode());
        }
    }
}
