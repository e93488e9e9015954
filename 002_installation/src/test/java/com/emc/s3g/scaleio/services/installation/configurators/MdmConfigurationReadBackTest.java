/*
 * Configures a whole system through the COMMAND MDM connection in one test: primary MDM,
 * protection domain, fault set, two pools, spare capacities, zero padding and two SDSs. It then
 * reads every part back through the repositories as admin and compares ids across entities, so the
 * links between entities are checked, not just their names. The expected values depend on the
 * order of calls. Spare capacity is set once before any device exists and again after the SDSs add
 * devices, and zero padding is applied to sp1 while it is still empty.
 */
package com.emc.s3g.scaleio.services.installation.configurators;

import com.emc.s3g.scaleio.domain.Device;
import com.emc.s3g.scaleio.domain.Entity;
import com.emc.s3g.scaleio.domain.FaultSet;
import com.emc.s3g.scaleio.domain.ProtectionDomain;
import com.emc.s3g.scaleio.domain.Sds;
import com.emc.s3g.scaleio.domain.StoragePool;
import com.emc.s3g.scaleio.domain.installation.LinuxSystemNode;
import com.emc.s3g.scaleio.domain.installation.MdmConnection;
import com.emc.s3g.scaleio.domain.installation.configuration.Mdm;
import com.emc.s3g.scaleio.services.ScaleIOException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.emc.s3g.scaleio.services.installation.configurators.CommandMdmFixture.MDM_PASSWORD;
import static com.emc.s3g.scaleio.services.installation.configurators.CommandMdmFixture.ips;
import static com.emc.s3g.scaleio.services.installation.configurators.CommandMdmFixture.sds;
import static org.junit.Assert.assertEquals;

/**
 * The two halves meet: a system configured through the MDM connection of the COMMAND setting is
 * read by the repositories, whose ConnectionService finds the MDM by the addresses that adding the
 * primary MDM wrote to the gateway configuration.
 */
public class MdmConfigurationReadBackTest {
    private static final String ADDRESS = "127.0.0.72";
    private static CommandMdmFixture fixture;

    @BeforeClass
    public static void start() throws Exception {
        fixture = new CommandMdmFixture(ADDRESS);
    }

    @AfterClass
    public static void stop() {
        // Skips close when setup failed before the fixture existed.
        if (fixture != null) {
            fixture.close();
        }
    }

    @Test
    public void repositoriesReadTheConfiguredSystem() throws Exception {
        MdmConnection connection = fixture.connection(MDM_PASSWORD);
        Mdm primary = new Mdm(new LinuxSystemNode("Lia-pw1", ips(ADDRESS), null));
        // Only the node IP and the MDM IPs are set; no management IPs are given.
        primary.setMdmIPs(ips(ADDRESS));
        // The returned id is compared at the end with the System entity's install id in hex.
        long installationId = connection.addPrimaryMdm(primary, MDM_PASSWORD);
        connection.addProtectionDomain("pd1");
        connection.addFaultSet("pd1", "fs1");
        connection.addStoragePool("pd1", "sp1");
        connection.addStoragePool("pd1", "sp2");
        // no devices yet: every pool gets one host's share of 3, rounded up
        connection.setSpareCapacities(3);
        // Applied while sp1 still has no devices, which is why this call is accepted.
        connection.applyZeroPaddingForStoragePool("pd1", "sp1");
        com.emc.s3g.scaleio.domain.installation.configuration.Sds sds1 = sds("sds1", "pd1", "127.0.0.73", "/dev/sdb", "sp1");
        // Only sds1 joins fs1, so sds2 must read back with no fault set id.
        sds1.setFaultSet("fs1");
        connection.addSds(sds1);
        connection.addSds(sds("sds2", "pd1", "127.0.0.74", "/dev/sdb", "sp1"));
        // sp1 now from its devices: two SDSs of equal capacity need half of it spare; sp2 keeps 34
        connection.setSpareCapacities(3);

        com.emc.s3g.scaleio.domain.System system = only(fixture.<com.emc.s3g.scaleio.domain.System>findAll("System", "admin", MDM_PASSWORD));
        // Long.toHexString gives the id in lower-case hex, so 255 would be "ff".
        assertEquals(Long.toHexString(installationId), system.getInstallId());
        assertEquals(Collections.singletonList(ADDRESS), system.getPrimaryMdmActorIpList());
        ProtectionDomain domain = only(fixture.<ProtectionDomain>findAll("ProtectionDomain", "admin", MDM_PASSWORD));
        assertEquals("pd1", domain.getName());
        FaultSet faultSet = only(fixture.<FaultSet>findAll("FaultSet", "admin", MDM_PASSWORD));
        // The fault set must point to the protection domain by that domain's id.
        assertEquals(Arrays.asList("fs1", domain.getId()), Arrays.asList(faultSet.getName(), faultSet.getProtectionDomainId()));

        // TreeMap sorts by pool name, so toString lists sp1 before sp2 whatever order the
        // repository returns.
        Map<String, List<Object>> pools = new TreeMap<>();
        for (StoragePool pool : fixture.<StoragePool>findAll("StoragePool", "admin", MDM_PASSWORD)) {
            pools.put(pool.getName(), Arrays.<Object>asList(pool.getProtectionDomainId(), pool.getSparePercentage(), pool.getZeroPaddingEnabled()));
        }
        // sp1 reads back with half its capacity spare and zero padding on; sp2 reads back with 34
        // and padding off.
        assertEquals("{sp1=[" + domain.getId() + ", 50, true], sp2=[" + domain.getId() + ", 34, false]}", pools.toString());

        Map<String, List<Object>> sdss = new TreeMap<>();
        for (Sds sds : fixture.<Sds>findAll("Sds", "admin", MDM_PASSWORD)) {
            sdss.put(sds.getName(), Arrays.<Object>asList(sds.getIpList().get(0).getIp(), sds.getProtectionDomainId(), sds.getFaultSetId()));
        }
        // The list's toString prints the missing fault set id of sds2 as null.
        assertEquals("{sds1=[127.0.0.73, " + domain.getId() + ", " + faultSet.getId() + "], sds2=[127.0.0.74, " + domain.getId() + ", null]}", sdss.toString());
        for (Device device : fixture.<Device>findAll("Device", "admin", MDM_PASSWORD)) {
            assertEquals("/dev/sdb", device.getDeviceCurrentPathName());
            // Reads the pools again on every pass to look up sp1's id; both devices are /dev/sdb,
            // one on each SDS.
            assertEquals(id("sp1", fixture.<StoragePool>findAll("StoragePool", "admin", MDM_PASSWORD)), device.getStoragePoolId());
        }
        // The loop above passes on an empty list, so the device count is checked separately.
        assertEquals(2, fixture.findAll("Device", "admin", MDM_PASSWORD).size());
    }

    private static <T> T only(List<T> entities) {
        // The list itself is the failure message, so an unexpected count shows what came back.
        assertEquals(String.valueOf(entities), 1, entities.size());
        return entities.get(0);
    }

    private static String id(String name, List<? extends Entity> entities) throws ScaleIOException {
        for (Entity entity : entities) {
            if (name.equals(entity.getName())) {
                return entity.getId();
            }
        }
        // Fails the test and names the entity that was not found.
        throw new AssertionError("no " + name);
    }
}
