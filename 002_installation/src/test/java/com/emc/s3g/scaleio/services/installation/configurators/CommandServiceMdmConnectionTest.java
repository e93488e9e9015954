/*
 * Runs the COMMAND-setting MDM connection against an MdmStandIn server and checks the calls the
 * installer makes. These cover adding MDMs and a tie-breaker, forming a cluster and switching its
 * ownership, protection domains, pools and SDSs, users, syslog, licence, and the error codes for
 * bad logins. All tests share one system set up in the class setup, so each test picks protection
 * domains, SDS names and IPs that no other test uses instead of undoing its changes. Results are
 * checked through the connection's own read-back, through the gateway configuration, and through
 * the repositories logged in as an MDM user.
 */
package com.emc.s3g.scaleio.services.installation.configurators;

import com.emc.ecs.api.model.gen.UserRole;
import com.emc.s3g.scaleio.domain.User;
import com.emc.s3g.scaleio.domain.enums.ClusterMode;
import com.emc.s3g.scaleio.domain.enums.ClusterState;
import com.emc.s3g.scaleio.domain.installation.InstallationErrorCode;
import com.emc.s3g.scaleio.domain.installation.InstallationRuntimeException;
import com.emc.s3g.scaleio.domain.installation.LinuxSystemNode;
import com.emc.s3g.scaleio.domain.installation.MdmConnection;
import com.emc.s3g.scaleio.domain.installation.configuration.Configuration;
import com.emc.s3g.scaleio.domain.installation.configuration.Mdm;
import com.emc.s3g.scaleio.domain.installation.configuration.Sds;
import com.emc.s3g.scaleio.domain.installation.configuration.Tb;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import standin.mdm.MdmStandIn;

import static com.emc.s3g.scaleio.services.installation.configurators.CommandMdmFixture.MDM_PASSWORD;
import static com.emc.s3g.scaleio.services.installation.configurators.CommandMdmFixture.ips;
import static com.emc.s3g.scaleio.services.installation.configurators.CommandMdmFixture.sds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The MDM connection of the COMMAND setting, as MdmConnectionFactoryImpl gives it, against the
 * stand-in MDM. One system for the class: its primary MDM is added once, at 127.0.0.71 for
 * management and 127.0.0.81 for the MDMs.
 */
public class CommandServiceMdmConnectionTest {
    private static final String ADDRESS = "127.0.0.71";
    private static CommandMdmFixture fixture;
    private static long installationId;

    @BeforeClass
    public static void addPrimaryMdm() throws Exception {
        fixture = new CommandMdmFixture(ADDRESS);
        // Runs once for the class; the returned id is kept for the tests that compare against it.
        installationId = connection().addPrimaryMdm(mdm(ADDRESS, "127.0.0.81"), MDM_PASSWORD);
    }

    @AfterClass
    public static void stop() {
        // JUnit runs this teardown even when the setup throws, so fixture may still be null here;
        // without the check a NullPointerException would hide the setup error.
        if (fixture != null) {
            fixture.close();
        }
    }

    @Test
    public void addPrimaryMdmGivesInstallationIdAndWritesMdmAddresses() throws Exception {
        // The configuration reports the id in hex without leading zeros: an id of 255 reads back
        // as "ff".
        assertEquals(Long.toString(installationId, 16), connection().getConfiguration().getInstallationId());
        // management IPs first, then MDM IPs; a secondary MDM's IPs may follow
        assertEquals(Arrays.asList(ADDRESS, "127.0.0.81"), fixture.mdmAddresses().subList(0, 2));
    }

    @Test
    public void rerunOfAddPrimaryMdmLeavesNoConnectionOpen() throws Exception {
        MdmConnection connection = connection();
        // Closed before counting, so the baseline cannot include a socket of this connection.
        connection.close();
        long open = openConnections();
        // the password was changed by the first run, so the first login with it succeeds
        assertEquals(installationId, connection.addPrimaryMdm(mdm(ADDRESS, "127.0.0.81"), MDM_PASSWORD));
        // An equal count after the rerun means any connection it opened was closed again.
        assertEquals(open, openConnections());
    }

    @Test
    public void mdmClusterWithTieBreakerSwitchesOwnership() throws Exception {
        MdmConnection connection = connection();
        Tb tb = new Tb(new LinuxSystemNode("Lia-pw1", ips("127.0.0.92"), null));
        tb.setTbIPs(ips("127.0.0.92"));

        // The secondary MDM uses a single IP for both its management and its MDM role.
        connection.addSecondaryMdm(mdm("127.0.0.91", "127.0.0.91"));
        connection.addTb(tb);
        // Order matters: the secondary and the tie-breaker are added before the switch to cluster
        // mode, and ownership is switched only after the cluster reports normal mode.
        connection.switchToClusterMode();
        connection.waitForNormalClusterMode();
        connection.switchMdmOwnership();

        Configuration configuration = connection.getConfiguration();
        assertEquals(ips("127.0.0.91"), configuration.getPrimaryMdm().getMdmIPs());
        assertEquals(ips("127.0.0.81"), configuration.getSecondaryMdm().getMdmIPs());
        assertEquals(ips("127.0.0.92"), configuration.getTb().getTbIPs());
        assertEquals(Arrays.asList(ADDRESS, "127.0.0.81", "127.0.0.91"), fixture.mdmAddresses());
        // Reads the System entity through the repositories as admin, so the cluster mode and state
        // are checked from the MDM's side as well as through getConfiguration.
        com.emc.s3g.scaleio.domain.System system = fixture.<com.emc.s3g.scaleio.domain.System>findAll("System", "admin", MDM_PASSWORD).get(0);
        assertEquals(Arrays.asList(ClusterMode.CLUSTER_MODE, ClusterState.CLUSTERED_NORMAL), Arrays.asList(system.getMdmMode(), system.getMdmClusterState()));
    }

    @Test
    public void zeroPaddingIsRefusedOnceThePoolHasDevices() {
        final MdmConnection connection = connection();
        connection.addProtectionDomain("pd1");
        connection.addStoragePool("pd1", "sp1");
        connection.addStoragePool("pd1", "sp2");
        connection.applyZeroPaddingForStoragePool("pd1", "sp1");
        connection.addSds(sds("sds1", "pd1", "127.0.0.83", "/dev/sdb", "sp1", "/dev/sdc", "sp2"));

        // sp1 has zero padding already, so nothing is sent for it
        connection.applyZeroPaddingForStoragePool("pd1", "sp1");
        // sp2 got a device when sds1 was added, so padding it now is refused.
        InstallationRuntimeException e = assertThrows(InstallationRuntimeException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                connection.applyZeroPaddingForStoragePool("pd1", "sp2");
            }
        });
        assertEquals(InstallationErrorCode.ADD_SP_FAILED, e.getErrorCode());
        assertTrue(e.getMessage(), e.getMessage().endsWith("zero padding failed"));
        // The error is flagged as not to be retried.
        assertFalse(e.getMessage(), e.isShouldRetry());
    }

    @Test
    public void sdsWithDevicesIsReadBackByIpRole() {
        final MdmConnection connection = connection();
        connection.addProtectionDomain("pd2");
        connection.addStoragePool("pd2", "sp3");
        connection.addStoragePool("pd2", "default");
        // the device without a pool goes to the pool "default"
        Sds sds = sds("sds2", "pd2", "127.0.0.84", "/dev/sdb", "sp3", "/dev/sdc", null);
        // The SDS-only and SDC-only IPs differ from the node IP, so the read-back must sort each
        // IP into its own role.
        sds.setSdsOnlyIPs(ips("127.0.0.85"));
        sds.setSdcOnlyIPs(ips("127.0.0.86"));
        sds.setPort(7073);

        connection.addSds(sds);

        Sds readBack = null;
        // Picks the SDS by name, because the list also holds SDSs added by other tests on the
        // shared system.
        for (Sds each : connection.getConfiguration().getSdsList()) {
            if ("sds2".equals(each.getSdsName())) {
                readBack = each;
            }
        }
        assertNotNull(readBack);
        assertEquals(ips("127.0.0.84"), readBack.getNode().getNodeIPs());
        assertEquals(ips("127.0.0.84"), readBack.getAllIPs());
        assertEquals(ips("127.0.0.85"), readBack.getSdsOnlyIPs());
        assertEquals(ips("127.0.0.86"), readBack.getSdcOnlyIPs());
        assertEquals(Integer.valueOf(7073), readBack.getPort());

        IllegalStateException e = assertThrows(IllegalStateException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                // sds3 has no devices and names a protection domain that was never added; this
                // fails with an IllegalStateException, not an InstallationRuntimeException,
                // carrying the exact message below.
                connection.addSds(sds("sds3", "pd9", "127.0.0.87"));
            }
        });
        assertEquals("Failed to add SDS. Protection domain pd9 not found", e.getMessage());
    }

    @Test
    public void rebuildCountersOfAHealthySystemAreZero() {
        Map<String, Long> expected = new HashMap<>();
        // One zero per name in REBUILD_PROPERTIES_ARRAY; the map comparison also fails if the
        // connection leaves out a counter or reports one that is not in the array.
        for (String counter : MdmConnection.REBUILD_PROPERTIES_ARRAY) {
            expected.put(counter, 0L);
        }
        assertEquals(expected, connection().getRebuildCounters());
    }

    @Test
    public void addedUserLogsInWithItsPassword() throws Exception {
        connection().addUser("monitor1", "Monitor-pw1", UserRole.MONITOR);

        boolean found = false;
        // Logging in to the repositories as the new user with its own password shows the password
        // was set; the loop then looks for that user with the MONITOR role among all users
        // returned.
        for (User user : fixture.<User>findAll("User", "monitor1", "Monitor-pw1")) {
            // |= keeps found true once any user has matched.
            found |= "monitor1".equals(user.getName()) && user.getUserRole() == com.emc.s3g.scaleio.domain.enums.UserRole.MONITOR;
        }
        assertTrue(found);
    }

    @Test
    public void remoteSyslogStarts() {
        // Passes as long as the call does not throw; nothing is read back.
        connection().startRemoteSyslog("127.0.0.1", 514, 16);
    }

    @Test
    public void initialLicenceMayBeSetAgain() {
        connection().setInitialMdmLicense("unlimitedTime");
        // Setting the same licence a second time must not throw.
        connection().setInitialMdmLicense("unlimitedTime");
    }

    @Test
    public void wrongPasswordGivesCredentialsChanged() {
        // Creating the connection does not fail; the wrong password surfaces at the first call
        // made inside assertFails.
        assertFails(InstallationErrorCode.CREDENTIALS_CHANGED, fixture.connection("Wrong-pw1"));
    }

    @Test
    public void noMdmAtTheAddressGivesConnectFailed() {
        assertFails(InstallationErrorCode.CONNECT_FAILED, fixture.connection(ips("127.0.0.79"), MDM_PASSWORD));
    }

    private static void assertFails(InstallationErrorCode errorCode, final MdmConnection connection) {
        assertEquals(errorCode, assertThrows(InstallationRuntimeException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                // getConfiguration is the call that reaches the MDM, so a login or connect error
                // surfaces here.
                connection.getConfiguration();
            }
        }).getErrorCode());
    }

    private static MdmConnection connection() {
        return fixture.connection(MDM_PASSWORD);
    }

    /**
     * Established connections of this machine to the MDM port of ADDRESS, from the kernel's tables
     * (an IPv6 socket shows the address IPv4-mapped).
     */
    private static long openConnections() throws IOException {
        byte[] ip = InetAddress.getByName(ADDRESS).getAddress();
        String mdmPort = String.format("%02X%02X%02X%02X:%04X", ip[3], ip[2], ip[1], ip[0], MdmStandIn.MDM_PORT);
        long open = 0;
        // A missing table counts as empty, so where /proc does not exist both counts are 0.
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.exists(Paths.get(table)) ? Files.readAllLines(Paths.get(table)) : Collections.<String>emptyList()) {
                String[] columns = line.trim().split("\\s+");
                // Column 2 is the remote address and column 3 the TCP state, where 01 means
                // established. endsWith also matches the IPv4-mapped form in tcp6, whose longer
                // prefix ends in the same eight digits. The header line holds titles in these
                // columns and never matches.
                if (columns[2].endsWith(mdmPort) && columns[3].equals("01")) {
                    open++;
                }
            }
        }
        return open;
    }

    private static Mdm mdm(String managementIp, String mdmIp) {
        Mdm mdm = new Mdm(new LinuxSystemNode("Lia-pw1", ips(managementIp), null));
        mdm.setManagementIPs(ips(managementIp));
        mdm.setMdmIPs(ips(mdmIp));
        return mdm;
    }
}
