/*
 * Checks the node-information store of NodeInfoService inside a full InstallationContext. One
 * context is built for the whole class and closed after it, and the store is emptied before every
 * test so entries from one test never show in another. One test writes entries directly and reads
 * them back. The other runs a NodeQueryCommand through NodeCommandsService and waits for the
 * result to appear in the same store: the command finishes on its own, so the test can only poll
 * for it.
 */
package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.domain.installation.DiskDevice;
import com.emc.s3g.scaleio.domain.installation.ECSComponent;
import com.emc.s3g.scaleio.domain.installation.ECSComponentType;
import com.emc.s3g.scaleio.domain.installation.LinuxFlavour;
import com.emc.s3g.scaleio.domain.installation.MockSystemNode;
import com.emc.s3g.scaleio.domain.installation.NodeConnectionFactory;
import com.emc.s3g.scaleio.domain.installation.NodeCredentials;
import com.emc.s3g.scaleio.domain.installation.NodeInfo;
import com.emc.s3g.scaleio.domain.installation.NodeInfoService;
import com.emc.s3g.scaleio.domain.installation.OSType;
import com.emc.s3g.scaleio.domain.installation.SystemNode;
import com.emc.s3g.scaleio.domain.installation.commands.NodeQueryCommand;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Node information as the program keeps it.
 */
public class NodeInfoServiceImplTest {
    private static InstallationContext installation;
    private static NodeInfoService service;

    @BeforeClass
    public static void start() throws IOException {
        installation = new InstallationContext(1000000);
        service = installation.bean(NodeInfoService.class);
    }

    @AfterClass
    public static void stop() {
        installation.close();
    }

    @Before
    public void clear() {
        // The service is a bean of the class-wide context, so without this the entries of an
        // earlier test would change the sizes asserted below.
        service.clear();
    }

    @Test
    public void updatesListsAndClearsNodeInfo() {
        SystemNode node = mockNode("127.0.4.1");
        // The two infos differ only in their disk sets (none against /dev/sdb), so the stored
        // entry shows which update won.
        NodeInfo first = new NodeInfo(OSType.linux, LinuxFlavour.rhel7, Collections.<DiskDevice>emptySet(), Collections.<ECSComponent>emptySet());
        NodeInfo second = new NodeInfo(OSType.linux, LinuxFlavour.rhel7, Collections.singleton(new DiskDevice("/dev/sdb")), Collections.<ECSComponent>emptySet());

        service.updateNode(node, first);
        // Both updates use the same node, so the second replaces the first rather than adding an
        // entry: three updates over two distinct nodes give the size of 2 asserted below.
        service.updateNode(node, second);
        service.updateNode(mockNode("127.0.4.2"), first);

        assertEquals(2, service.getAllNodeInfo().size());
        // assertSame checks that the stored object is the very instance passed in, not just an
        // equal one.
        assertSame(second, service.getAllNodeInfo().get(node));
        service.clear();
        assertTrue(service.getAllNodeInfo().isEmpty());
    }

    @Test
    public void storesResultOfNodeQuery() throws InterruptedException {
        SystemNode node = mockNode("127.0.1.1");

        // runCommand returns before the query is done and the result reaches the store later,
        // hence the polling loop below.
        installation.bean(NodeCommandsService.class).runCommand(new NodeQueryCommand(node, installation.bean(NodeConnectionFactory.class)));

        long deadline = System.currentTimeMillis() + 30000;
        // Polls every 100 ms for at most 30 seconds; if the deadline passes, get returns null and
        // the next line fails with a NullPointerException rather than an assertion message.
        while (!service.getAllNodeInfo().containsKey(node) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        NodeInfo nodeInfo = service.getAllNodeInfo().get(node);
        // The mock node reports OS type mock, no Linux flavour and two disks.
        assertEquals(OSType.mock, nodeInfo.getOsType());
        assertNull(nodeInfo.getLinuxFlavour());
        assertEquals(2, nodeInfo.getDisks().size());
        // The mock reports components by the octets of the node's IP: "1" in the third and fourth
        // octets are an SDS and an SDC, and LIA comes with them.
        Set<ECSComponentType> types = new HashSet<>();
        for (ECSComponent component : nodeInfo.getInstalledComponents()) {
            types.add(component.getEcsComponentType());
        }
        assertEquals(new HashSet<>(Arrays.asList(ECSComponentType.sds, ECSComponentType.sdc, ECSComponentType.lia)), types);
    }

    private static MockSystemNode mockNode(String ip) {
        // Each test passes its own IP, so nodes from different tests never share an entry in the
        // store.
        return new MockSystemNode(null, Collections.singleton(ip), new NodeCredentials(null, "user", "password"));
    }
}
