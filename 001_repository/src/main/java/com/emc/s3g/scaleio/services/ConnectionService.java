/*
 * Every repository call shares one cached ScaleIOAccessProxy. invokeMethod first calls connect,
 * then serves the command and blocks on the result. A non-SUCCESS code or any exception becomes a
 * ScaleIORemoteRuntimeException. The proxy and its user and password change only inside the
 * synchronized connect and disconnect; disconnect also runs when the bean is destroyed.
 */
package com.emc.s3g.scaleio.services;

import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.api.net.Response;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.model.ScaleIOAccessProxy;
import com.emc.ecs.net.LayeredProtocolConnection;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * Sends MDM commands for the repositories. It logs into the MDM at the addresses of the gateway
 * configuration as the user of the current security context, and keeps that connection while it
 * is connected and the user stays the same.
 */
@Service
public class ConnectionService {

    /**
     * Every configured address is dialed on this one port.
     */
    private static final int MDM_PORT = 6611;
    private static final String ADDRESS_FORMAT = "tcp://%s:%s";
    /**
     * Passed as the last argument to each new ScaleIOAccessProxy.
     */
    private static final int MAX_CALLS_ON_WIRE = 10;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private RestService restService;

    /**
     * The cached connection with the user and password it was opened with; connect reuses it only
     * if all three still match.
     */
    @Nullable private ScaleIOAccessProxy proxy;
    @Nullable private String proxyUser;
    @Nullable private String proxyPassword;

    /**
     * Serves the request, or the bare command when the request is null, and returns the response
     * as responseType. A result code other than SUCCESS, or a failure to reach the MDM, throws
     * ScaleIORemoteRuntimeException.
     */
    public <T> T invokeMethod(@NotNull Class<T> responseType, @NotNull Command command, @Nullable Object request) {
        // A missing login or an unreachable MDM throws here, before anything is sent.
        ScaleIOAccessProxy connection = connect();
        CommandResult<Response> result;
        try {
            // With no request, the command itself is served; get() waits for the answer, so any
            // failure on the way is wrapped by remoteError.
            result = request == null ? connection.getCommandService().<Response>serve(command).get()
                    : connection.getCommandService().<Response>serve(request).get();
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the interrupt flag, so it is set again for
            // callers further up.
            Thread.currentThread().interrupt();
            throw remoteError(command, e);
        } catch (Exception e) {
            throw remoteError(command, e);
        }
        // Any code but SUCCESS is logged and thrown with that same code; ERROR, for one, surfaces
        // as ResultCode.ERROR.
        if (result.getResultCode() != ResultCode.SUCCESS) {
            String errorMsg = "Command " + command + " failed with " + result.getResultCode();
            logger.error(errorMsg);
            throw new ScaleIORemoteRuntimeException(result.getResultCode(), errorMsg);
        }
        // cast throws ClassCastException if the response is not a responseType.
        return responseType.cast(result.getResponse());
    }

    /**
     * Failures that bring no MDM result code are reported as ResultCode.ERROR.
     */
    private ScaleIORemoteRuntimeException remoteError(Command command, Exception e) {
        String errorMsg = "Command " + command + " failed: " + e;
        logger.error(errorMsg, e);
        return new ScaleIORemoteRuntimeException(ResultCode.ERROR, errorMsg);
    }

    /**
     * Synchronized so concurrent callers do not open two proxies or replace one during a login. A
     * changed password for the same user fails the reuse check and logs in again.
     */
    @NotNull
    private synchronized ScaleIOAccessProxy connect() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // A context with no name or no credentials fails here, before any address is tried.
        if (authentication == null || authentication.getName() == null || authentication.getCredentials() == null) {
            String errorMsg = "No user and password in the security context to log into the MDM";
            logger.error(errorMsg);
            throw new ScaleIORemoteRuntimeException(ResultCode.ERROR, errorMsg);
        }
        String user = authentication.getName();
        String password = authentication.getCredentials().toString();
        if (proxy != null && proxy.isConnected() && user.equals(proxyUser) && password.equals(proxyPassword)) {
            return proxy;
        }
        // Closes the old proxy first, so if every address fails, no connection stays cached.
        disconnect();
        String[] addresses = getMdmAddresses();
        // Addresses are tried in configuration order; the first that connects is cached and the
        // rest are not tried.
        for (String address : addresses) {
            try {
                ScaleIOAccessProxy result = new ScaleIOAccessProxy(user, password, String.format(ADDRESS_FORMAT, address, MDM_PORT), MAX_CALLS_ON_WIRE);
                if (result.isConnected()) {
                    logger.debug("Connected to {}@{}:{}", user, address, MDM_PORT);
                    proxy = result;
                    proxyUser = user;
                    proxyPassword = password;
                    return result;
                }
                // A proxy that is built but not connected counts as a failure of this address, and
                // the loop moves on.
                logger.warn("Failed connecting to {}@{}:{}", user, address, MDM_PORT);
            } catch (LayeredProtocolConnection.InvalidCredentialsException e) {
                logger.warn("Invalid credentials for {}@{}:{}", user, address, MDM_PORT);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                logger.warn("Interrupted connecting to {}@{}:{}", user, address, MDM_PORT);
                // An interrupt stops the loop, with the flag restored, and falls through to the
                // failure below.
                break;
            } catch (Exception e) {
                logger.warn("Failed connecting to {}@{}:{}: {}", user, address, MDM_PORT, e.toString());
            }
        }
        // Reached when every address failed or an interrupt ended the loop; with addresses a and
        // b, the message lists "a,b".
        String errorMsg = "Failed to log into the MDM at " + StringUtils.join(addresses, ",") + " as " + user;
        logger.error(errorMsg);
        throw new ScaleIORemoteRuntimeException(ResultCode.ERROR, errorMsg);
    }

    @NotNull
    private String[] getMdmAddresses() {
        try {
            // The value under the mdmAddresses name is cast to String[].
            String[] addresses = (String[]) restService.getConfiguration().get(RestServiceImpl.ConfigurationNameMapping.mdmAddresses.name());
            // A null or empty array falls through to the error below, as does a ScaleIOException
            // from reading the configuration.
            if (addresses != null && addresses.length > 0) {
                return addresses;
            }
        } catch (ScaleIOException e) {
            logger.error("Failed to read the gateway configuration", e);
        }
        String errorMsg = "No MDM addresses in the gateway configuration";
        logger.error(errorMsg);
        throw new ScaleIORemoteRuntimeException(ResultCode.ERROR, errorMsg);
    }

    /**
     * Called by connect before each new login, and at bean shutdown to close the shared proxy.
     */
    @PreDestroy
    private synchronized void disconnect() {
        if (proxy != null && proxy.isConnected()) {
            proxy.disconnect();
        }
        // Only proxy is cleared; the stored user and password remain, but a null proxy already
        // fails the reuse check in connect.
        proxy = null;
    }
}
