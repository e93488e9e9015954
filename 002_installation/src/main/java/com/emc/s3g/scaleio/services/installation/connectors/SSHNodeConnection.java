/*
 * Runs the installer's node-side work on one Linux host over SSH by sending shell commands and
 * file transfers through a single SSHClient. connect must run first, because it stores the client
 * that every remote method checks for before doing anything. A package goes to a per-type staging
 * directory under /tmp/scaleio through uploadPackage, and installPackage then installs the single
 * file it finds there with rpm. getInstalledComponents parses the rpm query output into
 * component/version pairs, and the install, uninstall and getInfo paths all rely on it. Each
 * remote step turns an IOException or a nonzero exit code into an InstallationRuntimeException,
 * except for a few outputs that the code accepts as harmless.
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
import com.emc.s3g.scaleio.domain.installation.LinuxSystemNode;
import com.emc.s3g.scaleio.domain.installation.NodeConnection;
import com.emc.s3g.scaleio.domain.installation.NodeCredentials;
import com.emc.s3g.scaleio.domain.installation.OSType;
import com.emc.s3g.scaleio.domain.installation.SplitterVersion;
import com.emc.s3g.scaleio.domain.installation.SystemNode;
import com.emc.s3g.scaleio.domain.installation.Version;
import com.emc.s3g.scaleio.domain.installation.commands.BaseCommand;
import com.emc.s3g.scaleio.domain.installation.configuration.CallHomeConfiguration;

import installation.CallHomeConfigurationFormatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ssh.SSHClient;
import ssh.SSHCommandResponse;

/**
 * One instance serves one node. isReusable reports true, so the same object and its open SSH
 * session can serve several operations in a row until close is called.
 */
public class SSHNodeConnection implements NodeConnection {

    /**
     * Built from getClass() rather than a class literal, so a subclass logs under its own class
     * name.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Filled in with the component type, so each type gets its own staging directory.
     * installPackage later lists this same directory, so the upload and the install have to use
     * the same type.
     */
    private static final String STAGING_DIR_PATH = "/tmp/scaleio/%s/";

    /**
     * The header of /proc/partitions has no digit, so egrep drops it. Each remaining line gives
     * its fourth column with /dev/ in front, and xargs joins the results into one space-separated
     * line, for example "/dev/sda /dev/sda1".
     */
    private static final String GET_DISKS_COMMAND = "cat /proc/partitions | egrep '[0-9]'| awk '{print \"/dev/\"$4}'| xargs";
    private static final String SCALEIO_COMPONENT_NAME = "scaleio";
    /**
     * Prints every rpm package whose name contains "scaleio" in any case, joined by xargs into one
     * space-separated line. getInstalledComponents splits that line on spaces.
     */
    private static final String GET_INSTALLED_PACKAGES_COMMAND = String.format("rpm -qa --nosignature | grep -i %s | xargs", SCALEIO_COMPONENT_NAME);
    /**
     * The first placeholder takes the NAME='value' assignments built in installPackage, so they
     * reach rpm and its scriptlets as environment variables. The other two placeholders choose the
     * staging directory and the file name inside it.
     */
    private static final String INSTALL_RPM_PACKAGE = "%s rpm -U --nosignature /tmp/scaleio/%s/%s";
    private static final String UNINSTALL_RPM_PACKAGE = "rpm -e --nosignature %s";
    private static final String REMOVE_DIRECTORY = "rm -rf /tmp/scaleio/%s";
    private static final String CREATE_DIRECTORY = "mkdir -p /tmp/scaleio/%s";
    /**
     * This lookup and the one below print one package per line with no xargs, which is why
     * uninstallPackage splits their output on newlines.
     */
    private static final String GET_INSTALLED_PACKAGE_COMMAND = "rpm -qa --nosignature | grep -i scaleio-%s";
    private static final String GET_OLD_INSTALLED_PACKAGE_COMMAND = "rpm -qa --nosignature | grep -i ecs-%s";
    /**
     * Leaves out *.part files, so a partially written file in the staging directory is not counted
     * as a package.
     */
    private static final String GET_FILES_ON_REMOTE_COMMAND = "ls /tmp/scaleio/%s/ -I *.part | awk '{print $1}' | xargs";
    /**
     * Follows symlinks under /etc and prints every file whose name matches one of the listed
     * *-release patterns. getLinuxFlavour passes that text to LinuxFlavour together with the uname
     * output.
     */
    private static final String LSB_RELEASE_COMMAND = "cat `find -L /etc/ -type f -iregex \"/etc/\\(enterprise\\|redhat\\|suse\\|xen\\)-release\"`";
    private static final String UNAME_COMMAND = "uname -a";
    /**
     * The placeholder takes a component type name, which selects the directory that the diagnostic
     * script is run from.
     */
    private static final String GET_INFO = "/opt/emc/scaleio/%s/diag/get_info.sh";
    private static final String GET_INFO_REMOTE_PATH = "/tmp/scaleio-getinfo/getInfoDump.tgz";
    private static final String CONFIGURE_CALL_HOME = "echo '%s' > /opt/emc/scaleio/callhome/cfg/conf.txt";
    private static final String RESTART_CALL_HOME = "pkill callhome";
    /**
     * printf writes the value followed by a newline, and the > redirect replaces any earlier
     * contents of the file.
     */
    private static final String SET_INSTALLATION_ID = "printf \"%s\\n\" > /opt/emc/scaleio/lia/cfg/installation_id.txt";
    private static final String REMOTE_INSTALL_LOG_FORMAT = "/tmp/emc-scaleio-%s-install.log";
    private static final String REMOTE_UNINSTALL_LOG_FORMAT = "/tmp/emc-scaleio-%s-uninstall.log";
    /**
     * The placeholders are the key, the value and a trailing number. changeConfiguration
     * shell-quotes the key and the value and always passes 0 as the number.
     */
    private static final String ADD_MODIFY_CONFIGURATION_COMMAND = "/opt/emc/scaleio/sds/bin/update_conf_bin 2 %s %s %s";
    private static final String REMOVE_CONFIGURATION_COMMAND = "/opt/emc/scaleio/sds/bin/update_conf_bin 2 %s %s";
    private static final String RESTART_SDS = "pkill sds";
    /**
     * Only the exit code is used: grep exits 0 when some installed package matches, which tells
     * installPackage that the SCSI target services should be stopped before an SDC install.
     */
    private static final String CHECK_FOR_SCSI_TARGET = "rpm -qa | grep -i scsi_target";
    private static final String STOP_SCSI_TARGET = "/sbin/service target stop";
    private static final String STOP_SCT_SERVICE = "/opt/emc/scaleio/scsi_target/bin/delete_service.sh";

    /**
     * Resolved when the class loads, relative to the parent of the JVM temporary directory.
     * installPackage copies this file into REMOTE_RPM_KEY_PATH, where it becomes
     * REMOTE_RPM_KEY_FILE.
     */
    private static final String LOCAL_RPM_KEY_FILE = System.getProperty("java.io.tmpdir") + "/../conf/RPM-GPG-KEY-ScaleIO";
    private static final String REMOTE_RPM_KEY_PATH = "/tmp/";
    private static final String REMOTE_RPM_KEY_FILE = "/tmp/RPM-GPG-KEY-ScaleIO";
    private static final String IMPORT_RPM_KEY_COMMAND = "rpm --import /tmp/RPM-GPG-KEY-ScaleIO";
    /**
     * Runs rpm --import only when rpm -q finds no gpg-pubkey entry named after an eight-character,
     * lower-cased slice of the key file's gpg output. An already imported key is therefore left
     * alone, and the command still exits 0.
     */
    private static final String VERIFY_AND_IMPORT_RPM_KEY_COMMAND = "if ! rpm -q gpg-pubkey-$(echo $(gpg --throw-keyids < /tmp/RPM-GPG-KEY-ScaleIO) | cut --characters=11-18 | tr [A-Z] [a-z]) > /dev/null 2>&1; then rpm --import /tmp/RPM-GPG-KEY-ScaleIO; fi";
    /**
     * --allmatches removes every gpg-pubkey entry the grep selects, including duplicates. When the
     * grep selects none, rpm is not run.
     */
    private static final String REMOVE_RPM_KEY_COMMAND = "rpm -q gpg-pubkey --qf '%{name}-%{version}-%{release} --> %{summary}\n' | grep ScaleIO | awk '{ print $1 }' | xargs -r rpm -e --allmatches";

    /**
     * Wait in milliseconds after a scsi_target install, 30000 by default. The static block below
     * may replace it at class load.
     */
    private static int POST_SCSI_TARGET_UPGRADE_INTERVAL = 30 * 1000;
    static {
        // The properties file is looked up on the classpath through BaseCommand's class loader.
        // When the file is absent, the default wait is kept and nothing is thrown.
        InputStream inputStream = BaseCommand.class.getClassLoader().getResourceAsStream("gatewayInternal.properties");
        if (inputStream != null) {
            Properties prop = new Properties();
            try {
                prop.load(inputStream);
                String scsiTargetSleep = prop.getProperty("im.scsi.target.upgrade.interval");
                if(scsiTargetSleep!=null) {
                    // The value is trimmed before parsing, so " 45000 " becomes 45000. Text that
                    // is not a number lands in the NumberFormatException branch and leaves the
                    // 30000 default in place.
                    POST_SCSI_TARGET_UPGRADE_INTERVAL = Integer.parseInt(scsiTargetSleep.trim());
                }
            } catch (IOException e) {
                //Do not throw an exception when there is a problem loading the user configuration file.
            } catch (NumberFormatException e){

            } finally {
                // Closes the stream whether or not loading succeeded, and hides any error raised
                // by the close itself.
                IOUtils.closeQuietly(inputStream);
            }
        }
    }

    @NotNull
    private final LinuxSystemNode node;

    @NotNull
    private final InstallationPackageService packageService;

    /**
     * Null until connect succeeds. Every remote method throws IllegalStateException while it is
     * still null.
     */
    @Nullable
    private SSHClient sshClient;

    /**
     * Only stores its arguments and opens no connection. Nothing can run remotely until connect is
     * called.
     */
    public SSHNodeConnection(@NotNull LinuxSystemNode node, @NotNull InstallationPackageService packageService) {

        logger.info("Creating SSHNodeConnection for {}", node);
        this.node = node;
        this.packageService = packageService;
    }

    @Override
    public void connect() {

        logger.info("Connecting to {}", node);
        // Missing credentials fail at once with a NullPointerException whose message lists all the
        // node's IPs joined by commas.
        NodeCredentials credentials = getNode().getCredentials();
        if (credentials == null) {
            logger.error("No credentials for SSH connection to node {}", node);
            throw new NullPointerException("Credentials cannot be null for " + StringUtils.join(node.getNodeIPs(),","));
        }

        // Tries each IP of the node in order and keeps the first client whose openConnection
        // succeeds. With an empty IP list, the loop does nothing and falls through to
        // CONNECT_FAILED.
        for (String ip: node.getNodeIPs()) {
            try {
                sshClient = new SSHClient(ip, credentials.getUserName(), credentials.getPassword());
                sshClient.openConnection();
                return;
            } catch (IOException e) {
                logger.warn(String.format("SSHNodeConnection: Failed to %s@%s. Reason: %s", sshClient.getUsername(), sshClient.getHostname(), e.getMessage()), e);
                sshClient.closeConnection();
                // Authentication is treated as failed when the cause's message matches both "auth"
                // and "fail" in any case, for example "Authentication failed". That case stops the
                // loop at once, so the remaining IPs are not tried. Any other IOException moves on
                // to the next IP.
                if (e.getCause() != null && (e.getCause().getMessage() != null) && (e.getCause().getMessage().matches("(?i).*auth.*")) && (e.getCause().getMessage().matches("(?i).*fail.*"))) {
                    logger.error("Invalid credentials for node {}", node);
                    throw new InstallationRuntimeException(InstallationErrorCode.INVALID_CREDENTIALS, node);
                }
            }
        }
        logger.error("Failed to connect to node {}", node);
        // Reached only after every IP failed for reasons other than authentication. sshClient
        // still refers to the last client tried, which was closed in the catch block.
        throw new InstallationRuntimeException(InstallationErrorCode.CONNECT_FAILED, node);
    }

    @Override
    public void close() {
        logger.info("Closing connection to {}", node);
        // A connection that was never opened has nothing to close, so a close call before connect
        // only logs.
        if (sshClient != null) {
            sshClient.closeConnection();
        }
    }

    @NotNull
    @Override
    public SystemNode getNode() {
        return node;
    }

    @Override
    public void uploadPackage(@NotNull ECSComponentType componentType) {

        logger.debug("Uploading package type {} to {}", componentType, node);

        if (sshClient == null) {
            logger.error("SSHNodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }
        // Runs two remote commands to find the distribution, and the package service uses the
        // result to choose the build to upload.
        LinuxFlavour linuxFlavour = getLinuxFlavour();
        InstallationPackage installPackage =
                packageService.getLatestPackage(componentType, linuxFlavour);

        String fileAbsolutePath = installPackage.getFile().getAbsolutePath();
        // Example: a package of type sds gives remoteDir "/tmp/scaleio/sds/", which
        // REMOVE_DIRECTORY and CREATE_DIRECTORY also name, without the trailing slash.
        String remoteDir = String.format(STAGING_DIR_PATH, installPackage.getType());
        SSHCommandResponse response;
        try {
            // Deletes the whole staging directory first, so files from earlier uploads are gone.
            // Without this, installPackage could find two files and fail with NOT_SINGLE_PACKAGE.
            response = sshClient.executeCommand(String.format(REMOVE_DIRECTORY, installPackage.getType()));
        } catch (IOException e) {
            logger.error("Failed removing old directory", e);
            throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, componentType, e.getLocalizedMessage());
        }
        if (response.getExitCode() != 0) {
            logger.error("Failed removing old directory. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, node, componentType, response.getError());
        }

        try {
            response = sshClient.executeCommand(String.format(CREATE_DIRECTORY, installPackage.getType()));
        } catch (IOException e) {
            logger.error("Failed creating directory", e);
            throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, componentType, e.getLocalizedMessage());
        }
        if (response.getExitCode() != 0) {
            logger.error("Failed creating directory. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, node, componentType, response.getError());
        }

        try {
            // Copies into the freshly created directory. An IOException ends the upload, and the
            // directory is left behind, possibly holding a partial file.
            sshClient.copyFile(fileAbsolutePath, remoteDir);
        } catch (IOException e) {
            logger.error("Failed copying file", e);
            throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, componentType, e.getLocalizedMessage());
        }

        //Handle svm case: after the sdc package, upload the sct package as well
        if (componentType == ECSComponentType.sdc && linuxFlavour == LinuxFlavour.sles11_3_svm) {
            // On this flavour, the SCSI target package is staged under its own type directory
            // right after the SDC package. It goes through the same remove, create and copy steps,
            // and its errors are reported against scsi_target.
            InstallationPackage scsiInstallPackage = packageService.getLatestPackage(ECSComponentType.scsi_target, linuxFlavour);
            fileAbsolutePath = scsiInstallPackage.getFile().getAbsolutePath();
            remoteDir = String.format(STAGING_DIR_PATH, ECSComponentType.scsi_target);

            try {
                response = sshClient.executeCommand(String.format(REMOVE_DIRECTORY, ECSComponentType.scsi_target));
            } catch (IOException e) {
                logger.error("Failed removing old directory", e);
                throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getLocalizedMessage());
            }
            if (response.getExitCode() != 0) {
                logger.error("Failed removing old directory. {}", response);
                throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, node, ECSComponentType.scsi_target, response.getError());
            }

            try {
                response = sshClient.executeCommand(String.format(CREATE_DIRECTORY, ECSComponentType.scsi_target));
            } catch (IOException e) {
                logger.error("Failed creating directory", e);
                throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getLocalizedMessage());
            }
            if (response.getExitCode() != 0) {
                logger.error("Failed creating directory. {}", response);
                throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, node, ECSComponentType.scsi_target, response.getError());
            }

            try {
                sshClient.copyFile(fileAbsolutePath, remoteDir);
            } catch (IOException e) {
                logger.error("Failed copying file", e);
                throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getLocalizedMessage());
            }
        }

        logger.debug("Successfully uploaded package {} to {}", installPackage.getFilename(), node);
    }

    @Override
    public void installPackage(@NotNull ECSComponentType packageType,
                               @Nullable String installationId,
                               boolean allowReboot,
                               @NotNull Map<String,String> arguments,
                               @NotNull String logPath) {

        logger.debug("Installing package {} on {}", packageType, node);

        if (sshClient == null) {
            logger.error("SSHNodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        // The RPM signing key is copied and imported only when no scaleio-named package is
        // installed yet, so in practice before the first package on a node. Later installs expect
        // the key to be there already.
        if (getInstalledComponents().isEmpty()) {
            SSHCommandResponse response;
            try {
                sshClient.copyFile(LOCAL_RPM_KEY_FILE, REMOTE_RPM_KEY_PATH);
                response = sshClient.executeCommand(VERIFY_AND_IMPORT_RPM_KEY_COMMAND);
            } catch (IOException e) {
                logger.error("Failed importing RPM key", e);
                throw new InstallationRuntimeException(InstallationErrorCode.IMPORT_RPM_KEY_FAILED, e, node, e.getLocalizedMessage());
            }
            if (response.getExitCode() != 0) {
                logger.error("Failed importing RPM key {}", response);
                throw new InstallationRuntimeException(InstallationErrorCode.IMPORT_RPM_KEY_FAILED, node, response.getError());
            }
        }

        // In case of SDC installation, stop an existing SCT service and the SCSI target.
        if (packageType == ECSComponentType.sdc) {
            SSHCommandResponse response;
            try {
                // A nonzero exit code here, meaning no scsi_target package was found, skips both
                // stop commands, and the SDC install goes ahead.
                response = sshClient.executeCommand(CHECK_FOR_SCSI_TARGET);
            } catch (IOException e) {
                logger.error("Failed looking for the SCSI target", e);
                throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, packageType, e.getLocalizedMessage());
            }
            if (response.getExitCode() == 0) {
                try {
                    response = sshClient.executeCommand(STOP_SCT_SERVICE);
                } catch (IOException e) {
                    logger.error("Failed stopping the SCT service", e);
                    throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, packageType, e.getLocalizedMessage());
                }
                if (response.getExitCode() != 0) {
                    logger.error("Failed stopping the SCT service. {}", response);
                    throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, node, packageType, response.getError());
                }
                try {
                    response = sshClient.executeCommand(STOP_SCSI_TARGET);
                } catch (IOException e) {
                    logger.error("Failed stopping the SCSI target", e);
                    throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, packageType, e.getLocalizedMessage());
                }
                // When the stop script fails only because the target unit is not loaded, the
                // install goes on. Any other nonzero exit code aborts it.
                if ((response.getExitCode() != 0) && (!response.getError().contains("Unit target.service not loaded"))) {
                    logger.error("Failed stopping the SCSI target. {}", response);
                    throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, node, packageType, response.getError());
                }
            }
        }

        List<String> packageList = new LinkedList<>();

        SSHCommandResponse response;
        try {
            // Example: one staged file gives a single name in the output. Two files give two names
            // separated by a space.
            response = sshClient.executeCommand(String.format(GET_FILES_ON_REMOTE_COMMAND, packageType));
        } catch (IOException e) {
            logger.error("Failed getting files on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, packageType, e.getLocalizedMessage());
        }

        if (response.getExitCode() != 0) {
            logger.error("Failed getting files on remote node. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, node, packageType, response.getError());
        }

        String packagesString = response.getResponse();
        // xargs ends its output with a newline. Removing it keeps the last name clean, and an
        // empty directory leaves an empty string, which keeps the list empty.
        packagesString = packagesString.replace("\n", "");
        if (!packagesString.isEmpty()) {
            packageList = Arrays.asList(packagesString.split(" "));
        }

        // Both an empty staging directory and one holding several files fail here. The size goes
        // into the exception, so the error shows how many were found.
        if (1 != packageList.size()) {
            logger.error("Found {} packaged of type {} on {}", packageList.size(), packageType, node);
            throw new InstallationRuntimeException(InstallationErrorCode.NOT_SINGLE_PACKAGE, node, packageType, packageList.size());
        }

        StringBuilder sbArguments = new StringBuilder();
        for (Map.Entry<String,String> entry : arguments.entrySet()) {
            // Keys must look like shell variable names: a letter or underscore followed by
            // letters, digits or underscores. Null keys and names such as "1ABC" or "A-B" are
            // rejected before anything runs.
            if (entry.getKey() == null || !entry.getKey().matches("[A-Za-z_][A-Za-z0-9_]*")) {
                logger.error("Invalid installation argument name {} for {}", entry.getKey(), node);
                throw new IllegalArgumentException("Invalid installation argument name: " + entry.getKey());
            }
            sbArguments.append(String.format("%s=%s ", entry.getKey(), shellQuote(entry.getValue())));
        }
        try {

            // rpm -U installs the package when it is missing and upgrades it when an older version
            // is present. The staged file name comes from the listing above.
            response = sshClient.executeCommand(String.format(INSTALL_RPM_PACKAGE, sbArguments.toString(), packageType, packageList.get(0)));
        } catch (IOException e) {
            logger.error("Failed executing RPM -U on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, packageType, e.getLocalizedMessage());
        } finally {
            try {
                // Runs in the finally block, so the remote install log is fetched even when the
                // command itself threw. A failed download only logs a warning and never hides the
                // install result.
                sshClient.downloadFile(String.format(REMOTE_INSTALL_LOG_FORMAT, packageType), logPath);
            } catch (IOException e) {
                logger.warn("Failed downloading the install log", e);
            }
        }
        if (response.getExitCode() != 0) {
            // When rpm reports that the package is already installed, the call still counts as a
            // success, so installing the same version twice does not fail.
            if (response.getError().contains("is already installed")){
                logger.warn(String.format("Package %s on %s was already installed. %s", packageType, node, response));
            } else {
                logger.error("Failed executing RPM -U. {}", response);
                throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, node, packageType, response.getError());
            }
        }

        if(packageType == ECSComponentType.scsi_target)
        {
            try {
                // Blocks the calling thread for the configured interval, 30 seconds unless
                // overridden, after every scsi_target install. An interrupt ends the wait early,
                // and the interrupt is only logged.
                Thread.sleep(POST_SCSI_TARGET_UPGRADE_INTERVAL);
            } catch (InterruptedException e) {
                logger.warn("Sleep after SCSI target upgrade interrupted");
            }
        }
        
        logger.debug("Successfully installed package {} on {}", packageType, node);
    }

    @Override
    public void uninstallPackage(@NotNull ECSComponentType packageType,
                                 @Nullable String installationId,
                                 boolean allowReboot,
                                 @NotNull String logPath) {

        logger.debug("Uninstalling package {} from {}", packageType, node);

        if (sshClient == null) {
            logger.error("SSHNodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        List<String> packageList = new ArrayList<>();
        SSHCommandResponse response;

        try {
            // The exit code is not checked. grep exits 1 when nothing matches, and that case
            // leaves the output empty, which adds nothing to the list.
            response = sshClient.executeCommand(String.format(GET_INSTALLED_PACKAGE_COMMAND, packageType));
        } catch (IOException e) {
            logger.error("Failed listing installed packages", e);
            throw new InstallationRuntimeException(InstallationErrorCode.UNINSTALL_PACKAGE_FAILED, e, node, packageType, e.getLocalizedMessage());
        }
        String responseString = response.getResponse();
        if (!responseString.isEmpty()) {
            // Each output line is one package name. Matches under the new name and the old name
            // are added to one list, so finding one under each name counts as two.
            packageList.addAll(Arrays.asList( responseString.split("\n")));
        }

        // The package may also be installed under the old ecs- name
        try {
            response = sshClient.executeCommand(String.format(GET_OLD_INSTALLED_PACKAGE_COMMAND, packageType));
        } catch (IOException e) {
            logger.error("Failed listing old installed packages", e);
            throw new InstallationRuntimeException(InstallationErrorCode.UNINSTALL_PACKAGE_FAILED, e, node, packageType, e.getLocalizedMessage());
        }
        responseString = response.getResponse();
        if (!responseString.isEmpty()) {
            packageList.addAll(Arrays.asList(responseString.split("\n")));
        }

        // Nothing installed under either name is not an error: the method warns and returns
        // without running rpm or touching the RPM key.
        if (0 == packageList.size()) {
            logger.warn("Found no {} installed package on {}", packageType, node);
            return;

        } else if (1 < packageList.size()) {
            logger.error("Found {} packaged of type {} on {}", packageList.size(), packageType, node);
            throw new InstallationRuntimeException(InstallationErrorCode.NOT_SINGLE_PACKAGE, node, packageType, packageList.size());
        }

        try {
            // Removes the package by its full installed name, as it appeared in the listing.
            response = sshClient.executeCommand(String.format(UNINSTALL_RPM_PACKAGE, packageList.get(0)));
        } catch (IOException e) {
            logger.error("Failed executing RPM -e on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.UNINSTALL_PACKAGE_FAILED, e, node, packageType, e.getLocalizedMessage());
        } finally {
            try {
                // The uninstall log is fetched even when the command threw, and failing to fetch
                // it is only a warning.
                sshClient.downloadFile(String.format(REMOTE_UNINSTALL_LOG_FORMAT, packageType), logPath);
            } catch (IOException e) {
                logger.warn("Failed downloading the uninstall log", e);
            }
        }
        if (response.getExitCode() != 0) {
            // A package that is already gone counts as success. The early return also skips the
            // key removal below.
            if (response.getError().contains("is not installed")) {
                logger.warn("Package {} on {} was not installed. {}", packageType, node, response);
                return;
            }
            logger.error("Failed executing RPM -e. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.UNINSTALL_PACKAGE_FAILED, node, packageType, response.getError());
        }

        // Once no scaleio-named package is left, the imported signing key is removed too. This
        // mirrors the import in installPackage, which happens only when nothing is installed.
        if (getInstalledComponents().isEmpty()) {
            try {
                response = sshClient.executeCommand(REMOVE_RPM_KEY_COMMAND);
            } catch (IOException e) {
                logger.error("Failed removing RPM key", e);
                throw new InstallationRuntimeException(InstallationErrorCode.REMOVE_RPM_KEY_FAILED, e, node, e.getLocalizedMessage());
            }
            // A key that is already absent is accepted. Any other nonzero exit code fails the
            // uninstall, even though the package itself was removed.
            if ((response.getExitCode() != 0) && (!response.getError().contains("is not installed"))) {
                logger.error("Failed removing RPM key {}", response);
                throw new InstallationRuntimeException(InstallationErrorCode.REMOVE_RPM_KEY_FAILED, node, response.getError());
            }
        }

        logger.debug("Successfully uninstalled package {} from {}", packageType, node);
    }

    @NotNull
    @Override
    public Set<DiskDevice> getDisks() {

        logger.debug("Querying disks on {}", node);

        if (sshClient == null) {
            logger.error("SSHNodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        Set<DiskDevice> diskSet = new HashSet<>();

        SSHCommandResponse response;
        try {
            // The pipeline ends in xargs, so the exit code reflects the whole pipeline rather than
            // only egrep.
            response = sshClient.executeCommand(GET_DISKS_COMMAND);
        } catch (IOException e) {
            logger.error("Failed enumerating disks on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.QUERY_DISKS_FAILED, e, node, e.getLocalizedMessage());
        }
        if (response.getExitCode() != 0) {
            logger.error("Failed enumerating disks on remote node. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.QUERY_DISKS_FAILED, node, response.getError());
        }
        String responseString = response.getResponse();
        // An empty answer gives an empty set, not an exception.
        if (responseString.isEmpty()) {
            logger.debug("Successfully queried disks on {}", node);
            return diskSet;
        }

        // Example: "/dev/sda /dev/sda1\n" becomes ["/dev/sda", "/dev/sda1"], and each name becomes
        // one DiskDevice. Partitions are listed next to whole disks.
        String[] diskNamesArray = responseString.replace("\n", "").split(" ");
        List<String> diskNamesList = Arrays.asList(diskNamesArray);

        for (String diskName : diskNamesList) {
            diskSet.add(new DiskDevice(diskName));
        }
        if (logger.isDebugEnabled()) {
            logger.info("Successfully queried disks {} on {}", StringUtils.join(diskNamesList,","), node);
        }
        return diskSet;
    }

    @NotNull
    @Override
    public Set<ECSComponent> getInstalledComponents() {

        logger.info("Querying installed components on {}", node);
        if (sshClient == null) {
            logger.error("SSHNodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }
        Set<ECSComponent> components = new HashSet<>();
        SSHCommandResponse response;
        try {
            response = sshClient.executeCommand(GET_INSTALLED_PACKAGES_COMMAND);
        } catch (IOException e) {
            throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, e, node, e.getLocalizedMessage());
        }
        if (response.getExitCode() != 0) {
            logger.error("Failed enumerating installed components on remote node. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, node, response.getError());
        }

        String responseString = response.getResponse();
        // Output that is empty or only a newline means no matching package, and an empty set comes
        // back.
        if (responseString.isEmpty() || responseString.equalsIgnoreCase("\n")) {
            return components;
        }

        //remove newlines and split into package names
        String[] packagesArray = responseString.replace("\n", "").split(" ");
        List<String> packagesList = Arrays.asList(packagesArray);

        for (String packageName : packagesList) {
            String[] packageNameTokens = packageName.split("-");
            ECSComponentType componentType;
            try {
                componentType = ECSComponentType.valueOf(packageNameTokens[2].toLowerCase());
            } catch (IllegalArgumentException ex){
                // Only an unknown type name is caught and skipped with a warning. Any other
                // package that matches "scaleio" is still parsed by the same token positions.
                logger.warn("Invalid component received from SSH {} - {}", StringUtils.join(getNode().getNodeIPs(),","), packageNameTokens[2].toLowerCase());
                continue;
            }
            String packageVersion = packageNameTokens[3];
            String[] tailOfPackageName = packageNameTokens[4].split("\\.");
            String packageRelease = tailOfPackageName[0] + "." + tailOfPackageName[1];
            String version = packageVersion + "." + packageRelease;
            // Splitter versions are built as SplitterVersion and every other type as Version, from
            // the same dotted string.
            Version componentVersion = componentType == ECSComponentType.splitter ? new SplitterVersion(version) : new Version(version);
            components.add(new ECSComponent(componentType, componentVersion));
        }
        if (logger.isDebugEnabled()){
            StringBuilder sb = new StringBuilder(String.format("%s - Got components: ", getNode()));
            for(ECSComponent component : components) {
                sb.append(component.getEcsComponentType().toString());
                sb.append(" ");
                sb.append(component.getVersion().getVersion());
                sb.append(", ");
            }
            logger.debug("Successfully queried installed components {} on {}", sb.toString(), node);
        }
        return components;
    }

    @Override
    public void getInfo(boolean copyRepositories,
                        boolean collectExceptionOnly,
                        boolean liteVersion,
                        boolean copyBinaries,
                        @NotNull String mdmUsername,
                        @NotNull String mdmPassword) {

        logger.debug("getInfo called on {}. copyRepositories: {}, collectExceptionOnly {}, liteVersion {}, copyBinaries {}, mdmUsername: {}",
                node, copyRepositories, collectExceptionOnly, liteVersion, copyBinaries, mdmUsername);

        if (sshClient == null) {
            logger.error("SSHNodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        ECSComponentType componentTypeToUse = null;
        // Uses the first MDM, SDS or TB component found. The components come from a HashSet, whose
        // order is not fixed, so when several are installed, which script directory is used is not
        // determined by this code.
        for (ECSComponent component : getInstalledComponents()) {
            switch (component.getEcsComponentType()) {
                case mdm:
                case sds:
                case tb:
                    componentTypeToUse = component.getEcsComponentType();
                break;
            }
            if (componentTypeToUse != null) {
                break;
            }
        }
        if (componentTypeToUse == null) {
            logger.error("Cannot run get_info.sh - neither MDM, SDS nor TB are installed on node {}", node);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_SCRIPT_NOT_FOUND, node);
        }

        // Example: an SDS node with copyRepositories and liteVersion set gives the script path
        // followed by " -r -l -u '<user>' -p '<pass>'". A single quote inside a credential becomes
        // '\'' so the shell joins the pieces back together.
        StringBuilder command = new StringBuilder(String.format(GET_INFO, componentTypeToUse));
        if (copyRepositories) {
            command.append(" -r");
        }
        if (collectExceptionOnly) {
            command.append(" -e");
        }
        if (liteVersion) {
            command.append(" -l");
        }
        if (copyBinaries) {
            command.append(" -b");
        }
        // credentials are single-quoted so the shell passes them unchanged
        command.append(" -u ").append("'").append(mdmUsername.replace("'", "'\\''")).append("'");
        command.append(" -p ").append("'").append(mdmPassword.replace("'", "'\\''")).append("'");

        SSHCommandResponse response;
        try {
            // The script is expected to leave its archive at GET_INFO_REMOTE_PATH, which is
            // downloaded once the exit code is 0.
            response = sshClient.executeCommand(command.toString());
        } catch (IOException e) {
            logger.error("Failed executing get_info.sh on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node, e.getLocalizedMessage());
        }
        if (response.getExitCode() != 0) {
            logger.error("Failed running get_info on remote node. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, node, response.getError());
        }


        // Create the directory if not yet been created.
        if (!new File(GET_INFO_PATH).exists() && !new File(GET_INFO_PATH).mkdirs()) {
            logger.error("mkdirs failed on folder {}", GET_INFO_PATH);
            throw new InstallationRuntimeException(InstallationErrorCode.CREATE_FILE_FOLDER_FAILED, GET_INFO_PATH);
        }

        String filename = String.format("getInfoDump-%s-%s.tgz", StringUtils.join(node.getNodeIPs(), "_"), new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()));
        try {
            // The target is the GET_INFO_PATH string with the file name appended, so that path
            // needs its own trailing separator.
            sshClient.downloadFile(GET_INFO_REMOTE_PATH, GET_INFO_PATH+filename);
        } catch (IOException e) {
            logger.error("Failed downloading get_info result from remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node, e.getLocalizedMessage());
        }
        logger.debug("Successfully got info from {}", node);
    }

    @Override
    public void configureCallHome(@NotNull CallHomeConfiguration callHomeConfiguration) {

        logger.debug("configureCallHome called on {}. callHomeConfiguration: {}", node, callHomeConfiguration);

        if (sshClient == null) {
            logger.error("SSHNodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        // All fields, including both passwords, go into one formatted string that is written to
        // the remote file.
        String callHomeConfigString =
                CallHomeConfigurationFormatter.formatLinux(callHomeConfiguration.getEmailFrom(),
                                                           callHomeConfiguration.getMdmUsername(),
                                                           callHomeConfiguration.getMdmPassword(),
                                                           callHomeConfiguration.getCustomerName(),
                                                           callHomeConfiguration.getHost(),
                                                           callHomeConfiguration.getPort(),
                                                           callHomeConfiguration.isTls(),
                                                           callHomeConfiguration.getSmtpUsername(),
                                                           callHomeConfiguration.getSmtpPassword(),
                                                           callHomeConfiguration.getAlertEmailTo(),
                                                           callHomeConfiguration.getSeverity().toString());
        callHomeConfigString = callHomeConfigString.replace("'","'\\''"); // escape single quotes inside the single-quoted echo argument

        SSHCommandResponse response;
        try {
            // echo with > replaces the whole remote configuration file. The escaping on the line
            // above keeps the single-quoted argument intact, so "a'b" is sent as 'a'\''b'.
            response = sshClient.executeCommand(String.format(CONFIGURE_CALL_HOME, callHomeConfigString));
        } catch (IOException e) {
            logger.error("Failed configuring call home on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, e, node, e.getLocalizedMessage());
        }
        if (response.getExitCode() != 0) {
            logger.error("Failed configuring call home on remote node. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, node, response.getError());
        }

        try {
            // Stops every process matching "callhome" so the new configuration is read on the next
            // start. Nothing here starts it again.
            response = sshClient.executeCommand(RESTART_CALL_HOME);
        } catch (IOException e) {
            logger.error("Failed restarting call home on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, e, node, e.getLocalizedMessage());
        }
        if (response.getExitCode() != 1 && // pkill returns 1 when call home was not running, which is accepted
                response.getExitCode() != 0) {
            logger.error("Failed restarting call home on remote node. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, node, response.getError());

        }

        logger.debug("Successfully configured call home on {}", node);
    }

    @Override
    public void setInstallationId(@Nullable Long installationId) {

        logger.debug("setInstallationId called on {}. installationId: {}", node, installationId);

        // A null ID is rejected before the connection check, so it fails with
        // SET_INSTALLATION_ID_FAILED even on an unconnected instance.
        if (installationId == null) {
            logger.error("Failed to set installation ID. installationId null");
            throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, node, "installationId: null");
        }

        if (sshClient == null) {
            logger.error("SSHNodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        SSHCommandResponse response;
        // Example: 255 is written as "ff". A negative ID uses the two's-complement form, so -1 is
        // written as "ffffffffffffffff".
        try {
            // the installation ID is written in hex followed by a newline
            response = sshClient.executeCommand(String.format(SET_INSTALLATION_ID, Long.toHexString(installationId)));
        } catch (IOException e) {
            logger.error("Failed to set installation ID on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, e, node, e.getLocalizedMessage());
        }
        if (response.getExitCode() != 0) {
            logger.error("Failed to set installation ID on remote node. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, node, response.getError());
        }
        logger.debug("Successfully set installation ID on {}", node);
    }

    @Override
    public void prepareDisk(@NotNull String diskName) {
        // Disk preparation cannot be done over this connection, and every call throws.
        throw new UnsupportedOperationException("SSHNodeConnection does not support prepareDisk");
    }

    @Override
    public void changeConfiguration(@NotNull Map<String,String>addModifyParams, @NotNull List<String> removeParams) {

        logger.debug("changeConfiguration called on {}", node);

        if (sshClient == null) {
            logger.error("SSHNodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        // Each pair is written with its own remote command, and all adds and changes run before
        // any removal. The first failure stops the loop, so keys written earlier stay changed and
        // the SDS is not restarted.
        for (Map.Entry<String,String> entry : addModifyParams.entrySet()) {
            SSHCommandResponse response;
            try {
                // Example: key "a" and value "b c" give "... update_conf_bin 2 'a' 'b c' 0", so a
                // value containing spaces stays a single argument.
                response = sshClient.executeCommand(String.format(ADD_MODIFY_CONFIGURATION_COMMAND, shellQuote(entry.getKey()), shellQuote(entry.getValue()), 0));
            } catch (IOException e) {
                logger.error("Failed running update_conf on remote node." , e);
                throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getLocalizedMessage());
            }
            if (response.getExitCode() != 0) {
                logger.error("Failed running update_conf on remote node. {}", response);
                throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, node, response.getError());
            }
        }

        // Each removal runs as its own command, with the key quoted the same way as above.
        for (String configToRemove : removeParams) {
            SSHCommandResponse response;
            try {
                response = sshClient.executeCommand(String.format(REMOVE_CONFIGURATION_COMMAND, shellQuote(configToRemove), 0));
            } catch (IOException e) {
                logger.error("Failed running update_conf on remote node", e);
                throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getLocalizedMessage());
            }
            if (response.getExitCode() != 0) {
                logger.error("Failed running update_conf on remote node. {}", response);
                throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, node, response.getError());
            }
        }

        SSHCommandResponse response;
        try {
            // Runs once after all the updates, and only when every update succeeded. It stops any
            // matching SDS process, and nothing here starts it again.
            response = sshClient.executeCommand(RESTART_SDS);
        } catch (IOException e) {
            logger.error("Failed restarting SDS on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getLocalizedMessage());
        }
        if (response.getExitCode() != 1 && // pkill returns 1 when the SDS was not running, which is accepted
                response.getExitCode() != 0) {
            logger.error("Failed restarting SDS on remote node. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, node, response.getError());

        }
        logger.debug("Successfully updated configuration on {}", node);
    }

    @NotNull
    @Override
    public OSType getOsType() {
        // Fixed value: this connection always reports Linux and never asks the host.
        return OSType.linux;
    }

    @NotNull
    @Override
    public LinuxFlavour getLinuxFlavour() {

        logger.debug("getLinuxFlavour called on {}", node);

        if (sshClient == null) {
            logger.error("SSHNodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        SSHCommandResponse response;
        try {
            // Needs two commands in sequence. A failure of either one ends with
            // GET_LINUX_FLAVOUR_FAILED, and uname is then never run.
            response = sshClient.executeCommand(LSB_RELEASE_COMMAND);
        } catch (IOException e) {
            logger.error("Failed getting LSB release info", e);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_LINUX_FLAVOUR_FAILED, e , node, e.getLocalizedMessage());
        }
        if (response.getExitCode() != 0) {
            logger.error("Failed getting LSB release info. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_LINUX_FLAVOUR_FAILED, node, response.getError());
        }
        // Kept unparsed, because LinuxFlavour reads both the release text and the uname line
        // together.
        String lsbRelease = response.getResponse();
        try {
            response = sshClient.executeCommand(UNAME_COMMAND);
        } catch (IOException e) {
            logger.error("Failed running uname -a", e);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_LINUX_FLAVOUR_FAILED, e , node, e.getLocalizedMessage());
        }
        if (response.getExitCode() != 0) {
            logger.error("Failed running uname -a. {}", response);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_LINUX_FLAVOUR_FAILED, node, response.getError());
        }
        String uname = response.getResponse();

        // The mapping from the two outputs to a flavour lives entirely in LinuxFlavour.
        return LinuxFlavour.flavourFromStringAndUname(lsbRelease, uname);
    }

    @Override
    public boolean isPythonInstalled() {
        // Fixed answer that never asks the remote host.
        return true;
    }

    @Override
    public void assureLiaUpgradeSucceeded() {
        // Every call on this connection throws.
        throw new IllegalStateException("this method is only relevant for lia connection");
    }

    @Override
    public boolean isReusable() {
        // Lets callers keep one instance for several operations on the same node.
        return true;
    }

    /**
     * Wraps the value in single quotes and rewrites each inner quote as '\''. Null becomes '' (an
     * empty argument), and it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        String text = value == null ? "" : value;
        return "'" + text.replace("'", "'\\''") + "'";
    }
}
