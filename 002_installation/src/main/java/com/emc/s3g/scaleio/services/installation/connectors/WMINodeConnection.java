/*
 * Installs, uninstalls and inspects software components on a remote Windows node. It uses a WMI
 * session through JACOB COM automation for queries and for starting processes, and jcifs SMB file
 * transfer to move installers, logs, scripts and config files. connect() must run first: it picks
 * the first node IP that accepts a WMI connection and stores both the services object returned by
 * ConnectServer and that IP, which every SMB URL built here depends on. Remote commands go through
 * createProcess, which starts a process via Win32_Process.Create and blocks in waitForProcess for
 * its exit status; callers compare that status with Windows error codes. On SMB failures the
 * shared jcifs connection cache is cleared before the error is rethrown as
 * InstallationRuntimeException.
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
import com.emc.s3g.scaleio.domain.installation.NodeConnection;
import com.emc.s3g.scaleio.domain.installation.NodeCredentials;
import com.emc.s3g.scaleio.domain.installation.OSType;
import com.emc.s3g.scaleio.domain.installation.SystemNode;
import com.emc.s3g.scaleio.domain.installation.Version;
import com.emc.s3g.scaleio.domain.installation.WinSystemNode;
import com.emc.s3g.scaleio.domain.installation.configuration.CallHomeConfiguration;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacob.com.EnumVariant;
import com.jacob.com.JacobException;
import com.jacob.com.JacobObject;
import com.jacob.com.Variant;

import installation.CallHomeConfigurationFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jcifs.smb.NtStatus;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbTransport;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents Windows-specific node connection.
 */
public class WMINodeConnection implements NodeConnection {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Target node; supplies the IP list tried by connect() and the credentials every method
     * re-reads before building NTLM authentication.
     */
    @NotNull
    private final WinSystemNode node;
    @NotNull
    private final InstallationPackageService packageService;
    /**
     * WMI services object produced by ConnectServer in connect(); null until then, and most remote
     * operations check it and throw IllegalStateException when it is still null.
     */
    @Nullable
    private ActiveXComponent axWMI;

    /**
     * The IP that connect() succeeded with; all SMB URLs are formatted with it, so file transfers
     * and the WMI session target the same address.
     */
    @Nullable
    private String activeIp;

    /**
     * Reusable copy buffer passed to IOUtils.copyLarge for uploads (packages and certificate);
     * being an instance field, it is shared by all calls on this connection.
     */
    @NotNull
    private final byte[] sendBuffer=new byte[16574];
    /**
     * Reusable copy buffer for every download done through downloadFileToStream.
     */
    @NotNull
    private final byte[] rcvBuffer=new byte[60346];

    //region codes const
    private static final int ERROR_SUCCESS = 0;
    /**
     * Standard Windows exit codes: service start/stop results from sc, and the msiexec results
     * that mean success with a reboot pending or started, which install and uninstall accept as
     * success.
     */
    private static final int ERROR_SERVICE_ALREADY_RUNNING = 1056;
    private static final int ERROR_SERVICE_NOT_ACTIVE = 1062;
    private static final int ERROR_SUCCESS_REBOOT_INITIATED = 1641;
    private static final int ERROR_SUCCESS_REBOOT_REQUIRED = 3010;
    //endregion

    private static final int PROCESS_TIMEOUT = 60 * 1000;
    /**
     * Remote staging folder for packages; each component type gets its own subfolder, and the ':'
     * becomes '$' below to address it as the c$ admin share.
     */
    private static final String REMOTE_DIRECTORY_PATH = "c:/temp/wmiclient/";
    private static final String REMOTE_LOGS_PATH = "c:/windows/temp/";
    /**
     * Uploads are written as <name>.msi.part and renamed afterwards, so the "*.msi" listing in
     * installPackage cannot match a file that is still being copied.
     */
    private static final String TEMP_SUFFIX = ".part";
    private static final String SCALEIO_PRODUCT_NAME = "emc-scaleio";
    /**
     * Expected WMI product name for a component, e.g. type sds gives "emc-scaleio-sds"; uninstall
     * also accepts the older bare name below.
     */
    private static final String SCALEIO_PRODUCT_NAME_FORMAT = SCALEIO_PRODUCT_NAME + "-%s";
    private static final String OLD_SCALEIO_PRODUCT_NAME = "ecs";

    private static final String SMB_REMOTE_DIRECTORY_PATH_FORMAT =
            "smb://%s/" + REMOTE_DIRECTORY_PATH.replace(":", "$") + "%s/";
    private static final String SMB_REMOTE_LOGS_PATH_FORMAT =
            "smb://%s/" + REMOTE_LOGS_PATH.replace(":", "$") + "%s/";

    private static final String DISK_QUERY = "Select DeviceID,DriveType,FileSystem from Win32_LogicalDisk";
    private static final String PRODUCT_QUERY = "Select Name,IdentifyingNumber from Win32_Product";

    private static final String REMOTE_INSTALL_LOG_FORMAT = "scaleio-%s-install.log";
    private static final String REMOTE_UNINSTALL_LOG_FORMAT = "scaleio-%s-uninstall.log";
    /**
     * Arguments in order: component type (names the verbose log file), MSI path, then the
     * space-separated PROPERTY=value list; the log lands in c:/windows/temp so it can be fetched
     * afterwards through SMB_REMOTE_LOGS_PATH_FORMAT.
     */
    private static final String MSIEXEC_COMMAND_FORMAT = "msiexec /qn /l*vx " +
            REMOTE_LOGS_PATH + REMOTE_INSTALL_LOG_FORMAT + " /i %s %s";
    /**
     * Used when installing from the shared setup MSI; the extra ADDLOCAL argument selects only the
     * requested component's feature.
     */
    private static final String ADDLOCAL_MSIEXEC_COMMAND_FORMAT = MSIEXEC_COMMAND_FORMAT + " ADDLOCAL=%s";
    /**
     * Arguments in order: product code (a GUID in braces), then component type for the uninstall
     * log name.
     */
    private static final String MSIEXEC_COMMAND_UNINSTALL_FORMAT = "msiexec /x %s /qn /l*vx " + REMOTE_LOGS_PATH
            + REMOTE_UNINSTALL_LOG_FORMAT;
    /**
     * Appended when the caller disallows reboot, so msiexec finishes without restarting the node.
     */
    private static final String SUPPRESS_REBOOT = " REBOOT=ReallySuppress";

    /**
     * The %s is the component folder, filled in by tryGetInfo; getInfo appends options to this
     * string and then uses the result as a format string.
     */
    private static final String GET_INFO = "c:/program files/emc/scaleio/%s/diag/get_info.bat";
    private static final String GET_INFO_REMOTE_PATH = "c:/windows/temp/scaleio-getinfo/getInfoDump.zip";
    /**
     * The dump written by get_info.bat is fetched through the c$ share at this fixed location.
     */
    private static final String SMB_GET_INFO_REMOTE_PATH = "smb://%s/" + GET_INFO_REMOTE_PATH.replace(":", "$");
    private static final String GET_INFO_LOCAL_FILENAME = "getInfoDump-%s-%s.zip";

    /**
     * Service control commands; their exit codes are checked against ERROR_SERVICE_NOT_ACTIVE and
     * ERROR_SERVICE_ALREADY_RUNNING so a service that is already in the wanted state is not a
     * failure.
     */
    private static final String STOP_CALL_HOME = "sc stop clhm_service";
    private static final String START_CALL_HOME = "sc start clhm_service";

    private static final String STOP_SDS = "sc stop sds_service";
    private static final String START_SDS = "sc start sds_service";

    private static final String CALL_HOME_CONFIG_PATH = "c:/program files/emc/scaleio" +
        "/CallHome/cfg/conf.txt";
    /**
     * SMB form of the call-home config file, overwritten as a whole by configureCallHome.
     */
    private static final String SMB_CALL_HOME_CONFIG_PATH = "smb://%s/" +
            CALL_HOME_CONFIG_PATH.replace(":", "$");

    private static final String INSTALLATION_ID_PATH = "c:/program files/emc/scaleio" +
            "/lia/cfg/installation_Id.txt";
    /**
     * SMB form of the LIA installation ID file written by setInstallationId.
     */
    private static final String SMB_INSTALLATION_ID_PATH = "smb://%s/" +
            INSTALLATION_ID_PATH.replace(":", "$");

    private static final String REMOTE_CERTIFICATE_FILE = "c:/windows/temp/sciniPackage.cer";
    private static final String SMB_REMOTE_CERTIFICATE_FILE = "smb://%s/" + REMOTE_CERTIFICATE_FILE.replace(":", "$");
    /**
     * Adds the uploaded certificate to the TrustedPublisher store; -f forces the add, so an entry
     * that is already present is not expected to fail it.
     */
    private static final String CERTUTIL_COMMAND = "certutil.exe -f -addstore TrustedPublisher "
            + REMOTE_CERTIFICATE_FILE;
    /**
     * Local certificate looked for in the JVM temp directory; if it is absent, importCertificate
     * skips the whole import step.
     */
    private static final String LOCAL_CERTIFICATE_FILE = System.getProperty("java.io.tmpdir") + "/sciniPackage.cer";

    //region script templates
    private static final String ADD_MODIFY_CONFIGURATION_COMMAND = "c:/program files/emc/scaleio"
            + "/sds/bin/update_conf.exe 2 %s %s %s";

    private static final String REMOVE_CONFIGURATION_COMMAND = "c:/program files/emc/scaleio"
            + "/sds/bin/update_conf.exe 2 %s %s";

    /**
     * The Java literal yields the prefix \\?\ followed by the disk name, a raw Windows device path
     * passed to prepare_disk.exe.
     */
    private static final String PREPARE_DISK_COMMAND = "c:/program files/emc/scaleio"
            + "/sds/bin/prepare_disk.exe \\\\?\\%s";
    //endregion

    //region Product code
    private static final String PRODUCT_CODE_REMOTE_PATH = "c:/program files/emc/scaleio"
            + "/%s/cfg/product_code.txt";
    /**
     * Per-component product_code.txt holding the MSI product code, read first during uninstall
     * before falling back to a WMI product query.
     */
    private static final String SMB_PRODUCT_CODE_REMOTE_PATH = "smb://%s/"
            + PRODUCT_CODE_REMOTE_PATH.replace(":", "$");
    //endregion

    //region enumerate components VBS
    private static final String SIO_VERSION_READER_NAME = "SioVersionReader.vbs";
    /**
     * The script and its result files live in the root of the c$ share; the SMB path and the local
     * c:/ path in the cscript commands refer to the same file.
     */
    private static final String REMOTE_VBS_PATH = "smb://%s/c$/%s";
    private static final String VERSIONS_OUTPUT_NAME = "SioVersions.txt";
    private static final String IS_PYTHON_OUTPUT_NAME = "SioPyVersion.txt";
    private static final String REMOTE_VERSIONS_FILE_PATH = "smb://%s/c$/%s";
    /**
     * E.g. "cscript c:/SioVersionReader.vbs /File:c:/SioVersions.txt /Scaleio:1"; the same script
     * in Python mode writes to SioPyVersion.txt instead.
     */
    private static final String RUN_VERSION_READER_VBS = "cscript c:/%s /File:c:/%s /Scaleio:1";
    private static final String RUN_PYTHON_VALIDATOR_VBS = "cscript c:/%s /File:c:/%s /Python:1";
    /**
     * Script text loaded once from the classpath by the static block and uploaded before each
     * script run.
     */
    private static String SIO_VERSION_READER_VBS;

    static {
        // read resource
        InputStream inputStream = WMINodeConnection.
                class.getClassLoader().getResourceAsStream(SIO_VERSION_READER_NAME);
        // A missing resource fails class initialisation, so the class cannot be used at all
        // without the script on the classpath.
        if (inputStream == null) {
            throw new IllegalStateException("Could not read SioVerionReader.vbs");
        }
        StringWriter stringWriter = new StringWriter();
        try {
            IOUtils.copy(inputStream, stringWriter);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read SioVerionReader.vbs");
        }
        // The resource is read into a String so it can be written to each node through a
        // StringReader without reopening it.
        SIO_VERSION_READER_VBS = stringWriter.toString();
    }
    //endregion

    public WMINodeConnection(@NotNull WinSystemNode node, @NotNull InstallationPackageService packageService) {
        logger.info("Creating WMINodeConnection for {}", node);
        this.node = node;
        this.packageService = packageService;
    }

    /**
     * Tries each node IP in order and keeps the first that accepts a WMI ConnectServer on
     * root\cimv2; it must succeed before any method that checks axWMI or builds SMB URLs from
     * activeIp.
     */
    @Override
    public void connect() {
        logger.info("Connecting to {}", node);
        NodeCredentials credentials = getNode().getCredentials();
        if (credentials == null) {
            logger.error("No credentials for WMI connection to node {}", node);
            throw new NullPointerException("Credentials cannot be null for " + StringUtils.join(node.getNodeIPs(), ","));
        }

        // A fresh locator is created per IP; the first success stores axWMI and activeIp and
        // returns, so later IPs are not tried.
        for (String ip : getNode().getNodeIPs()) {
            ActiveXComponent wmi = new ActiveXComponent("WbemScripting.SWbemLocator");

            Variant[] variantParameters = new Variant[4];
            variantParameters[0] = new Variant(ip);
            variantParameters[1] = new Variant("root\\cimv2");

            //Optional Username and password for a remote call
            String domain = credentials.getDomain();
            // With no domain, the user is qualified by the target IP, e.g. "<ip>\admin", so the
            // login is checked as a local account on that machine.
            if (domain == null)
                variantParameters[2] = new Variant(String.format("%s\\%s", ip, credentials.getUserName()));
            else
                variantParameters[2] = new Variant(String.format("%s\\%s",
                        credentials.getDomain(), credentials.getUserName()));

            variantParameters[3] = new Variant(credentials.getPassword());

            // Failure on one IP falls through to the next, unless the HRESULT is one of the two
            // handled below.
            try {
                Variant conRet = wmi.invoke("ConnectServer", variantParameters);
                axWMI = new ActiveXComponent(conRet.toDispatch());
                activeIp = ip;
                logger.info("Successfully connected to remote node {}", node);
                return;
            } catch (ComFailException e) {
                logger.warn(String.format("Error while connecting to %s %x", ip, e.getHResult()), e);

                // credentials cannot be used for a local connection, retry without them
                if (e.getHResult() == 0x80041064) {
                    // Retries the same IP with only server and namespace, letting WMI use the
                    // current process identity; if that fails too the loop moves on to the next
                    // IP.
                    wmi = new ActiveXComponent("WbemScripting.SWbemLocator");
                    variantParameters = new Variant[2];
                    variantParameters[0] = new Variant(ip);
                    variantParameters[1] = new Variant("root\\cimv2");
                    try {
                        Variant conRet = wmi.invoke("ConnectServer", variantParameters);
                        axWMI = new ActiveXComponent(conRet.toDispatch());
                        activeIp = ip;
                        logger.info("Successfully connected to remote node {}", node);
                        return;
                    } catch (ComFailException e1) {
                        logger.warn(String.format("Error while connecting to %s with no credentials", ip), e);
                    }
                }

                // 0x80070005 is the Windows access-denied HRESULT; it aborts at once with
                // INVALID_CREDENTIALS instead of trying the remaining IPs.
                if (e.getHResult() == 0x80070005) {
                    logger.error("Invalid credentials for node {}", node);
                    throw new InstallationRuntimeException(
                            InstallationErrorCode.INVALID_CREDENTIALS, node);
                }
            }

        }
        // Reached only when every IP failed with errors other than access denied.
        logger.error("Failed to connect to node {}", node);
        throw new InstallationRuntimeException(InstallationErrorCode.CONNECT_FAILED, node);
    }

    /**
     * Closes the WMI connection if one was previously opened.
     */
    @Override
    public void close() {
        logger.info("Closing connection to {}", node);
        // Releases the COM object; axWMI keeps its reference, so later calls would pass the null
        // check but use a released object.
        if (axWMI != null) {
            closeQuietly(axWMI);
        }
    }

    @Override
    @NotNull
    public SystemNode getNode() {
        return node;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uploadPackage(@NotNull ECSComponentType componentType) {
        // Copies the latest Windows package of the type from the package service into a per-type
        // staging folder on the node; installPackage later looks there for exactly one MSI.
        logger.debug("Uploading package type {} to {}", componentType, node);

        // getting possible packages to install
        InstallationPackage installPackage = this.packageService.getLatestPackage(componentType, OSType.windows);

        NodeCredentials credentials = getNode().getCredentials();
        if (credentials == null) {
            logger.error("No credentials for WMI connection to node {}", node);
            throw new NullPointerException("Credentials cannot be null for " + StringUtils.join(node.getNodeIPs(), ","));
        }
        NtlmPasswordAuthentication auth =
                new NtlmPasswordAuthentication(credentials.getDomain(), credentials.getUserName(),
                        credentials.getPassword());

        // Folder is keyed by the package's own type, e.g. ".../wmiclient/sds/"; the file is first
        // written under its name plus ".part".
        String remoteDirPath = String.format(SMB_REMOTE_DIRECTORY_PATH_FORMAT, activeIp,
                installPackage.getType().toString());
        String remoteFileUrl = remoteDirPath + installPackage.getFilename();
        String tempRemoteFileUrl = remoteFileUrl + TEMP_SUFFIX;

        OutputStream remoteFileStream=null;
        FileInputStream readStream=null;
        try {
            // The staging folder is deleted and recreated first, so earlier uploads of the same
            // type are gone and installPackage finds only this MSI.
            SmbFile remoteDir = new SmbFile(remoteDirPath, auth); //delete files in remote for fresh upload
            SmbFile tempRemoteFile = new SmbFile(tempRemoteFileUrl, auth);
            if (remoteDir.exists()) {
                remoteDir.delete();
            }
            remoteDir.mkdirs();
            readStream=new FileInputStream(installPackage.getFile().getAbsoluteFile());
            remoteFileStream = tempRemoteFile.getOutputStream();

            // The remote stream is closed right after the copy so the data is finished before the
            // rename; the finally block closes it again harmlessly.
            IOUtils.copyLarge(readStream, remoteFileStream, sendBuffer);
            IOUtils.closeQuietly(remoteFileStream);
            SmbFile remoteFile = new SmbFile(remoteFileUrl, auth);
            // The rename gives the file its .msi name only after the full copy, so the "*.msi"
            // listing sees only complete uploads.
            tempRemoteFile.renameTo(remoteFile);
            logger.debug("Successfully uploaded package {} to {}", installPackage.getFilename(), node);
        } catch (SmbException e) {
            // Clearing jcifs's shared transport list under its lock means later SMB calls open new
            // connections instead of reusing one that just failed.
            synchronized (SmbTransport.CONNECTIONS) {
                SmbTransport.CONNECTIONS.clear();
            }
            logger.error("Failed uploading file. NTStatus: " + e.getNtStatus(), e);
            throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node,
                    componentType, e.getLocalizedMessage());
        } catch (MalformedURLException e) {
            logger.error("Failed uploading file", e);
            throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node,
                    componentType, e.getLocalizedMessage());
        }catch (FileNotFoundException e) {
            logger.error("Failed uploading file", e);
            throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node,
                    componentType, e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("Failed uploading file", e);
            throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node,
                    componentType, e.getLocalizedMessage());
        } finally{
            IOUtils.closeQuietly(remoteFileStream);
            IOUtils.closeQuietly(readStream);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void installPackage(@NotNull ECSComponentType packageType, @Nullable String installationId,
                               boolean allowReboot, @NotNull Map<String, String> arguments, @NotNull String logPath) {
        // Finds the single MSI staged for the type (or, failing that, in the shared setup folder),
        // runs msiexec through installMsi, and then downloads the remote install log to logPath
        // whether or not installation succeeded.
        logger.debug("Installing package {} on {}", packageType, node);

        NodeCredentials credentials = getNode().getCredentials();
        if (credentials == null) {
            logger.error("No credentials for SSH connection to node {}", node);
            throw new NullPointerException("Credentials cannot be null for " + StringUtils.join(node.getNodeIPs(), ","));
        }

        // The SDC package is preceded by importing the signing certificate, which does nothing
        // when no local certificate file exists.
        if (packageType == ECSComponentType.sdc) {
            importCertificate();
        }

        // Becomes true when the type's own folder is missing and the shared "setup" folder is
        // used; it switches installMsi to the ADDLOCAL form.
        boolean useGeneralInstaller = false;

        NtlmPasswordAuthentication auth =
                new NtlmPasswordAuthentication(credentials.getDomain(), credentials.getUserName(),
                        credentials.getPassword());
        String remoteDirPath = String.format(SMB_REMOTE_DIRECTORY_PATH_FORMAT, activeIp, packageType);

        try {
            // build a list of files (MSI) on the remote SCANDI node
            SmbFile remoteDir = new SmbFile(remoteDirPath, auth);
            // With neither the type folder nor the setup folder present, the count reported in
            // NOT_SINGLE_PACKAGE is 0.
            if (!remoteDir.exists()) {
                remoteDirPath = String.format(SMB_REMOTE_DIRECTORY_PATH_FORMAT, activeIp, ECSComponentType.setup);
                remoteDir = new SmbFile(remoteDirPath, auth);
                useGeneralInstaller = true;
                if (!remoteDir.exists()) {
                    logger.error("Found no packages of type {} on {}", packageType, node);
                    throw new InstallationRuntimeException(InstallationErrorCode.NOT_SINGLE_PACKAGE,
                            node, packageType, 0);
                }
            }

            SmbFile[] files;
            try {
                // jcifs raises NT_STATUS_NO_SUCH_FILE when the wildcard matches nothing; that case
                // becomes an empty array so it is reported as a package count of 0, while any
                // other SMB error is rethrown.
                files = remoteDir.listFiles("*.msi");
            } catch (SmbException e) {
                if (e.getNtStatus() == NtStatus.NT_STATUS_NO_SUCH_FILE) {
                    logger.warn("No *.msi files found for type {} on {}", packageType, node);
                    files = new SmbFile[0];
                }
                else {
                    throw e;
                }
            }
            // Zero or several MSIs are both rejected, so an ambiguous staging folder never
            // installs the wrong file.
            if (files.length != 1) {
                logger.error("Found {} packaged of type {} on {}", files.length, packageType, node);
                throw new InstallationRuntimeException(InstallationErrorCode.NOT_SINGLE_PACKAGE,
                        node, packageType, files.length);
            }
            String installFile;
            // Builds the node-local path msiexec needs from the same staging layout, e.g.
            // "c:/temp/wmiclient/sds/a.msi" becomes "c:\temp\wmiclient\sds\a.msi".
            if (useGeneralInstaller) {
                installFile = (REMOTE_DIRECTORY_PATH + ECSComponentType.setup + "/"
                        + files[0].getName()).replace("/", "\\");
            } else {
                installFile = (REMOTE_DIRECTORY_PATH + packageType + "/"
                        + files[0].getName()).replace("/", "\\");
            }

            // installMsi throws InstallationRuntimeException on a failing exit code; it is not
            // caught here, so it reaches the caller after the log download in finally.
            installMsi(packageType, installFile, arguments, useGeneralInstaller, allowReboot);
        } catch (SmbException e) {
            // SMB errors from the folder checks or listing drop cached jcifs connections before
            // being reported as INSTALL_PACKAGE_FAILED.
            synchronized (SmbTransport.CONNECTIONS) {
                SmbTransport.CONNECTIONS.clear();
            }
            logger.error("Failed installing MSI on remote node. NTStatus: " + e.getNtStatus(), e);
            throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node,
                    packageType, e.getLocalizedMessage());
        } catch (MalformedURLException e) {
            logger.error("Failed installing MSI on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node,
                    packageType, e.getLocalizedMessage());
        } finally {
            // Runs on success and on failure; a failed log download is only logged, so it does not
            // replace the result of the install.
            try {
                downloadFile(String.format(SMB_REMOTE_LOGS_PATH_FORMAT, activeIp,
                        String.format(REMOTE_INSTALL_LOG_FORMAT,packageType)), logPath);
            } catch (IOException e) {
                logger.warn("Failed downloading the install log", e);
            }
        }

        logger.debug("Successfully installed package {} on {}", packageType, node);
    }

    /**
     * {@inheritDoc}
     */
    public void uninstallPackage(@NotNull ECSComponentType packageType, @Nullable String installationId,
                                 boolean allowReboot, @NotNull String logPath) {
        // Finds the product code for the component and runs msiexec /x with it; returns quietly
        // when nothing matching is installed, and downloads the uninstall log before checking the
        // exit code.
        logger.debug("Uninstalling package {} from {}", packageType, node);

        // The WMI session is needed both for the product query fallback and for running msiexec.
        if (axWMI == null) {
            logger.error("WMINodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        // Null means "not yet found"; it stays null if product_code.txt cannot be read and no WMI
        // product matches.
        String productCode = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            downloadFileToStream(String.format(SMB_PRODUCT_CODE_REMOTE_PATH, activeIp, packageType), baos);
            // Keeps text up to and including the first '}', e.g. "{1234-ABCD}\r\n" gives
            // "{1234-ABCD}", dropping trailing line breaks or other text.
            productCode = baos.toString().split("}")[0] + "}";
        } catch (IOException e){
            logger.warn("Failed reading the product code from product_code.txt", e);
        }

        // Fallback: enumerates Win32_Product and takes the IdentifyingNumber of the first entry
        // named after this component type or the older product name.
        if (productCode == null) {
            Variant packageQueryResult = axWMI.invoke("ExecQuery", new Variant(PRODUCT_QUERY));
            EnumVariant packageList = new EnumVariant(packageQueryResult.toDispatch());
            while (packageList.hasMoreElements()) {
                Dispatch item = packageList.nextElement().toDispatch();
                String name = dispatchCallWrap(item, "Name").toString().toUpperCase();
                String packageId = dispatchCallWrap(item, "IdentifyingNumber").toString().toUpperCase();
                String productName = String.format(SCALEIO_PRODUCT_NAME_FORMAT, packageType);
                // The name was upper-cased above and is lowered again here, so the comparison
                // ignores case.
                if (name.toLowerCase().equals(productName) || name.toLowerCase().equals(OLD_SCALEIO_PRODUCT_NAME)) {
                    productCode = packageId;
                    break;
                }
            }
        }

        // build MSI uninstall command
        if (productCode == null) {
            // # Product SCALEIO not installed, so we cannot go further.
            logger.warn("Found no {} installed package on {}", packageType, node);
            // A missing product counts as already uninstalled, so the method returns without error
            // and without a log download.
            return;
        }

        // uninstall product
        StringBuilder sb = new StringBuilder(String.format(MSIEXEC_COMMAND_UNINSTALL_FORMAT,
                productCode, packageType));
        if (!allowReboot) {
            sb.append(SUPPRESS_REBOOT);
        }
        // Blocks until msiexec exits or the WMI wait times out.
        int exitCode = createProcess(sb.toString());
        //downloading uninstall log
        try {
            // The log is fetched before the exit code is checked so it is available for diagnosis
            // even when uninstall failed; download errors are only logged.
            downloadFile(String.format(SMB_REMOTE_LOGS_PATH_FORMAT, activeIp,
                    String.format(REMOTE_UNINSTALL_LOG_FORMAT,packageType)), logPath);
        } catch (IOException e) {
            logger.warn("Failed downloading the install log", e);
        }

        // 0, 3010 (reboot required) and 1641 (reboot initiated) are all accepted; any other code
        // raises UNINSTALL_PACKAGE_FAILED with the code as text.
        if (exitCode != ERROR_SUCCESS
                && exitCode != ERROR_SUCCESS_REBOOT_REQUIRED && exitCode != ERROR_SUCCESS_REBOOT_INITIATED) {
            logger.error("Failed uninstalling feature. {}", exitCode);
            throw new InstallationRuntimeException(InstallationErrorCode.UNINSTALL_PACKAGE_FAILED,
                    node, packageType, Integer.toString(exitCode));
        }

        // The wait reuses PROCESS_TIMEOUT, so the caller blocks for 60 seconds; an interrupt only
        // ends the wait early and is logged.
        if (packageType == ECSComponentType.sdc && allowReboot) {
            try {
                // SDC requires the system to reboot in order to complete the uninstall
                Thread.sleep(PROCESS_TIMEOUT);
            } catch (InterruptedException e) {
                logger.warn("Exception while sleeping", e);
            }
        }

        logger.debug("Successfully uninstalled package {} from {}", packageType, node);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    // TODO: get the type of disk (HDD, SSD, NVMe) from WMI
    public Set<DiskDevice> getDisks() {
        // Lists the node's logical drives from Win32_LogicalDisk as DiskDevice entries named like
        // "C:/".
        logger.debug("{} - Getting disks", getNode());

        if (axWMI == null) {
            logger.error("WMINodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        // A HashSet, so a drive ID reported twice yields one entry.
        Set<DiskDevice> disks = new HashSet<DiskDevice>();
        Variant devices = axWMI.invoke("ExecQuery", new Variant(DISK_QUERY));
        EnumVariant deviceList = new EnumVariant(devices.toDispatch());
        while (deviceList.hasMoreElements()) {
            Dispatch item = deviceList.nextElement().toDispatch();
            // DeviceID such as "c:" is upper-cased and given a trailing slash, giving "C:/".
            String drive = dispatchCallWrap(item, "DeviceID").toString().toUpperCase() + "/";
            disks.add(new DiskDevice(drive));
        }

        // The summary string is built even when debug logging is off.
        StringBuilder sb = new StringBuilder(String.format("%s - Got disks: ", getNode()));
        for (DiskDevice disk : disks) {
            sb.append(disk.getDiskName());
            sb.append(", ");
        }

        logger.debug(sb.toString());

        return disks;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    public Set<ECSComponent> getInstalledComponents() {
        // Uploads and runs the VBS reader in version mode, then parses its "name,version" lines
        // into components, skipping names that are not ECSComponentType constants; the remote
        // output file is deleted afterwards.
        logger.debug("{} - Getting features", getNode());

        NodeCredentials credentials = getNode().getCredentials();
        if (credentials == null) {
            logger.error("No credentials for WMI connection to node {}", node);
            throw new NullPointerException("Credentials cannot be null for " + StringUtils.join(node.getNodeIPs(), ","));
        }
        NtlmPasswordAuthentication auth =
                new NtlmPasswordAuthentication(credentials.getDomain(), credentials.getUserName(),
                        credentials.getPassword());
        try {
            // The command writes the script's output to c:/SioVersions.txt, which resultFilename
            // addresses through the c$ share.
            String scriptCmdLine = String.format(RUN_VERSION_READER_VBS, SIO_VERSION_READER_NAME, VERSIONS_OUTPUT_NAME);
            String resultFilename = String.format(REMOTE_VERSIONS_FILE_PATH, activeIp, VERSIONS_OUTPUT_NAME);
            // Upload, run, exit-code check and retried download all happen inside this helper; an
            // empty stream means no lines to parse.
            ByteArrayOutputStream baos = getSioVbsScriptResult(auth, scriptCmdLine, resultFilename);
            Set<ECSComponent> components = new HashSet<ECSComponent>();
            if (!baos.toString().isEmpty()) {

                // create ecs component with all versions
                String[] versionLines = baos.toString().split("\\r\\n");

                // Each line is split on the first two comma fields, e.g. "SDS,2.0.1" gives
                // component "SDS" and version "2.0.1".
                for (String line : versionLines) {
                    String component = line.split(",")[0];
                    String version = line.split(",")[1];

                    // try to parse the detected component
                    ECSComponentType type;
                    try {
                        // Lower-casing matches the enum constant names, so "SDS" maps to sds;
                        // anything else throws IllegalArgumentException and the line is skipped.
                        type = ECSComponentType.valueOf(component.toLowerCase());
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // unknown component, ignore
                        logger.warn("Invalid component received from WMI {} - {}",
                                StringUtils.join(getNode().getNodeIPs(), ","), component);
                        continue;
                    }

                    // Components go into a HashSet, so duplicates collapse only as far as
                    // ECSComponent equality allows.
                    Version compVersion = new Version(version);
                    components.add(new ECSComponent(type, compVersion));
                }

                if (logger.isDebugEnabled()) {
                    StringBuilder sb = new StringBuilder(String.format("%s - Got components: ", getNode()));
                    for (ECSComponent component : components) {
                        sb.append(component.getEcsComponentType().toString());
                        sb.append(" ");
                        sb.append(component.getVersion().getVersion());
                        sb.append(", ");
                    }

                    logger.debug(sb.toString());
                }
            }

            // The output file is removed after parsing so the next run cannot read stale results;
            // a delete failure is an SmbException and fails the whole query.
            SmbFile versionsOutput =
                    new SmbFile(String.format(REMOTE_VERSIONS_FILE_PATH, activeIp, VERSIONS_OUTPUT_NAME), auth);
            versionsOutput.delete();
            return components;
        } catch (SmbException e) {
            synchronized (SmbTransport.CONNECTIONS) {
                SmbTransport.CONNECTIONS.clear();
            }
            logger.error("Failed enumerating installed components on remote node. " + e.getNtStatus(), e);
            throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, node,
                    e.getMessage());
        } catch (MalformedURLException e) {
            logger.error("Failed enumerating installed components on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, e, node,
                    e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("Failed enumerating installed components on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, e, node,
                    e.getLocalizedMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getInfo(boolean copyRepositories, boolean collectExceptionOnly, boolean liteVersion,
                        boolean copyBinaries, @NotNull String mdmUsername, @NotNull String mdmPassword) {
        // Builds the get_info.bat command line from the flags and MDM credentials, runs it under
        // the first component folder that succeeds, and copies the resulting zip into
        // GET_INFO_PATH under a name made from the node IPs and a timestamp.
        logger.debug("getInfo called on {}. copyRepositories: {}, collectExceptionOnly {}, " +
                "liteVersion {}, copyBinaries {}, mdmUsername: {}",
                node, copyRepositories, collectExceptionOnly, liteVersion,
                copyBinaries, mdmUsername);

        if (axWMI == null) {
            logger.error("WMINodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        // Options are appended in fixed order, e.g. copyRepositories and liteVersion give "...
        // get_info.bat -r -l -u <user> -p <password>", with %s still unformatted.
        StringBuilder command = new StringBuilder(GET_INFO);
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
        // the command is used as a format string later, so '%' in the credentials is escaped
        command.append(" -u ").append(StringUtils.replace(mdmUsername, "%", "%%"));
        command.append(" -p ").append(StringUtils.replace(mdmPassword, "%", "%%"));

        // tryGetInfo formats the %s with sds, mdm or tb in turn, which also turns each escaped %%
        // back into a single %.
        int exitCode = tryGetInfo(command.toString());

        // Only 0 counts as success for get_info.
        if (exitCode != 0) {
            logger.error("Failed running get_info on remote node. {}", exitCode);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED,
                    node, Integer.toString(exitCode));
        }

        // check that the directory structure exists
        if (!new File(GET_INFO_PATH).exists() && !new File(GET_INFO_PATH).mkdirs()) {
            // Reached when the folder did not exist and could not be created.
            logger.error("mkdirs failed on folder {}", GET_INFO_PATH);
            throw new InstallationRuntimeException(InstallationErrorCode.CREATE_FILE_FOLDER_FAILED, GET_INFO_PATH);
        }

        // copy the getinfo dump from the node to the local machine
        String filename = String.format(GET_INFO_LOCAL_FILENAME, StringUtils.join(node.getNodeIPs(), "_"),
                new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()));
        try {
            // downloadFile refuses to overwrite an existing local file, which the timestamp in the
            // name avoids for calls more than a second apart.
            downloadFile(String.format(SMB_GET_INFO_REMOTE_PATH, activeIp), GET_INFO_PATH + filename);
        } catch (SmbException e) {
            synchronized (SmbTransport.CONNECTIONS) {
                SmbTransport.CONNECTIONS.clear();
            }
            logger.error("Failed downloading get_info result from remote node. NTStatus: " + e.getNtStatus(), e);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node,
                    e.getLocalizedMessage());
        } catch (MalformedURLException e) {
            logger.error("Failed downloading get_info result from remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node,
                    e.getLocalizedMessage());
        } catch (FileNotFoundException e) {
            logger.error("Failed downloading get_info result from remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node,
                    e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("Failed downloading get_info result from remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node,
                    e.getLocalizedMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void configureCallHome(@NotNull CallHomeConfiguration callHomeConfiguration) {
        // Renders the configuration to text, stops the call-home service, replaces its conf.txt
        // through SMB and starts the service again; each step aborts the rest on failure.
        logger.debug("configureCallHome called on {}. callHomeConfiguration: {}", node, callHomeConfiguration);

        if (axWMI == null) {
            logger.error("WMINodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        NodeCredentials credentials = getNode().getCredentials();
        if (credentials == null) {
            logger.error("No credentials for WMI connection to node {}", node);
            throw new NullPointerException("Credentials cannot be null for " + StringUtils.join(node.getNodeIPs(), ","));
        }

        // Formatting happens before the service is stopped, so a formatting error leaves the
        // running service untouched.
        String callHomeConfigString = CallHomeConfigurationFormatter.formatWindows(
                callHomeConfiguration.getEmailFrom(),
                callHomeConfiguration.getMdmUsername(), callHomeConfiguration.getMdmPassword(),
                callHomeConfiguration.getCustomerName(), callHomeConfiguration.getHost(),
                callHomeConfiguration.getPort(), callHomeConfiguration.isTls(),
                callHomeConfiguration.getSmtpUsername(), callHomeConfiguration.getSmtpPassword(),
                callHomeConfiguration.getAlertEmailTo(), callHomeConfiguration.getSeverity().toString());

        // 1062 (service not active) is accepted, so an already stopped service does not fail the
        // call.
        int exitCode = createProcess(STOP_CALL_HOME);
        if (exitCode != ERROR_SUCCESS && exitCode != ERROR_SERVICE_NOT_ACTIVE) {
            logger.error("Failed stopping call home on remote node. {}", exitCode);
            throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED,
                    node, Integer.toString(exitCode));
        }

        NtlmPasswordAuthentication auth =
                new NtlmPasswordAuthentication(credentials.getDomain(), credentials.getUserName(),
                        credentials.getPassword());
        // File is deleted and recreated rather than opened over the old one, so no text from the
        // previous configuration can remain past the new end.
        String remoteFileUrl = String.format(SMB_CALL_HOME_CONFIG_PATH, activeIp);


        OutputStream remoteFileStream=null;
        StringReader readStream = null;
        try {
            logger.debug("{} - overwriting call home configuration",
                    StringUtils.join(getNode().getNodeIPs(), ","));
            SmbFile remoteFile = new SmbFile(remoteFileUrl, auth);

            if (remoteFile.exists()) {
                remoteFile.delete();
            }
            remoteFile.createNewFile();

            readStream = new StringReader(callHomeConfigString);
            remoteFileStream = remoteFile.getOutputStream();

            // Copies the characters to the SMB stream via the platform default encoding used by
            // IOUtils.copy(Reader, OutputStream).
            IOUtils.copy(readStream, remoteFileStream);

            logger.debug("{} - overwrite completed", StringUtils.join(getNode().getNodeIPs(), ","));
        } catch (SmbException e) {
            synchronized (SmbTransport.CONNECTIONS) {
                SmbTransport.CONNECTIONS.clear();
            }
            logger.error("Failed configuring call home on remote node. NTStatus: " + e.getNtStatus(), e);
            throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, e, node,
                    e.getLocalizedMessage());
        } catch (MalformedURLException e) {
            logger.error("Failed configuring call home on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, e, node,
                    e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("Failed configuring call home on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, e, node,
                    e.getLocalizedMessage());
        } finally{
            IOUtils.closeQuietly(remoteFileStream);
            IOUtils.closeQuietly(readStream);
        }

        // Reached only after the file write succeeded; 1056 (already running) is accepted as
        // success.
        exitCode = createProcess(START_CALL_HOME);
        if (exitCode != ERROR_SUCCESS && exitCode != ERROR_SERVICE_ALREADY_RUNNING) {
            logger.error("Failed starting call home on remote node. {}", exitCode);
            throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED,
                    node, Integer.toString(exitCode));
        }

        logger.debug("Successfully configured call home on {}", node);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInstallationId(@Nullable Long installationId) {
        // Writes the installation ID as lower-case hexadecimal plus a newline into LIA's
        // installation_Id.txt on the node, replacing any existing file.
        logger.debug("setInstallationId called on {}. installationId: {}", node, installationId);

        // A null ID is rejected before the connection checks.
        if (installationId == null) {
            logger.error("Failed to set installation ID. installationId null");
            throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED,
                    node, "installationId: null");
        }

        if (axWMI == null) {
            logger.error("WMINodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        NodeCredentials credentials = getNode().getCredentials();
        if (credentials == null) {
            logger.error("No credentials for WMI connection to node {}", node);
            throw new NullPointerException("Credentials cannot be null for " + StringUtils.join(node.getNodeIPs(), ","));
        }

        NtlmPasswordAuthentication auth =
                new NtlmPasswordAuthentication(credentials.getDomain(), credentials.getUserName(),
                        credentials.getPassword());
        String remoteFileUrl = String.format(SMB_INSTALLATION_ID_PATH, activeIp);

        OutputStream remoteFileStream = null;
        StringReader readStream = null;
        try {
            logger.debug("{} - overwriting call home configuration",
                    StringUtils.join(getNode().getNodeIPs(), ","));
            SmbFile remoteFile = new SmbFile(remoteFileUrl, auth);

            // Delete then create gives a new, empty file, so the written ID is the entire content.
            if (remoteFile.exists()) {
                remoteFile.delete();
            }
            remoteFile.createNewFile();

            // E.g. 4096 is written as "1000\n"; negative values come out as their 16-digit
            // two's-complement hex form.
            readStream = new StringReader(Long.toHexString(installationId) + "\n");
            remoteFileStream = remoteFile.getOutputStream();

            IOUtils.copy(readStream, remoteFileStream);

            logger.debug("{} - overwrite completed", StringUtils.join(getNode().getNodeIPs(), ","));
        } catch (SmbException e) {
            synchronized (SmbTransport.CONNECTIONS) {
                SmbTransport.CONNECTIONS.clear();
            }
            logger.error("Failed setting installation ID on remote node. NTStatus: " + e.getNtStatus(), e);
            throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, e, node,
                    e.getLocalizedMessage());
        } catch (MalformedURLException e) {
            logger.error("Failed setting installation ID on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, e, node,
                    e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("Failed setting installation ID on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, e, node,
                    e.getLocalizedMessage());
        } finally{
            IOUtils.closeQuietly(remoteFileStream);
            IOUtils.closeQuietly(readStream);
        }

        logger.debug("Successfully set installation ID on {}", node);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareDisk(@NotNull String diskName) {
        // Runs prepare_disk.exe on the node for the given disk and requires exit code 0.
        logger.debug("prepareDisk called on {} for disk {}", node, diskName);

        if (axWMI == null) {
            logger.error("WMINodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        // The disk name is placed after the \\?\ device prefix, e.g. "D:" gives "\\?\D:".
        int exitCode = createProcess(String.format(PREPARE_DISK_COMMAND, diskName));
        if (exitCode != ERROR_SUCCESS) {
            logger.error("Failed preparing disk {} on remote node. {}", diskName, exitCode);
            throw new InstallationRuntimeException(InstallationErrorCode.PREPARE_DISK_FAILED,
                    node, diskName, Integer.toString(exitCode));
        }

        logger.debug("Successfully updated configuration on {}", node);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeConfiguration(@NotNull Map<String, String> addModifyParams, @NotNull List<String> removeParams) {
        // Runs update_conf.exe once per key to add or modify, then once per key to remove, and
        // finally restarts the SDS service; the first non-zero exit code aborts the remaining
        // steps.
        logger.debug("changeConfiguration called on {}", node);

        if (axWMI == null) {
            logger.error("WMINodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }


        for (Map.Entry<String, String> entry : addModifyParams.entrySet()) {
            // E.g. key "a" with value "b" runs "update_conf.exe 2 a b 0".
            int exitCode = createProcess(String.format(ADD_MODIFY_CONFIGURATION_COMMAND,
                    entry.getKey(), entry.getValue(), 0));    // write mode is always 0
            if (exitCode != ERROR_SUCCESS) {
                logger.error("Failed running update_conf on remote node. {}", exitCode);
                throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED,
                        node, Integer.toString(exitCode));
            }
        }

        // Removals run after all additions, so a key present in both collections ends up removed.
        for (String configToRemove : removeParams) {
            int exitCode = createProcess(String.format(REMOVE_CONFIGURATION_COMMAND,
                    configToRemove, 0));    // write mode is always 0
            if (exitCode != ERROR_SUCCESS) {
                logger.error("Failed running update_conf on remote node. {}", exitCode);
                throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED,
                        node, Integer.toString(exitCode));
            }
        }

        // The restart happens only after all updates succeeded; 1062 on stop and 1056 on start are
        // tolerated.
        int exitCode = createProcess(STOP_SDS);
        if (exitCode != ERROR_SUCCESS && exitCode != ERROR_SERVICE_NOT_ACTIVE) {
            logger.error("Failed stopping SDS on remote node. {}", exitCode);
            throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED,
                    node, Integer.toString(exitCode));
        }

        exitCode = createProcess(START_SDS);
        if (exitCode != ERROR_SUCCESS && exitCode != ERROR_SERVICE_ALREADY_RUNNING) {
            logger.error("Failed starting sds on remote node. {}", exitCode);
            throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED,
                    node, Integer.toString(exitCode));
        }

        logger.debug("Successfully updated configuration on {}", node);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public OSType getOsType() {
        return OSType.windows;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public LinuxFlavour getLinuxFlavour() {
        // Windows nodes have no Linux flavour, so callers get null here.
        return null;
    }

    /**
     * Subscribes to Win32_ProcessStopTrace events for the process ID and waits up to
     * PROCESS_TIMEOUT (60 000 ms) for the next one; its ExitStatus is the result, and a timeout or
     * COM error becomes WMI_PROCESS_TIMEOUT.
     */
    private int waitForProcess(int processId, @NotNull ActiveXComponent axWMI) {
        String PROC_WAIT_QUERY="SELECT * From WIN32_ProcessStopTrace WHERE ProcessID=" + processId;
        Variant vCollection = axWMI.invoke("ExecNotificationQuery", new Variant(PROC_WAIT_QUERY));
        Dispatch item = vCollection.toDispatch();
        Variant processFinish;

        try {
            // NextEvent takes the timeout in milliseconds; an expired wait surfaces as a
            // JacobException.
            processFinish = Dispatch.call(item, "NextEvent", PROCESS_TIMEOUT);
        }
        catch(JacobException e) {
            logger.error("Exception while waiting for process to finish", e);
            throw new InstallationRuntimeException(InstallationErrorCode.WMI_PROCESS_TIMEOUT, e, node,
                    e.getLocalizedMessage());
        }
        catch (IllegalStateException e) {
            logger.error("Exception calling on dispatch", e);
            throw new InstallationRuntimeException(InstallationErrorCode.DISPATCH_CALL_FAILED, e, node,
                    e.getLocalizedMessage());
        }
        try {
            // ExitStatus of the stop event is the process exit code compared by callers against
            // the ERROR_* constants.
            return Dispatch.get(processFinish.toDispatch(), "ExitStatus").getInt();
        }
        catch (IllegalStateException e) {
            logger.error("Exception calling on dispatch", e);
            throw new InstallationRuntimeException(InstallationErrorCode.DISPATCH_CALL_FAILED, e, node,
                    e.getLocalizedMessage());
        }
    }

    /**
     * Formats the get_info command with each component folder in turn (sds, mdm, tb) and returns
     * the first 0, otherwise the tb attempt's exit code.
     */
    private int tryGetInfo(String command)
    {
        // try running get_info with sds path
        int result = createProcess(String.format(command, ECSComponentType.sds));
        // The component is substituted into GET_INFO's path, e.g.
        // ".../emc/scaleio/sds/diag/get_info.bat".
        if (result == 0)
            return result;

        // try running get_info with mdm path
        result = createProcess(String.format(command, ECSComponentType.mdm));
        if (result == 0)
            return result;

        // try running get_info with tb path
        result = createProcess(String.format(command, ECSComponentType.tb));
        if (result == 0)
            return result;

        return result;
    }

    /**
     * Builds and runs the msiexec install line; exit codes 0, 3010 and 1641 count as success,
     * anything else raises INSTALL_PACKAGE_FAILED.
     */
    private void installMsi(@NotNull ECSComponentType packageType, @NotNull String msiPath,
                             @NotNull Map<String, String> arguments, boolean useGeneralInstaller, boolean allowReboot)
    {
        // extract arguments to list
        StringBuilder sbArguments = new StringBuilder();
        // Each entry becomes "KEY=value " with a trailing space, e.g. {A=1, B=2} gives "A=1 B=2 "
        // in map iteration order.
        for (Map.Entry<String, String> entry : arguments.entrySet()){
            sbArguments.append(String.format("%s=%s ", entry.getKey(), entry.getValue()));
        }

        // build MSI install command
        StringBuilder cmd;
        // E.g. type sds, path c:\temp\wmiclient\setup\x.msi and {A=1} give "msiexec /qn /l*vx
        // c:/windows/temp/scaleio-sds-install.log /i c:\temp\wmiclient\setup\x.msi A=1
        // ADDLOCAL=<feature>".
        if (useGeneralInstaller) {
            cmd = new StringBuilder(String.format(ADDLOCAL_MSIEXEC_COMMAND_FORMAT,
                    packageType, msiPath, sbArguments.toString(), packageType.getFeatureName()));
        }
        else {
            cmd = new StringBuilder(String.format(MSIEXEC_COMMAND_FORMAT,
                    packageType, msiPath, sbArguments.toString()));
        }

        // Without REBOOT=ReallySuppress msiexec may restart the node, which would end the WMI
        // session mid-operation.
        if (!allowReboot) {
            cmd.append(SUPPRESS_REBOOT);
        }

        int exitCode = createProcess(cmd.toString());
        if (exitCode != ERROR_SUCCESS
                && exitCode != ERROR_SUCCESS_REBOOT_REQUIRED && exitCode != ERROR_SUCCESS_REBOOT_INITIATED) {
            logger.error("Failed installing MSI on remote node. ExitCode={}", exitCode);
            throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, node,
                    packageType, Integer.toString(exitCode));
        }
    }

    /**
     * Closes the resource associated with the given {@code obj} unconditionally.
     * @param obj Be sure to not pass in a {@code null}, this implementation won't close it for you
     */
    private void closeQuietly(@NotNull JacobObject obj) {
        // Releases the COM reference held by the JACOB object.
        obj.safeRelease();
    }

    /**
     * Starts cmdLine on the node via Win32_Process.Create and blocks until it exits, returning the
     * exit status from waitForProcess; every remote command in this class goes through here.
     */
    private int createProcess(@NotNull String cmdLine) {
        if (axWMI == null) {
            logger.error("WMINodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        // Get the "Win32_Process" class
        Variant vCollection = axWMI.invoke("get", new Variant("Win32_Process"));
        Dispatch d = vCollection.toDispatch();
        // A by-reference int Variant so Create can return the new process ID through its out
        // parameter.
        Variant processId=new Variant(0, true);

        try {
            // Arguments map to Create's command line, current directory (null), startup info
            // (null) and the process ID out parameter.
            Dispatch.call(d, "Create", cmdLine, null, null, processId);
        }
        catch (IllegalStateException e) {
            logger.error("Exception calling on dispatch", e);
            throw new InstallationRuntimeException(InstallationErrorCode.DISPATCH_CALL_FAILED, e, node,
                    e.getLocalizedMessage());
        }

        // hide passwords passed on the command line
        String loggedCmdLine = cmdLine.replaceAll(" -p \\S+", " -p ****");
        // Log lines use the masked text, e.g. "... -u admin -p secret" appears as "... -u admin -p
        // ****".
        logger.debug("Created process. pid = {} for command: {}" , processId.getIntRef(), loggedCmdLine);

        // The pid read from the out parameter identifies which stop event to wait for.
        int exitCode = waitForProcess(processId.getIntRef(), axWMI);
        logger.info("got exitCode={}, for command: {}", exitCode, loggedCmdLine);
        return exitCode;

    }

    /**
     * Uploads the local certificate to the node's temp folder and adds it to TrustedPublisher with
     * certutil; does nothing when the local file is missing.
     */
    private void importCertificate() {
        File sciniPackage = new File(LOCAL_CERTIFICATE_FILE);
        // The certificate is optional, so its absence is only logged at debug level.
        if (!sciniPackage.exists()) {
            logger.debug("No sciniPackage.cer file found");
            return;
        }

        NodeCredentials credentials = getNode().getCredentials();
        if (credentials == null) {
            logger.error("No credentials for SSH connection to node {}", node);
            throw new NullPointerException("Credentials cannot be null for " + StringUtils.join(node.getNodeIPs(), ","));
        }
        NtlmPasswordAuthentication auth =
                new NtlmPasswordAuthentication(credentials.getDomain(), credentials.getUserName(),
                        credentials.getPassword());
        String remoteFileUrl = String.format(SMB_REMOTE_CERTIFICATE_FILE, activeIp);

        OutputStream remoteFileStream = null;
        FileInputStream readStream=null;
        try {
            logger.debug("{} - Uploading sciniPackage.cer from {} to {}",
                    StringUtils.join(getNode().getNodeIPs(), ","), sciniPackage.getAbsolutePath(), remoteFileUrl);

            SmbFile remoteFile = new SmbFile(remoteFileUrl, auth);

            // Writes straight to the final remote name, replacing any earlier certificate file of
            // that name.
            readStream=new FileInputStream(sciniPackage.getAbsoluteFile());
            remoteFileStream = remoteFile.getOutputStream();

            IOUtils.copyLarge(readStream, remoteFileStream,sendBuffer);

            logger.debug("{} - Uploaded sciniPackage.cer from {} to {}",
                    StringUtils.join(getNode().getNodeIPs(), ","), sciniPackage.getAbsolutePath(), remoteFileUrl);
        } catch (SmbException e) {
            synchronized (SmbTransport.CONNECTIONS) {
                SmbTransport.CONNECTIONS.clear();
            }
            logger.error("Failed uploading sciniPackage.cer file. NTStatus: " + e.getNtStatus(), e);
            throw new InstallationRuntimeException(InstallationErrorCode.CERTIFICATE_INSTALLATION_FAILED, e,
                    node, e.getLocalizedMessage());
        } catch (MalformedURLException e) {
            logger.error("Failed uploading sciniPackage.cer file", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CERTIFICATE_INSTALLATION_FAILED, e,
                    node, e.getLocalizedMessage());
        }catch (FileNotFoundException e) {
            logger.error("Failed uploading sciniPackage.cer file", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CERTIFICATE_INSTALLATION_FAILED, e,
                    node, e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("Failed uploading sciniPackage.cer file", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CERTIFICATE_INSTALLATION_FAILED, e,
                    node, e.getLocalizedMessage());
        } finally{
            IOUtils.closeQuietly(remoteFileStream);
            IOUtils.closeQuietly(readStream);
        }

        // Checked after the upload, so a missing connection is detected only once the file has
        // already been copied.
        if (axWMI == null) {
            logger.error("WMINodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }
        // Any exit code other than 0 fails the import, and the raw code is passed to the
        // exception.
        int result = createProcess(CERTUTIL_COMMAND);
        if (result != ERROR_SUCCESS) {
            logger.error("Failed running certutil. ExitCode={}", result);
            throw new InstallationRuntimeException(InstallationErrorCode.CERTIFICATE_INSTALLATION_FAILED, node, result);
        }
    }

    /**
     * Streams a remote SMB file into the given stream using the node credentials and the shared
     * receive buffer; the caller owns and closes outputStream.
     */
    private void downloadFileToStream(@NotNull  String remoteFileUrl, @NotNull OutputStream outputStream)
            throws IOException {
        NodeCredentials credentials = getNode().getCredentials();
        if (credentials == null) {
            logger.error("No credentials for WMI connection to node {}", node);
            throw new NullPointerException("Credentials cannot be null for " + StringUtils.join(node.getNodeIPs(), ","));
        }
        NtlmPasswordAuthentication auth =
            new NtlmPasswordAuthentication(credentials.getDomain(), credentials.getUserName(),
                    credentials.getPassword());

        InputStream remoteFileStream = null;
        try {
            SmbFile remoteFile = new SmbFile(remoteFileUrl, auth);
            remoteFileStream = remoteFile.getInputStream();
            // Errors propagate as IOException (including SmbException), which callers map to their
            // own error codes.
            IOUtils.copyLarge(remoteFileStream, outputStream, rcvBuffer);
        } finally {
            IOUtils.closeQuietly(remoteFileStream);
        }
    }

    /**
     * Creates localFilePath as a new file and fills it from the remote SMB file; an existing local
     * file raises FILE_ALREADY_EXISTS, and a file that cannot be created raises
     * CREATE_FILE_FOLDER_FAILED.
     */
    private void downloadFile(@NotNull String remoteFileUrl, @NotNull String localFilePath)
        throws IOException {

        // creating new file
        File outputFile = new File(localFilePath);
        try {
            // createNewFile returns false when the file already exists, so an earlier download is
            // not overwritten.
            if (!outputFile.createNewFile()) {
                logger.error("createNewFile failed for {}", outputFile.getAbsolutePath());
                throw new InstallationRuntimeException(InstallationErrorCode.FILE_ALREADY_EXISTS,
                        outputFile.getAbsolutePath());
            }
        } catch (IOException e) {
            logger.error("createNewFile threw an exception", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CREATE_FILE_FOLDER_FAILED, e,
                        outputFile.getAbsolutePath());
        }

        // downloading the file to the new file
        FileOutputStream outputStream = null;

        try {
            logger.debug("{} - downloading from {} to {}",
                    StringUtils.join(node.getNodeIPs(), ","), remoteFileUrl, localFilePath);

            // Opening the stream truncates the empty file just created; if the download then
            // fails, the empty or partial file stays behind.
            outputStream = new FileOutputStream(localFilePath);
            downloadFileToStream(remoteFileUrl, outputStream);
            logger.debug("{} - downloading completed from {} to {}",
                    StringUtils.join(node.getNodeIPs(), ","), remoteFileUrl, localFilePath);
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Reads a property or calls a method on a COM object, turning JACOB's IllegalStateException
     * into DISPATCH_CALL_FAILED.
     */
    private Variant dispatchCallWrap(Dispatch dispatch, String methodName)
    {
        try {
            return Dispatch.call(dispatch, methodName);
        }
        catch (IllegalStateException e) {
            logger.error("Exception calling on dispatch", e);
            throw new InstallationRuntimeException(InstallationErrorCode.DISPATCH_CALL_FAILED, e, node,
                    e.getLocalizedMessage());
        }
    }

    // checks whether the VBS output reports a python association for the .py key
    @Override
    public boolean isPythonInstalled() {
        // Starts false and is set only by a matching output line, so empty output means not
        // installed.
        boolean retVal = false;
        logger.debug("{} - Getting information - is python installed", getNode());
        NodeCredentials credentials = getNode().getCredentials();
        if (credentials == null) {
            logger.error("No credentials for WMI connection to node {}", node);
            throw new NullPointerException("Credentials cannot be null for " + StringUtils.join(node.getNodeIPs(), ","));
        }
        NtlmPasswordAuthentication auth =
                new NtlmPasswordAuthentication(credentials.getDomain(), credentials.getUserName(),
                        credentials.getPassword());
        try {
            String scriptCmdLine = String.format(RUN_PYTHON_VALIDATOR_VBS, SIO_VERSION_READER_NAME,
                    IS_PYTHON_OUTPUT_NAME);
            String resultFilename = String.format(REMOTE_VERSIONS_FILE_PATH, activeIp, IS_PYTHON_OUTPUT_NAME);
            ByteArrayOutputStream baos = getSioVbsScriptResult(auth, scriptCmdLine, resultFilename);
            if (!baos.toString().isEmpty()) {

                // Output lines are split on CRLF, the line ending written by the Windows script.
                String[] pythonLines = baos.toString().split("\\r\\n");

                for (String line : pythonLines) {
                    String lowerCaseLine = line.toLowerCase();
                    // Case-insensitive: a line like ".py=Python.File" matches, while ".py="
                    // without "python" or a line for another extension does not.
                    retVal = retVal || ((lowerCaseLine.startsWith(".py=")) &&
                            (lowerCaseLine.contains("python")));
                }
            }

            // The result file is deleted before returning so a later check cannot read old output.
            SmbFile pythonOutput =
                    new SmbFile(String.format(REMOTE_VERSIONS_FILE_PATH, activeIp, IS_PYTHON_OUTPUT_NAME), auth);
            pythonOutput.delete();
            return retVal;
        }
        catch (SmbException e) {
            synchronized (SmbTransport.CONNECTIONS) {
                SmbTransport.CONNECTIONS.clear();
            }
            logger.error("Failed enumerating installed components on remote node. " + e.getNtStatus(), e);
            throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, node,
                    e.getMessage());
        }
        catch (MalformedURLException e) {
            logger.error("Failed enumerating installed components on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, e, node,
                    e.getLocalizedMessage());
        }
        catch (IOException e) {
            logger.error("Failed enumerating installed components on remote node", e);
            throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, e, node,
                    e.getLocalizedMessage());
        }
    }

    @Override
    public void assureLiaUpgradeSucceeded() {
        // Only meaningful for LIA-based connections, so this WMI connection always throws.
        throw new IllegalStateException("this method is only relevant for lia connection");
    }

    /**
     * @return true, the connection may be reused for multiple operations
     */
    @Override
    public boolean isReusable() {
        return true;
    }

    /**
     * Uploads the VBS script to the node, runs scriptCmdLine, checks exit code 0, and then reads
     * resultFilename into memory, retrying the read; callers parse and delete the result file
     * themselves.
     */
    private ByteArrayOutputStream getSioVbsScriptResult(NtlmPasswordAuthentication auth, String scriptCmdLine,
                                                        String resultFilename)
            throws SmbException, MalformedURLException, IOException, RuntimeException {

        // Up to 3 read attempts, each preceded by a 500 ms sleep, so at least 0.5 s and up to
        // about 1.5 s of waiting.
        final int NUM_SMB_RETRIES = 3;
        final long RETRY_DELAY_MS = 500L;

        if (axWMI == null) {
            logger.error("WMINodeConnection wasn't connected {}", node);
            throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
        }

        OutputStream remoteStream = null;
        StringReader stringReader = new StringReader(SIO_VERSION_READER_VBS);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {

            // The script is rewritten on every call, replacing any copy left from an earlier run.
            SmbFile remoteVbsFile = new SmbFile(String.format(REMOTE_VBS_PATH, activeIp, SIO_VERSION_READER_NAME), auth);
            remoteStream = remoteVbsFile.getOutputStream();
            IOUtils.copy(stringReader, remoteStream);
            // Closed before the script runs so the uploaded file is complete when cscript reads
            // it.
            IOUtils.closeQuietly(remoteStream);

            // run the vbs file and read the result
            int exitCode = createProcess(scriptCmdLine);
            // A failed script run raises QUERY_COMPONENTS_FAILED, the same code used by both
            // callers.
            if (exitCode != ERROR_SUCCESS) {
                logger.error("Failed enumerating installed components on remote node {}", node);
                throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, node, exitCode);
            }

            // the output file may not be available right after the process returned, so retry reading it
            for(int i=0; i<NUM_SMB_RETRIES; i++) {
                try {
                    // The script file is deleted only after a successful read; if all attempts
                    // fail it is left on the node.
                    Thread.sleep(RETRY_DELAY_MS);
                    downloadFileToStream(resultFilename, baos);
                    remoteVbsFile.delete();
                    break;
                } catch (SmbException smbe) {
                    // Earlier SMB failures are swallowed so the next attempt can run; the third
                    // one is rethrown.
                    if (i+1 == NUM_SMB_RETRIES) {
                        throw smbe;
                    }
                }
                catch (InterruptedException ie) {
                    // An interrupted sleep skips that attempt's read; if this happens on the last
                    // attempt, the method returns an empty stream.
                    logger.info("interrupted thread sleep {}", ie);
                }
            }
        }
        finally {
            IOUtils.closeQuietly(remoteStream);
            IOUtils.closeQuietly(stringReader);
        }
        // The stream may be empty, which callers treat as "no output lines".
        return baos;
    }
}
