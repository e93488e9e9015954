/*
 * Simulates a connection to a remote installation node without contacting any machine. Uploads and
 * installs are recorded in two in-memory sets, queries return canned data, and several operations
 * sleep five seconds before possibly throwing InstallationRuntimeException. Every failure decision
 * goes through hasRandomFailureOccurred, which the constructor's failure frequency controls; zero
 * or below turns failures off. getInstalledComponents derives its answer from the node's IP rather
 * than from what installPackage recorded. connect and close do nothing, so one instance can serve
 * many calls.
 */
package com.emc.s3g.scaleio.services.installation.connectors;

import com.emc.s3g.scaleio.domain.installation.DiskDevice;
import com.emc.s3g.scaleio.domain.installation.ECSComponent;
import com.emc.s3g.scaleio.domain.installation.ECSComponentType;
import com.emc.s3g.scaleio.domain.installation.InstallationErrorCode;
import com.emc.s3g.scaleio.domain.installation.InstallationPackage;
import com.emc.s3g.scaleio.domain.installation.InstallationPackageService;
import com.emc.s3g.scaleio.domain.installation.InstallationRuntimeException;
import com.emc.s3g.scaleio.domain.installation.LinuxFlavour;
import com.emc.s3g.scaleio.domain.installation.MockSystemNode;
import com.emc.s3g.scaleio.domain.installation.NodeConnection;
import com.emc.s3g.scaleio.domain.installation.OSType;
import com.emc.s3g.scaleio.domain.installation.SystemNode;
import com.emc.s3g.scaleio.domain.installation.Version;
import com.emc.s3g.scaleio.domain.installation.configuration.CallHomeConfiguration;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockNodeConnection implements NodeConnection{

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Sets the failure rate: n gives roughly one failure in n checks (4 means about a quarter of
     * calls throw, 1 means every call throws), and zero or negative disables failures.
     */
    private final int FAILURE_FREQUENCY;

    /**
     * Seeded from the clock, so the sequence of simulated failures differs between runs and cannot
     * be replayed.
     */
    private final Random random = new Random(new Date().getTime());

    private MockSystemNode node;


    /**
     * Packages passed to uploadPackage, used only to detect and log repeated uploads of the same
     * package.
     */
    private Set<InstallationPackage> installationPackages = new HashSet<InstallationPackage>();

    /**
     * Component types added by installPackage and removed by uninstallPackage;
     * getInstalledComponents never reads this set.
     */
    private Set<ECSComponentType> ecsInstalledComponents = new HashSet<ECSComponentType>();



    @NotNull private final InstallationPackageService packageService;

    public MockNodeConnection(@NotNull MockSystemNode node,@NotNull InstallationPackageService packageService,int failureFrequency) {
        logger.info("Creating MockNodeConnection for {}", node);

        this.node = node;
        this.packageService= packageService;
        this.FAILURE_FREQUENCY = failureFrequency;
    }


    @Override
    public void connect() {

    }

    @Override
    public void close() throws IOException {
    }

    @Override
    @NotNull
    public SystemNode getNode() {
        return node;
    }

    @Override
    public void uploadPackage(@NotNull ECSComponentType ecsComponentType) {
        // The package is always looked up for OSType.mock, matching what getOsType reports.
        InstallationPackage installPackage = this.packageService.getLatestPackage(ecsComponentType,OSType.mock);
        // A repeated upload is only logged; the method still sleeps and may still fail.
        if(this.installationPackages.contains(installPackage)) {
            logger.error("uploadPackage: installation package already exists {} --> ignoring", installPackage);
        } else {
            logger.info("uploadPackage: new package {}",installPackage);
            this.installationPackages.add(installPackage);
        }
        try {
            // The delay imitates transfer time. If interrupted, the interrupt flag is restored and
            // the method carries on to the failure check rather than returning early.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        // The failure is raised after the package was recorded, so a retry after a simulated
        // failure is logged as a duplicate.
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, node, ecsComponentType, "Failed");
        }
    }

    @Override
    public void installPackage(@NotNull ECSComponentType packageType, @Nullable String installationId, boolean allowReboot, @NotNull Map<String, String> arguments, @NotNull String logPath) {
        try {
            // Overwrites the file at logPath with a placeholder so callers reading the log find
            // something. A write error is only logged and does not stop the install.
            FileUtils.writeStringToFile(new File(logPath), "Installing using mock. No remote log.");
        } catch (IOException e) {
            logger.warn("Failed to write to log file during installPackage", e);
        }
        // Installing an already installed type changes nothing but still takes the delay and
        // failure chance.
        if(this.ecsInstalledComponents.contains(packageType)) {
            logger.error("installPackage: installation package already installed {} --> ignoring",
                    packageType.getFeatureName());
        } else {
            logger.info("installPackage: installing package {}", packageType);
            this.ecsInstalledComponents.add(packageType);
        }
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        // As with uploads, a failure here leaves the type marked installed.
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, node, packageType, "Failed");
        }
    }

    @Override
    public void uninstallPackage(@NotNull ECSComponentType packageType, @Nullable String installationId, boolean allowReboot, @NotNull String logPath) {
        try {
            FileUtils.writeStringToFile(new File(logPath), "Uninstalling using mock. No remote log.");
        } catch (IOException e) {
            logger.warn("Failed to write to log file during uninstallPackage", e);
        }
        // Uninstalling a type that is not recorded is logged and ignored, yet the delay and
        // failure chance still apply.
        if(! this.ecsInstalledComponents.contains(packageType)) {
            logger.error("uninstallPackage: package not installed {} --> ignoring",
                    packageType.getFeatureName());
        } else {
            logger.info("uninstallPackage: uninstalling package {}", packageType);
            this.ecsInstalledComponents.remove(packageType);
        }
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.UNINSTALL_PACKAGE_FAILED, node, packageType, "Failed");
        }
    }

    @Override
    @NotNull
    public Set<DiskDevice> getDisks() {
        // Unlike the package methods there is no delay, and the failure check runs before the
        // fixed two-device set is built, whatever the node.
        if(hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.QUERY_DISKS_FAILED,node,"Failed");
        }
        DiskDevice d1 = new DiskDevice("/dev/sdb");
        DiskDevice d2 = new DiskDevice("/dev/sdc");
        Set<DiskDevice> devList = new HashSet<DiskDevice>();
        devList.add(d1);
        devList.add(d2);
        return devList;
    }

    @Override
    @NotNull
    public Set<ECSComponent> getInstalledComponents() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        if(hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED,node,"Failed");
        }
        Set<ECSComponent> compList = new HashSet<ECSComponent>();
        Version oldVersion = new Version("1.00-0.0");
        Version newVersion = new Version("1.31-256.0");
        // Reads the first address the node's IP collection yields and splits it on dots. Each of
        // the first four parts selects one component group, so the address must have at least four
        // parts.
        String[] ipParts = this.node.getNodeIPs().iterator().next().split("\\.");
        if(ipParts[0].equals("1")) {
            compList.add(new ECSComponent(ECSComponentType.mdm,oldVersion));
            compList.add(new ECSComponent(ECSComponentType.callhome,oldVersion));
        } else if(ipParts[0].equals("2")) {
            compList.add(new ECSComponent(ECSComponentType.mdm, newVersion));
            compList.add(new ECSComponent(ECSComponentType.callhome, newVersion));
        }
        if(ipParts[1].equals("1")) {
            compList.add(new ECSComponent(ECSComponentType.tb,oldVersion));
        } else if(ipParts[1].equals("2")) {
            compList.add(new ECSComponent(ECSComponentType.tb, newVersion));
        }
        if(ipParts[2].equals("1")) {
            compList.add(new ECSComponent(ECSComponentType.sds, oldVersion));
        } else if(ipParts[2].equals("2")) {
            compList.add(new ECSComponent(ECSComponentType.sds, newVersion));
        }
        if(ipParts[3].equals("1")) {
            compList.add(new ECSComponent(ECSComponentType.sdc,oldVersion));
        } else if(ipParts[3].equals("2")) {
            compList.add(new ECSComponent(ECSComponentType.sdc, newVersion));
        }
        if(!compList.isEmpty()) {
            compList.add(new ECSComponent(ECSComponentType.lia,oldVersion));
        }
        return compList;
    }

    @Override
    public void getInfo(boolean copyRepositories, boolean collectExceptionOnly, boolean liteVersion, boolean copyBinaries, @NotNull String mdmUsername, @NotNull String mdmPassword) {
        logger.debug("getInfo called on {}. copyRepositories: {}, collectExceptionOnly {}, liteVersion {}, copyBinaries {}, mdmUsername: {}", node, copyRepositories, collectExceptionOnly, liteVersion, copyBinaries, mdmUsername);
        // The random failure is checked before any folder or file is created, so a failed call
        // leaves nothing on disk.
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, node, "Failed");
        }
        // getInfo creates the output file but since we mocked this method out, we have to create it here
        if (!new File(GET_INFO_PATH).exists() && !new File(GET_INFO_PATH).mkdirs()) {
            logger.error("mkdirs failed on folder {}", GET_INFO_PATH);
            throw new InstallationRuntimeException(InstallationErrorCode.CREATE_FILE_FOLDER_FAILED, GET_INFO_PATH);
        }

        String filename = String.format("getInfoDump-%s-%s.tgz", StringUtils.join(node.getNodeIPs(), "_"), new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()));
        // GET_INFO_PATH is joined by plain concatenation, so it must end with a separator for the
        // file to land inside the folder.
        File getInfoFile = new File(GET_INFO_PATH + filename);

        try {
            // createNewFile returns false when the file already exists, which is reported as
            // FILE_ALREADY_EXISTS. The file itself is left empty.
            if (!getInfoFile.createNewFile()) {
                logger.error("Failed to create file {}", getInfoFile.getAbsolutePath());
                throw new InstallationRuntimeException(InstallationErrorCode.FILE_ALREADY_EXISTS, getInfoFile.getAbsolutePath());
            }
        } catch (IOException e) {
            logger.error("Failed to create file {}", getInfoFile.getAbsolutePath());
            // An I/O error while creating the file is reported with the same code as a failed
            // mkdirs.
            throw new InstallationRuntimeException(InstallationErrorCode.CREATE_FILE_FOLDER_FAILED, getInfoFile.getAbsolutePath());
        }
    }

    @Override
    public void configureCallHome(@NotNull CallHomeConfiguration callHomeConfiguration) {
        // Nothing is configured; the only effects are the random failure or a debug log line.
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, node,
                    "Failed");
        }
        logger.debug("Successfully configured call home on node {}", node);
    }

    @Override
    public void setInstallationId(@Nullable Long installationId) {
        // As with call home, the installation ID is neither stored nor used.
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, node,
                    "Failed");
        }
        logger.debug("Successfully set installation ID on node {}", node);
    }

    @Override
    public void prepareDisk(@NotNull String diskName) {
        // The disk is not touched. A failure reports both the disk name and the node.
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.PREPARE_DISK_FAILED, diskName, node,
                    "Failed");
        }
        logger.debug("Successfully prepared disk {} on node {}", diskName, node);
    }

    @Override
    public void changeConfiguration(@NotNull Map<String, String> addModifyParams, @NotNull List<String> removeParams) {
        // The parameter map and list are ignored; only the random failure decides the outcome.
        if (hasRandomFailureOccurred()) {
            throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, node,
                    "Failed");
        }
        logger.debug("Successfully updated configuration on node {}", node);
    }

    @Override
    @NotNull
    public OSType getOsType() {
        return OSType.mock;
    }

    @Override
    @Nullable
    public LinuxFlavour getLinuxFlavour() {
        // The mock node has no Linux flavour, so callers must accept null here.
        return null;
    }

    @Override
    public void assureLiaUpgradeSucceeded() {
        if (hasRandomFailureOccurred()) {
            // A random failure is the only outcome other than a silent return; no node is passed
            // to this exception.
            throw new InstallationRuntimeException(InstallationErrorCode.LIA_UPGRADE_UNKNOWN, "mock faked unknown problem");
        }
    }

    @Override
    public boolean isPythonInstalled() {
        return true;
    }

    @Override
    public boolean isReusable() {
        // Because connect and close keep no state, the connection can always be reused.
        return true;
    }

    private boolean hasRandomFailureOccurred(){
        // The positive check keeps the modulo from dividing by zero. nextInt can be negative and
        // Java's remainder keeps the dividend's sign, but a remainder of zero still occurs for
        // about one value in every FAILURE_FREQUENCY.
        return FAILURE_FREQUENCY > 0 && random.nextInt() % FAILURE_FREQUENCY == 0;
    }



}
