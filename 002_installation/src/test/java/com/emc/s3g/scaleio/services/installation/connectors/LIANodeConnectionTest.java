/*
 * Drives LIANodeConnection, obtained from the NodeConnectionFactory of a Spring
 * InstallationContext, against two LiaStandIn agents running in this process, each writing what it
 * receives into its own folder. The class setup puts an RPM and an MSI into the installation
 * package store and then starts the agents. Each test opens a connection, makes its calls, and
 * checks either the connection's answers or the files the agent wrote. Agents and folders last for
 * the whole class, so installs, configuration files and the installation id carry over from one
 * test to the next.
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
import com.emc.s3g.scaleio.domain.installation.OSType;
import com.emc.s3g.scaleio.domain.installation.SystemNode;
import com.emc.s3g.scaleio.domain.installation.Version;
import com.emc.s3g.scaleio.domain.installation.WinSystemNode;
import com.emc.s3g.scaleio.domain.installation.configuration.CallHomeConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.lia.LiaStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * LIANodeConnection, reached through the factory of the Spring configuration, against two stand-in
 * LIA agents of this process: a Linux node without credentials on 127.0.0.5, and a Windows node
 * with credentials on 127.0.0.6, which a Linux host reaches through LIA too.
 */
public class LIANodeConnectionTest {

    private static final String PASSWORD = "lia-Test-pw";
    private static final String RPM = "EMC-ScaleIO-sds-1.32-277.0.rhel7.x86_64.rpm";
    private static final String MSI = "EMC-ScaleIO-sds-1.32-277.0.msi";
    /**
     * The component and version expected once the SDS package is installed; the version matches
     * the one in the package file names.
     */
    private static final ECSComponent SDS = new ECSComponent(ECSComponentType.sds, new Version("1.32.277.0"));

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    private static InstallationContext context;
    private static NodeConnectionFactory factory;
    private static LiaStandIn linuxAgent;
    private static LiaStandIn windowsAgent;
    private static final SystemNode linuxNode = new LinuxSystemNode(PASSWORD, Collections.singleton("127.0.0.5"), null);
    private static final SystemNode windowsNode = new WinSystemNode(PASSWORD, Collections.singleton("127.0.0.6"),
            new NodeCredentials(null, "Administrator", "unused"));

    @BeforeClass
    public static void start() throws IOException {
        context = new InstallationContext(Long.MAX_VALUE);
        factory = context.bean(NodeConnectionFactory.class);
        InstallationPackageService packages = context.bean(InstallationPackageService.class);
        for (String name : Arrays.asList(RPM, MSI)) {
            // Each package's content is its own file name in UTF-8, so a test can check by bytes
            // what reached the node; the length passed is the name's char count, which equals the
            // byte count for these ASCII names.
            packages.uploadPackage(name, new ByteArrayInputStream(name.getBytes(StandardCharsets.UTF_8)), name.length());
        }
        // The Linux agent lists /dev/sdb and /dev/sdc as disks; the Windows agent lists one drive,
        // PhysicalDrive1, which the prepareDisk test relies on.
        linuxAgent = LiaStandIn.start("127.0.0.5", PASSWORD, "linux", "CentOS Linux release 7.9.2009 (Core)",
                "Linux node5 3.10.0-1160.el7.x86_64 x86_64 GNU/Linux", Arrays.asList("/dev/sdb", "/dev/sdc"), folder.newFolder("lia5"));
        windowsAgent = LiaStandIn.start("127.0.0.6", PASSWORD, "windows", "", "", Collections.singletonList("PhysicalDrive1"), folder.newFolder("lia6"));
    }

    @AfterClass
    public static void stop() throws IOException {
        // The agents are closed before the context.
        linuxAgent.close();
        windowsAgent.close();
        context.close();
    }

    @Test
    public void wrongPasswordGivesConnectFailed() {
        // Same address with a different password: the factory fails while connecting and returns
        // no NodeConnection.
        SystemNode wrong = new LinuxSystemNode(PASSWORD + "-wrong", Collections.singleton("127.0.0.5"), null);
        assertFails(InstallationErrorCode.CONNECT_FAILED, () -> factory.getNodeConnection(wrong));
    }

    @Test
    public void uploadSendsThePackageOfTheNodesFlavour() throws IOException {
        try (NodeConnection connection = factory.getNodeConnection(linuxNode)) {
            // The package is chosen by the node's OS and flavour, so this rhel7 Linux node gets
            // the RPM and not the MSI.
            connection.uploadPackage(ECSComponentType.sds);
        }
        // Byte equality shows the stored package content reached the agent's packages folder
        // unchanged.
        assertArrayEquals(RPM.getBytes(StandardCharsets.UTF_8), FileUtils.readFileToByteArray(new File(linuxAgent.getFolder(), "packages/" + RPM)));
    }

    @Test
    public void windowsNodeIsReachedThroughLiaAndGetsTheMsi() throws IOException {
        try (NodeConnection connection = factory.getNodeConnection(windowsNode)) {
            // The OS is reported through the LIA agent; the Windows credentials given to the node
            // are not needed for this.
            assertEquals(OSType.windows, connection.getOsType());
            connection.uploadPackage(ECSComponentType.sds);
        }
        assertTrue(new File(windowsAgent.getFolder(), "packages/" + MSI).isFile());
    }

    @Test
    public void installIsListedAndARepeatIsAccepted() throws IOException {
        try (NodeConnection connection = factory.getNodeConnection(linuxNode)) {
            connection.uploadPackage(ECSComponentType.sds);
            // The second install repeats the first with an empty map and must not throw;
            // afterwards the installed set must hold exactly the one SDS component.
            connection.installPackage(ECSComponentType.sds, "ff", false, Collections.singletonMap("KEY", "value"), log());
            connection.installPackage(ECSComponentType.sds, "ff", false, Collections.<String, String>emptyMap(), log());
            assertEquals(Collections.singleton(SDS), connection.getInstalledComponents());
        }
    }

    @Test
    public void uninstallRemovesTheComponentAndARepeatIsAccepted() throws IOException {
        try (NodeConnection connection = factory.getNodeConnection(linuxNode)) {
            connection.uploadPackage(ECSComponentType.sds);
            connection.installPackage(ECSComponentType.sds, null, false, Collections.<String, String>emptyMap(), log());
            // The second uninstall of an already removed package must not throw.
            connection.uninstallPackage(ECSComponentType.sds, null, false, log());
            connection.uninstallPackage(ECSComponentType.sds, null, false, log());
            // Only the absence of SDS is checked, because other tests install on the same agent.
            assertFalse(connection.getInstalledComponents().contains(SDS));
        }
    }

    @Test
    public void disksOfTheNode() throws IOException {
        try (NodeConnection connection = factory.getNodeConnection(linuxNode)) {
            // Compared as sets of DiskDevice, so the order in which the agent lists its disks does
            // not matter.
            assertEquals(new HashSet<>(Arrays.asList(new DiskDevice("/dev/sdb"), new DiskDevice("/dev/sdc"))), connection.getDisks());
        }
    }

    @Test
    public void osAndFlavourOfTheNode() throws IOException {
        try (NodeConnection connection = factory.getNodeConnection(linuxNode)) {
            assertEquals(OSType.linux, connection.getOsType());
            assertEquals(LinuxFlavour.rhel7, connection.getLinuxFlavour());
        }
    }

    @Test
    public void getInfoStoresTheDump() throws IOException {
        int dumps = dumps();
        try (NodeConnection connection = factory.getNodeConnection(linuxNode)) {
            // The test passes if the call stores one more dump file for this node's IP under
            // NodeConnection.GET_INFO_PATH, counted before and after.
            connection.getInfo(false, false, true, false, "admin", "admin");
        }
        assertEquals(dumps + 1, dumps());
    }

    @Test
    public void callHomeIsConfigured() throws IOException {
        try (NodeConnection connection = factory.getNodeConnection(linuxNode)) {
            connection.configureCallHome(new CallHomeConfiguration("from@localhost", "admin", "admin", "Customer",
                    "127.0.0.1", 25, false, null, null, "to@localhost", CallHomeConfiguration.Severity.high));
        }
        // The call-home settings end up in callhome.conf in the agent's folder; only customerName
        // is checked.
        assertEquals("Customer", properties("callhome.conf").getProperty("customerName"));
    }

    @Test
    public void installationIdIsSet() throws IOException {
        try (NodeConnection connection = factory.getNodeConnection(linuxNode)) {
            connection.setInstallationId(255L);
        }
        // The id reaches the node in decimal, so 255 is written as "255".
        assertEquals("255", FileUtils.readFileToString(new File(linuxAgent.getFolder(), "installation_id"), StandardCharsets.UTF_8));
    }

    @Test
    public void prepareDiskOfTheNodeAndNotOfAnother() throws IOException {
        try (NodeConnection connection = factory.getNodeConnection(windowsNode)) {
            connection.prepareDisk("PhysicalDrive1");
            // The lambda runs inside the try while the connection is still open; a drive the agent
            // does not list fails with PREPARE_DISK_FAILED.
            assertFails(InstallationErrorCode.PREPARE_DISK_FAILED, () -> connection.prepareDisk("PhysicalDrive9"));
        }
    }

    @Test
    public void changeConfigurationAddsAndRemoves() throws IOException {
        try (NodeConnection connection = factory.getNodeConnection(linuxNode)) {
            connection.changeConfiguration(Collections.singletonMap("old", "1"), Collections.<String>emptyList());
            // In one call this adds a key and removes the one written by the first call.
            connection.changeConfiguration(Collections.singletonMap("key", "value"), Collections.singletonList("old"));
        }
        Properties conf = properties("sds.conf");
        assertEquals("value", conf.getProperty("key"));
        // sds.conf is read after the connection is closed, from the file the agent wrote.
        assertFalse(conf.containsKey("old"));
    }

    @Test
    public void upgradeCheckPasses() throws IOException {
        try (NodeConnection connection = factory.getNodeConnection(linuxNode)) {
            // Passes as long as the check does not throw.
            connection.assureLiaUpgradeSucceeded();
        }
    }

    private static String log() {
        // The install and uninstall calls get a log file path in the root of the temporary folder.
        return new File(folder.getRoot(), "sds.log").getPath();
    }

    private static int dumps() {
        String[] names = new File(NodeConnection.GET_INFO_PATH).list((dir, name) -> name.startsWith("getInfoDump-127.0.0.5-"));
        return names == null ? 0 : names.length;
    }

    private static Properties properties(String name) throws IOException {
        Properties properties = new Properties();
        // Reads a properties file the agent wrote into its folder; a missing file throws
        // FileNotFoundException.
        try (InputStream in = new FileInputStream(new File(linuxAgent.getFolder(), name))) {
            properties.load(in);
        }
        return properties;
    }

    private static void assertFails(InstallationErrorCode expected, Runnable job) {
        try {
            job.run();
            // fail throws an AssertionError, which the catch below does not take, so a job that
            // does not throw fails the test; exceptions of any other type also propagate.
            fail("no " + expected);
        } catch (InstallationRuntimeException e) {
            assertEquals(expected, e.getErrorCode());
        }
    }
}
