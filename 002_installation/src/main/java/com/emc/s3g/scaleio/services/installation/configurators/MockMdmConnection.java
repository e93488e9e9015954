/*
 * Simulates an MDM connection so installation flows can run without real nodes. Each operation
 * logs its arguments, then may throw an InstallationRuntimeException with its own error code,
 * based on a shared random generator and the configured failure frequency. getConfiguration builds
 * a fixed three-node layout whose addresses come from the first supplied IP. Three of the calls
 * sleep about five seconds to imitate slow cluster work. Apart from the random generator, no state
 * carries between calls, so the operations can run in any order and be repeated.
 */
package com.emc.s3g.scaleio.services.installation.configurators;

import com.emc.ecs.api.model.gen.UserRole;
import com.emc.s3g.scaleio.domain.installation.InstallationErrorCode;
import com.emc.s3g.scaleio.domain.installation.InstallationRuntimeException;
import com.emc.s3g.scaleio.domain.installation.MdmConnection;
import com.emc.s3g.scaleio.domain.installation.MockSystemNode;
import com.emc.s3g.scaleio.domain.installation.NodeCredentials;
import com.emc.s3g.scaleio.domain.installation.configuration.Configuration;
import com.emc.s3g.scaleio.domain.installation.configuration.Device;
import com.emc.s3g.scaleio.domain.installation.configuration.Mdm;
import com.emc.s3g.scaleio.domain.installation.configuration.Sdc;
import com.emc.s3g.scaleio.domain.installation.configuration.Sds;
import com.emc.s3g.scaleio.domain.installation.configuration.Tb;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockMdmConnection implements MdmConnection {

    @NotNull
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * A value of zero or less disables failures. A positive value n makes each checked call fail
     * with a chance of about one in n, so 1 fails every call and 4 fails roughly one call in four.
     */
    private final int FAILURE_FREQUENCY;

    /**
     * The generator is seeded from the current time, so which calls fail differs from run to run
     * and cannot be replayed.
     */
    private final Random random = new Random(new Date().getTime());
    /**
     * The reference is kept as passed, and only getConfiguration reads it, taking whichever
     * element the set's iterator returns first.
     */
    private final Set<String> ips;

    public MockMdmConnection(@NotNull Set<String> ips, int failureFrequency) {
        this.ips = ips;
        FAILURE_FREQUENCY = failureFrequency;
    }

    @Override
    public long addPrimaryMdm(@NotNull final Mdm mdm, @NotNull String mdmPassword) {
        // Logging comes before the failure check, so calls that go on to fail are still logged.
        logger.info("addPrimaryMdm called for MDM: {}", mdm);
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_PRIMARY_MDM_FAILED);
        }
        // A fixed id is returned whatever the MDM or password, and only when the random check
        // passes.
        return 1234;
    }

    @Override
    public void addSecondaryMdm(@NotNull Mdm mdm) {
        logger.info("addSecondaryMdm called for MDM: {}", mdm);
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SECONDARY_MDM_FAILED);
        }
    }

    @Override
    public void addTb(@NotNull Tb tb) {
        logger.info("addTb called for TB: {}", tb);
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_TB_FAILED);
        }
    }

    @Override
    public void switchToClusterMode() {
        logger.info("switchToClusterMode called");
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_TO_CLUSTER_MODE_FAILED);
        }
    }

    @Override
    public void addSds(@NotNull Sds sds) {
        logger.info("addSds called for SDS: {}", sds);
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SDS_FAILED);
        }
    }

    @Override
    public void addProtectionDomain(@NotNull String protectionDomainName) {
        logger.info("addProtectionDomain called for domain: {}", protectionDomainName);
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_PD_FAILED);
        }
    }

    @Override
    public void addFaultSet(@NotNull String protectionDomainName, @NotNull String faultSet) {
        logger.info("addFaultSet called for domain: {}, faultSet: {}", protectionDomainName, faultSet);
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_FS_FAILED);
        }
    }

    @Override
    public void addStoragePool(@NotNull String protectionDomain, @NotNull String storagePool) {
        logger.info("addStoragePool called for domain: {}, storagePool: {}", protectionDomain, storagePool);
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SP_FAILED);
        }
    }

    @Override
    public void applyZeroPaddingForStoragePool(@NotNull String protectionDomain, @NotNull String storagePool) {
        logger.info("applyZeroPaddingForStoragePool called for domain: {}, storagePool: {}", protectionDomain, storagePool);
        if (hasRandomFailureOccurred()) {
            // This fails with the same error code as addStoragePool, so a caller cannot tell the
            // two failures apart by code.
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SP_FAILED);
        }
    }

    @Override
    public void waitForNormalClusterMode() {
        try {
            // The sleep runs before the failure check, so even a failing call takes about five
            // seconds. An interrupt only cuts the wait short and is logged, and the method then
            // goes on to the failure check.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            logger.warn("Exception while sleeping", e);
        }
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.WAIT_FOR_NORMAL_CLUSTER_FAILED);
        }
        // This log line is written only when the call succeeds, unlike most other methods here,
        // which log on entry.
        logger.info("waitForNormalClusterMode called");
    }

    @Override
    public Map<String, Long> getRebuildCounters() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            logger.warn("Exception while sleeping", e);
        }

        if (hasRandomFailureOccurred()) {
            // Besides the error code, this failure passes three numeric arguments to the
            // exception.
            throw new InstallationRuntimeException(InstallationErrorCode.WAIT_FOR_NO_REBUILD_FAILED, 100, 1000, 100);
        }
        logger.info("getRebuildCounters called");
        // REBUILD_PROPERTIES_ARRAY is not declared in this class, so it comes from the
        // MdmConnection interface. Its first five keys are each set to zero, which is the answer
        // for a cluster with no rebuild activity. The array must hold at least five entries or
        // this throws an index error.
        Map<String, Long> retMap = new HashMap<String, Long>();
        retMap.put(REBUILD_PROPERTIES_ARRAY[0], 0L);
        retMap.put(REBUILD_PROPERTIES_ARRAY[1], 0L);
        retMap.put(REBUILD_PROPERTIES_ARRAY[2], 0L);
        retMap.put(REBUILD_PROPERTIES_ARRAY[3], 0L);
        retMap.put(REBUILD_PROPERTIES_ARRAY[4], 0L);
        return retMap;
    }

    @Override
    public Configuration getConfiguration() {
        logger.info("getConfiguration called");
        String primaryMdmIP;
        String secondaryMdmIP;
        String tbIP;
        try {
            final String[] ipParts = ips.iterator().next().split("\\.");
            primaryMdmIP = String.format("%s.%s.%s.%s", ipParts[0], "3", ipParts[0], ipParts[0]);
            secondaryMdmIP = String.format("%s.%s.%s.%s", ipParts[1], "4", ipParts[1], ipParts[1]);
            tbIP = String.format("%s.%s.%s.%s", "3", ipParts[2], ipParts[2], ipParts[2]);
        }
        catch (Exception e) {
            primaryMdmIP = "1.3.1.1";
            secondaryMdmIP = "1.4.1.1";
            tbIP = "3.1.1.3";
        }

        // Each role gets a single-address set, and the same set instance is handed to its node,
        // its MDM or TB, and its SDS.
        final Set<String> primaryMdmIPs = new HashSet<String>(Arrays.asList(primaryMdmIP));
        final Set<String> secondaryMdmIPs = new HashSet<String>(Arrays.asList(secondaryMdmIP));
        final Set<String> tbIPs = new HashSet<String>(Arrays.asList(tbIP));

        // All three nodes share placeholder credentials and pass null as the first argument.
        final MockSystemNode primaryMdmNode = new MockSystemNode(null, primaryMdmIPs, new NodeCredentials(null, "username", "password"));
        final MockSystemNode secondaryMdmNode = new MockSystemNode(null, secondaryMdmIPs, new NodeCredentials(null, "username", "password"));
        final MockSystemNode tbNode = new MockSystemNode(null, tbIPs, new NodeCredentials(null, "username", "password"));

        final Configuration configuration = new Configuration();
        // The installation id is the fixed string "1234", and the configuration's MDM IPs list
        // only the primary's address.
        configuration.setInstallationId("1234");
        configuration.setMdmIPs(primaryMdmIPs);

        final Mdm primaryMdm = new Mdm(primaryMdmNode);
        primaryMdm.setMdmIPs(primaryMdmIPs);
        configuration.setPrimaryMdm(primaryMdm);
        final Mdm secondaryMdm = new Mdm(secondaryMdmNode);
        secondaryMdm.setMdmIPs(secondaryMdmIPs);
        configuration.setSecondaryMdm(secondaryMdm);
        final Tb tb = new Tb(tbNode);
        tb.setTbIPs(tbIPs);
        configuration.setTb(tb);

        // Each of the three nodes also hosts an SDS in protection domain "domain1". The primary is
        // in fault set "fs1", while the secondary and the TB share "fs2". Every SDS gets two
        // devices, sdb in pool sp1 and sdc in pool sp2.
        final Sds sds1 = new Sds(primaryMdmNode);
        sds1.setAllIPs(primaryMdmIPs);
        sds1.setProtectionDomain("domain1");
        sds1.setFaultSet("fs1");
        Device device1 = new Device();
        device1.setDevicePath("/dev/sdb");
        device1.setDeviceName("sdb");
        device1.setStoragePool("sp1");
        Device device2 = new Device();
        device2.setDevicePath("/dev/sdc");
        device2.setDeviceName("sdc");
        device2.setStoragePool("sp2");
        sds1.setDevices(new LinkedList<Device>(Arrays.asList(device1, device2)));
        configuration.addSds(sds1);

        final Sds sds2 = new Sds(secondaryMdmNode);
        sds2.setAllIPs(secondaryMdmIPs);
        sds2.setProtectionDomain("domain1");
        sds2.setFaultSet("fs2");
        // New Device objects are built for each SDS, so no two SDS entries share a device
        // instance.
        device1 = new Device();
        device1.setDevicePath("/dev/sdb");
        device1.setDeviceName("sdb");
        device1.setStoragePool("sp1");
        device2 = new Device();
        device2.setDevicePath("/dev/sdc");
        device2.setDeviceName("sdc");
        device2.setStoragePool("sp2");
        sds2.setDevices(new LinkedList<Device>(Arrays.asList(device1, device2)));
        configuration.addSds(sds2);

        final Sds sds3 = new Sds(tbNode);
        sds3.setAllIPs(tbIPs);
        sds3.setProtectionDomain("domain1");
        sds3.setFaultSet("fs2");
        device1 = new Device();
        device1.setDevicePath("/dev/sdb");
        device1.setDeviceName("sdb");
        device1.setStoragePool("sp1");
        device2 = new Device();
        device2.setDevicePath("/dev/sdc");
        device2.setDeviceName("sdc");
        device2.setStoragePool("sp2");
        sds3.setDevices(new LinkedList<Device>(Arrays.asList(device1, device2)));
        configuration.addSds(sds3);

        // add the SDCs
        final Sdc sdc1 = new Sdc(primaryMdmNode);
        // Only the primary and secondary nodes get an SDC, and only the first SDC gets a splitter
        // RPA IP, set to the primary MDM address.
        final Sdc sdc2 = new Sdc(secondaryMdmNode);
        sdc1.setSplitterRpaIp(new HashSet<String>(Arrays.asList(primaryMdmIP)));
        configuration.addSdc(sdc1);
        configuration.addSdc(sdc2);
        try {
            // The sleep comes after the configuration is built, so the call always takes about
            // five seconds. This method never runs the random failure check, and an interrupt only
            // prints a stack trace before returning.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return configuration;
    }

    @Override
    public void setSpareCapacities(int numHosts) {
        logger.info("setSpareCapacities called");
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.SET_SPARE_CAPACITY_FAILED);
        }
    }

    @Override
    public void addUser(@NotNull String username, @NotNull String password, @NotNull UserRole role) {
        logger.info("addUser called for username: {}, role: {}", username, role);
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_USER_FAILED);
        }
    }

    @Override
    public void startRemoteSyslog(@NotNull String ip, @Nullable Integer port, @Nullable Integer facility) {
        // This method and switchMdmOwnership log at debug level, not info, so they are hidden
        // under a default info setting.
        logger.debug("startRemoteSyslog called for ip: {}, port: {}, facility: {}", ip, port, facility);
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.START_REMOTE_SYSLOG_FAILED);
        }
    }

    @Override
    public void switchMdmOwnership() {
        logger.debug("switchMdmOwnership called");
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_MDM_OWNERSHIP_FAILED);
        }
    }

    /**
     * Unlike the other operations, this one never runs the failure check, so it can never throw.
     */
    @Override
    public void setInitialMdmLicense(String licenseType) {
        // do nothing
    }

    @Override
    public void close() throws IOException {
        // Nothing is released and no IOException is ever thrown.
        logger.debug("close called");
    }

    private boolean hasRandomFailureOccurred() {
        // The check on a positive frequency comes first, which keeps the remainder from dividing
        // by zero. nextInt() can be negative, and Java's remainder takes the sign of the dividend,
        // but a zero result still needs exact divisibility. With a frequency of 3, -9 gives 0 and
        // fails, while 7 gives 1 and passes.
        return FAILURE_FREQUENCY > 0 && random.nextInt() % FAILURE_FREQUENCY == 0;
    }
}
