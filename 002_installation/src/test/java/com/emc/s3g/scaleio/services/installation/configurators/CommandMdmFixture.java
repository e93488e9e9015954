/*
 * Test helper that starts an MdmStandIn server on one loopback address and a Spring
 * InstallationContext in the COMMAND setting. It hands tests MDM connections, the MDM addresses
 * stored in the gateway configuration, and entities read through the repositories. The server is
 * started before the context and closed after it, so it is up for the context's whole life. Static
 * helpers build ordered IP sets and SDS configurations for the tests of this package.
 */
package com.emc.s3g.scaleio.services.installation.configurators;

import com.emc.s3g.scaleio.domain.Entity;
import com.emc.s3g.scaleio.domain.installation.LinuxSystemNode;
import com.emc.s3g.scaleio.domain.installation.MdmConnection;
import com.emc.s3g.scaleio.domain.installation.MdmConnectionFactory;
import com.emc.s3g.scaleio.domain.installation.configuration.Device;
import com.emc.s3g.scaleio.domain.installation.configuration.Sds;
import com.emc.s3g.scaleio.repository.RepositoryFactory;
import com.emc.s3g.scaleio.services.RestService;
import com.emc.s3g.scaleio.services.RestServiceImpl;
import com.emc.s3g.scaleio.services.ScaleIOException;
import com.emc.s3g.scaleio.services.installation.InstallationContext;
import standin.mdm.MdmStandIn;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.springframework.data.repository.CrudRepository;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The program's Spring configuration with the COMMAND MDM connection, and the stand-in MDM (no
 * system yet, admin/admin) on one loopback address.
 */
class CommandMdmFixture implements Closeable {
    /**
     * The tests use it both as the new password given to addPrimaryMdm and for later logins as
     * admin.
     */
    static final String MDM_PASSWORD = "Mdm-pw1";

    final String address;
    private final MdmStandIn mdm;
    private final InstallationContext installation;

    CommandMdmFixture(String address) throws IOException {
        this.address = address;
        mdm = MdmStandIn.start(address, null);
        // The "COMMAND" argument picks the setting whose MdmConnectionFactory the connection
        // methods below use.
        installation = new InstallationContext(Long.MAX_VALUE, "COMMAND");
    }

    MdmConnection connection(String password) {
        // Uses the fixture's own address as the only MDM IP.
        return connection(ips(address), password);
    }

    MdmConnection connection(Set<String> ips, String password) {
        return installation.bean(MdmConnectionFactory.class).getMdmConnection(ips, password);
    }

    /**
     * The MDM addresses of the gateway configuration.
     */
    List<String> mdmAddresses() throws ScaleIOException {
        // Reads the entry named by the mdmAddresses constant; the value is cast to String[], so a
        // value stored with another type would throw ClassCastException here.
        String[] addresses = (String[]) installation.bean(RestService.class).getConfiguration().get(RestServiceImpl.ConfigurationNameMapping.mdmAddresses.name());
        // A missing entry gives an empty list instead of null; Arrays.asList is a fixed-size view,
        // so callers can read it and take subList but cannot add to it.
        return addresses == null ? Collections.<String>emptyList() : Arrays.asList(addresses);
    }

    /**
     * The entities of one type, read through the repositories as the given MDM user.
     */
    @SuppressWarnings("unchecked")
    <T extends Entity> List<T> findAll(String type, String user, String password) throws ScaleIOException {
        // Sets the login on the current thread's Spring Security context and never clears it, so
        // later repository calls on this thread run as this user until another findAll replaces
        // it.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, password));
        List<T> entities = new ArrayList<>();
        // Both casts are unchecked: because of erasure, a wrong T shows up as a ClassCastException
        // only where the caller uses an element, not here.
        for (Object entity : ((CrudRepository<?, Long>) installation.bean(RepositoryFactory.class).getRepository(type)).findAll()) {
            entities.add((T) entity);
        }
        return entities;
    }

    @Override
    public void close() {
        // The context is closed before the MDM, the reverse of the start order.
        installation.close();
        mdm.close();
    }

    static Set<String> ips(String... ips) {
        // LinkedHashSet keeps the IPs in the order given and drops repeats, so tests can compare
        // against expected sets and rely on the first IP coming first.
        return new LinkedHashSet<>(Arrays.asList(ips));
    }

    /**
     * An SDS on one Linux node at the IP, with one device per path and pool given in turn.
     */
    static Sds sds(String name, String protectionDomain, String ip, String... pathsAndPools) {
        Sds sds = new Sds(new LinuxSystemNode("Lia-pw1", ips(ip), null));
        sds.setSdsName(name);
        sds.setProtectionDomain(protectionDomain);
        sds.setAllIPs(ips(ip));
        List<Device> devices = new LinkedList<>();
        // Reads the varargs in pairs: sds("sds1", "pd1", ip, "/dev/sdb", "sp1", "/dev/sdc", "sp2")
        // gives sds1-dev0 at /dev/sdb in sp1 and sds1-dev1 at /dev/sdc in sp2. An odd count throws
        // ArrayIndexOutOfBoundsException at the last path, and no pairs give an SDS without
        // devices.
        for (int i = 0; i < pathsAndPools.length; i += 2) {
            Device device = new Device();
            device.setDevicePath(pathsAndPools[i]);
            // i / 2 numbers the devices from 0 in pair order.
            device.setDeviceName(name + "-dev" + i / 2);
            device.setStoragePool(pathsAndPools[i + 1]);
            devices.add(device);
        }
        sds.setDevices(devices);
        return sds;
    }
}
