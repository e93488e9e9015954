/*
 * Checks that the MDM connection factory from the Spring context reuses a connection for the same
 * set of addresses and the same password. With the MOCK connection type that InstallationContext
 * sets by default, the connection it hands out is a MockMdmConnection. That connection accepts a
 * full sequence of configuration calls and reports zero for every rebuild counter.
 */
package com.emc.s3g.scaleio.services.installation;

import com.emc.ecs.api.model.gen.UserRole;
import com.emc.s3g.scaleio.domain.installation.MdmConnection;
import com.emc.s3g.scaleio.domain.installation.MdmConnectionFactory;
import com.emc.s3g.scaleio.domain.installation.MockSystemNode;
import com.emc.s3g.scaleio.domain.installation.NodeCredentials;
import com.emc.s3g.scaleio.domain.installation.configuration.Mdm;
import com.emc.s3g.scaleio.domain.installation.configuration.Sds;
import com.emc.s3g.scaleio.domain.installation.configuration.Tb;
import com.emc.s3g.scaleio.services.installation.configurators.MockMdmConnection;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The MDM connection factory as the program starts it, with the mock MDM connection of the
 * settings.
 */
public class MdmConnectionFactoryImplTest {
    private static InstallationContext installation;
    private static MdmConnectionFactory factory;

    @BeforeClass
    public static void start() throws IOException {
        // No test here uploads packages, so the repository limit only has to be large.
        installation = new InstallationContext(1000000);
        factory = installation.bean(MdmConnectionFactory.class);
    }

    @AfterClass
    public static void stop() {
        installation.close();
    }

    @Test
    public void reusesConnectionForSameAddressesAndPassword() {
        // Addresses go in as a set, so the same two in another order form the same key.
        MdmConnection connection = factory.getMdmConnection(ips("127.0.0.11", "127.0.0.12"), "Mdm-pw1");

        // The reordered addresses return the very same object, while a different password yields a
        // new connection.
        assertSame(connection, factory.getMdmConnection(ips("127.0.0.12", "127.0.0.11"), "Mdm-pw1"));
        assertNotSame(connection, factory.getMdmConnection(ips("127.0.0.11", "127.0.0.12"), "Mdm-pw2"));
    }

    @Test
    public void mockMdmConnectionConfiguresSystem() {
        MdmConnection connection = factory.getMdmConnection(ips("127.0.0.21"), "Mdm-pw1");
        MockSystemNode node = new MockSystemNode(null, ips("127.0.0.21"), new NodeCredentials(null, "user", "password"));
        Sds sds = new Sds(node);
        // The SDS's protection domain is the one added below before addSds runs.
        sds.setProtectionDomain("pd1");

        assertTrue(connection instanceof MockMdmConnection);
        // The calls run in set-up order: primary MDM, secondary MDM, Tb, cluster mode, domain,
        // pool, SDS, then user. The mock answers addPrimaryMdm with 1234, and none of the calls
        // may throw.
        assertEquals(1234, connection.addPrimaryMdm(new Mdm(node), "Mdm-pw1"));
        connection.addSecondaryMdm(new Mdm(node));
        connection.addTb(new Tb(node));
        connection.switchToClusterMode();
        connection.addProtectionDomain("pd1");
        connection.addStoragePool("pd1", "sp1");
        connection.addSds(sds);
        connection.addUser("monitor", "Monitor-pw1", UserRole.MONITOR);
        Map<String, Long> rebuildCounters = connection.getRebuildCounters();
        // Every name in REBUILD_PROPERTIES_ARRAY must map to 0; a missing key gives null and
        // fails.
        for (String counter : MdmConnection.REBUILD_PROPERTIES_ARRAY) {
            assertEquals(Long.valueOf(0), rebuildCounters.get(counter));
        }
    }

    private static Set<String> ips(String... ips) {
        return new HashSet<>(Arrays.asList(ips));
    }
}
