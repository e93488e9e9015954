// Stand-in for the cluster's metadata manager (MDM), a server that commands other machines and
// cannot be had here: an in-memory model of one system, not the real thing.
package standin.mdm;

import com.emc.ecs.api.model.Handle;
import com.emc.ecs.api.model.gen.ClusterMode;
import com.emc.ecs.api.model.gen.ClusterState;
import com.emc.ecs.api.model.gen.DataIntegrityScannerMode;
import com.emc.ecs.api.model.gen.Device;
import com.emc.ecs.api.model.gen.DeviceState;
import com.emc.ecs.api.model.gen.DrlMode;
import com.emc.ecs.api.model.gen.ErrorState;
import com.emc.ecs.api.model.gen.FaultSet;
import com.emc.ecs.api.model.gen.HandledObject;
import com.emc.ecs.api.model.gen.InitialLicenseType;
import com.emc.ecs.api.model.gen.LicenseInfo;
import com.emc.ecs.api.model.gen.MdmConnectionState;
import com.emc.ecs.api.model.gen.MembershipState;
import com.emc.ecs.api.model.gen.ProtectionDomain;
import com.emc.ecs.api.model.gen.ProtectionDomainState;
import com.emc.ecs.api.model.gen.RemoveState;
import com.emc.ecs.api.model.gen.ScsiInitiator;
import com.emc.ecs.api.model.gen.Sdc;
import com.emc.ecs.api.model.gen.Sds;
import com.emc.ecs.api.model.gen.SdsIp;
import com.emc.ecs.api.model.gen.SdsIpRole;
import com.emc.ecs.api.model.gen.StoragePool;
import com.emc.ecs.api.model.gen.User;
import com.emc.ecs.api.model.gen.UserRole;
import com.emc.ecs.api.model.gen.VTree;
import com.emc.ecs.api.model.gen.Volume;
import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.api.net.ResultCode;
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
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.SPKey;
import com.emc.ecs.api.net.gen.SetInitialLicenseTypeRequest;
import com.emc.ecs.api.net.gen.SetPasswordRequest;
import com.emc.ecs.api.net.gen.StartRemoteSyslogRequest;
import com.emc.ecs.api.net.gen.TgtDevInfo;
import com.emc.ecs.api.net.gen.TgtHostName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The system the stand-in serves, and the commands that change it. It starts with no system and
 * the user admin/admin. Every change stamps the object with the next value of one model-wide
 * counter, which the poll reports as versions. Answers are deep copies, so no caller shares an
 * object with the model. It grants no licence: the licence info reports no capacity and no
 * enterprise features, whatever licence type is set.
 */
class MdmModel {

    static final String DEFAULT_USER = "admin";
    static final String DEFAULT_PASSWORD = "admin";
    static final int DEFAULT_SDS_PORT = 7072;
    /** The size of each device an SDS is added with; the stand-in cannot look at the disk. */
    static final long DEVICE_CAPACITY_IN_KB = 100L * 1024 * 1024;
    static final int DEFAULT_SPARE_PERCENTAGE = 10;
    private static final long USER_ID_PREFIX = 0x7f;

    static final Map<ObjectType, Class<? extends HandledObject>> TYPES = new EnumMap<>(ObjectType.class);

    static {
        TYPES.put(ObjectType.SYSTEM_TYPE, com.emc.ecs.api.model.gen.System.class);
        TYPES.put(ObjectType.PROTECTION_DOMAIN_TYPE, ProtectionDomain.class);
        TYPES.put(ObjectType.FAULT_SET_TYPE, FaultSet.class);
        TYPES.put(ObjectType.STORAGE_POOL_TYPE, StoragePool.class);
        TYPES.put(ObjectType.SDS_TYPE, Sds.class);
        TYPES.put(ObjectType.DEVICE_TYPE, Device.class);
        TYPES.put(ObjectType.VOLUME_TYPE, Volume.class);
        TYPES.put(ObjectType.VTREE_TYPE, VTree.class);
        TYPES.put(ObjectType.SDC_TYPE, Sdc.class);
        TYPES.put(ObjectType.SCSI_INITIATOR_TYPE, ScsiInitiator.class);
    }

    private final int mdmPort;
    private final int actorPort;
    final long sessionTag = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
    /** Every object but the system, by type, in the order of creation. */
    final Map<ObjectType, List<HandledObject>> objects = new EnumMap<>(ObjectType.class);
    /** Every object, the system included, by id (ids are unique across types). */
    final Map<Long, HandledObject> index = new HashMap<>();
    /** The version of each object's last change, by id. */
    final Map<Long, Long> versions = new HashMap<>();
    com.emc.ecs.api.model.gen.System system;
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final MdmQueries queries = new MdmQueries(this);
    private long version;
    private long lastId;
    private InitialLicenseType initialLicenseType;
    private StartRemoteSyslogRequest remoteSyslog;

    MdmModel(int mdmPort, int actorPort) {
        this.mdmPort = mdmPort;
        this.actorPort = actorPort;
        for (ObjectType type : TYPES.keySet()) {
            if (type != ObjectType.SYSTEM_TYPE) {
                objects.put(type, new ArrayList<>());
            }
        }
        addUser(new AddUserRequest(DEFAULT_USER, UserRole.ADMINISTRATOR), DEFAULT_PASSWORD);
    }

    /**
     * A user and its current password. The actor port also takes the factory login admin/admin,
     * which is what the code sends there, so a rerun after the password change still gets in.
     */
    synchronized boolean login(String user, char[] password, boolean actorPort) {
        String given = password == null ? null : new String(password);
        if (actorPort && DEFAULT_USER.equals(user) && DEFAULT_PASSWORD.equals(given)) {
            return true;
        }
        return user != null && given != null && given.equals(passwords.get(user));
    }

    /**
     * Answers one message of the logged-in user: a request, or a bare Command.
     */
    synchronized CommandResult<?> handle(String user, Object message) {
        return copy(dispatch(user, message));
    }

    private CommandResult<?> dispatch(String user, Object message) {
        if (message instanceof Command) {
            return queries.command((Command) message);
        } else if (message instanceof AddPrimaryMdmRequest) {
            return addPrimaryMdm((AddPrimaryMdmRequest) message);
        } else if (message instanceof SetPasswordRequest) {
            return setPassword(user, (SetPasswordRequest) message);
        } else if (message instanceof AddSecondaryMdmRequest) {
            return addSecondaryMdm((AddSecondaryMdmRequest) message);
        } else if (message instanceof AddVoterRequest) {
            return addVoter((AddVoterRequest) message);
        } else if (message instanceof MoveToClusterModeRequest) {
            return moveToClusterMode();
        } else if (message instanceof MoveOwnershipRequest) {
            return moveOwnership();
        } else if (message instanceof AddProtectionDomainRequest) {
            return addProtectionDomain((AddProtectionDomainRequest) message);
        } else if (message instanceof AddFaultSetRequest) {
            return addFaultSet((AddFaultSetRequest) message);
        } else if (message instanceof AddStoragePoolRequest) {
            return addStoragePool((AddStoragePoolRequest) message);
        } else if (message instanceof ModifySpZeroPaddingPolicyRequest) {
            return modifyZeroPadding((ModifySpZeroPaddingPolicyRequest) message);
        } else if (message instanceof ModifySparePolicyRequest) {
            return modifySparePolicy((ModifySparePolicyRequest) message);
        } else if (message instanceof AddSdsRequest) {
            return addSds((AddSdsRequest) message);
        } else if (message instanceof AddUserRequest) {
            AddUserRequest request = (AddUserRequest) message;
            if (request.getName() == null || users.containsKey(request.getName())) {
                return fail(request.getName() == null ? ResultCode.ERROR : ResultCode.USER_ALREADY_EXIST);
            }
            String defaultPassword = "Pw" + Long.toHexString(ThreadLocalRandom.current().nextLong(1L << 32, Long.MAX_VALUE));
            return ok(new AddUserResponse().setId(addUser(request, defaultPassword).getId()).setDefaultPassword(defaultPassword));
        } else if (message instanceof StartRemoteSyslogRequest) {
            if (system == null || ((StartRemoteSyslogRequest) message).getIp() == null) {
                return fail(ResultCode.ERROR);
            }
            remoteSyslog = (StartRemoteSyslogRequest) message;
            return ok(null);
        } else if (message instanceof SetInitialLicenseTypeRequest) {
            if (system == null || ((SetInitialLicenseTypeRequest) message).getLicenseType() == null) {
                return fail(ResultCode.ERROR);
            }
            if (initialLicenseType != null) {
                return fail(ResultCode.INITIAL_LICENSE_ALREADY_SET);
            }
            initialLicenseType = ((SetInitialLicenseTypeRequest) message).getLicenseType();
            return ok(null);
        }
        return queries.answer(message);
    }

    private CommandResult<?> addPrimaryMdm(AddPrimaryMdmRequest request) {
        if (system != null) {
            return fail(ResultCode.PRIMARY_MDM_ALREADY_CONFIG);
        }
        if (request.getMdmIpsList() == null || request.getMdmIpsList().isEmpty()) {
            return fail(ResultCode.ERROR);
        }
        LicenseInfo licenseInfo = new LicenseInfo().setInstallId(ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE))
                .setObfuscationTimeLeftInDays(0L).setIsInitialLicense(false);
        system = new com.emc.ecs.api.model.gen.System().setId(newId(ObjectType.SYSTEM_TYPE.ordinal()))
                .setSystemVersionName("stand-in MDM").setLicenseInfo(licenseInfo)
                .setMdmMode(ClusterMode.SINGLE_MODE).setMdmClusterState(ClusterState.NOT_CLUSTERED)
                .setPrimaryMdmActorIpsList(new ArrayList<>(request.getMdmIpsList()))
                .setMdmManagementIpsList(request.getManagementIpsList() == null ? new ArrayList<>() : new ArrayList<>(request.getManagementIpsList()))
                .setMdmManagementPort(mdmPort).setPrimaryMdmActorPort(actorPort)
                .setDefaultIsVolumeObfuscated(false).setMdmRestrictedSdcModeEnabled(false).setRemoteReadOnlyLimitState(false);
        index.put(system.getId(), system);
        touch(system);
        return ok(new AddPrimaryMdmResponse());
    }

    private CommandResult<?> setPassword(String user, SetPasswordRequest request) {
        if (request.getOldPassword() == null || request.getNewPassword() == null
                || !new String(request.getOldPassword()).equals(passwords.get(user))) {
            return fail(ResultCode.ERROR);
        }
        passwords.put(user, new String(request.getNewPassword()));
        return ok(null);
    }

    private CommandResult<?> addSecondaryMdm(AddSecondaryMdmRequest request) {
        if (system == null || request.getIpsList() == null || request.getIpsList().isEmpty()) {
            return fail(ResultCode.ERROR);
        }
        if (system.getMdmMode() == ClusterMode.CLUSTER_MODE) {
            return fail(ResultCode.CMD_ONLY_IN_SINGLE);
        }
        if (!system.getSecondaryMdmActorIpsList().isEmpty()) {
            return fail(ResultCode.SECONDARY_MDM_ALREADY_EXISTS);
        }
        system.setSecondaryMdmActorIpsList(new ArrayList<>(request.getIpsList())).setSecondaryMdmActorPort(request.getActorPort());
        touch(system);
        return ok(new AddSecondaryMdmResponse());
    }

    private CommandResult<?> addVoter(AddVoterRequest request) {
        if (system == null || !request.getTieBreaker() || request.getIpsList() == null || request.getIpsList().isEmpty()) {
            return fail(ResultCode.ERROR);
        }
        if (system.getMdmMode() == ClusterMode.CLUSTER_MODE) {
            return fail(ResultCode.CMD_ONLY_IN_SINGLE);
        }
        system.setTiebreakerMdmActorIpsList(new ArrayList<>(request.getIpsList())).setTiebreakerMdmActorPort(request.getActorPort());
        touch(system);
        return ok(new AddVoterResponse());
    }

    /**
     * Needs the secondary MDM and the tie-breaker; the cluster is normal at once.
     */
    private CommandResult<?> moveToClusterMode() {
        if (system == null) {
            return fail(ResultCode.ERROR);
        }
        if (system.getMdmMode() == ClusterMode.CLUSTER_MODE) {
            return fail(ResultCode.ALREADY_IN_CLUSTER_MODE);
        }
        if (system.getSecondaryMdmActorIpsList().isEmpty() || system.getTiebreakerMdmActorIpsList().isEmpty()) {
            return fail(ResultCode.ERROR);
        }
        system.setMdmMode(ClusterMode.CLUSTER_MODE).setMdmClusterState(ClusterState.CLUSTERED_NORMAL);
        touch(system);
        return ok(null);
    }

    /**
     * The secondary MDM becomes the primary and the other way round.
     */
    private CommandResult<?> moveOwnership() {
        if (system == null || system.getSecondaryMdmActorIpsList().isEmpty()) {
            return fail(ResultCode.ERROR);
        }
        List<String> primaryIps = system.getPrimaryMdmActorIpsList();
        Integer primaryPort = system.getPrimaryMdmActorPort();
        system.setPrimaryMdmActorIpsList(system.getSecondaryMdmActorIpsList()).setPrimaryMdmActorPort(system.getSecondaryMdmActorPort())
                .setSecondaryMdmActorIpsList(primaryIps).setSecondaryMdmActorPort(primaryPort);
        touch(system);
        return ok(null);
    }

    private CommandResult<?> addProtectionDomain(AddProtectionDomainRequest request) {
        if (system == null || request.getName() == null) {
            return fail(ResultCode.ERROR);
        }
        if (named(ObjectType.PROTECTION_DOMAIN_TYPE, request.getName(), null) != null) {
            return fail(ResultCode.FD_ALREADY_EXISTS);
        }
        ProtectionDomain domain = add(new ProtectionDomain().setId(newId(ObjectType.PROTECTION_DOMAIN_TYPE.ordinal()))
                .setName(request.getName()).setSystemId(system.getId()).setProtectionDomainState(ProtectionDomainState.ACTIVE)
                .setRebuildNetworkThrottlingEnabled(false).setRebalanceNetworkThrottlingEnabled(false).setOverallIoNetworkThrottlingEnabled(false));
        return ok(new AddFdResponse().setId(domain.getId()));
    }

    private CommandResult<?> addFaultSet(AddFaultSetRequest request) {
        HandledObject domain = byHandle(request.getProtectionDomain(), ObjectType.PROTECTION_DOMAIN_TYPE);
        if (domain == null || request.getName() == null) {
            return fail(domain == null ? ResultCode.NOT_FOUND : ResultCode.ERROR);
        }
        if (named(ObjectType.FAULT_SET_TYPE, request.getName(), domain.getId()) != null) {
            return fail(ResultCode.FAULT_SET_ALREADY_EXISTS);
        }
        FaultSet faultSet = add(new FaultSet().setId(newId(ObjectType.FAULT_SET_TYPE.ordinal()))
                .setName(request.getName()).setProtectionDomainId(domain.getId()));
        return ok(new AddFaultSetResponse().setId(faultSet.getId()));
    }

    private CommandResult<?> addStoragePool(AddStoragePoolRequest request) {
        HandledObject domain = byHandle(request.getProtectionDomain(), ObjectType.PROTECTION_DOMAIN_TYPE);
        if (domain == null || request.getName() == null) {
            return fail(domain == null ? ResultCode.NOT_FOUND : ResultCode.ERROR);
        }
        if (named(ObjectType.STORAGE_POOL_TYPE, request.getName(), domain.getId()) != null) {
            return fail(ResultCode.STORAGE_POOL_ALREADY_EXISTS);
        }
        StoragePool pool = add(new StoragePool().setId(newId(ObjectType.STORAGE_POOL_TYPE.ordinal()))
                .setName(request.getName()).setProtectionDomainId(domain.getId()).setSparePercentage(DEFAULT_SPARE_PERCENTAGE)
                .setZeroPadEnabled(false).setRebuildEnabled(true).setRebalanceEnabled(true)
                .setUseRmcache(Boolean.TRUE.equals(request.getUseRmcache())).setDataIntegrityScannerMode(DataIntegrityScannerMode.DISABLED));
        return ok(new AddStoragePoolResponse().setId(pool.getId()));
    }

    private CommandResult<?> modifyZeroPadding(ModifySpZeroPaddingPolicyRequest request) {
        StoragePool pool = (StoragePool) byHandle(request.getStoragePool(), ObjectType.STORAGE_POOL_TYPE);
        if (pool == null) {
            return fail(ResultCode.NOT_FOUND);
        }
        for (HandledObject device : objects.get(ObjectType.DEVICE_TYPE)) {
            if (Objects.equals(((Device) device).getStoragePoolId(), pool.getId())) {
                return fail(ResultCode.NOT_ALLOWED_IN_SP_WITH_DEVS);
            }
        }
        pool.setZeroPadEnabled(request.getEnabled());
        touch(pool);
        return ok(null);
    }

    private CommandResult<?> modifySparePolicy(ModifySparePolicyRequest request) {
        StoragePool pool = (StoragePool) byHandle(request.getStoragePool(), ObjectType.STORAGE_POOL_TYPE);
        if (pool == null) {
            return fail(ResultCode.NOT_FOUND);
        }
        if (request.getSparePercentage() < 0 || request.getSparePercentage() > 100) {
            return fail(ResultCode.ERROR);
        }
        pool.setSparePercentage(request.getSparePercentage());
        touch(pool);
        return ok(null);
    }

    /**
     * The SDS and its devices, each in a pool of the SDS's protection domain (by pool id or name).
     * An address and port that another SDS already has are refused.
     */
    private CommandResult<?> addSds(AddSdsRequest request) {
        HandledObject domain = byHandle(request.getProtectionDomain(), ObjectType.PROTECTION_DOMAIN_TYPE);
        HandledObject faultSet = request.getFaultSet() == null ? null : byHandle(request.getFaultSet(), ObjectType.FAULT_SET_TYPE);
        if (domain == null || (request.getFaultSet() != null && faultSet == null)) {
            return fail(ResultCode.NOT_FOUND);
        }
        if (request.getHostNamesList() == null || request.getHostNamesList().isEmpty()
                || (request.getName() != null && named(ObjectType.SDS_TYPE, request.getName(), null) != null)) {
            return fail(ResultCode.ERROR);
        }
        int port = request.getPort() == null ? DEFAULT_SDS_PORT : request.getPort();
        List<SdsIp> ips = new ArrayList<>();
        for (TgtHostName hostName : request.getHostNamesList()) {
            for (HandledObject other : objects.get(ObjectType.SDS_TYPE)) {
                Sds sds = (Sds) other;
                for (SdsIp ip : sds.getSdsIpsList()) {
                    if (ip.getIp().equals(hostName.getIp()) && Objects.equals(sds.getSdsPort(), port)) {
                        return fail(ResultCode.TGT_ADDR_AND_PORT_IN_USE);
                    }
                }
            }
            ips.add(new SdsIp().setIp(hostName.getIp()).setRole(hostName.getRole() == null ? SdsIpRole.SDS_AND_SDC_COMMUNICATION : hostName.getRole()));
        }
        List<HandledObject> pools = new ArrayList<>();
        List<TgtDevInfo> devices = request.getDevicesList() == null ? Collections.<TgtDevInfo>emptyList() : request.getDevicesList();
        for (TgtDevInfo device : devices) {
            SPKey key = device.getSpKey();
            HandledObject pool = key == null ? null : key.getId() != null ? index.get(key.getId())
                    : named(ObjectType.STORAGE_POOL_TYPE, key.getName(), domain.getId());
            if (!(pool instanceof StoragePool) || !Objects.equals(((StoragePool) pool).getProtectionDomainId(), domain.getId())
                    || device.getDevicePath() == null) {
                return fail(ResultCode.NOT_FOUND);
            }
            pools.add(pool);
        }
        Sds sds = add(new Sds().setId(newId(ObjectType.SDS_TYPE.ordinal())).setName(request.getName())
                .setProtectionDomainId(domain.getId()).setFaultSetId(faultSet == null ? null : faultSet.getId())
                .setSdsIpsList(ips).setSdsPort(port).setIsOnVmware(false).setSdsState(RemoveState.NORMAL)
                .setMembershipState(MembershipState.JOINED).setMdmConnectionState(MdmConnectionState.CONNECTED)
                .setDrlMode(DrlMode.VOLATILE).setRmcacheEnabled(request.getRmcacheEnabled()).setRmcacheFrozen(false)
                .setRmcacheSizeInKb(request.getRmcacheSizeInKb()).setNumOfIoBuffers(request.getNumOfIoBufs()));
        for (int i = 0; i < devices.size(); i++) {
            add(new Device().setId(newId(ObjectType.DEVICE_TYPE.ordinal())).setName(devices.get(i).getName())
                    .setSdsId(sds.getId()).setStoragePoolId(pools.get(i).getId())
                    .setDeviceCurrentPathname(devices.get(i).getDevicePath()).setDeviceOriginalPathname(devices.get(i).getDevicePath())
                    .setDeviceState(DeviceState.NORMAL).setErrorState(ErrorState.NO_ERROR)
                    .setCapacityLimitInKb(DEVICE_CAPACITY_IN_KB).setMaxCapacityInKb(DEVICE_CAPACITY_IN_KB));
        }
        return ok(new AddTgtResponse().setId(sds.getId()));
    }

    private User addUser(AddUserRequest request, String password) {
        User user = new User().setId(newId(USER_ID_PREFIX)).setName(request.getName()).setUserRole(request.getRole());
        users.put(request.getName(), user);
        passwords.put(request.getName(), password);
        return user;
    }

    /** Adds a new object of one of the types below the system. */
    <T extends HandledObject> T add(T object) {
        objects.get(object.getHandle().getType()).add(object);
        index.put(object.getId(), object);
        touch(object);
        return object;
    }

    /** Records a change of the object. */
    void touch(HandledObject object) {
        versions.put(object.getId(), ++version);
    }

    long newId(long prefix) {
        return (prefix << 32) | ++lastId;
    }

    HandledObject byHandle(Handle handle, ObjectType type) {
        return handle == null || handle.getType() != type ? null : byId(type, handle.getId());
    }

    /** The object of this type with this id, or null. */
    HandledObject byId(ObjectType type, Long id) {
        HandledObject object = id == null ? null : index.get(id);
        return object != null && object.getHandle().getType() == type ? object : null;
    }

    /**
     * The object of this type with this name (an SDC: with this IP), below the given parent when
     * a parent id is given.
     */
    HandledObject named(ObjectType type, String name, Long parentId) {
        List<HandledObject> candidates = objects.get(type);
        for (HandledObject object : candidates == null ? Collections.<HandledObject>emptyList() : candidates) {
            String objectName = object instanceof Sdc ? ((Sdc) object).getSdcIp() : nameOf(object);
            if (name != null && name.equals(objectName) && (parentId == null || parents(object).contains(parentId))) {
                return object;
            }
        }
        return null;
    }

    static String nameOf(HandledObject object) {
        try {
            return (String) object.getClass().getMethod("getName").invoke(object);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The ids of the objects this one is directly below. */
    static List<Long> parents(HandledObject object) {
        if (object instanceof ProtectionDomain) {
            return ids(((ProtectionDomain) object).getSystemId());
        } else if (object instanceof Sdc) {
            return ids(((Sdc) object).getSystemId());
        } else if (object instanceof ScsiInitiator) {
            return ids(((ScsiInitiator) object).getSystemId());
        } else if (object instanceof FaultSet) {
            return ids(((FaultSet) object).getProtectionDomainId());
        } else if (object instanceof StoragePool) {
            return ids(((StoragePool) object).getProtectionDomainId());
        } else if (object instanceof Sds) {
            return ids(((Sds) object).getProtectionDomainId(), ((Sds) object).getFaultSetId());
        } else if (object instanceof Device) {
            return ids(((Device) object).getSdsId(), ((Device) object).getStoragePoolId());
        } else if (object instanceof VTree) {
            return ids(((VTree) object).getStoragePoolId());
        } else if (object instanceof Volume) {
            return ids(((Volume) object).getVtreeId(), ((Volume) object).getStoragePoolId());
        }
        return Collections.emptyList();
    }

    private static List<Long> ids(Long... ids) {
        List<Long> result = new ArrayList<>(Arrays.asList(ids));
        result.removeIf(Objects::isNull);
        return result;
    }

    static CommandResult<Object> ok(Object response) {
        return new CommandResult<>(ResultCode.SUCCESS, response);
    }

    static CommandResult<Object> fail(ResultCode code) {
        return new CommandResult<>(code, null);
    }

    private static CommandResult<?> copy(CommandResult<?> result) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(result);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (CommandResult<?>) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot copy " + result, e);
        }
    }
}
