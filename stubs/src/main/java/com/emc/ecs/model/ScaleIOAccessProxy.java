// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.model;

import com.emc.ecs.api.model.Handle;
import com.emc.ecs.api.model.Handled;
import com.emc.ecs.api.model.gen.Device;
import com.emc.ecs.api.model.gen.FaultSet;
import com.emc.ecs.api.model.gen.ProtectionDomain;
import com.emc.ecs.api.model.gen.ScsiInitiator;
import com.emc.ecs.api.model.gen.Sdc;
import com.emc.ecs.api.model.gen.Sds;
import com.emc.ecs.api.model.gen.StoragePool;
import com.emc.ecs.api.model.gen.VTree;
import com.emc.ecs.api.model.gen.Volume;
import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QueryPropertiesRequest;
import com.emc.ecs.api.net.gen.QueryPropertiesResponse;
import com.emc.ecs.commands.service.CommandService;
import com.emc.ecs.net.LayeredProtocolConnection;
import com.emc.ecs.net.api.Connection;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A logged-in connection to an MDM ("tcp://host:port"), with the command service over it, the
 * structural model of the system and the fast-changing property model. The constructor polls
 * once, so the models are filled from the start; pollNow refreshes both. Calls go one at a time,
 * so maxCallsOnWire is not needed.
 */
public class ScaleIOAccessProxy {

    private static final ExecutorService CONNECT_EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ScaleIOAccessProxy-connect");
        thread.setDaemon(true);
        return thread;
    });

    private final Connection connection = new LayeredProtocolConnection();
    private final CommandService commandService = new CommandService(() -> connection, CONNECT_EXECUTOR, null);
    private final PropertyModel propertyModel = new PropertyModel();
    private volatile IDataModel structuralModel;

    public ScaleIOAccessProxy(String username, String password, String address, int maxCallsOnWire)
            throws InterruptedException, ExecutionException, URISyntaxException, IOException, LayeredProtocolConnection.InvalidCredentialsException {
        URI uri = new URI(address);
        if (uri.getHost() == null || uri.getPort() < 0) {
            throw new URISyntaxException(address, "Expected tcp://host:port");
        }
        try {
            commandService.connect(uri.getHost(), uri.getPort(), username, password.toCharArray()).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof LayeredProtocolConnection.InvalidCredentialsException) {
                throw (LayeredProtocolConnection.InvalidCredentialsException) e.getCause();
            }
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        }
        try {
            structuralModel = poll();
        } catch (IOException | RuntimeException e) {
            disconnect();
            throw e;
        }
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public void disconnect() {
        commandService.logout();
        commandService.forceConnectionClosure();
    }

    public CommandService getCommandService() {
        return commandService;
    }

    public IDataModel getStructuralModel() {
        return structuralModel;
    }

    public PropertyModel getFastChangingPropertyModel() {
        return propertyModel;
    }

    /**
     * Queries everything and the subscribed properties. A failed call or a result other than
     * SUCCESS is an IOException and leaves the models as they were; a system other than the one
     * polled before is a TargetSystemMismatchException, which leaves the structural model as it was
     * but the property model updated.
     */
    public void pollNow() throws IOException, RequestPublisher.TargetSystemMismatchException, LayeredProtocolConnection.InvalidCredentialsException {
        IDataModel model = poll();
        com.emc.ecs.api.model.gen.System before = structuralModel.getRoot();
        com.emc.ecs.api.model.gen.System now = model.getRoot();
        if (before != null && now != null && before.getId() != now.getId()) {
            throw new RequestPublisher.TargetSystemMismatchException("Polled system " + now.getHandle() + " instead of " + before.getHandle());
        }
        structuralModel = model;
    }

    private IDataModel poll() throws IOException {
        QueryPollRequest request = new QueryPollRequest().setSystemID(0L).setSystemVersion(0L)
                .setProtectionDomainVersion(0L).setSdsVersion(0L).setStoragePoolVersion(0L).setDeviceVersion(0L)
                .setVolumeVersion(0L).setVtreeVersion(0L).setScsiInitiatorVersion(0L).setSdcVersion(0L)
                .setFaultSetVersion(0L);
        IDataModel model = new DataModel((QueryPollResponse) query(request));
        QueryPropertiesRequest propertiesRequest = propertyModel.createRequest();
        if (propertiesRequest != null) {
            propertyModel.update((QueryPropertiesResponse) query(propertiesRequest));
        }
        return model;
    }

    private Object query(Object request) throws IOException {
        CommandResult<?> result = connection.call(request);
        if (result.getResultCode() != ResultCode.SUCCESS) {
            throw new IOException(request.getClass().getSimpleName() + " failed: " + result.getResultCode());
        }
        return result.getResponse();
    }

    /**
     * The objects of one poll, all children of its one system.
     */
    private static class DataModel implements IDataModel {

        private final com.emc.ecs.api.model.gen.System root;
        private final Map<Class<?>, Collection<?>> sets = new HashMap<>();
        private final Map<Handle, Handled> objects = new HashMap<>();

        DataModel(QueryPollResponse poll) {
            root = poll.getSystem();
            if (root != null) {
                objects.put(root.getHandle(), root);
            }
            add(ProtectionDomain.class, poll.getProtectionDomainsList());
            add(Sds.class, poll.getSdsesList());
            add(StoragePool.class, poll.getStoragePoolsList());
            add(Device.class, poll.getDevicesList());
            add(Volume.class, poll.getVolumesList());
            add(VTree.class, poll.getVtreesList());
            add(ScsiInitiator.class, poll.getScsiInitiatorList());
            add(Sdc.class, poll.getSdcsList());
            add(FaultSet.class, poll.getFaultSetList());
        }

        private <T extends Handled> void add(Class<T> type, List<T> list) {
            List<T> values = list == null ? Collections.<T>emptyList() : list;
            sets.put(type, values);
            for (T value : values) {
                objects.put(value.getHandle(), value);
            }
        }

        @Override
        public com.emc.ecs.api.model.gen.System getRoot() {
            return root;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> InterSet<T> getObjectSet(Handled parent, Class<T> type) {
            Collection<T> values = (Collection<T>) sets.get(type);
            if (values == null || root == null || parent == null || !root.getHandle().equals(parent.getHandle())) {
                values = Collections.emptyList();
            }
            return new InterSet<>(values);
        }

        @Override
        public Handled getObject(Handle handle) {
            return objects.get(handle);
        }
    }
}
