/*
 * main needs four arguments and runs its steps in an order they depend on. The primary MDM comes
 * first, then the protection domain, then the storage pool its device names, then the SDS. An
 * authentication is set before the repositories are read, and the package upload comes before the
 * listing. The Spring context from RepositoryConfiguration supplies every factory and service, and
 * it is closed when main ends, even on an exception.
 */
package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.RepositoryConfiguration;
import com.emc.s3g.scaleio.domain.Entity;
import com.emc.s3g.scaleio.domain.installation.ECSComponentType;
import com.emc.s3g.scaleio.domain.installation.InstallationPackage;
import com.emc.s3g.scaleio.domain.installation.InstallationPackageService;
import com.emc.s3g.scaleio.domain.installation.LinuxSystemNode;
import com.emc.s3g.scaleio.domain.installation.MdmConnection;
import com.emc.s3g.scaleio.domain.installation.MdmConnectionFactory;
import com.emc.s3g.scaleio.domain.installation.NodeConnection;
import com.emc.s3g.scaleio.domain.installation.NodeConnectionFactory;
import com.emc.s3g.scaleio.domain.installation.configuration.Device;
import com.emc.s3g.scaleio.domain.installation.configuration.Mdm;
import com.emc.s3g.scaleio.domain.installation.configuration.Sds;
import com.emc.s3g.scaleio.repository.BaseRepository;
import com.emc.s3g.scaleio.repository.RepositoryFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * A short example of the program's jobs: configures a small system through the MDM connection, reads
 * it back through the repositories, then puts a package into the repository and installs it on a
 * node through its LIA agent. Arguments: MDM address, LIA address, LIA password, package file.
 */
public class InstallationExample {

    /**
     * One password serves three places: the MDM connection, the primary MDM and the authentication
     * token for the repositories.
     */
    private static final String MDM_PASSWORD = "Example-pw1";

    public static void main(String[] args) throws Exception {
        // The single address in args[0] serves as the MDM IP set, the MDM node and the SDS node
        // and IPs, so the whole system sits on one node. With fewer than four arguments, args[3]
        // fails on the next line, before the context starts.
        Set<String> mdmIps = Collections.singleton(args[0]);
        File packageFile = new File(args[3]);
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(RepositoryConfiguration.class)) {
            MdmConnection mdmConnection = context.getBean(MdmConnectionFactory.class).getMdmConnection(mdmIps, MDM_PASSWORD);
            Mdm mdm = new Mdm(new LinuxSystemNode(null, mdmIps, null));
            mdm.setMdmIPs(mdmIps);
            // addPrimaryMdm returns the installation id as a long. Long.toHexString prints 255 as
            // "ff", and a negative id as its 16-digit two's complement.
            System.out.println("Installation id: " + Long.toHexString(mdmConnection.addPrimaryMdm(mdm, MDM_PASSWORD)));
            mdmConnection.addProtectionDomain("pd1");
            // The pool must exist under pd1 before addSds, because the device below names sp1.
            mdmConnection.addStoragePool("pd1", "sp1");
            Device device = new Device();
            device.setDevicePath("/dev/sdb");
            device.setStoragePool("sp1");
            Sds sds = new Sds(new LinuxSystemNode(null, mdmIps, null));
            sds.setAllIPs(mdmIps);
            sds.setSdsName("sds1");
            sds.setProtectionDomain("pd1");
            sds.setDevices(Collections.singletonList(device));
            mdmConnection.addSds(sds);

            // Sets the authentication on this thread's security context before any repository is
            // read.
            SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", MDM_PASSWORD));
            RepositoryFactory repositories = context.getBean(RepositoryFactory.class);
            // Repositories are looked up by name string and used raw, with each element cast to
            // Entity.
            for (Object system : ((BaseRepository) repositories.getRepository("System")).findAll()) {
                System.out.println("System: " + ((Entity) system).getId() + " " + ((Entity) system).getName());
            }
            BaseRepository sdsRepository = (BaseRepository) repositories.getRepository("Sds");
            for (Object sdsEntity : sdsRepository.findAll()) {
                String id = ((Entity) sdsEntity).getId();
                System.out.println("SDS: " + id + " " + ((Entity) sdsEntity).getName());
                // The id is read as unsigned hex, so "ff" gives 255, and ids with the top bit set
                // still parse.
                System.out.println("SDS devices: " + sdsRepository.getStatistics(Long.parseUnsignedLong(id, 16)).get("numOfDevices"));
            }

            InstallationPackageService packages = context.getBean(InstallationPackageService.class);
            try (InputStream inputStream = new FileInputStream(packageFile)) {
                // The file length is passed as the upload size next to the open stream.
                packages.uploadPackage(packageFile.getName(), inputStream, packageFile.length());
            }
            for (InstallationPackage installationPackage : packages.getAllInstallationPackages()) {
                System.out.println("Package: " + installationPackage);
            }

            // The LIA password is args[2] and the node address is args[1]. The connection is
            // closed when the block ends.
            try (NodeConnection node = context.getBean(NodeConnectionFactory.class).getNodeConnection(
                    new LinuxSystemNode(args[2], Collections.singleton(args[1]), null))) {
                node.uploadPackage(ECSComponentType.sds);
                // The log goes next to the package file. For a bare file name getParentFile is
                // null, and new File(null, "install.log") resolves to "install.log" in the working
                // folder.
                node.installPackage(ECSComponentType.sds, null, false, Collections.<String, String>emptyMap(), new File(packageFile.getParentFile(), "install.log").getPath());
                System.out.println("Installed on " + args[1] + ": " + node.getInstalledComponents());
            }
        }
    }
}
