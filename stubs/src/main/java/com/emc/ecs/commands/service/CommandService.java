// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.commands.service;

import com.emc.ecs.api.model.Handle;
import com.emc.ecs.api.model.gen.UserRole;
import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.api.net.FutureCommandResult;
import com.emc.ecs.api.net.Response;
import com.emc.ecs.api.net.gen.AddFaultSetRequest;
import com.emc.ecs.api.net.gen.AddFaultSetResponse;
import com.emc.ecs.api.net.gen.AddFdResponse;
import com.emc.ecs.api.net.gen.AddPrimaryMdmRequest;
import com.emc.ecs.api.net.gen.AddPrimaryMdmResponse;
import com.emc.ecs.api.net.gen.AddProtectionDomainRequest;
import com.emc.ecs.api.net.gen.AddSdsRequest;
import com.emc.ecs.api.net.gen.AddSecondaryMdmRequest;
import com.emc.ecs.api.net.gen.AddSecondaryMdmResponse;
import com.emc.ecs.api.net.gen.AddStoragePoolRequest;
import com.emc.ecs.api.net.gen.AddStoragePoolResponse;
import com.emc.ecs.api.net.gen.AddTgtResponse;
import com.emc.ecs.api.net.gen.AddUserRequest;
import com.emc.ecs.api.net.gen.AddUserResponse;
import com.emc.ecs.api.net.gen.AddVoterRequest;
import com.emc.ecs.api.net.gen.AddVoterResponse;
import com.emc.ecs.api.net.gen.ModifySpZeroPaddingPolicyRequest;
import com.emc.ecs.api.net.gen.ModifySparePolicyRequest;
import com.emc.ecs.api.net.gen.MoveOwnershipRequest;
import com.emc.ecs.api.net.gen.MoveToClusterModeRequest;
import com.emc.ecs.api.net.gen.SetPasswordRequest;
import com.emc.ecs.api.net.gen.StartRemoteSyslogRequest;
import com.emc.ecs.api.net.gen.TgtDevInfo;
import com.emc.ecs.api.net.gen.TgtDeviceTestMode;
import com.emc.ecs.api.net.gen.TgtHostName;
import com.emc.ecs.app.module.IEventBus;
import com.emc.ecs.net.api.Connection;
import com.emc.ecs.net.events.ConnectionEvent;
import com.google.inject.Provider;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Sends commands over one connection taken from the provider at connect time. Each call is
 * answered before serve returns; the command methods declare InstantiationException and
 * IllegalAccessException as the callers expect, but only an IOException (connection lost or
 * never opened) is thrown. A result code other than SUCCESS is returned, not thrown.
 */
public class CommandService {

    private final Provider<Connection> connectionProvider;
    private final ExecutorService executor;
    private final IEventBus eventBus;
    private volatile Connection connection;

    /**
     * @param executor runs the connect
     * @param eventBus receives a ConnectionEvent on connect and logout; may be null
     */
    public CommandService(Provider<Connection> connectionProvider, ExecutorService executor, IEventBus eventBus) {
        this.connectionProvider = connectionProvider;
        this.executor = executor;
        this.eventBus = eventBus;
    }

    /**
     * Opens the connection and logs in. The future yields a Connected event; a failure ends it in
     * an ExecutionException whose cause is the IOException or InvalidCredentialsException.
     */
    public Future<ConnectionEvent> connect(final String host, final int port, final String user, final char[] password) {
        return executor.submit(() -> {
            Connection con = connectionProvider.get();
            con.connect(host, port, user, password);
            connection = con;
            return publish(new ConnectionEvent(ConnectionEvent.ConnectionState.Connected));
        });
    }

    public void logout() {
        Connection con = connection;
        if (con != null && con.isConnected()) {
            con.logout();
            publish(new ConnectionEvent(ConnectionEvent.ConnectionState.Disconnected));
        }
    }

    public void forceConnectionClosure() {
        Connection con = connection;
        if (con != null) {
            con.close();
        }
    }

    public <T extends Response> FutureCommandResult<T> serve(Command command) throws InstantiationException, IllegalAccessException, IOException {
        return send(command);
    }

    /**
     * Serves a request object; the server knows the command by the request's class.
     */
    public <T extends Response> FutureCommandResult<T> serve(Object request) throws InstantiationException, IllegalAccessException, IOException {
        return send(request);
    }

    public FutureCommandResult<AddPrimaryMdmResponse> addPrimaryMdm(List<String> mdmIps, List<String> managementIps) throws InstantiationException, IllegalAccessException, IOException {
        return serve(new AddPrimaryMdmRequest(mdmIps, managementIps));
    }

    public FutureCommandResult<Response> setPassword(char[] oldPassword, char[] newPassword) throws InstantiationException, IllegalAccessException, IOException {
        return serve(new SetPasswordRequest(oldPassword, newPassword));
    }

    public FutureCommandResult<AddSecondaryMdmResponse> addSecondaryMdm(List<String> ips, int actorPort) throws InstantiationException, IllegalAccessException, IOException {
        return serve(new AddSecondaryMdmRequest(ips, actorPort));
    }

    public FutureCommandResult<AddVoterResponse> addVoter(List<String> ips, int actorPort, boolean tieBreaker) throws InstantiationException, IllegalAccessException, IOException {
        return serve(new AddVoterRequest(ips, actorPort, tieBreaker));
    }

    public FutureCommandResult<Response> moveToClusterMode() throws InstantiationException, IllegalAccessException, IOException {
        return serve(new MoveToClusterModeRequest());
    }

    public FutureCommandResult<AddTgtResponse> addSds(String name, Handle protectionDomain, Handle faultSet, List<TgtHostName> hostNames,
            Integer port, TgtDeviceTestMode deviceTestMode, boolean forceClean, int deviceTestTimeSecs,
            List<TgtDevInfo> devices, int numOfIoBufs, boolean rmcacheEnabled, Integer rmcacheSizeInKb)
            throws InstantiationException, IllegalAccessException, IOException {
        return serve(new AddSdsRequest(name, protectionDomain, faultSet, hostNames, port, deviceTestMode, forceClean,
                deviceTestTimeSecs, devices, numOfIoBufs, rmcacheEnabled, rmcacheSizeInKb));
    }

    public FutureCommandResult<AddFdResponse> createProtectionDomain(String name) throws InstantiationException, IllegalAccessException, IOException {
        return serve(new AddProtectionDomainRequest(name));
    }

    public FutureCommandResult<AddFaultSetResponse> addFaultSet(Handle protectionDomain, String name) throws InstantiationException, IllegalAccessException, IOException {
        return serve(new AddFaultSetRequest(protectionDomain, name));
    }

    public FutureCommandResult<AddStoragePoolResponse> createStoragePool(Handle protectionDomain, String name, Boolean useRmcache) throws InstantiationException, IllegalAccessException, IOException {
        return serve(new AddStoragePoolRequest(protectionDomain, name, useRmcache));
    }

    public FutureCommandResult<Response> modifySpZeroPaddingPolicy(Handle storagePool, boolean enabled) throws InstantiationException, IllegalAccessException, IOException {
        return serve(new ModifySpZeroPaddingPolicyRequest(storagePool, enabled));
    }

    public FutureCommandResult<Response> modifySparePolicy(Handle storagePool, int sparePercentage) throws InstantiationException, IllegalAccessException, IOException {
        return serve(new ModifySparePolicyRequest(storagePool, sparePercentage));
    }

    public FutureCommandResult<AddUserResponse> addUser(String name, UserRole role) throws InstantiationException, IllegalAccessException, IOException {
        return serve(new AddUserRequest(name, role));
    }

    public FutureCommandResult<Response> startRemoteSyslog(String ip, Integer port, Integer facility) throws InstantiationException, IllegalAccessException, IOException {
        return serve(new StartRemoteSyslogRequest(ip, port, facility));
    }

    public FutureCommandResult<Response> moveOwnership() throws InstantiationException, IllegalAccessException, IOException {
        return serve(new MoveOwnershipRequest());
    }

    @SuppressWarnings("unchecked")
    private <T extends Response> FutureCommandResult<T> send(Object message) throws IOException {
        Connection con = connection;
        if (con == null) {
            throw new IOException("Not connected");
        }
        return new FutureCommandResult<>((CommandResult<T>) con.call(message));
    }

    private ConnectionEvent publish(ConnectionEvent event) {
        if (eventBus != null) {
            eventBus.publish(event);
        }
        return event;
    }
}
