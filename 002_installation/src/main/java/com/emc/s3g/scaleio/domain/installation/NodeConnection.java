package com.emc.s3g.scaleio.domain.installation;

import com.emc.s3g.scaleio.domain.installation.configuration.CallHomeConfiguration;

import java.io.Closeable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A connection to one node (SSH, WMI, LIA or mock). {@link #connect()} comes before every other
 * remote call.
 */
public interface NodeConnection extends Closeable {

    /**
     * Local folder, ending with a separator, that receives the get-info dumps of the nodes.
     */
    String GET_INFO_PATH = System.getProperty("java.io.tmpdir") + "/getInfo/";

    void connect();

    @NotNull
    SystemNode getNode();

    /**
     * Copies the latest repository package of this type for the node's platform to the node.
     */
    void uploadPackage(@NotNull ECSComponentType ecsComponentType);

    /**
     * @param installationId The installation id in hex, or null
     * @param logPath Local file that receives the installation log
     */
    void installPackage(@NotNull ECSComponentType packageType, @Nullable String installationId, boolean allowReboot, @NotNull Map<String, String> arguments, @NotNull String logPath);

    void uninstallPackage(@NotNull ECSComponentType packageType, @Nullable String installationId, boolean allowReboot, @NotNull String logPath);

    @NotNull
    Set<DiskDevice> getDisks();

    @NotNull
    Set<ECSComponent> getInstalledComponents();

    /**
     * Runs get-info on the node and stores the dump under {@link #GET_INFO_PATH}.
     */
    void getInfo(boolean copyRepositories, boolean collectExceptionOnly, boolean liteVersion, boolean copyBinaries, @NotNull String mdmUsername, @NotNull String mdmPassword);

    void configureCallHome(@NotNull CallHomeConfiguration callHomeConfiguration);

    void setInstallationId(@Nullable Long installationId);

    void prepareDisk(@NotNull String diskName);

    void changeConfiguration(@NotNull Map<String, String> addModifyParams, @NotNull List<String> removeParams);

    @NotNull
    OSType getOsType();

    /**
     * @return The flavour of a Linux node; null where the connection has none
     */
    @Nullable
    LinuxFlavour getLinuxFlavour();

    void assureLiaUpgradeSucceeded();

    boolean isPythonInstalled();

    /**
     * @return False when the connection must be closed after use rather than kept
     */
    boolean isReusable();
}
