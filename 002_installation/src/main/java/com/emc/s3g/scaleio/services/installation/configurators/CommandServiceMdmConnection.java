/*
 * Drives an MDM through a command-service proxy during installation. It adds the primary and
 * secondary MDMs, a tiebreaker, protection domains, fault sets, storage pools, SDS nodes and
 * users; sets the initial license, spare and zero-padding policies; and reads back the live
 * configuration and rebuild counters. Most operations share one lazily opened connection, made by
 * trying each given IP on the MDM port as the admin user with the stored password, while
 * addPrimaryMdm and addUser also open short-lived connections of their own. Each command yields a
 * future whose result code is checked, "already exists" style codes usually count as success with
 * a warning, and failures are mostly rethrown as InstallationRuntimeException carrying an error
 * code and the joined IP list. MDM address changes are merged into the REST service configuration
 * as well.
 */
package com.emc.s3g.scaleio.services.installation.configurators;

import com.emc.ecs.api.model.Handle;
import com.emc.ecs.api.model.gen.ClusterMode;
import com.emc.ecs.api.model.gen.ClusterState;
import com.emc.ecs.api.model.gen.FaultSet;
import com.emc.ecs.api.model.gen.InitialLicenseType;
import com.emc.ecs.api.model.gen.ProtectionDomain;
import com.emc.ecs.api.model.gen.Sdc;
import com.emc.ecs.api.model.gen.SdsIp;
import com.emc.ecs.api.model.gen.SdsIpRole;
import com.emc.ecs.api.model.gen.StoragePool;
import com.emc.ecs.api.model.gen.UserRole;
import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.api.net.FutureCommandResult;
import com.emc.ecs.api.net.Response;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.api.net.gen.AddFaultSetResponse;
import com.emc.ecs.api.net.gen.AddFdResponse;
import com.emc.ecs.api.net.gen.AddPrimaryMdmResponse;
import com.emc.ecs.api.net.gen.AddSecondaryMdmResponse;
import com.emc.ecs.api.net.gen.AddStoragePoolResponse;
import com.emc.ecs.api.net.gen.AddTgtResponse;
import com.emc.ecs.api.net.gen.AddUserResponse;
import com.emc.ecs.api.net.gen.AddVoterResponse;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.SPKey;
import com.emc.ecs.api.net.gen.SetInitialLicenseTypeRequest;
import com.emc.ecs.api.net.gen.TgtDevInfo;
import com.emc.ecs.api.net.gen.TgtDeviceTestMode;
import com.emc.ecs.api.net.gen.TgtHostName;
import com.emc.ecs.commands.service.CommandService;
import com.emc.ecs.installationUtils.SpareCapacityCalculator;
import com.emc.ecs.model.IDataModel;
import com.emc.ecs.model.InterSet;
import com.emc.ecs.model.RequestPublisher;
import com.emc.ecs.model.ScaleIOAccessProxy;
import com.emc.ecs.model.matrix.IMatrixRow;
import com.emc.ecs.model.matrix.Subscription;
import com.emc.ecs.net.LayeredProtocolConnection;
import com.emc.s3g.scaleio.domain.installation.InstallationErrorCode;
import com.emc.s3g.scaleio.domain.installation.InstallationRuntimeException;
import com.emc.s3g.scaleio.domain.installation.MdmConnection;
import com.emc.s3g.scaleio.domain.installation.UnknownSystemNode;
import com.emc.s3g.scaleio.domain.installation.configuration.Configuration;
import com.emc.s3g.scaleio.domain.installation.configuration.Device;
import com.emc.s3g.scaleio.domain.installation.configuration.Mdm;
import com.emc.s3g.scaleio.domain.installation.configuration.Sds;
import com.emc.s3g.scaleio.domain.installation.configuration.Tb;
import com.emc.s3g.scaleio.services.GeneralService;
import com.emc.s3g.scaleio.services.RestService;
import com.emc.s3g.scaleio.services.RestServiceImpl;
import com.emc.s3g.scaleio.services.ScaleIOException;
import com.emc.s3g.scaleio.services.ScaleIORemoteRuntimeException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextImpl;

/**
 * Keeps at most one cached proxy in scaleIOAccessProxy, built from the constructor's IP set and
 * password. The public operations reuse it through connect(), and close() releases it. The IP
 * set's iteration order decides which address is tried first on every connection attempt.
 */
public class CommandServiceMdmConnection implements MdmConnection {

    /**
     * Port used for every connection that runs management commands and polls the model, including
     * the cached one.
     */
    private static final int DEFAULT_MDM_PORT = 6611;
    /**
     * Port of the actor process, used only when bootstrapping the primary MDM and passed to
     * addSecondaryMdm and addVoter as the peer port.
     */
    private static final int DEFAULT_ACTOR_PORT = 9011;
    /**
     * Storage pool name given to a device whose own storage pool is null in addSds.
     */
    private static final String DEFAULT_STORAGE_POOL = "default";
    private static final String ADDRESS_FORMAT = "tcp://%s:%s";
    /**
     * Milliseconds addPrimaryMdm waits after the actor accepts the new primary and before it
     * reconnects on the MDM port.
     */
    private static final int ADD_PRIMARY_MDM_SLEEP_TIME = 5000;
    /**
     * Passed to every ScaleIOAccessProxy created here. It starts at 10 and is replaced by the
     * static initializer when the properties resource sets im.max.calls.on.wire.
     */
    private static int maxCallsOnWire = 10;
    /**
     * Number of IO buffers requested for an SDS whose isOptimized() is true; other SDS nodes get
     * 1. Overridable through im.optimized.num.of.io.bufs.
     */
    private static int optimizedNumOfIOBufs = 3;
    /**
     * Turns a device path such as "PhysicalDrive1" into
     * "c:\scaleio_devices\PhysicalDrive1\PhysicalDrive1.bin"; the same name fills both
     * placeholders.
     */
    private static final String WINDOWS_HARDDISK_FORMAT = "c:\\scaleio_devices\\%s\\%s.bin";

    @NotNull private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Cached connection shared by the public operations. It is null until the first connect() and
     * after disconnect() has closed a live proxy.
     */
    @Nullable private ScaleIOAccessProxy scaleIOAccessProxy;
    /**
     * Candidate MDM addresses, tried in iteration order and also joined with commas into every log
     * and error message.
     */
    @NotNull private final Set<String> ips;
    /**
     * Always "admin", set by the constructor; it is the login used for the cached connection and
     * for the bootstrap connections in addPrimaryMdm.
     */
    @NotNull private final String username;
    /**
     * Password for the cached connection. addPrimaryMdm instead uses its mdmPassword argument, so
     * after a password change this field must match for later calls to connect.
     */
    @NotNull private final String password;
    @NotNull private final GeneralService generalService;
    @NotNull private final RestService restService;

    static {
        // Runs once when the class loads. If the resource is absent the stream is null, nothing is
        // loaded, and both tunables keep their defaults.
        InputStream inputStream = CommandServiceMdmConnection.class.getClassLoader().getResourceAsStream("gatewayInternal.properties");
        Properties prop = new Properties();
        try {
            if (inputStream != null) {
                prop.load(inputStream);
            }
            // Values are trimmed before parsing, so " 20 " is read as 20.
            String imMaxCallsOnWire = prop.getProperty("im.max.calls.on.wire");
            if (imMaxCallsOnWire != null) {
                // A NumberFormatException here skips the second property as well, leaving both
                // defaults; a bad second value leaves the first override in place.
                maxCallsOnWire = Integer.parseInt(imMaxCallsOnWire.trim());
            }
            String imOptimizedNumOfIoBufs = prop.getProperty("im.optimized.num.of.io.bufs");
            if (imOptimizedNumOfIoBufs != null) {
                optimizedNumOfIOBufs = Integer.parseInt(imOptimizedNumOfIoBufs.trim());
            }
        } catch (IOException e) {
            // keep the defaults
        } catch (NumberFormatException e) {
            // keep the defaults
        } finally {
            // closeQuietly tolerates a null stream, so the missing-resource case needs no extra
            // check here.
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Only stores the arguments; no connection is opened until an operation runs.
     */
    public CommandServiceMdmConnection(@NotNull Set<String> ips, @NotNull String password, @NotNull GeneralService generalService, @NotNull RestService restService) {
        this.ips = ips;
        this.password = password;
        this.username = "admin";
        this.generalService = generalService;
        this.restService = restService;
    }

    @Override
    public synchronized void close() {
        disconnect();
    }

    @Override
    public long addPrimaryMdm(@NotNull Mdm mdm, @NotNull String mdmPassword) {
        logger.debug("addPrimaryMdm called on {} for MDM: {}", StringUtils.join(ips, ","), mdm);
        ScaleIOAccessProxy actorProxy=null;
        Set<String> managementIPs = mdm.getManagementIPs();
        Set<String> mdmIPs = mdm.getMdmIPs();
        try {
            // The actor is reached as "admin" with the literal password "admin", independent of
            // mdmPassword and of the password field.
            actorProxy = connect(ips, DEFAULT_ACTOR_PORT, username, "admin");
            FutureCommandResult<AddPrimaryMdmResponse> futureAddMdmResponse =
                    actorProxy.getCommandService().addPrimaryMdm(new LinkedList<>(mdmIPs), managementIPs == null ? null : new LinkedList<>(managementIPs));
            CommandResult<AddPrimaryMdmResponse> response = futureAddMdmResponse.get();
            // PRIMARY_MDM_ALREADY_CONFIG is accepted so a repeated installation run can go on past
            // this step.
            if (response.getResultCode() != ResultCode.SUCCESS && response.getResultCode() != ResultCode.PRIMARY_MDM_ALREADY_CONFIG) {
                logger.error("addPrimaryMdm {} on {} failed. ResultCode: {}", mdm, StringUtils.join(ips, ","), response.getResultCode());
                throw new InstallationRuntimeException(InstallationErrorCode.ADD_PRIMARY_MDM_FAILED, mdm.getNode(), StringUtils.join(ips, ","), response.getResultCode());
            }
            if (response.getResultCode() != ResultCode.SUCCESS) {
                logger.warn("addPrimaryMdm {} on {} was already configured. ResultCode: {}", mdm, StringUtils.join(ips, ","), response.getResultCode());
            }
        } catch (IllegalAccessException e) {
            logger.error("addPrimaryMdm failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_PRIMARY_MDM_FAILED, e, mdm.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (InstantiationException e) {
            logger.error("addPrimaryMdm failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_PRIMARY_MDM_FAILED, e, mdm.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (InterruptedException e) {
            logger.error("addPrimaryMdm failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_PRIMARY_MDM_FAILED, e, mdm.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (ExecutionException e) {
            logger.error("addPrimaryMdm failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_PRIMARY_MDM_FAILED, e, mdm.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("addPrimaryMdm failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_PRIMARY_MDM_FAILED, e, mdm.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } finally {
            // The actor connection is closed on both success and failure, before the sleep below.
            if (actorProxy != null && actorProxy.isConnected()) {
                actorProxy.disconnect();
            }
        }

        try {
            // An interrupt during this pause is only logged; the method carries on with the
            // reconnect.
            Thread.sleep(ADD_PRIMARY_MDM_SLEEP_TIME);
        } catch (InterruptedException e) {
            logger.warn("Exception while waiting for add primary MDM", e);
        }
        ScaleIOAccessProxy mdmProxy = null;
        try {
            // Probes whether the MDM already accepts mdmPassword. Success means the password was
            // set on an earlier run, so the probe connection is closed and nothing else happens in
            // this block.
            mdmProxy = connect(ips, DEFAULT_MDM_PORT, username, mdmPassword);
            mdmProxy.disconnect();
        }
        catch(InstallationRuntimeException e){
            try{
                mdmProxy = connect(ips, DEFAULT_MDM_PORT, username, "admin");
                FutureCommandResult<Response> futureSetPasswordResponse = mdmProxy.getCommandService().setPassword("admin".toCharArray(), mdmPassword.toCharArray());
                 CommandResult<Response> response = futureSetPasswordResponse.get();
                 if (response.getResultCode() != ResultCode.SUCCESS) {
                     logger.error("setPassword {} failed. ResultCode: {}", StringUtils.join(ips, ","), response.getResultCode());
                     throw new InstallationRuntimeException(InstallationErrorCode.SET_PASSWORD_FAILED, mdm.getNode(), StringUtils.join(ips, ","), response.getResultCode());
                 }
            }
            catch (InterruptedException e1) {
                logger.error("setPassword failed", e1);
                throw new InstallationRuntimeException(InstallationErrorCode.SET_PASSWORD_FAILED, e1, StringUtils.join(ips, ","), e1.getLocalizedMessage());
            } catch (ExecutionException e1) {
                logger.error("setPassword failed", e1);
                throw new InstallationRuntimeException(InstallationErrorCode.SET_PASSWORD_FAILED, e1, StringUtils.join(ips, ","), e1.getLocalizedMessage());
            } catch (InstantiationException e1) {
                logger.error("setPassword failed", e1);
                throw new InstallationRuntimeException(InstallationErrorCode.SET_PASSWORD_FAILED, e1, StringUtils.join(ips, ","), e1.getLocalizedMessage());
            } catch (IllegalAccessException e1) {
                logger.error("setPassword failed", e1);
                throw new InstallationRuntimeException(InstallationErrorCode.SET_PASSWORD_FAILED, e1, StringUtils.join(ips, ","), e1.getLocalizedMessage());
            } catch (IOException e1) {
                logger.error("setPassword failed", e1);
                throw new InstallationRuntimeException(InstallationErrorCode.SET_PASSWORD_FAILED, e1, StringUtils.join(ips, ","), e1.getLocalizedMessage());
            } finally {
                
                if (mdmProxy != null && mdmProxy.isConnected()) {
                    mdmProxy.disconnect();
                   
                }
            }
    }
        // Installs a Spring Security context for "admin" with the gateway admin password on the
        // current thread before the REST configuration is read and written. The context stays in
        // place after this method returns.
        setSecurityContext("admin", generalService.getGatewayAdminPassword());
        try {
            Map<String, Object> configMap = restService.getConfiguration();
            // The stored value is read as a String array; a missing entry gives null and is
            // treated as an empty previous list.
            String[] previousArray = (String[]) configMap.get(RestServiceImpl.ConfigurationNameMapping.mdmAddresses.name());
            Set<String> newList = new LinkedHashSet<>();
            List<String> previousList = previousArray == null ? new LinkedList<String>() : Arrays.asList(previousArray);
            // A non-empty stored list that shares no address with ips is left untouched and only a
            // warning is logged. Any overlap, or an empty list, leads to a merge.
            if (CollectionUtils.isNotEmpty(previousList) &&
                    CollectionUtils.intersection(previousList, ips).isEmpty()) {
                logger.warn("Previous MDM addresses list in the rest configuration is not empty and contains none of" +
                        "the IPs used for this addPrimaryMdm. ips: {}, previousList: {}", StringUtils.join(ips, ","), StringUtils.join(previousList, ","));
            } else {
                // The LinkedHashSet keeps first-seen order and drops duplicates: previous [A],
                // management {A}, MDM {B} gives [A, B].
                newList.addAll(previousList);
                if (managementIPs != null) {
                    newList.addAll(managementIPs);
                }
                if (mdmIPs != null) {
                    newList.addAll(mdmIPs);
                }
                restService.updateConfiguration(Maps.newHashMap(ImmutableMap.builder().put(RestServiceImpl.ConfigurationNameMapping.mdmAddresses.toString(),
                        new LinkedList<>(newList)).build()));
            }
        } catch (ScaleIORemoteRuntimeException e) {
            throw new InstallationRuntimeException(InstallationErrorCode.UPDATE_CONFIG_FAILED, e, e.getLocalizedMessage());
        } catch (ScaleIOException e) {
            throw new InstallationRuntimeException(InstallationErrorCode.UPDATE_CONFIG_FAILED, e, e.getLocalizedMessage());
        }
        try {
            // Reconnects with mdmPassword, which now works after either branch above, and polls so
            // the structural model holds license info.
            mdmProxy = connect(ips, DEFAULT_MDM_PORT, username, mdmPassword);
            mdmProxy.pollNow();
        } catch (RequestPublisher.TargetSystemMismatchException e) {
            logger.error("pollNow in addPrimaryMdm failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SYSTEM_CHANGED, StringUtils.join(ips, 
                    ","));
        } catch (IOException e) {
            // An IOException from polling is only logged; the install id is still read from
            // whatever the model already holds.
            logger.error("pollNow in addPrimaryMdm failed", e);
        } catch (LayeredProtocolConnection.InvalidCredentialsException e) {
            logger.error("pollNow in addPrimaryMdm failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CREDENTIALS_CHANGED, StringUtils.join(ips, 
                    ","));
        }
        // The returned id is the raw number. getConfiguration reports the same id as a hexadecimal
        // string.
        long installationId = mdmProxy.getStructuralModel().getRoot().getLicenseInfo().getInstallId();
        mdmProxy.disconnect();
        logger.debug("Successfully addPrimaryMdm called on {} for MDM: {}", StringUtils.join(ips, ","), mdm);
        return installationId;
    }

    @Override
    public void addSecondaryMdm(@NotNull Mdm mdm) {
        logger.debug("addSecondaryMdm called on {} for MDM: {}", StringUtils.join(ips, ","), mdm);
        ScaleIOAccessProxy proxy = connect();
        Set<String> mdmIPs = mdm.getMdmIPs();
        try {
            FutureCommandResult<AddSecondaryMdmResponse> futureAddMdmResponse = proxy.getCommandService().addSecondaryMdm(new LinkedList<>(mdmIPs), DEFAULT_ACTOR_PORT);
            CommandResult<AddSecondaryMdmResponse> response = futureAddMdmResponse.get();
            // Three codes pass. SUCCESS, CMD_ONLY_IN_SINGLE and SECONDARY_MDM_ALREADY_EXISTS are
            // accepted; the last two are logged as already configured.
            if (response.getResultCode() != ResultCode.SUCCESS && response.getResultCode() != ResultCode.CMD_ONLY_IN_SINGLE && response.getResultCode() != ResultCode.SECONDARY_MDM_ALREADY_EXISTS) {
                logger.error("addSecondaryMdm {} on {} failed. ResultCode: {}", mdm, StringUtils.join(ips, ","), response.getResultCode());
                throw new InstallationRuntimeException(InstallationErrorCode.ADD_SECONDARY_MDM_FAILED, mdm.getNode(), StringUtils.join(ips, ","), response.getResultCode());
            }
            if (response.getResultCode() != ResultCode.SUCCESS) {
                logger.warn("addSecondaryMdm {} on {} was already configured. ResultCode: {}", mdm, StringUtils.join(ips, ","), response.getResultCode());
            }
            // With no MDM IPs there is nothing to record, so the REST configuration and the
            // security context are left as they are.
            if (!mdmIPs.isEmpty()) {
                setSecurityContext("admin", generalService.getGatewayAdminPassword());
                try {
                    Map<String, Object> configMap = restService.getConfiguration();
                    String[] previousArray = (String[]) configMap.get(RestServiceImpl.ConfigurationNameMapping.mdmAddresses.name());
                    Set<String> newList = new LinkedHashSet<>();
                    List<String> previousList = previousArray == null ? new LinkedList<String>() : Arrays.asList(previousArray);
                    if (CollectionUtils.isNotEmpty(previousList) &&
                            CollectionUtils.intersection(previousList, ips).isEmpty()) {
                        logger.warn("Previous MDM addresses list in the rest configuration is not empty and contains none of" +
                                "the IPs used for this addSecondaryMdm. ips: {}, previousList: {}", StringUtils.join(ips, ","), StringUtils.join(previousList, ","));
                    } else {
                        newList.addAll(previousList);
                        // Only the secondary's MDM IPs are merged here; management IPs are not
                        // added for the secondary.
                        newList.addAll(mdmIPs);
                        restService.updateConfiguration(Maps.newHashMap(ImmutableMap.builder().put(RestServiceImpl.ConfigurationNameMapping.mdmAddresses.toString(),
                                new LinkedList<>(newList)).build()));
                    }
                } catch (ScaleIORemoteRuntimeException e) {
                    // These runtime exceptions leave the method directly, because the outer catch
                    // blocks below handle only checked exceptions.
                    throw new InstallationRuntimeException(InstallationErrorCode.UPDATE_CONFIG_FAILED, e, e.getLocalizedMessage());
                } catch (ScaleIOException e) {
                    throw new InstallationRuntimeException(InstallationErrorCode.UPDATE_CONFIG_FAILED, e, e.getLocalizedMessage());
                }
            }
            logger.debug("Successfully addSecondaryMdm called on {} for MDM: {}", StringUtils.join(ips, ","), mdm);
        } catch (InterruptedException e) {
            logger.error("addSecondaryMdm failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SECONDARY_MDM_FAILED, e, mdm.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (ExecutionException e) {
            logger.error("addSecondaryMdm failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SECONDARY_MDM_FAILED, e, mdm.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (InstantiationException e) {
            logger.error("addSecondaryMdm failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SECONDARY_MDM_FAILED, e, mdm.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            logger.error("addSecondaryMdm failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SECONDARY_MDM_FAILED, e, mdm.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("addSecondaryMdm failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SECONDARY_MDM_FAILED, e, mdm.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        }
    }

    @Override
    public void addTb(@NotNull Tb tb) {
        logger.debug("addTb called on {} for TB: {}", StringUtils.join(ips, ","), tb);
        ScaleIOAccessProxy proxy = connect();
        try {
            FutureCommandResult<AddVoterResponse> futureAddTbResponse =
                    proxy.getCommandService().addVoter(new LinkedList<>(tb.getTbIPs()), DEFAULT_ACTOR_PORT, true);
            CommandResult<AddVoterResponse> response = futureAddTbResponse.get();
            if (response.getResultCode() != ResultCode.SUCCESS && response.getResultCode() != ResultCode.CMD_ONLY_IN_SINGLE) {
                logger.error("addTb {} on {} failed. ResultCode: {}", tb, StringUtils.join(ips, ","), response.getResultCode());
                throw new InstallationRuntimeException(InstallationErrorCode.ADD_TB_FAILED, tb.getNode(), StringUtils.join(ips, ","), response.getResultCode());
            }
            if (response.getResultCode() != ResultCode.SUCCESS) {
                logger.warn("addTb {} on {} was already configured. ResultCode: {}", tb, StringUtils.join(ips, ","), response.getResultCode());
            }
            logger.debug("Successfully addTb called on {} for TB: {}", StringUtils.join(ips, ","), tb);
        } catch (InterruptedException e) {
            logger.error("addTb failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_TB_FAILED, e, tb.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (ExecutionException e) {
            logger.error("addTb failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_TB_FAILED, e, tb.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (InstantiationException e) {
            logger.error("addTb failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_TB_FAILED, e, tb.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            logger.error("addTb failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_TB_FAILED, e, tb.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("addTb failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_TB_FAILED, e, tb.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        }
    }

    @Override
    public void switchToClusterMode() {
        logger.debug("switchToClusterMode called on {}", StringUtils.join(ips, ","));
        ScaleIOAccessProxy proxy = connect();
        try {
            FutureCommandResult<Response> futureSwitchToClusterModeResponse = proxy.getCommandService().moveToClusterMode();
            CommandResult<Response> response = futureSwitchToClusterModeResponse.get();
            if (response.getResultCode() != ResultCode.SUCCESS && response.getResultCode() != ResultCode.ALREADY_IN_CLUSTER_MODE) {
                logger.error("switchToClusterMode on {} failed. ResultCode: {}", StringUtils.join(ips, ","), response.getResultCode());
                throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_TO_CLUSTER_MODE_FAILED, StringUtils.join(ips, ","), response.getResultCode());
            }
            if (response.getResultCode() != ResultCode.SUCCESS) {
                logger.warn("switchToClusterMode on {} was already in cluster mode. ResultCode: {}", StringUtils.join(ips, ","), response.getResultCode());
            }
            logger.debug("Successfully switchToClusterMode called on {}", StringUtils.join(ips, ","));
        } catch (InterruptedException e) {
            logger.error("switchToClusterMode failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_TO_CLUSTER_MODE_FAILED, e, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (ExecutionException e) {
            logger.error("switchToClusterMode failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_TO_CLUSTER_MODE_FAILED, e, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (InstantiationException e) {
            logger.error("switchToClusterMode failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_TO_CLUSTER_MODE_FAILED, e, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            logger.error("switchToClusterMode failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_TO_CLUSTER_MODE_FAILED, e, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("switchToClusterMode failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_TO_CLUSTER_MODE_FAILED, e, StringUtils.join(ips, ","), e.getLocalizedMessage());
        }
    }

    @Override
    public void addSds(@NotNull Sds sds) {
        logger.debug("addSds called on {} for SDS: {}", StringUtils.join(ips, ","), sds);
        ScaleIOAccessProxy proxy = connect();
        try {
            Handle protectionDomainHandle = getProtectionDomainHandle(proxy, sds.getProtectionDomain());
            if (protectionDomainHandle == null) {
                throw new IllegalStateException(String.format("Failed to add SDS. Protection domain %s not found", sds.getProtectionDomain()));
            }
            Handle faultSetHandle = null;
            String faultSet = sds.getFaultSet();
            if (faultSet != null) {
                // The fault set is found by name across the whole system. An unknown name gives a
                // null handle, which is passed on just as when no fault set is configured.
                faultSetHandle = getFaultSetHandle(proxy, faultSet);
            }

            List<TgtHostName> serverAddresses = new LinkedList<>();
            Set<String> allIPs = sds.getAllIPs();
            Set<String> sdsOnlyIPs = sds.getSdsOnlyIPs();
            Set<String> sdcOnlyIPs = sds.getSdcOnlyIPs();
            // Addresses are listed by role, in order: shared SDS/SDC addresses first, then
            // SDS-only, then SDC-only. Each null set is skipped.
            if (allIPs != null) {
                for (String ip : allIPs) {
                    serverAddresses.add(new TgtHostName(ip, SdsIpRole.SDS_AND_SDC_COMMUNICATION));
                }
            }
            if (sdsOnlyIPs != null) {
                for (String ip : sdsOnlyIPs) {
                    serverAddresses.add(new TgtHostName(ip, SdsIpRole.SDS_COMMUNICATION_ONLY));
                }
            }
            if (sdcOnlyIPs != null) {
                for (String ip : sdcOnlyIPs) {
                    serverAddresses.add(new TgtHostName(ip, SdsIpRole.SDC_COMMUNICATION_ONLY));
                }
            }
            List<TgtDevInfo> tgtDevInfoList = new LinkedList<>();
            // Each device becomes one entry pairing its storage pool key with its path and
            // carrying the device name.
            for (Device device : sds.getDevices()) {
                String devicePath = device.getDevicePath();
                // Windows physical drives are mapped to a device file path
                if (devicePath.startsWith("PhysicalDrive")) {
                    // Example: "PhysicalDrive2" becomes
                    // "c:\scaleio_devices\PhysicalDrive2\PhysicalDrive2.bin". Other paths pass
                    // through unchanged.
                    devicePath = String.format(WINDOWS_HARDDISK_FORMAT, devicePath, devicePath);
                }
                tgtDevInfoList.add(
                        new TgtDevInfo(
                                new SPKey().setName(
                                        device.getStoragePool() == null ?
                                                DEFAULT_STORAGE_POOL :
                                                device.getStoragePool()),
                                devicePath)
                                .setName(device.getDeviceName()));
            }

            // One buffer by default. Optimized nodes get optimizedNumOfIOBufs, which is 3 unless
            // the properties resource overrides it.
            int numOfIOBufs = 1;
            if (sds.isOptimized()) {
                numOfIOBufs = optimizedNumOfIOBufs;
            }

            FutureCommandResult<AddTgtResponse> futureAddSdsResponse =
                    proxy.getCommandService().addSds(sds.getSdsName(), protectionDomainHandle, faultSetHandle, serverAddresses,
                            sds.getPort(),
                            TgtDeviceTestMode.DEV_TEST_MODE_TEST_AND_ACTIVATE,
                            false,
                            10,
                            tgtDevInfoList, numOfIOBufs, true, null
                    );
            CommandResult<AddTgtResponse> response = futureAddSdsResponse.get();
            // TGT_ADDR_AND_PORT_IN_USE is taken to mean the SDS is already present and is logged
            // as such instead of failing.
            if (response.getResultCode() != ResultCode.SUCCESS && response.getResultCode() != ResultCode.TGT_ADDR_AND_PORT_IN_USE) {
                logger.error("addSds {} on {} failed. ResultCode: {}", sds, StringUtils.join(ips, ","), response.getResultCode());
                // The flag given to the exception is false for the seven device-level codes listed
                // (IO or open error, not found, mounted, partitioned, bad header signature, size
                // problem) and true for every other failing code.
                boolean shouldRetryFlag = !(response.getResultCode() == ResultCode.TGT_ADD_DEV_IO_ERROR ||
                        response.getResultCode() == ResultCode.TGT_ADD_DEV_OPEN_ERROR ||
                        response.getResultCode() == ResultCode.NOT_FOUND ||
                        response.getResultCode() == ResultCode.DEV_MOUNTED ||
                        response.getResultCode() == ResultCode.TGT_ADD_DEV_IS_PARTITIONED ||
                        response.getResultCode() == ResultCode.INVALID_DEVICE_HEADER_SIGNATURE ||
                        response.getResultCode() == ResultCode.TGT_ADD_DEV_SIZE_PROBLEM);
                throw new InstallationRuntimeException(shouldRetryFlag, InstallationErrorCode.ADD_SDS_FAILED, sds.getNode(), StringUtils.join(ips, ","), response.getResultCode());
            }
            if (response.getResultCode() != ResultCode.SUCCESS) {
                logger.warn("addSds {} on {} was already added. ResultCode: {}", sds, StringUtils.join(ips, ","), response.getResultCode());
            }
            logger.debug("Successfully addSds called on {} for SDS: {}", StringUtils.join(ips, ","), sds);
        } catch (InterruptedException e) {
            logger.error("addSds failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SDS_FAILED, e, sds.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (ExecutionException e) {
            logger.error("addSds failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SDS_FAILED, e, sds.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (InstantiationException e) {
            logger.error("addSds failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SDS_FAILED, e, sds.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            logger.error("addSds failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SDS_FAILED, e, sds.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("addSds failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SDS_FAILED, e, sds.getNode(), StringUtils.join(ips, ","), e.getLocalizedMessage());
        }
    }

    @Override
    public void addProtectionDomain(@NotNull String protectionDomainName) {
        logger.debug("addProtectionDomain called on {} for domain: {}", StringUtils.join(ips, ","), protectionDomainName);
        ScaleIOAccessProxy proxy = connect();
        try {
            FutureCommandResult<AddFdResponse> futureAddProtectionDomainResponse = proxy.getCommandService().createProtectionDomain(protectionDomainName);
            CommandResult<AddFdResponse> response = futureAddProtectionDomainResponse.get();
            if (response.getResultCode() != ResultCode.SUCCESS && response.getResultCode() != ResultCode.FD_ALREADY_EXISTS) {
                logger.error("addProtectionDomain {} on {} failed. ResultCode: {}", protectionDomainName, StringUtils.join(ips, ","), response.getResultCode());
                throw new InstallationRuntimeException(InstallationErrorCode.ADD_PD_FAILED, protectionDomainName, StringUtils.join(ips, ","), response.getResultCode());
            }
            if (response.getResultCode() != ResultCode.SUCCESS) {
                logger.warn("addProtectionDomain {} on {} was already added. ResultCode: {}", protectionDomainName, StringUtils.join(ips, ","), response.getResultCode());
            }
            logger.debug("Successfully addProtectionDomain called on {} for domain: {}", StringUtils.join(ips, ","), protectionDomainName);
        } catch (InterruptedException e) {
            logger.error("addProtectionDomain failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_PD_FAILED, e, protectionDomainName, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (ExecutionException e) {
            logger.error("addProtectionDomain failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_PD_FAILED, e, protectionDomainName, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (InstantiationException e) {
            logger.error("addProtectionDomain failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_PD_FAILED, e, protectionDomainName, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            logger.error("addProtectionDomain failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_PD_FAILED, e, protectionDomainName, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("addProtectionDomain failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_PD_FAILED, e, protectionDomainName, StringUtils.join(ips, ","), e.getLocalizedMessage());
        }
    }

    @Override
    public void addFaultSet(@NotNull String protectionDomainName, @NotNull String faultSet) {
        logger.debug("addFaultSet called on {} for domain: {}, faultSet: {}", StringUtils.join(ips, ","), protectionDomainName, faultSet);
        ScaleIOAccessProxy proxy = connect();
        try {
            Handle protectionDomainHandle = getProtectionDomainHandle(proxy, protectionDomainName);
            if (protectionDomainHandle == null) {
                throw new IllegalStateException(String.format("Failed to add Fault Set. Protection domain %s not found", protectionDomainName));
            }
            FutureCommandResult<AddFaultSetResponse> futureAddFaultSetResponse = proxy.getCommandService().addFaultSet(protectionDomainHandle, faultSet);
            CommandResult<AddFaultSetResponse> response = futureAddFaultSetResponse.get();
            if (response.getResultCode() != ResultCode.SUCCESS && response.getResultCode() != ResultCode.FAULT_SET_ALREADY_EXISTS) {
                logger.error("addFaultSet {} on protection domain {} on {} failed. ResultCode: {}", faultSet, protectionDomainName, StringUtils.join(ips, ","), response.getResultCode());
                throw new InstallationRuntimeException(InstallationErrorCode.ADD_FS_FAILED, faultSet, protectionDomainName, StringUtils.join(ips, ","), response.getResultCode());
            }
            if (response.getResultCode() != ResultCode.SUCCESS) {
                logger.warn("addFaultSet {} on protection domain {} on {} was already added. ResultCode: {}", faultSet, protectionDomainName, StringUtils.join(ips, ","), response.getResultCode());
            }
            logger.debug("Successfully addFaultSet called on {} for domain: {}, faultSet: {}", StringUtils.join(ips, ","), protectionDomainName, faultSet);
        } catch (InterruptedException e) {
            logger.error("addFaultSet failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_FS_FAILED, e, faultSet, protectionDomainName, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (ExecutionException e) {
            logger.error("addFaultSet failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_FS_FAILED, e, faultSet, protectionDomainName, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (InstantiationException e) {
            logger.error("addFaultSet failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_FS_FAILED, e, faultSet, protectionDomainName, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            logger.error("addFaultSet failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_FS_FAILED, e, faultSet, protectionDomainName, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("addFaultSet failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_FS_FAILED, e, faultSet, protectionDomainName, StringUtils.join(ips, ","), e.getLocalizedMessage());
        }
    }

    @Override
    public void addStoragePool(@NotNull String protectionDomain, @NotNull String storagePool) {
        logger.debug("addStoragePool called on {} for domain: {}, storagePool: {}", StringUtils.join(ips, ","), protectionDomain, storagePool);
        ScaleIOAccessProxy proxy = connect();
        try {
            Handle protectionDomainHandle = getProtectionDomainHandle(proxy, protectionDomain);
            if (protectionDomainHandle == null) {
                throw new IllegalStateException(String.format("Failed to add Storage Pool. Protection domain %s not found", protectionDomain));
            }
            FutureCommandResult<AddStoragePoolResponse> futureAddStoragePoolResponse = proxy.getCommandService().createStoragePool(protectionDomainHandle, storagePool, null);
            CommandResult<AddStoragePoolResponse> response = futureAddStoragePoolResponse.get();
            if (response.getResultCode() != ResultCode.SUCCESS && response.getResultCode() != ResultCode.STORAGE_POOL_ALREADY_EXISTS) {
                logger.error("addStoragePool {} on protection domain {} on {} failed. ResultCode: {}", storagePool, protectionDomain, StringUtils.join(ips, ","), response.getResultCode());
                throw new InstallationRuntimeException(InstallationErrorCode.ADD_SP_FAILED, storagePool, protectionDomain, StringUtils.join(ips, ","), response.getResultCode());
            }
            if (response.getResultCode() != ResultCode.SUCCESS) {
                logger.warn("addStoragePool {} on protection domain {} on {} was already added. ResultCode: {}", storagePool, protectionDomain, StringUtils.join(ips, ","), response.getResultCode());
            }
            logger.debug("Successfully addStoragePool called on {} for domain: {}, storagePool: {}", StringUtils.join(ips, ","), protectionDomain, storagePool);
        } catch (InterruptedException e) {
            logger.error("addStoragePool failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SP_FAILED, e, storagePool, protectionDomain, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (ExecutionException e) {
            logger.error("addStoragePool failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SP_FAILED, e, storagePool, protectionDomain, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (InstantiationException e) {
            logger.error("addStoragePool failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SP_FAILED, e, storagePool, protectionDomain, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            logger.error("addStoragePool failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SP_FAILED, e, storagePool, protectionDomain, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("addStoragePool failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SP_FAILED, e, storagePool, protectionDomain, StringUtils.join(ips, ","), e.getLocalizedMessage());
        }
    }

    @Override
    public void applyZeroPaddingForStoragePool(@NotNull String protectionDomain, @NotNull String storagePool) {
        logger.debug("Apply Zero Padding For Storage Pool called on {} for storagePool: {}", StringUtils.join(ips, ","), storagePool);
        ScaleIOAccessProxy proxy = connect();
        try {
            Long pdId = getProtectionDomainID(proxy, protectionDomain);
            if (pdId == null) {
                throw new InstallationRuntimeException(InstallationErrorCode.ADD_SP_FAILED, storagePool, protectionDomain, StringUtils.join(ips, ","), "cannot retrieve protection domain id in order to apply zero padding");
            }
            // Matching on the domain id as well as the name keeps a same-named pool in another
            // domain from being chosen.
            Handle spHandle = getStoragePoolHandle(proxy, pdId, storagePool);
            if (spHandle == null) {
                throw new InstallationRuntimeException(InstallationErrorCode.ADD_SP_FAILED, storagePool, protectionDomain, StringUtils.join(ips, ","), "cannot retrieve storage pool handle in order to apply zero padding");
            }

            // This check reads the model that getStoragePoolHandle just refreshed; an unreadable
            // pool counts as not enabled, so the command is sent.
            if (isZeroPaddingPolicyDefined(proxy, spHandle, storagePool)) {
                logger.debug("Zero Padding already set For Storage Pool which called on {} for storagePool: {} ", StringUtils.join(ips, ","), storagePool);
                return; // no need to apply zero padding
            }

            FutureCommandResult<Response> futureZeroPaddingResponse = proxy.getCommandService().modifySpZeroPaddingPolicy(spHandle, true);
            CommandResult<Response> zeroPaddingResponse = futureZeroPaddingResponse.get();
            if (zeroPaddingResponse.getResultCode() != ResultCode.SUCCESS) {
                logger.error("Apply of Zero Padding policy called on {} and Failed for storage pool {}", StringUtils.join(ips, ","), storagePool);
                // NOT_ALLOWED_IN_SP_WITH_DEVS yields a false flag on the exception; every other
                // failing code yields true.
                boolean shouldRetry = !(zeroPaddingResponse.getResultCode() == ResultCode.NOT_ALLOWED_IN_SP_WITH_DEVS);
                throw new InstallationRuntimeException(shouldRetry, InstallationErrorCode.ADD_SP_FAILED, storagePool, protectionDomain, StringUtils.join(ips, ","), "zero padding failed");
            }
        } catch (InstallationRuntimeException e) {
            // Rethrown unchanged so the flag and message set above survive the broad catch below.
            throw e;
        } catch (Exception e) {
            // Any other exception, including IOException from the lookups, is converted using only
            // its message; the original is not attached as cause.
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_SP_FAILED, storagePool, protectionDomain, StringUtils.join(ips, ","), e.getMessage());
        }

        logger.debug("Apply Zero Padding For Storage Pool which called on {} for storagePool: {} succeded", StringUtils.join(ips, ","), storagePool);
    }

    @Override
    public void waitForNormalClusterMode() {
        logger.debug("waitForNormalClusterMode called on {}", StringUtils.join(ips, ","));
        ScaleIOAccessProxy proxy = connect();

        ClusterMode clusterMode = null;
        ClusterState clusterState = null;
        for (int i = 0; i < 10; i++) {
            try {
                proxy.pollNow();
            } catch (RequestPublisher.TargetSystemMismatchException e) {
                logger.error("pollNow in waitForNormalClusterMode failed", e);
                throw new InstallationRuntimeException(InstallationErrorCode.SYSTEM_CHANGED, StringUtils.join(ips, 
                        ","));
            } catch (IOException e) {
                // A failed poll is only logged; the mode and state are still read from the model
                // as it stood after the previous poll.
                logger.error("pollNow in waitForNormalClusterMode failed", e);
            } catch (LayeredProtocolConnection.InvalidCredentialsException e) {
                logger.error("pollNow in waitForNormalClusterMode failed", e);
                throw new InstallationRuntimeException(InstallationErrorCode.CREDENTIALS_CHANGED, StringUtils.join(ips, 
                        ","));
            }
            clusterMode = proxy.getStructuralModel().getRoot().getMdmMode();
            clusterState = proxy.getStructuralModel().getRoot().getMdmClusterState();
            if ((ClusterMode.SINGLE_MODE == clusterMode || ClusterState.CLUSTERED_NORMAL == clusterState)) {
                logger.debug("Successfully finished waitForNormalClusterMode");
                return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt cuts only this pause short; the loop still makes all ten attempts.
                logger.warn("Thread sleep was interrupted", e);
            }
        }
        // Both values stay null only if the model never reported them, so the error shows the
        // UNKNOWN placeholders in that case.
        String failedClusterStateStr = clusterState == null ? "UNKNOWN_STATE" : clusterState.toString();
        String failedClusterModeStr = clusterMode == null ? "UNKNOWN_MODE" : clusterMode.toString();
        logger.error("waitForNormalClusterMode on {} failed. ClusterState: {}, ClusterMode: {}", StringUtils.join(ips, ","), failedClusterStateStr, failedClusterModeStr);
        throw new InstallationRuntimeException(InstallationErrorCode.WAIT_FOR_NORMAL_CLUSTER_FAILED, StringUtils.join(ips, ","), failedClusterStateStr, failedClusterModeStr);
    }

    @Override
    public Map<String,Long> getRebuildCounters() {
        logger.debug("getRebuildCounters called on {}", StringUtils.join(ips, ","));
        ScaleIOAccessProxy proxy = connect();
        Handle systemHandle = proxy.getStructuralModel().getRoot().getHandle();
        // Create subscriptions to the counters we are interested in
        Set<Property> properties = new HashSet<Property>();
        properties.add(Property.FAILED_CAPACITY_IN_KB);
        properties.add(Property.DEGRADED_FAILED_CAPACITY_IN_KB);
        properties.add(Property.UNREACHABLE_UNUSED_CAPACITY_IN_KB);
        properties.add(Property.PENDING_BCK_REBUILD_CAPACITY_IN_KB);
        properties.add(Property.PENDING_FWD_REBUILD_CAPACITY_IN_KB);
        // The subscription must be registered before pollNow, so that the poll fetches these
        // fast-changing counters; it is keyed by this connection object.
        proxy.getFastChangingPropertyModel().addSubscription(this, new Subscription(systemHandle, properties));
        try {
            proxy.pollNow();
        } catch (RequestPublisher.TargetSystemMismatchException e) {
            logger.error("pollNow in getRebuildCounters failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SYSTEM_CHANGED, StringUtils.join(ips, 
                    ","));
        } catch (IOException e) {
            // A failed poll is only logged, and the counters are then read from whatever the model
            // holds.
            logger.error("pollNow in getRebuildCounters failed", e);
        } catch (LayeredProtocolConnection.InvalidCredentialsException e) {
            logger.error("pollNow in getRebuildCounters failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CREDENTIALS_CHANGED, StringUtils.join(ips, 
                    ","));
        }
       
        IMatrixRow pollResults = proxy.getFastChangingPropertyModel().getObjectCounters(systemHandle);
        long failedCapacity = pollResults.get(Property.FAILED_CAPACITY_IN_KB).getCounter();
        long degradedFailedCapacity = pollResults.get(Property.DEGRADED_FAILED_CAPACITY_IN_KB).getCounter();
        long unreachableUnusedCapacity = pollResults.get(Property.UNREACHABLE_UNUSED_CAPACITY_IN_KB).getCounter();
        long pendingBackward = pollResults.get(Property.PENDING_BCK_REBUILD_CAPACITY_IN_KB).getCounter();
        long pendingForward = pollResults.get(Property.PENDING_FWD_REBUILD_CAPACITY_IN_KB).getCounter();
        logger.debug("Wait for Rebuild (KB):  Failed Capacity {} , Degraded failed {} unreachable unused {} ",failedCapacity, degradedFailedCapacity, unreachableUnusedCapacity);
        Map<String, Long> retMap = new HashMap<String,Long>();
        retMap.put(REBUILD_PROPERTIES_ARRAY[0],failedCapacity);
        retMap.put(REBUILD_PROPERTIES_ARRAY[1],degradedFailedCapacity);
        retMap.put(REBUILD_PROPERTIES_ARRAY[2],unreachableUnusedCapacity);
        retMap.put("PENDING_BCK_REBUILD_CAPACITY_IN_KB",pendingBackward);
        retMap.put("PENDING_FWD_REBUILD_CAPACITY_IN_KB",pendingForward);
        return retMap;
    }

    @Override
    public Configuration getConfiguration() {
        logger.debug("getConfiguration called on {}", StringUtils.join(ips, ","));
        ScaleIOAccessProxy proxy = connect();
        try {
            proxy.pollNow();
        } catch (RequestPublisher.TargetSystemMismatchException e) {
            logger.error("pollNow in getConfiguration failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SYSTEM_CHANGED, StringUtils.join(ips, 
                    ","));
        } catch (IOException e) {
            logger.error("pollNow in getConfiguration failed", e);
            return null;
        } catch (LayeredProtocolConnection.InvalidCredentialsException e) {
            logger.error("pollNow in getConfiguration failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CREDENTIALS_CHANGED, StringUtils.join(ips, 
                    ","));
        }
        IDataModel model = proxy.getStructuralModel();
        com.emc.ecs.api.model.gen.System system = model.getRoot();
        InterSet<com.emc.ecs.api.model.gen.Sds> sdsList = model.getObjectSet(system, com.emc.ecs.api.model.gen.Sds.class);
        InterSet<Sdc> sdcList = model.getObjectSet(system, Sdc.class);
        Configuration configuration = new Configuration();
        // The install id is written in base 16, so 255 becomes "ff".
        configuration.setInstallationId(Long.toString(system.getLicenseInfo().getInstallId(), 16));

        if (system.getPrimaryMdmActorIpsList() != null && !system.getPrimaryMdmActorIpsList().isEmpty()) {
            Set<String> primaryMdmNodeIps;
            // The primary's node identity and the configuration's MDM IP set use the management
            // IPs when there are any, and the primary actor IPs otherwise.
            if (system.getMdmManagementIpsList() == null || system.getMdmManagementIpsList().isEmpty()) {
                primaryMdmNodeIps = new HashSet<>(system.getPrimaryMdmActorIpsList());
            } else {
                primaryMdmNodeIps = new HashSet<>(system.getMdmManagementIpsList());
            }
            configuration.setMdmIPs(new HashSet<>(primaryMdmNodeIps));
            Mdm primaryMdm = new Mdm(new UnknownSystemNode(null, primaryMdmNodeIps, null));
            primaryMdm.setManagementIPs(system.getMdmManagementIpsList() == null ? null : new HashSet<>(system.getMdmManagementIpsList()));
            primaryMdm.setMdmIPs(new HashSet<>(system.getPrimaryMdmActorIpsList()));
            configuration.setPrimaryMdm(primaryMdm);
        } else {
            configuration.setPrimaryMdm(null);
        }
        if (system.getSecondaryMdmActorIpsList() != null && !system.getSecondaryMdmActorIpsList().isEmpty()) {
            Mdm secondaryMdm = new Mdm(new UnknownSystemNode(null, new HashSet<>(system.getSecondaryMdmActorIpsList()), null));
            secondaryMdm.setManagementIPs(system.getMdmManagementIpsList() == null ? null : new HashSet<>(system.getMdmManagementIpsList()));
            secondaryMdm.setMdmIPs(new HashSet<>(system.getSecondaryMdmActorIpsList()));
            configuration.setSecondaryMdm(secondaryMdm);
            // Secondary actor IPs are added to the configuration's MDM IPs only when that set
            // already exists from the primary branch.
            if (configuration.getMdmIPs() != null) {
                configuration.getMdmIPs().addAll(system.getSecondaryMdmActorIpsList());
            }
        } else {
            configuration.setSecondaryMdm(null);
        }
        if (system.getTiebreakerMdmActorIpsList() != null && !system.getTiebreakerMdmActorIpsList().isEmpty()) {
            Tb tb = new Tb(new UnknownSystemNode(null, new HashSet<>(system.getTiebreakerMdmActorIpsList()), null));
            tb.setTbIPs(new HashSet<>(system.getTiebreakerMdmActorIpsList()));
            configuration.setTb(tb);
        } else {
            configuration.setTb(null);
        }
        if (sdsList != null) {
            for (com.emc.ecs.api.model.gen.Sds sds : sdsList.values()) {
                Set<String> sdsAllIps = new HashSet<>();
                Set<String> sdsSdcIps = new HashSet<>();
                Set<String> sdsSdsIps = new HashSet<>();
                // Each SDS address is sorted into one of three sets by its role; an unknown role
                // is logged and the address dropped.
                for (SdsIp sdsIp : sds.getSdsIpsList()) {
                    switch (sdsIp.getRole()) {
                        case SDS_AND_SDC_COMMUNICATION:
                            sdsAllIps.add(sdsIp.getIp());
                            break;
                        case SDS_COMMUNICATION_ONLY:
                            sdsSdsIps.add(sdsIp.getIp());
                            break;
                        case SDC_COMMUNICATION_ONLY:
                            sdsSdcIps.add(sdsIp.getIp());
                            break;
                        default:
                            logger.error(String.format("Unknown SDS IP role %s for IP %s", sdsIp.getRole(), sdsIp.getIp()));
                            break;
                    }
                }
                Set<String> nodeIps;
                // The node identity takes the first non-empty set in the order shared, SDS-only,
                // SDC-only. An SDS with no addresses at all is logged and left out of the result.
                if (!sdsAllIps.isEmpty()) {
                    nodeIps = sdsAllIps;
                } else if (!sdsSdsIps.isEmpty()) {
                    nodeIps = sdsSdsIps;
                } else if (!sdsSdcIps.isEmpty()) {
                    nodeIps = sdsSdcIps;
                } else {
                    logger.error(String.format("Got SDS with no IPs. SDS Name: %s", sds.getName()));
                    continue;
                }
                Sds newSds = new Sds(new UnknownSystemNode(null, nodeIps, null));
                newSds.setAllIPs(sdsAllIps);
                newSds.setSdcOnlyIPs(sdsSdcIps);
                newSds.setSdsOnlyIPs(sdsSdsIps);
                newSds.setSdsName(sds.getName());
                newSds.setPort(sds.getSdsPort());
                // Devices are not read back; each reported SDS gets an empty device list.
                newSds.setDevices(new LinkedList<Device>());
                configuration.addSds(newSds);
            }
        }
        if (sdcList != null) {
            for (Sdc sdc : sdcList.values()) {
                // Each SDC becomes a node identified by its single reported IP.
                com.emc.s3g.scaleio.domain.installation.configuration.Sdc newSdc =
                        new com.emc.s3g.scaleio.domain.installation.configuration.Sdc(
                                new UnknownSystemNode(null, new HashSet<>(Arrays.asList(sdc.getSdcIp())), null));
                configuration.addSdc(newSdc);
            }
        }
        logger.debug("getConfiguration on {} returned {}", StringUtils.join(ips, ","), configuration);
        return configuration;
    }

    @Override
    public void setSpareCapacities(int numHosts) {
        logger.debug("setSpareCapacities called on {}", StringUtils.join(ips, ","));
        ScaleIOAccessProxy proxy = connect();
        try {
            proxy.pollNow();
        } catch (RequestPublisher.TargetSystemMismatchException e) {
            logger.error("pollNow in setSpareCapacities failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SYSTEM_CHANGED, StringUtils.join(ips, 
                    ","));
        } catch (IOException e) {
            logger.error("setSpareCapacity failed", e);
            // Unlike most methods, a failed poll here is fatal, because the percentages depend on
            // current devices and pools.
            throw new InstallationRuntimeException(InstallationErrorCode.SET_SPARE_CAPACITY_FAILED, e, "all StoragePools - failed querying MDM", StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (LayeredProtocolConnection.InvalidCredentialsException e) {
            logger.error("pollNow in setSpareCapacities failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CREDENTIALS_CHANGED, StringUtils.join(ips, 
                    ","));
        }
        IDataModel model = proxy.getStructuralModel();

        com.emc.ecs.api.model.gen.System system = model.getRoot();
        InterSet<com.emc.ecs.api.model.gen.Device> deviceList = model.getObjectSet(system, com.emc.ecs.api.model.gen.Device.class);
        InterSet<com.emc.ecs.api.model.gen.Sds> sdsList = model.getObjectSet(system, com.emc.ecs.api.model.gen.Sds.class);
        InterSet<StoragePool> storagePoolList = model.getObjectSet(system, StoragePool.class);
        Map<StoragePool, Integer> sparePercentages = null;
        boolean noDeviceFlag = (deviceList == null || deviceList.isEmpty());
        // Worked value: numHosts 3 gives 34, 4 gives 25, and 20 gives 10 because of the lower
        // bound in capacityPerHost.
        int globalSpareCapacity = capacityPerHost(numHosts);

        if (noDeviceFlag && numHosts > 0) {
            logger.debug("No devices found in setSpareCapacity. - no extend - setting spare capacity to " +
                    "{0}", globalSpareCapacity);
            sparePercentages = new HashMap<>();
            for (StoragePool storagePool : storagePoolList.values()) {
                sparePercentages.put(storagePool, globalSpareCapacity);
            }
        } else if (noDeviceFlag) {
            logger.debug("No devices found in setSpareCapacity. Nothing to do here.");
            return;
        } else if (!noDeviceFlag) {
            sparePercentages = SpareCapacityCalculator.calculateSpareCapacity(deviceList, sdsList, storagePoolList);
        }

        // Pools are updated one at a time; a failure stops the loop, and pools already updated
        // keep their new percentage.
        for (Map.Entry<StoragePool, Integer> entry : sparePercentages.entrySet()) {
            StoragePool storagePool = entry.getKey();
            int storagePoolSparePercentage = entry.getValue();
            logger.trace("Setting spare percentage {} on storage pool {}", storagePoolSparePercentage, storagePool.getName());
            try {
                FutureCommandResult<Response> futureModifySpareResponse =
                        proxy.getCommandService().modifySparePolicy(storagePool.getHandle(), storagePoolSparePercentage);
                CommandResult<Response> response = futureModifySpareResponse.get();
                if (response.getResultCode() != ResultCode.SUCCESS) {
                    logger.error("setSpareCapacity failed on StoragePool {} on {}. ResultCode: {}", storagePool.getName(), StringUtils.join(ips, ","), response.getResultCode());
                    throw new InstallationRuntimeException(InstallationErrorCode.SET_SPARE_CAPACITY_FAILED, storagePool.getName(), StringUtils.join(ips, ","), response.getResultCode());
                }
            } catch (InterruptedException e) {
                logger.error("setSpareCapacity failed", e);
                throw new InstallationRuntimeException(InstallationErrorCode.SET_SPARE_CAPACITY_FAILED, e, storagePool.getName(), StringUtils.join(ips, ","), e.getLocalizedMessage());
            } catch (ExecutionException e) {
                logger.error("setSpareCapacity failed", e);
                throw new InstallationRuntimeException(InstallationErrorCode.SET_SPARE_CAPACITY_FAILED, e, storagePool.getName(), StringUtils.join(ips, ","), e.getLocalizedMessage());
            } catch (IllegalAccessException e) {
                logger.error("setSpareCapacity failed", e);
                throw new InstallationRuntimeException(InstallationErrorCode.SET_SPARE_CAPACITY_FAILED, e, storagePool.getName(), StringUtils.join(ips, ","), e.getLocalizedMessage());
            } catch (InstantiationException e) {
                logger.error("setSpareCapacity failed", e);
                throw new InstallationRuntimeException(InstallationErrorCode.SET_SPARE_CAPACITY_FAILED, e, storagePool.getName(), StringUtils.join(ips, ","), e.getLocalizedMessage());
            } catch (IOException e) {
                logger.error("setSpareCapacity failed", e);
                throw new InstallationRuntimeException(InstallationErrorCode.SET_SPARE_CAPACITY_FAILED, e, storagePool.getName(), StringUtils.join(ips, ","), e.getLocalizedMessage());
            }
        }
        logger.debug("Successfully setSpareCapacities on {}", StringUtils.join(ips, ","));
    }

    @Override
    public void addUser(@NotNull String username, @NotNull String password, @NotNull UserRole role) {
        logger.debug("addUser called on {} for username: {}, role: {}", StringUtils.join(ips, ","), username, role);
        ScaleIOAccessProxy proxy = connect();
        try {
            FutureCommandResult<AddUserResponse> futureAddUserResponse =
                    proxy.getCommandService().addUser(username, role);
            CommandResult<AddUserResponse> response = futureAddUserResponse.get();
            // USER_ALREADY_EXIST is accepted, but in that case the password is left as it is on
            // the MDM.
            if (response.getResultCode() != ResultCode.SUCCESS && response.getResultCode() != ResultCode.USER_ALREADY_EXIST) {
                logger.error("addUser {} on {} failed. ResultCode: {}", username, StringUtils.join(ips, ","), response.getResultCode());
                throw new InstallationRuntimeException(InstallationErrorCode.ADD_USER_FAILED, username, StringUtils.join(ips, ","), response.getResultCode());
            }
            if (response.getResultCode() != ResultCode.SUCCESS) {
                logger.warn("addUser {} on {} was already added. ResultCode: {}", username, StringUtils.join(ips, ","), response.getResultCode());
            }
            if (response.getResultCode() == ResultCode.SUCCESS) {
                logger.debug("Setting password for username: {}", username);
                ScaleIOAccessProxy mdmProxy = null;
                try {
                    // This separate connection logs in as the new user, because the password
                    // change must come from that account; it is closed in the finally block below.
                    mdmProxy = connect(ips, DEFAULT_MDM_PORT, username, response.getResponse().getDefaultPassword());
                    FutureCommandResult<Response> futureSetPasswordResponse = mdmProxy.getCommandService().setPassword(response.getResponse().getDefaultPassword().toCharArray(), password.toCharArray());
                    CommandResult<Response> setPasswordResponse = futureSetPasswordResponse.get();
                    if (setPasswordResponse.getResultCode() != ResultCode.SUCCESS) {
                        logger.error("setPassword {} failed. ResultCode: {}", StringUtils.join(ips, ","), setPasswordResponse.getResultCode());
                        throw new InstallationRuntimeException(InstallationErrorCode.SET_PASSWORD_FAILED, username, StringUtils.join(ips, ","), setPasswordResponse.getResultCode());
                    }
                } catch (InterruptedException e1) {
                    logger.error("setPassword failed", e1);
                    throw new InstallationRuntimeException(InstallationErrorCode.SET_PASSWORD_FAILED, e1, StringUtils.join(ips, ","), e1.getLocalizedMessage());
                } catch (ExecutionException e1) {
                    logger.error("setPassword failed", e1);
                    throw new InstallationRuntimeException(InstallationErrorCode.SET_PASSWORD_FAILED, e1, StringUtils.join(ips, ","), e1.getLocalizedMessage());
                } catch (InstantiationException e1) {
                    logger.error("setPassword failed", e1);
                    throw new InstallationRuntimeException(InstallationErrorCode.SET_PASSWORD_FAILED, e1, StringUtils.join(ips, ","), e1.getLocalizedMessage());
                } catch (IllegalAccessException e1) {
                    logger.error("setPassword failed", e1);
                    throw new InstallationRuntimeException(InstallationErrorCode.SET_PASSWORD_FAILED, e1, StringUtils.join(ips, ","), e1.getLocalizedMessage());
                } catch (IOException e1) {
                    logger.error("setPassword failed", e1);
                    throw new InstallationRuntimeException(InstallationErrorCode.SET_PASSWORD_FAILED, e1, StringUtils.join(ips, ","), e1.getLocalizedMessage());
                } finally {

                    if (mdmProxy != null && mdmProxy.isConnected()) {
                        mdmProxy.disconnect();

                    }
                }
            }

            logger.debug("Successfully addUser called on {} for username: {}, role: {}", StringUtils.join(ips, ","), username, role);
        } catch (InterruptedException e) {
            logger.error("addUser failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_USER_FAILED, e, username, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (ExecutionException e) {
            logger.error("addUser failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_USER_FAILED, e, username, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (InstantiationException e) {
            logger.error("addUser failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_USER_FAILED, e, username, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            logger.error("addUser failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_USER_FAILED, e, username, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("addUser failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.ADD_USER_FAILED, e, username, StringUtils.join(ips, ","), e.getLocalizedMessage());
        }
    }

    @Override
    public void startRemoteSyslog(@NotNull String ip, @Nullable Integer port, @Nullable Integer facility) {
        logger.debug("startRemoteSyslog called on {} for ip: {}, port: {}, facility: {}", StringUtils.join(ips, ","), ip, port, facility);
        ScaleIOAccessProxy proxy = connect();
        try {
            FutureCommandResult<Response> futureStartRemoteSyslogResponse =
                    proxy.getCommandService().startRemoteSyslog(ip, port, facility);
            CommandResult<Response> response = futureStartRemoteSyslogResponse.get();
            if (response.getResultCode() != ResultCode.SUCCESS) {
                logger.error("startRemoteSyslog with ip {} on {} failed. ResultCode: {}", ip, StringUtils.join(ips, ","), response.getResultCode());
                throw new InstallationRuntimeException(InstallationErrorCode.START_REMOTE_SYSLOG_FAILED, ip, port,
                        facility, StringUtils.join(ips, ","), response.getResultCode());
            }
            logger.debug("Successfully startRemoteSyslog called on {} for ip: {}, port: {}, facility: {}", StringUtils.join(ips, ","), ip, port, facility);
        } catch (InterruptedException e) {
            logger.error("startRemoteSyslog failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.START_REMOTE_SYSLOG_FAILED, e, ip, port,
                    facility, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (ExecutionException e) {
            logger.error("startRemoteSyslog failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.START_REMOTE_SYSLOG_FAILED, e, ip, port,
                    facility, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (InstantiationException e) {
            logger.error("startRemoteSyslog failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.START_REMOTE_SYSLOG_FAILED, e, ip, port,
                    facility, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            logger.error("startRemoteSyslog failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.START_REMOTE_SYSLOG_FAILED, e, ip, port,
                    facility, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("startRemoteSyslog failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.START_REMOTE_SYSLOG_FAILED, e, ip, port,
                    facility, StringUtils.join(ips, ","), e.getLocalizedMessage());
        }
    }

    @Override
    public void switchMdmOwnership() {
        logger.debug("switchMdmOwnership called on {}", StringUtils.join(ips, ","));
        ScaleIOAccessProxy proxy = connect();
        try {
            FutureCommandResult<Response> futureMoveOwnershipResponse = proxy.getCommandService().moveOwnership();
            CommandResult<Response> response = futureMoveOwnershipResponse.get();
            if (response.getResultCode() != ResultCode.SUCCESS) {
                logger.error("switchMdmOwnership on {} failed. ResultCode: {}", StringUtils.join(ips, ","), response.getResultCode());
                throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_MDM_OWNERSHIP_FAILED, StringUtils.join(ips, ","), response.getResultCode());
            }
            logger.debug("Successfully switchMdmOwnership called on {}", StringUtils.join(ips, ","));
        } catch (InterruptedException e) {
            logger.error("switchMdmOwnership failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_MDM_OWNERSHIP_FAILED, e, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (ExecutionException e) {
            logger.error("switchMdmOwnership failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_MDM_OWNERSHIP_FAILED, e, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (InstantiationException e) {
            logger.error("switchMdmOwnership failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_MDM_OWNERSHIP_FAILED, e, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            logger.error("switchMdmOwnership failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_MDM_OWNERSHIP_FAILED, e, StringUtils.join(ips, ","), e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("switchMdmOwnership failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SWITCH_MDM_OWNERSHIP_FAILED, e, StringUtils.join(ips, ","), e.getLocalizedMessage());
        }
    }

    @NotNull
    private synchronized ScaleIOAccessProxy connect() {
        if (scaleIOAccessProxy == null || !scaleIOAccessProxy.isConnected()) {
            scaleIOAccessProxy = connect(ips, DEFAULT_MDM_PORT, username, password);
        }
        return scaleIOAccessProxy;
    }

    @NotNull
    private ScaleIOAccessProxy connect(@NotNull Set<String> ips, int port, @NotNull String mdmUsername, @NotNull String mdmPassword) {
        InstallationErrorCode errorCode = InstallationErrorCode.CONNECT_FAILED;
        for (String ip : ips) {
            try {
                ScaleIOAccessProxy result = new ScaleIOAccessProxy(mdmUsername, mdmPassword, String.format(ADDRESS_FORMAT, ip, port), maxCallsOnWire);
                if (result.isConnected()) {
                    logger.debug("Successfully connected to {}@{}:{}", mdmUsername, ip, port);
                    return result;
                } else {
                    logger.warn("Failed connecting to {}@{}:{}", mdmUsername, ip, port);
                }
            } catch (InterruptedException e) {
                logger.warn("Interrupted exception while connecting to {}@{}:{}", mdmUsername, ip, port);
            } catch (ExecutionException e) {
                logger.warn("Execution exception while connecting to {}@{}:{}", mdmUsername, ip, port);
            } catch (LayeredProtocolConnection.InvalidCredentialsException e) {
                logger.warn("Credentials exception while connecting to {}@{}:{}", mdmUsername, ip, port);
                errorCode = InstallationErrorCode.CREDENTIALS_CHANGED;
            } catch (URISyntaxException e) {
                logger.warn("URISyntax exception while connecting to {}@{}:{}", mdmUsername, ip, port);
            } catch (IOException e) {
                logger.warn("IO exception while connecting to {}@{}:{}", mdmUsername, ip, port);
            }
        }
        throw new InstallationRuntimeException(errorCode, StringUtils.join(ips, ","));
    }

    /**
     * Not synchronized itself; it runs through close(). The field is cleared only when the proxy
     * was still connected, and a dropped proxy left in place is replaced by the next connect().
     */
    private void disconnect() {
        if (scaleIOAccessProxy != null && scaleIOAccessProxy.isConnected()) {
            scaleIOAccessProxy.disconnect();
            scaleIOAccessProxy = null;
        }
    }

    @Nullable
    private Handle getProtectionDomainHandle(@NotNull ScaleIOAccessProxy proxy, @NotNull String protectionDomainName) throws IOException {
        try {
            proxy.pollNow();
        } catch (RequestPublisher.TargetSystemMismatchException e) {
            logger.error("pollNow in getProtectionDomainHandle failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SYSTEM_CHANGED, StringUtils.join(ips, 
                    ","));
        } catch (LayeredProtocolConnection.InvalidCredentialsException e) {
            logger.error("pollNow in getProtectionDomainHandle failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CREDENTIALS_CHANGED, StringUtils.join(ips, 
                    ","));
        }
        IDataModel model = proxy.getStructuralModel();
        InterSet<ProtectionDomain> domains = model.getObjectSet(model.getRoot(), ProtectionDomain.class);
        for (ProtectionDomain protectionDomain : domains.values()) {
            if (protectionDomain.getName().equals(protectionDomainName)) {
                return protectionDomain.getHandle();
            }
        }
        return null;
    }
 
    @Nullable
    private Long getProtectionDomainID(@NotNull ScaleIOAccessProxy proxy, @NotNull String protectionDomainName) throws IOException {
        try {
            proxy.pollNow();
        } catch (RequestPublisher.TargetSystemMismatchException e) {
            logger.error("pollNow in getProtectionDomainID failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SYSTEM_CHANGED, StringUtils.join(ips, 
                    ","));        
        } catch (LayeredProtocolConnection.InvalidCredentialsException e) {
            logger.error("pollNow in getProtectionDomainID failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CREDENTIALS_CHANGED, StringUtils.join(ips, 
                    ","));
        }
        IDataModel model = proxy.getStructuralModel();
        InterSet<ProtectionDomain> domains = model.getObjectSet(model.getRoot(), ProtectionDomain.class);
        for (ProtectionDomain protectionDomain : domains.values()) {
            if (protectionDomain.getName().equals(protectionDomainName)) {
               return protectionDomain.getId();
            }
        }
        return null;
    }



    @Nullable
    private Handle getFaultSetHandle(@NotNull ScaleIOAccessProxy proxy, @NotNull String faultSetName)
           throws IOException {
        try {
            proxy.pollNow();
        } catch (RequestPublisher.TargetSystemMismatchException e) {
            logger.error("pollNow in getFaultSetHandle failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SYSTEM_CHANGED, StringUtils.join(ips, 
                    ","));
        } catch (LayeredProtocolConnection.InvalidCredentialsException e) {
            logger.error("pollNow in getFaultSetHandle failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CREDENTIALS_CHANGED, StringUtils.join(ips, 
                    ","));
        }
        IDataModel model = proxy.getStructuralModel();
        InterSet<FaultSet> faultSets = model.getObjectSet(model.getRoot(), FaultSet.class);
        for (FaultSet faultSet : faultSets.values()) {
            if (faultSet.getName().equals(faultSetName)) {
                return faultSet.getHandle();
            }
        }
        return null;
    }

    private void setSecurityContext(String user, String password){
        // Replaces the context held by SecurityContextHolder, which is per thread under its
        // default strategy, with a username/password token. Later calls on this thread run under
        // this identity.
        UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken = new UsernamePasswordAuthenticationToken(user,
                password);
        SecurityContext securityContext = new SecurityContextImpl();
        securityContext.setAuthentication(usernamePasswordAuthenticationToken);
        SecurityContextHolder.setContext(securityContext);
    }

    @Nullable
    private Handle getStoragePoolHandle(@NotNull ScaleIOAccessProxy proxy,  @NotNull Long protectionDomainID, @NotNull String storagePoolName) throws IOException {
        try {
            proxy.pollNow();
        } catch (RequestPublisher.TargetSystemMismatchException e) {
            logger.error("pollNow in getStoragePoolHandle failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.SYSTEM_CHANGED, StringUtils.join(ips, 
                    ","));

        } catch (LayeredProtocolConnection.InvalidCredentialsException e) {
            logger.error("pollNow in getStoragePoolHandle failed", e);
            throw new InstallationRuntimeException(InstallationErrorCode.CREDENTIALS_CHANGED, StringUtils.join(ips, 
                    ","));
        }
        IDataModel model = proxy.getStructuralModel();
        InterSet<StoragePool> pools = model.getObjectSet(model.getRoot(), StoragePool.class);
        for (StoragePool storagePool : pools.values()) {
            if ((storagePool.getProtectionDomainId().equals(protectionDomainID)) && storagePool.getName().equals(storagePoolName)) {
                return storagePool.getHandle();
            }
        }
        return null;
    }

    @Override
    public void setInitialMdmLicense(@Nullable String licenseType) {
        ScaleIOAccessProxy proxy = connect();
        CommandService commandService = proxy.getCommandService();
        if (commandService == null) {
            throw new IllegalStateException("command service not initialized");
        }
        InitialLicenseType initialLicenseType = InitialLicenseType.UNLIMITED_CAPACITY;
        if ("unlimitedTime".equals(licenseType)) {
            initialLicenseType = InitialLicenseType.UNLIMITED_TIME;
        } else if ("unlimitedCapacity".equals(licenseType)) {
            initialLicenseType = InitialLicenseType.UNLIMITED_CAPACITY;
        }
        SetInitialLicenseTypeRequest initialLicenseTypeRequest = new SetInitialLicenseTypeRequest();
        initialLicenseTypeRequest.setLicenseType(initialLicenseType);
        try {
            FutureCommandResult<Response> response = commandService.serve(initialLicenseTypeRequest);
            // The exception thrown here is caught by the broad catch below and thrown again,
            // wrapped with the same error code and the license type.
            if (response.get().getResultCode() != ResultCode.SUCCESS && response.get().getResultCode() != ResultCode.INITIAL_LICENSE_ALREADY_SET) {
                throw new InstallationRuntimeException(InstallationErrorCode.SET_INITIAL_MDM_LICENSE_FAILED, licenseType);
            }
        } catch (Exception e) {
            throw new InstallationRuntimeException(InstallationErrorCode.SET_INITIAL_MDM_LICENSE_FAILED, e, licenseType);
        }
    }

    /**
     * Reports whether the pool already has zero padding on. A null proxy, a null model or any
     * exception while reading the pool all give false.
     */
    private boolean isZeroPaddingPolicyDefined(@Nullable ScaleIOAccessProxy proxy, @NotNull Handle spHandle, @NotNull String storagePool) {
        if (proxy == null) {
            return false;
        }
        IDataModel iDataModel = proxy.getStructuralModel();
        if (iDataModel == null) {
            return false;
        }
        try {
            return ((StoragePool) iDataModel.getObject(spHandle)).getZeroPadEnabled();
        } catch (Exception e) {
            logger.info("error {} occur while trying to query storage pool {} ", e, storagePool);
            return false;
        }
    }

  /**
   * Spare percentage for an even spread over hosts: 100 divided by the host count, rounded up, but
   * never below 10. For 3 hosts, 100/3 is 33 and the remainder adds 1, giving 34. For 4 hosts
   * there is no remainder, giving 25. For 150 hosts the quotient is 0, so the floor gives 10. Zero
   * or negative counts return 10.
   */
  private static int capacityPerHost(int numHosts) {
    int spareCapacity = 10;
        if (numHosts > 0) {
            // Rounds up only when hosts divide 100 with a remainder. Above 100 hosts the quotient
            // is already 0, and the floor applies anyway.
            int roundUp = (100 >= numHosts && (100 % numHosts != 0)) ? 1 : 0;
            spareCapacity = roundUp + (100 / numHosts);
        }
        return Math.max(spareCapacity, 10);
    }



}
