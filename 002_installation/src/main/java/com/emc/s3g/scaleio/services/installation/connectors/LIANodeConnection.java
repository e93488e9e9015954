/*
 * Drives package installation and node queries on one remote node through its LIA agent, sending
 * typed requests over a LayeredProtocolConnection and turning most failures into
 * InstallationRuntimeException with a per-operation error code. connect must run first: it tries
 * the node's IPs in turn and stores the first logged-in CommandService, and each remote operation
 * throws IllegalStateException while that field is still null. A typical operation builds a
 * request, blocks on the returned future, and rejects a null result or a non-SUCCESS code. An sdc
 * upload or install for the sles11_3_svm flavour also sends a matching scsi_target request, and
 * close logs out before forcing the connection shut.
 */
package com.emc.s3g.scaleio.services.installation.connectors;

import com.dyuproject.protostuff.ByteString;
import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.api.net.FutureCommandResult;
import com.emc.ecs.api.net.Response;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.api.net.gen.CommandProperty;
import com.emc.ecs.api.net.gen.ConfigureCallHomeRequest;
import com.emc.ecs.api.net.gen.EcsType;
import com.emc.ecs.api.net.gen.GetDisksResponse;
import com.emc.ecs.api.net.gen.GetInfoRequest;
import com.emc.ecs.api.net.gen.GetInfoResponse;
import com.emc.ecs.api.net.gen.GetInstalledComponentsResponse;
import com.emc.ecs.api.net.gen.GetLinuxFlavourResponse;
import com.emc.ecs.api.net.gen.GetOsResponse;
import com.emc.ecs.api.net.gen.InstallPackageRequest;
import com.emc.ecs.api.net.gen.InstalledComponent;
import com.emc.ecs.api.net.gen.IsUpgradeFailedResponse;
import com.emc.ecs.api.net.gen.PrepareDiskRequest;
import com.emc.ecs.api.net.gen.SetInstallationIdRequest;
import com.emc.ecs.api.net.gen.UninstallPackageRequest;
import com.emc.ecs.api.net.gen.UpdateConfRequest;
import com.emc.ecs.api.net.gen.UploadPackageRequest;
import com.emc.ecs.app.module.IEventBus;
import com.emc.ecs.commands.service.CommandService;
import com.emc.ecs.net.LayeredProtocolConnection;
import com.emc.ecs.net.api.Connection;
import com.emc.ecs.net.events.ConnectionEvent;
import com.emc.s3g.scaleio.domain.installation.DiskDevice;
import com.emc.s3g.scaleio.domain.installation.ECSComponent;
import com.emc.s3g.scaleio.domain.installation.ECSComponentType;
import com.emc.s3g.scaleio.domain.installation.InstallationErrorCode;
import com.emc.s3g.scaleio.domain.installation.InstallationPackage;
import com.emc.s3g.scaleio.domain.installation.InstallationPackageService;
import com.emc.s3g.scaleio.domain.installation.InstallationRuntimeException;
import com.emc.s3g.scaleio.domain.installation.LinuxFlavour;
import com.emc.s3g.scaleio.domain.installation.NodeConnection;
import com.emc.s3g.scaleio.domain.installation.OSType;
import com.emc.s3g.scaleio.domain.installation.SplitterVersion;
import com.emc.s3g.scaleio.domain.installation.SystemNode;
import com.emc.s3g.scaleio.domain.installation.Version;
import com.emc.s3g.scaleio.domain.installation.commands.BaseCommand;
import com.emc.s3g.scaleio.domain.installation.configuration.CallHomeConfiguration;
import com.google.inject.Provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

public class LIANodeConnection implements NodeConnection {
	@NotNull
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Fixed agent port used for every IP tried in connect; there is no per-node override.
	 */
	private static final int DEFAULT_LIA_PORT = 9099;
	@NotNull
	private final SystemNode node;
	@NotNull
	private final InstallationPackageService installationPackageService;
	/**
	 * Login password for the fixed user "admin" in connect; its chars are handed to the connect
	 * call on every attempt.
	 */
	private final String liaPassword;
	/**
	 * Stays null until some IP in connect reaches the Connected state, and each remote method
	 * checks it first. A failed connect leaves it as it was, so a later call can still use an
	 * earlier successful connection.
	 */
	@Nullable
	private CommandService commandService;
	/**
	 * Pause in milliseconds after the extra scsi_target install in installPackage; 30000 gives 30
	 * seconds unless the static block below overrides it. It is static, so one value is shared by
	 * every instance.
	 */
	private static int POST_SCSI_TARGET_UPGRADE_INTERVAL = 30000;

    static {
        // The properties file is looked up on the classpath through BaseCommand's class loader;
        // when it is absent the stream is null and the default interval stays.
        final InputStream inputStream = BaseCommand.class.getClassLoader().getResourceAsStream("gatewayInternal.properties");

        if (inputStream != null) {
            Properties prop = new Properties();
            try {
                // load a properties file
                prop.load(inputStream);

                // Only this one key is read; a missing key leaves the default unchanged.
                String scsiTargetSleep = prop.getProperty("im.scsi.target.upgrade.interval");
                if (scsiTargetSleep != null) {
                    // The value is trimmed first, so " 45000 " becomes 45000 ms. A value that is
                    // not an integer throws NumberFormatException, which is caught below, so the
                    // default of 30000 stays.
                    POST_SCSI_TARGET_UPGRADE_INTERVAL = Integer.parseInt(scsiTargetSleep.trim());
                }
            } catch (IOException e) {
            } catch (NumberFormatException e) {
            }

            finally {
                // Runs on every path, so the stream is closed even when load or parsing failed.
                IOUtils.closeQuietly(inputStream);
            }
        }
    }


	/**
	 * Only stores its arguments; no network traffic happens until connect is called.
	 */
	public LIANodeConnection(@NotNull SystemNode node,
	                         @NotNull InstallationPackageService installationPackageService,
	                         @NotNull String liaPassword) {
		logger.info("Creating LIANodeConnection for {}", node);
		this.node = node;
		this.installationPackageService = installationPackageService;
		this.liaPassword = liaPassword;
	}

	/**
	 * Tries each IP from node.getNodeIPs() in order and stops at the first one that logs in. Each
	 * attempt gets its own LayeredProtocolConnection, single-thread executor and CommandService,
	 * so a failed attempt leaves nothing shared behind. If every IP fails, or the node has no IPs,
	 * it throws CONNECT_FAILED.
	 */
	public void connect() {
		logger.info("Connecting to {}", node);
		for (final String ip : node.getNodeIPs()) {
			final Connection con = new LayeredProtocolConnection();
			// The Provider always hands back the single connection created for this IP, so the
			// CommandService below works only over this attempt's socket.
			Provider<Connection> provider = new Provider<Connection>() {
				@Override
				public Connection get() {
					return con;
				}
			};
			// One daemon listener thread per attempt, so a connection left open cannot keep the
			// JVM alive on exit.
			CustomizableThreadFactory customizableThreadFactory = new CustomizableThreadFactory("LiaConnectionListener");
			customizableThreadFactory.setDaemon(true);
			final ExecutorService service = Executors.newFixedThreadPool(1, customizableThreadFactory);
			// Connection events are discarded: the bus below ignores subscriptions and
			// publications, and connect judges success only from the event it returns.
			final CommandService commandService = new CommandService(provider, service, new IEventBus() {
				@Override
				public void subscribe(final Object o) {
				}

				@Override
				public boolean unsubscribe(final Object o) {
					return true;
				}

				@Override
				public void asyncPublish(final Object o) {
				}

				@Override
				public void publish(final Object o) {
				}
			});
			try {
				// Blocks until the connect future completes; the user name is always "admin" and
				// the port is always DEFAULT_LIA_PORT.
				final ConnectionEvent event = commandService.connect(ip, DEFAULT_LIA_PORT, "admin", liaPassword.toCharArray()).get();
				// A null event, or any state other than Connected, counts as a failure and falls
				// through to the cleanup and the next IP.
				if (event != null && event.getState() == ConnectionEvent.ConnectionState.Connected) {
					// The field is set only here, on success, and the method returns without
					// shutting down this attempt's executor, which the live CommandService keeps
					// using.
					this.commandService = commandService;
					logger.info("Successfully connected to {}", ip);
					return;
				}
			} catch (InterruptedException e) {
				logger.warn(String.format("Interrupted while connecting to %s", ip), e);
				// Interruption does not stop the loop; the remaining IPs are still tried.
				close(service);
			} catch (ExecutionException e) {
				logger.warn(String.format("Error while connecting to %s", ip), e);
				// An ExecutionException only skips this IP; connect moves on to the next address.
				close(service);
			}
			//try next IP
			close(service);
		}
		// Reached only after every IP has failed, or at once when the node lists no IPs.
		logger.error("Failed to connect to node {} - closing connection", node);
		throw new InstallationRuntimeException(InstallationErrorCode.CONNECT_FAILED, node);
	}

	/**
	 * Logs out, waits 100 ms, then forces the connection shut. Both steps are skipped while
	 * commandService is null, so calling this before a successful connect only logs and sleeps.
	 */
	public void close() {
		logger.info("Closing connection to {}", node);
		if (commandService != null) {
			// The logout is sent first so the agent can end the session before the socket goes
			// away.
			commandService.logout();
		}
		try {
			// The short pause gives the logout time to go out before the forced closure;
			// interruption or any other exception just ends the pause early.
			Thread.sleep(100);
		} catch (Exception e) {
		}
		if (commandService != null) {
			// Closes the connection whatever the logout outcome was.
			commandService.forceConnectionClosure();
		}
	}


	/**
	 * Used by connect for a failed attempt: it runs close() on the stored commandService, if any,
	 * and then stops the attempt's executor with shutdownNow, which interrupts its listener
	 * thread.
	 */
	protected void close(@NotNull ExecutorService service) {
		close();
		if (service != null) {
			service.shutdownNow();
		}
	}


	@NotNull
	public SystemNode getNode() {
		return node;
	}

	/**
	 * Sends the newest local package of the given type to the node. The package is chosen by OS
	 * type and, on Linux, by flavour, both queried from the node, so one upload can cost up to
	 * three remote calls before the file is sent. Any failure becomes UPLOAD_PACKAGE_FAILED.
	 */
	public void uploadPackage(@NotNull ECSComponentType ecsComponentType) {
		logger.debug("Uploading package type {} to {}", ecsComponentType, node);
		// Checked before any remote query, so calling this before connect fails fast with
		// IllegalStateException.
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		// Only unknown is rejected here; any other type goes on to the package lookup.
		switch (ecsComponentType) {
			case unknown:
				logger.error("Cannot upload package {} using LIA on node {}", ecsComponentType, node);
				throw new InstallationRuntimeException(InstallationErrorCode.PACKAGE_NOT_SUPPORTED_BY_LIA, node, ecsComponentType);
		}
		// The OS is asked first because getLinuxFlavour is only called for Linux nodes; Windows
		// and unknown use the OS-keyed lookup.
		OSType osType = getOsType();
		InstallationPackage installPackage;
		if (osType == OSType.linux) {
			installPackage = installationPackageService.getLatestPackage(ecsComponentType, getLinuxFlavour());
		} else {
			installPackage = installationPackageService.getLatestPackage(ecsComponentType, osType);
		}
		FileInputStream fis = null;
		CommandResult<Response> response = null;
		try {
			// The whole package file is read into memory and copied into a ByteString, so memory
			// use grows with the package size.
			fis = new FileInputStream(installPackage.getFile());
			ByteString bs = ByteString.copyFrom(IOUtils.toByteArray(fis));
			// The request carries the local file name and the agent-side type taken from the
			// package itself, not from the requested ecsComponentType.
			UploadPackageRequest uploadRequest = new UploadPackageRequest(installPackage.getFilename(), installPackage.getType().getEcsType(), bs);
			// Blocks until the agent answers; each checked exception from reading or sending is
			// mapped to UPLOAD_PACKAGE_FAILED with its message.
			response = commandService.serve(uploadRequest).get();
		} catch (InterruptedException e) {
			logger.error("Failed to upload package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ecsComponentType, e.getMessage());
		} catch (ExecutionException e) {
			logger.error("Failed to upload package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ecsComponentType, e.getMessage());
		} catch (InstantiationException e) {
			logger.error("Failed to upload package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ecsComponentType, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("Failed to upload package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ecsComponentType, e.getMessage());
		} catch (FileNotFoundException e) {
			logger.error("Failed to upload package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ecsComponentType, e.getMessage());
		} catch (IOException e) {
			logger.error("Failed to upload package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ecsComponentType, e.getMessage());
		} finally {
			IOUtils.closeQuietly(fis);
		}

		// The null check comes after the try block because response is only set when serve returns
		// normally.
		if (response == null) {
			logger.error("Failed to install package. Got null response");
			throw new NullPointerException("Failed to install package. Got null response");
		}
		// Only SUCCESS is accepted for uploads; unlike install, no other code is tolerated.
		if (response.getResultCode() != ResultCode.SUCCESS) {
			logger.error("Failed to upload package. ResultCode: {}", response.getResultCode());
			throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, node, ecsComponentType, response.getResultCode());
		}

        // upload scsi_target package too in case of an sdc package for sles 11.3 with svm
        if(installPackage.getLinuxFlavour() == LinuxFlavour.sles11_3_svm && installPackage.getType() == ECSComponentType.sdc) {
            // The choice is keyed on the flavour of the package just uploaded, not on a fresh
            // remote query, and the scsi_target package is always looked up for sles11_3_svm.
            InstallationPackage scsiTargetPackage = installationPackageService.getLatestPackage(ECSComponentType.scsi_target, LinuxFlavour.sles11_3_svm);

            try {
                // fis is reused for the second file; the first stream was already closed in the
                // earlier finally block.
                fis = new FileInputStream(scsiTargetPackage.getFile());
                ByteString bs = ByteString.copyFrom(IOUtils.toByteArray(fis));
                UploadPackageRequest uploadRequest = new UploadPackageRequest(scsiTargetPackage.getFilename(), scsiTargetPackage.getType().getEcsType(), bs);
                response = commandService.serve(uploadRequest).get();
            } catch (InterruptedException e) {
                logger.error("Failed to upload package", e);
                throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getMessage());
            } catch (ExecutionException e) {
                logger.error("Failed to upload package", e);
                throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getMessage());
            } catch (InstantiationException e) {
                logger.error("Failed to upload package", e);
                throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getMessage());
            } catch (IllegalAccessException e) {
                logger.error("Failed to upload package", e);
                throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getMessage());
            } catch (FileNotFoundException e) {
                logger.error("Failed to upload package", e);
                throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getMessage());
            } catch (IOException e) {
                logger.error("Failed to upload package", e);
                throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getMessage());
            } finally {
                IOUtils.closeQuietly(fis);
            }

            // The same null and result-code checks as above apply to the second upload, and errors
            // name scsi_target as the component.
            if (response == null) {
                logger.error("Failed to install package. Got null response");
                throw new NullPointerException("Failed to install package. Got null response");
            }
            if (response.getResultCode() != ResultCode.SUCCESS) {
                logger.error("Failed to upload package. ResultCode: {}", response.getResultCode());
                throw new InstallationRuntimeException(InstallationErrorCode.UPLOAD_PACKAGE_FAILED, node, ECSComponentType.scsi_target, response.getResultCode());
            }
        }

		// Reached only after both uploads, or the single one, returned SUCCESS.
		logger.debug("Successfully uploaded package {} to {}", installPackage.getFilename(), node);
	}

	/**
	 * Installs a package that has already been uploaded. A fixed note is written to logPath first,
	 * because the agent keeps its own log on the node; failing to write that note only logs a
	 * warning. The request carries the agent type, the reboot flag, an optional installation id
	 * and the argument map.
	 */
	@Override
	public void installPackage(@NotNull ECSComponentType packageType, @Nullable String installationId, boolean allowReboot, @NotNull Map<String, String> arguments, @NotNull String logPath) {
		logger.debug("Installing package {} on {}", packageType, node);
		try {
			FileUtils.writeStringToFile(new File(logPath), "Installing using LIA.\nDownloading remote log is not supported.\nThe log can be found on the remote machine under LIA logs folder.");
		} catch (IOException e) {
			logger.warn("Failed to write to log file during installPackage", e);
		}
		// This check comes after the local log write, so the note is written even when the
		// connection is missing.
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		switch (packageType) {
			case unknown:
				logger.error("Cannot install package {} using LIA on node {}", packageType, node);
				throw new InstallationRuntimeException(InstallationErrorCode.PACKAGE_NOT_SUPPORTED_BY_LIA, node, packageType);
		}
		// The agent-side type comes from packageType.getEcsType(); the reboot flag is passed
		// through unchanged.
		InstallPackageRequest installRequest = new InstallPackageRequest(packageType.getEcsType(), allowReboot);
		if (installationId != null) {
			// The id is parsed as hexadecimal, so "1a2b" becomes 6699 (1*4096 + 10*256 + 2*16 +
			// 11). A string that is not hex throws NumberFormatException, which is not caught
			// here.
			installRequest.setInstallationId(Long.parseLong(installationId, 16));
		}
		// Each map entry becomes one CommandProperty in the map's iteration order; an empty map
		// sends an empty list.
		List<CommandProperty> installArguments = new LinkedList<>();
		for (final Map.Entry<String, String> entry : arguments.entrySet()) {
			installArguments.add(new CommandProperty(entry.getKey(), entry.getValue()));
		}
		installRequest.setPropertyMapList(installArguments);
		CommandResult<Response> response;
		try {
			response = commandService.serve(installRequest).get();
		} catch (InterruptedException e) {
			logger.error("Failed to install package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, packageType, e.getMessage());
		} catch (ExecutionException e) {
			logger.error("Failed to install package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, packageType, e.getMessage());
		} catch (InstantiationException e) {
			logger.error("Failed to install package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, packageType, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("Failed to install package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, packageType, e.getMessage());
		} catch (IOException e) {
			logger.error("Failed to install package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, packageType, e.getMessage());
		}
		if (response == null) {
			logger.error("Failed to install package. Got null response");
			throw new NullPointerException("Failed to install package. Got null response");
		}

		// LIA_PACKAGE_ALREADY_INSTALLED counts as success with a warning, so installing twice does
		// not fail; every other non-SUCCESS code throws INSTALL_PACKAGE_FAILED.
		if (response.getResultCode() != ResultCode.SUCCESS && response.getResultCode() != ResultCode.LIA_PACKAGE_ALREADY_INSTALLED) {
			logger.error("Failed to install package. ResultCode: {}", response.getResultCode());
			throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, node, packageType, response.getResultCode());
		} else if (response.getResultCode() == ResultCode.LIA_PACKAGE_ALREADY_INSTALLED) {
			logger.warn(String.format("Package %s on %s was already installed. %s", packageType, node, response.getResultCode()));
		}

		// For sdc the node is asked again for its OS and flavour; only a Linux node reporting
		// sles11_3_svm gets the extra scsi_target install.
		if (packageType == ECSComponentType.sdc) {
			OSType osType = getOsType();
			LinuxFlavour linuxFlavour = null;
			if (osType == OSType.linux) {
				linuxFlavour = getLinuxFlavour();
			}
			if (linuxFlavour != null && linuxFlavour == LinuxFlavour.sles11_3_svm) {
				// Uses the same reboot flag and installation id as the sdc request, but never the
				// caller's arguments; the property list is set empty.
				InstallPackageRequest scsiInstallRequest = new InstallPackageRequest(EcsType.SCSI_TARGET, allowReboot);
				if (installationId != null) {
					scsiInstallRequest.setInstallationId(Long.parseLong(installationId, 16));
				}
				scsiInstallRequest.setPropertyMapList(new LinkedList<CommandProperty>());

				CommandResult<Response> scsiInstallResponse;
				try {
					scsiInstallResponse = commandService.serve(scsiInstallRequest).get();
				} catch (InterruptedException e) {
					logger.error("Failed to install package", e);
					throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getMessage());
				} catch (ExecutionException e) {
					logger.error("Failed to install package", e);
					throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getMessage());
				} catch (InstantiationException e) {
					logger.error("Failed to install package", e);
					throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getMessage());
				} catch (IllegalAccessException e) {
					logger.error("Failed to install package", e);
					throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getMessage());
				} catch (IOException e) {
					logger.error("Failed to install package", e);
					throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, e, node, ECSComponentType.scsi_target, e.getMessage());
				}
				if (scsiInstallResponse == null) {
					logger.error("Failed to install package. Got null response");
					throw new NullPointerException("Failed to install package. Got null response");
				}
				// The same tolerance as for sdc: already installed only logs a warning.
				if (scsiInstallResponse.getResultCode() != ResultCode.SUCCESS && scsiInstallResponse.getResultCode() != ResultCode.LIA_PACKAGE_ALREADY_INSTALLED) {
					logger.error("Failed to install package. ResultCode: {}", scsiInstallResponse.getResultCode());
					throw new InstallationRuntimeException(InstallationErrorCode.INSTALL_PACKAGE_FAILED, node, ECSComponentType.scsi_target, scsiInstallResponse.getResultCode());
				} else if (scsiInstallResponse.getResultCode() == ResultCode.LIA_PACKAGE_ALREADY_INSTALLED) {
					logger.warn(String.format("Package %s on %s was already installed. %s", ECSComponentType.scsi_target, node, scsiInstallResponse.getResultCode()));
				}
				try {
					// Waits POST_SCSI_TARGET_UPGRADE_INTERVAL ms (30000 by default) after the
					// scsi_target install; an interrupt ends the wait early with a warning and the
					// method still returns normally.
					Thread.sleep(POST_SCSI_TARGET_UPGRADE_INTERVAL);
				} catch (InterruptedException e) {
					logger.warn("Sleep after SCSI target upgrade interrupted");
				}
			}
		}
		// Logged only when every request, including any scsi_target one, has been accepted.
		logger.debug("Successfully installed package {} on {}", packageType, node);
	}

	@Override
	public void uninstallPackage(@NotNull ECSComponentType packageType, @Nullable String installationId, boolean allowReboot, @NotNull String logPath) {
		logger.debug("Uninstalling package {} from {}", packageType, node);
		try {
			FileUtils.writeStringToFile(new File(logPath), "Uninstalling using LIA.\nDownloading remote log is not supported.\nThe log can be found on the remote machine under LIA logs folder.");
		} catch (IOException e) {
			logger.warn("Failed to write to log file during uninstallPackage", e);
		}
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		switch (packageType) {
			case unknown:
				logger.error("Cannot uninstall package {} using LIA on node {}", packageType, node);
				throw new InstallationRuntimeException(InstallationErrorCode.PACKAGE_NOT_SUPPORTED_BY_LIA, node, packageType);
		}
		UninstallPackageRequest uninstallRequest = new UninstallPackageRequest(packageType.getEcsType(), allowReboot);
		if (installationId != null) {
			// Parsed as hexadecimal exactly as in installPackage; "ff" becomes 255.
			uninstallRequest.setInstallationId(Long.parseLong(installationId, 16));
		}
		CommandResult<Response> response;
		try {
			response = commandService.serve(uninstallRequest).get();
		} catch (InterruptedException e) {
			logger.error("Failed to uninstall package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.UNINSTALL_PACKAGE_FAILED, e, node, packageType, e.getMessage());
		} catch (ExecutionException e) {
			logger.error("Failed to uninstall package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.UNINSTALL_PACKAGE_FAILED, e, node, packageType, e.getMessage());
		} catch (InstantiationException e) {
			logger.error("Failed to uninstall package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.UNINSTALL_PACKAGE_FAILED, e, node, packageType, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("Failed to uninstall package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.UNINSTALL_PACKAGE_FAILED, e, node, packageType, e.getMessage());
		} catch (IOException e) {
			logger.error("Failed to uninstall package", e);
			throw new InstallationRuntimeException(InstallationErrorCode.UNINSTALL_PACKAGE_FAILED, e, node, packageType, e.getMessage());
		}
		if (response == null) {
			logger.error("Failed to uninstall package. Got null response");
			throw new NullPointerException("Failed to uninstall package. Got null response");
		}
		// Any code other than SUCCESS or not-installed throws UNINSTALL_PACKAGE_FAILED.
		if (response.getResultCode() != ResultCode.SUCCESS && response.getResultCode() != ResultCode.LIA_PACKAGE_NOT_INSTALLED) {
			logger.error("Failed to uninstall package. ResultCode: {}", response.getResultCode());
			throw new InstallationRuntimeException(InstallationErrorCode.UNINSTALL_PACKAGE_FAILED, node, packageType, response.getResultCode());
		} else if (response.getResultCode() == ResultCode.LIA_PACKAGE_NOT_INSTALLED) {
			logger.warn("Package {} on {} was not installed. {}", packageType, node, response.getResultCode());
		}

		// wait after an sdc uninstall that may reboot the node
		if (packageType == ECSComponentType.sdc && allowReboot) {
			try {
				// Blocks for a fixed 60000 ms (one minute) after an sdc uninstall with reboot
				// allowed, including the not-installed case; an interrupt ends it early with only
				// a warning.
				Thread.sleep(60 * 1000L);
			} catch (InterruptedException e) {
				logger.warn("Exception while sleeping", e);
			}
		}

		logger.debug("Successfully uninstalled package {} from {}", packageType, node);
	}

	@NotNull
	@Override
	public Set<DiskDevice> getDisks() {
		logger.debug("Querying disks on {}", node);
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		CommandResult<GetDisksResponse> response;
		try {
			FutureCommandResult<GetDisksResponse> future = commandService.serve(Command.GetDisks);
			response = future.get();
		} catch (InterruptedException e) {
			logger.error("Failed to query disks", e);
			throw new InstallationRuntimeException(InstallationErrorCode.QUERY_DISKS_FAILED, e, node, e.getMessage());
		} catch (ExecutionException e) {
			logger.error("Failed to query disks", e);
			throw new InstallationRuntimeException(InstallationErrorCode.QUERY_DISKS_FAILED, e, node, e.getMessage());
		} catch (InstantiationException e) {
			logger.error("Failed to query disks", e);
			throw new InstallationRuntimeException(InstallationErrorCode.QUERY_DISKS_FAILED, e, node, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("Failed to query disks", e);
			throw new InstallationRuntimeException(InstallationErrorCode.QUERY_DISKS_FAILED, e, node, e.getMessage());
		} catch (IOException e) {
			logger.error("Failed to query disks", e);
			throw new InstallationRuntimeException(InstallationErrorCode.QUERY_DISKS_FAILED, e, node, e.getMessage());
		}
		if (response == null) {
			logger.error("Failed to query disks. Got null response");
			throw new NullPointerException("Failed to query disks. Got null response");
		}
		if (response.getResultCode() != ResultCode.SUCCESS) {
			logger.error("Failed to query disks. ResultCode: {}", response.getResultCode());
			throw new InstallationRuntimeException(InstallationErrorCode.QUERY_DISKS_FAILED, node, response.getResultCode());
		}
		if (response.getResponse() == null) {
			logger.error("Failed to enumerate disks from query. Got null response");
			throw new NullPointerException("Failed to enumerate disks from query. Got null response");
		}
		// Results go into a HashSet, so entries that DiskDevice treats as equal are kept once and
		// the agent's order is not preserved.
		Set<DiskDevice> results = new HashSet<>();
		for (String diskResult : response.getResponse().getDisksList()) {
			results.add(new DiskDevice(diskResult));
		}
		if (logger.isDebugEnabled()) {
			// The join is built only when debug is on, so a long disk list costs nothing at other
			// levels.
			logger.debug("Successfully queried disks {} from {}", StringUtils.join(response.getResponse().getDisksList(), ","), node);
		}
		return results;
	}

	@NotNull
	@Override
	public Set<ECSComponent> getInstalledComponents() {
		logger.debug("Querying installed components on {}", node);
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		CommandResult<GetInstalledComponentsResponse> response;
		try {
			FutureCommandResult<GetInstalledComponentsResponse> future = commandService.serve(Command.GetInstalledComponents);
			response = future.get();
		} catch (InterruptedException e) {
			logger.error("Failed to query installed components", e);
			throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, e, node, e.getMessage());
		} catch (ExecutionException e) {
			logger.error("Failed to query installed components", e);
			throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, e, node, e.getMessage());
		} catch (InstantiationException e) {
			logger.error("Failed to query installed components", e);
			throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, e, node, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("Failed to query installed components", e);
			throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, e, node, e.getMessage());
		} catch (IOException e) {
			logger.error("Failed to query installed components", e);
			throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, e, node, e.getMessage());
		}
		if (response == null) {
			logger.error("Failed to query installed components. Got null response");
			throw new NullPointerException("Failed to query installed components. Got null response");
		}
		if (response.getResultCode() != ResultCode.SUCCESS) {
			logger.error("Failed to query installed components. ResultCode: {}", response.getResultCode());
			throw new InstallationRuntimeException(InstallationErrorCode.QUERY_COMPONENTS_FAILED, node, response.getResultCode());
		}
		if (response.getResponse() == null) {
			logger.error("Failed to enumerate installed components from query. Got null response");
			throw new NullPointerException("Failed to enumerate installed components from query. Got null response");
		}
		ECSComponentType type;
		Set<ECSComponent> results = new HashSet<>();
		for (InstalledComponent component : response.getResponse().getComponentsList()) {
            try {
                // scaleio components carry the real component type before the first '-' of the version string
                if (component.getType().equalsIgnoreCase("scaleio")) {
                    // The type name is the part before the first '-' of the version string.
                    String type_string = component.getVersion().split("-")[0];
                    // Rebuilds a four-part version from the dash parts: "sds-2.0-5014.0" gives
                    // type "sds" and version "2.0" + "." + "5014" + "." + "0" = "2.0.5014.0". Only
                    // the first two dot parts of the third dash part are used.
                    String version_string = component.getVersion().split("-")[1] + "." + component.getVersion().split("-")[2].split("\\.")[0] + "." +  component.getVersion().split("-")[2].split("\\.")[1];
                    ECSComponentType ecstype = ECSComponentType.valueOf(type_string);
                    // Splitter versions get SplitterVersion and every other type gets plain
                    // Version, in both branches.
                    Version componentVersion = (ecstype == ECSComponentType.splitter) ? new SplitterVersion(version_string) : new Version(version_string);
                    results.add(new ECSComponent(ecstype, componentVersion));
                } else {
                    // Non-scaleio entries use the reported type and version as they are; valueOf
                    // is case-sensitive and throws IllegalArgumentException for an unknown name.
                    type = ECSComponentType.valueOf(component.getType());
                    Version componentVersion = (type == ECSComponentType.splitter) ? new SplitterVersion(component.getVersion()) : new Version(component.getVersion());
                    results.add(new ECSComponent(type, componentVersion));
                }
            } catch (IllegalArgumentException ex) {
				// The warning lists all of the node's IPs joined by commas, because the agent that
				// answered is not tracked per IP.
				logger.warn("Invalid component received from LIA {} - {}", StringUtils.join(getNode().getNodeIPs(), ","), component.getType());
			}
		}
		if (logger.isDebugEnabled()) {
			// Builds a "type version, " list for the debug line only; it is skipped entirely when
			// debug is off.
			StringBuilder sb = new StringBuilder(String.format("%s - Got components: ", getNode()));
			for (ECSComponent component : results) {
				sb.append(component.getEcsComponentType().toString());
				sb.append(" ");
				sb.append(component.getVersion().getVersion());
				sb.append(", ");
			}
			logger.debug("Successfully queried installed components {} on {}", sb.toString(), node);
		}
		return results;
	}

	@Override
	public void getInfo(boolean copyRepositories, boolean collectExceptionOnly, boolean liteVersion, boolean copyBinaries, @NotNull String mdmUsername, @NotNull String mdmPassword) {
		logger.debug("getInfo called on {}. copyRepositories: {}, collectExceptionOnly {}, liteVersion {}, copyBinaries", node, copyRepositories, collectExceptionOnly, liteVersion, copyBinaries);
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		// The MDM password is not sent as given: it passes through LayeredProtocolConnection's
		// password helper and the result is sent as UTF-8 text.
		String obscureMdmPassword = LayeredProtocolConnection.obfuscatePassword(mdmPassword.toCharArray()).toStringUtf8();
		// The first and last boolean fields of the request are always false here; only the
		// caller's four flags vary.
		GetInfoRequest getInfoRequest = new GetInfoRequest(false, copyRepositories, collectExceptionOnly, liteVersion, copyBinaries, mdmUsername, obscureMdmPassword, false);
		CommandResult<GetInfoResponse> response;
		try {
			FutureCommandResult<GetInfoResponse> futureCommandResult = commandService.serve(getInfoRequest);
			response = futureCommandResult.get();
		} catch (InterruptedException e) {
			logger.error("Failed to run get_info script", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node, e.getMessage());
		} catch (ExecutionException e) {
			logger.error("Failed to run get_info script", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node, e.getMessage());
		} catch (InstantiationException e) {
			logger.error("Failed to run get_info script", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("Failed to run get_info script", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node, e.getMessage());
		} catch (IOException e) {
			logger.error("Failed to run get_info script", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node, e.getMessage());
		}
		if (response == null) {
			logger.error("Failed to run get_info script. Got null response");
			throw new NullPointerException("Failed to run get_info script. Got null response");
		}
		if (response.getResultCode() != ResultCode.SUCCESS) {
			logger.error("Failed to run get_info script. ResultCode: {}", response.getResultCode());
			throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, node, response.getResultCode());
		}
		if (response.getResponse() == null) {
			logger.error("Failed to run get_info script. Got null response");
			throw new NullPointerException("Failed to run get_info script. Got null response");
		}
		ByteString file = response.getResponse().getFile();
		// The folder is created on demand; if it is missing and mkdirs fails,
		// CREATE_FILE_FOLDER_FAILED is thrown before anything is written.
		if (!new File(GET_INFO_PATH).exists() && !new File(GET_INFO_PATH).mkdirs()) {
			logger.error("mkdirs failed on folder {}", GET_INFO_PATH);
			throw new InstallationRuntimeException(InstallationErrorCode.CREATE_FILE_FOLDER_FAILED, GET_INFO_PATH);
		}
		// The name joins the node's IPs with '_' and adds a local timestamp to the second, so two
		// IPs A and B give getInfoDump-A_B-<yyyy-MM-dd-HH-mm-ss>.tgz. Two calls in the same second
		// on the same node produce the same name.
		String filename = String.format("getInfoDump-%s-%s.tgz", StringUtils.join(node.getNodeIPs(), "_"), new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()));
		FileOutputStream fos = null;
		try {
			// The file name is appended directly to GET_INFO_PATH, so the path must end with a
			// separator for the file to land inside that folder.
			fos = new FileOutputStream(GET_INFO_PATH + filename);
			// The whole archive is held in memory as a byte array and written in one call.
			fos.write(file.toByteArray());
		} catch (FileNotFoundException e) {
			logger.error("Failed writing get_info result to file", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node, e.getLocalizedMessage());
		} catch (IOException e) {
			logger.error("Failed writing get_info result to file", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_INFO_FAILED, e, node, e.getLocalizedMessage());
		} finally {
			IOUtils.closeQuietly(fos);
		}
		logger.debug("Successfully got info from {}", node);
	}

	@Override
	public void configureCallHome(@NotNull CallHomeConfiguration callHomeConfiguration) {
		logger.debug("configureCallHome called on {}. callHomeConfiguration: {}", node, callHomeConfiguration);
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		ConfigureCallHomeRequest configureCallHomeRequest = new ConfigureCallHomeRequest(new com.emc.ecs.api.net.gen.CallHomeConfiguration(callHomeConfiguration.getEmailFrom(), callHomeConfiguration.getMdmUsername(),
				callHomeConfiguration.getMdmPassword(), callHomeConfiguration.getCustomerName(), callHomeConfiguration.getHost(), callHomeConfiguration.getPort(),
				callHomeConfiguration.isTls(), callHomeConfiguration.getSmtpUsername(), callHomeConfiguration.getSmtpPassword(), callHomeConfiguration.getAlertEmailTo(),
				callHomeConfiguration.getSeverity().getLiaAlertSeverity()));
		CommandResult<Response> response;
		try {
			FutureCommandResult<Response> futureCommandResult = commandService.serve(configureCallHomeRequest);
			response = futureCommandResult.get();
		} catch (InterruptedException e) {
			logger.error("Failed to configure call home", e);
			throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, e, node, e.getMessage());
		} catch (ExecutionException e) {
			logger.error("Failed to configure call home", e);
			throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, e, node, e.getMessage());
		} catch (InstantiationException e) {
			logger.error("Failed to configure call home", e);
			throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, e, node, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("Failed to configure call home", e);
			throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, e, node, e.getMessage());
		} catch (IOException e) {
			logger.error("Failed to configure call home", e);
			throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, e, node, e.getMessage());
		}
		if (response == null) {
			logger.error("Failed to configure call home. Got null response");
			throw new NullPointerException("Failed to configure call home. Got null response");
		}
		if (response.getResultCode() != ResultCode.SUCCESS) {
			logger.error("Failed to configure call home. ResultCode: {}", response.getResultCode());
			throw new InstallationRuntimeException(InstallationErrorCode.CONFIGURE_CALL_HOME_FAILED, node, response.getResultCode());
		}
		logger.debug("Successfully configured call home on {}", node);
	}

	@Override
	public void setInstallationId(Long installationId) {
		logger.debug("setInstallationId called on {}. installationId: {}", node, installationId);
		// The null check comes before the connection check, so a null id fails with
		// SET_INSTALLATION_ID_FAILED even on an unconnected instance.
		if (installationId == null) {
			logger.error("Failed to set installation ID. installationId null");
			throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, node, "installationId: null");
		}
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		SetInstallationIdRequest request = new SetInstallationIdRequest(installationId);
		CommandResult<Response> response;
		try {
			FutureCommandResult<Response> futureCommandResult = commandService.serve(request);
			response = futureCommandResult.get();
		} catch (InterruptedException e) {
			logger.error("Failed to set installation ID", e);
			throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, e, node, e.getMessage());
		} catch (ExecutionException e) {
			logger.error("Failed to set installation ID", e);
			throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, e, node, e.getMessage());
		} catch (InstantiationException e) {
			logger.error("Failed to set installation ID", e);
			throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, e, node, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("Failed to set installation ID", e);
			throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, e, node, e.getMessage());
		} catch (IOException e) {
			logger.error("Failed to set installation ID", e);
			throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, e, node, e.getMessage());
		}
		if (response == null) {
			logger.error("Failed to set installation ID. Got null response");
			throw new NullPointerException("Failed to set installation ID. Got null response");
		}
		if (response.getResultCode() != ResultCode.SUCCESS) {
			logger.error("Failed to set installation ID. ResultCode: {}", response.getResultCode());
			throw new InstallationRuntimeException(InstallationErrorCode.SET_INSTALLATION_ID_FAILED, node, response.getResultCode());
		}
		logger.debug("Successfully set installation ID on {}", node);
	}

	@Override
	public void prepareDisk(@NotNull String diskName) {
		logger.debug("prepareDisk called on {} for disk {}", node, diskName);
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		// The Java literal yields the four characters \\?\ placed before the name, the Windows
		// path prefix form, so "PhysicalDrive1" is sent as \\?\PhysicalDrive1. Callers should pass
		// the bare name without the prefix.
		PrepareDiskRequest prepareDiskRequest = new PrepareDiskRequest("\\\\?\\" + diskName);
		CommandResult<Response> response;
		try {
			FutureCommandResult<Response> futureCommandResult = commandService.serve(prepareDiskRequest);
			response = futureCommandResult.get();
		} catch (InterruptedException e) {
			logger.error("Failed to prepare disk", e);
			throw new InstallationRuntimeException(InstallationErrorCode.PREPARE_DISK_FAILED, e, node, e.getMessage());
		} catch (ExecutionException e) {
			logger.error("Failed to prepare disk", e);
			throw new InstallationRuntimeException(InstallationErrorCode.PREPARE_DISK_FAILED, e, node, e.getMessage());
		} catch (InstantiationException e) {
			logger.error("Failed to prepare disk", e);
			throw new InstallationRuntimeException(InstallationErrorCode.PREPARE_DISK_FAILED, e, node, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("Failed to prepare disk", e);
			throw new InstallationRuntimeException(InstallationErrorCode.PREPARE_DISK_FAILED, e, node, e.getMessage());
		} catch (IOException e) {
			logger.error("Failed to prepare disk", e);
			throw new InstallationRuntimeException(InstallationErrorCode.PREPARE_DISK_FAILED, e, node, e.getMessage());
		}
		if (response == null) {
			logger.error("Failed to prepare disk. Got null response");
			throw new NullPointerException("Failed to prepare disk. Got null response");
		}
		if (response.getResultCode() != ResultCode.SUCCESS) {
			logger.error("Failed to prepare disk. ResultCode: {}", response.getResultCode());
			throw new InstallationRuntimeException(InstallationErrorCode.PREPARE_DISK_FAILED, node, response.getResultCode());
		}
		logger.debug("Successfully configured prepared disk {} on {}", diskName, node);
	}

	@Override
	public void changeConfiguration(@NotNull Map<String, String> addModifyParams, @NotNull List<String> removeParams) {
		logger.debug("changeConfiguration called on {}", node);
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		CommandResult<Response> response;
		// The requests are sent one at a time and the first failure throws, so entries before it
		// have already been applied on the node.
		for(Map.Entry<String, String> entry : addModifyParams.entrySet()) {
			UpdateConfRequest request = new UpdateConfRequest(EcsType.SDS, entry.getKey(), false);
			request.setValue(entry.getValue());
			try {
				FutureCommandResult<Response> futureCommandResult = commandService.serve(request);
				response = futureCommandResult.get();
			} catch (InterruptedException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (ExecutionException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (InstantiationException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (IllegalAccessException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (IOException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			}
			if (response == null) {
				logger.error("Failed to update configuration on remote node. Got null response");
				throw new NullPointerException("Failed to update configuration on remote node. Got null response");
			}
			if (response.getResultCode() != ResultCode.SUCCESS) {
				logger.error("Failed to update configuration on remote node. ResultCode: {}", response.getResultCode());
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, node, response.getResultCode());
			}
		}
		for(String configToRemove : removeParams) {
			// A removal is the same request type with no value set.
			UpdateConfRequest request = new UpdateConfRequest(EcsType.SDS, configToRemove, false);
			try {
				FutureCommandResult<Response> futureCommandResult = commandService.serve(request);
				response = futureCommandResult.get();
			} catch (InterruptedException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (ExecutionException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (InstantiationException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (IllegalAccessException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (IOException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			}
			if (response == null) {
				logger.error("Failed to update configuration on remote node. Got null response");
				throw new NullPointerException("Failed to update configuration on remote node. Got null response");
			}
			if (response.getResultCode() != ResultCode.SUCCESS) {
				logger.error("Failed to update configuration on remote node. ResultCode: {}", response.getResultCode());
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, node, response.getResultCode());
			}
		}

		boolean restarted = false;
		if(!addModifyParams.isEmpty()) {
			// "First" follows the map's iteration order, which for a HashMap is not insertion
			// order.
			final Map.Entry<String, String> entry = addModifyParams.entrySet().iterator().next();
			UpdateConfRequest request = new UpdateConfRequest(EcsType.SDS, entry.getKey(), true);
			request.setValue(entry.getValue());
			try {
				FutureCommandResult<Response> futureCommandResult = commandService.serve(request);
				response = futureCommandResult.get();
			} catch (InterruptedException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (ExecutionException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (InstantiationException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (IllegalAccessException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (IOException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			}
			if (response == null) {
				logger.error("Failed to update configuration on remote node. Got null response");
				throw new NullPointerException("Failed to update configuration on remote node. Got null response");
			}
			if (response.getResultCode() != ResultCode.SUCCESS) {
				logger.error("Failed to update configuration on remote node. ResultCode: {}", response.getResultCode());
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, node, response.getResultCode());
			}
			// Set only after the final add request succeeds, so the removal branch below is
			// skipped whenever at least one add entry exists.
			restarted = true;
		}

		if(!restarted && !removeParams.isEmpty()) {
			// Reached only when there were no add entries; repeats the first removal with the
			// final flag true.
			UpdateConfRequest request = new UpdateConfRequest(EcsType.SDS, removeParams.get(0), true);
			try {
				FutureCommandResult<Response> futureCommandResult = commandService.serve(request);
				response = futureCommandResult.get();
			} catch (InterruptedException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (ExecutionException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (InstantiationException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (IllegalAccessException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			} catch (IOException e) {
				logger.error("Failed to update configuration on remote node", e);
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, e, node, e.getMessage());
			}
			if (response == null) {
				logger.error("Failed to update configuration on remote node. Got null response");
				throw new NullPointerException("Failed to update configuration on remote node. Got null response");
			}
			if (response.getResultCode() != ResultCode.SUCCESS) {
				logger.error("Failed to update configuration on remote node. ResultCode: {}", response.getResultCode());
				throw new InstallationRuntimeException(InstallationErrorCode.REMOTE_UPDATE_CONF_FAILED, node, response.getResultCode());
			}
		}
		logger.debug("Successfully updated configuration on {}", node);
	}

	@NotNull
	@Override
	public OSType getOsType() {
		logger.debug("getOsType called on node {}", node);
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		CommandResult<GetOsResponse> getOsResponseCommandResult;
		try {
			FutureCommandResult<GetOsResponse> future = commandService.serve(Command.GetOs);
			getOsResponseCommandResult = future.get();
		} catch (InterruptedException e) {
			logger.error("Failed to discover OS type", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_OS_FAILED, e, node, e.getMessage());
		} catch (ExecutionException e) {
			logger.error("Failed to discover OS type", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_OS_FAILED, e, node, e.getMessage());
		} catch (InstantiationException e) {
			logger.error("Failed to discover OS type", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_OS_FAILED, e, node, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("Failed to discover OS type", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_OS_FAILED, e, node, e.getMessage());
		} catch (IOException e) {
			logger.error("Failed to discover OS type", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_OS_FAILED, e, node, e.getMessage());
		}
		// Unlike most methods here, the result is not checked for null before its code is read.
		if (getOsResponseCommandResult.getResultCode() != ResultCode.SUCCESS) {
			logger.error("Failed to discover OS type. ResultCode: {}", getOsResponseCommandResult.getResultCode());
			throw new InstallationRuntimeException(InstallationErrorCode.GET_OS_FAILED, node, getOsResponseCommandResult.getResultCode());
		}
		OSType osType;
		switch (getOsResponseCommandResult.getResponse().getOs()) {
			case LINUX:
				osType = OSType.linux;
				break;
			case WINDOWS:
				osType = OSType.windows;
				break;
			default:
				osType = OSType.unknown;
		}
		return osType;
	}

	@NotNull
	@Override
	public LinuxFlavour getLinuxFlavour() {
		logger.debug("getLinuxFlavour called on node {}", node);
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		CommandResult<GetLinuxFlavourResponse> commandResult;
		try {
			FutureCommandResult<GetLinuxFlavourResponse> future = commandService.serve(Command.GetLinuxFlavour);
			commandResult = future.get();
		} catch (InterruptedException e) {
			logger.error("Failed to discover Linux flavour", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_LINUX_FLAVOUR_FAILED, e, node, e.getMessage());
		} catch (ExecutionException e) {
			logger.error("Failed to discover Linux flavour", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_LINUX_FLAVOUR_FAILED, e, node, e.getMessage());
		} catch (InstantiationException e) {
			logger.error("Failed to discover Linux flavour", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_LINUX_FLAVOUR_FAILED, e, node, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("Failed to discover Linux flavour", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_LINUX_FLAVOUR_FAILED, e, node, e.getMessage());
		} catch (IOException e) {
			logger.error("Failed to discover Linux flavour", e);
			throw new InstallationRuntimeException(InstallationErrorCode.GET_LINUX_FLAVOUR_FAILED, e, node, e.getMessage());
		}
		if (commandResult.getResultCode() != ResultCode.SUCCESS) {
			logger.error("Failed to discover Linux flavour. ResultCode: {}", commandResult.getResultCode());
			throw new InstallationRuntimeException(InstallationErrorCode.GET_LINUX_FLAVOUR_FAILED, node, commandResult.getResultCode());
		}
		// The flavour strings are joined with no separator, so ["a", "b"] becomes "ab" before
		// parsing.
		String flavoursString = StringUtils.join(commandResult.getResponse().getFlavoursList(), "");
		String uname = commandResult.getResponse().getUname();
		return LinuxFlavour.flavourFromStringAndUname(flavoursString, uname);
	}

	@Override
	public void assureLiaUpgradeSucceeded() {
		logger.debug("hasLiaUpgradeFailed called on node {}", node);
		if (commandService == null) {
			logger.error("LIANodeConnection wasn't connected {}", node);
			throw new IllegalStateException("Connection is not connected. Must call connect before performing actions.");
		}
		CommandResult<IsUpgradeFailedResponse> commandResult;
		try {
			FutureCommandResult<IsUpgradeFailedResponse> future = commandService.serve(Command.IsUpgradeFailed);
			commandResult = future.get();
		} catch (Exception e) {
			logger.error("error occur while trying to retrieve lia upgrade state", e);
			throw new InstallationRuntimeException(InstallationErrorCode.LIA_UPGRADE_UNKNOWN, e.getMessage());
		}
		// A null result, a non-SUCCESS code or a failed-upgrade flag all throw LIA_UPGRADE_FAILED;
		// the checks are ordered so the response is only read after the code is SUCCESS.
		if (commandResult == null || commandResult.getResultCode() != ResultCode.SUCCESS || commandResult.getResponse().getIsUpgradeFailed()) {
			throw new InstallationRuntimeException(InstallationErrorCode.LIA_UPGRADE_FAILED);
		}
	}

	@Override
	public boolean isPythonInstalled() {
		//LIA always has python installed
		return true;
	}

	@Override
	public boolean isReusable() {
		return false;
	}
}
