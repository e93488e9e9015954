// Stand-in for the cluster's metadata manager (MDM), a server that commands other machines and
// cannot be had here: answers queries from the in-memory model, not the real thing.
package standin.mdm;

import com.emc.ecs.api.model.gen.BandwidthCounter;
import com.emc.ecs.api.model.gen.Device;
import com.emc.ecs.api.model.gen.ErrorState;
import com.emc.ecs.api.model.gen.FaultSet;
import com.emc.ecs.api.model.gen.HandledObject;
import com.emc.ecs.api.model.gen.MdmConnectionState;
import com.emc.ecs.api.model.gen.ProtectionDomain;
import com.emc.ecs.api.model.gen.ScsiInitiator;
import com.emc.ecs.api.model.gen.ScsiInitiatorVolumeMapping;
import com.emc.ecs.api.model.gen.Sdc;
import com.emc.ecs.api.model.gen.SdcVolumeMappingInfo;
import com.emc.ecs.api.model.gen.Sds;
import com.emc.ecs.api.model.gen.SdsIp;
import com.emc.ecs.api.model.gen.StoragePool;
import com.emc.ecs.api.model.gen.User;
import com.emc.ecs.api.model.gen.VTree;
import com.emc.ecs.api.model.gen.Volume;
import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.CommandResult;
import com.emc.ecs.api.net.Response;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.api.net.gen.DevTestParams;
import com.emc.ecs.api.net.gen.DevTestPatternType;
import com.emc.ecs.api.net.gen.DevTestResults;
import com.emc.ecs.api.net.gen.DeviceFilterCriteria;
import com.emc.ecs.api.net.gen.IdsList;
import com.emc.ecs.api.net.gen.NetBwc;
import com.emc.ecs.api.net.gen.NetTest;
import com.emc.ecs.api.net.gen.ObjectKey;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.PropertiesSetRequest;
import com.emc.ecs.api.net.gen.PropertiesSetResponse;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.PropertyValType;
import com.emc.ecs.api.net.gen.PropertyValue;
import com.emc.ecs.api.net.gen.QueryDeviceErrorsResponse;
import com.emc.ecs.api.net.gen.QueryDeviceTestResultsRequest;
import com.emc.ecs.api.net.gen.QueryDeviceTestResultsResponse;
import com.emc.ecs.api.net.gen.QueryFdNetworkRequest;
import com.emc.ecs.api.net.gen.QueryFdNetworkResponse;
import com.emc.ecs.api.net.gen.QueryMode;
import com.emc.ecs.api.net.gen.QueryMultipleObjectsRequest;
import com.emc.ecs.api.net.gen.QueryMultipleObjectsResponse;
import com.emc.ecs.api.net.gen.QueryNetLatencyMetersRequest;
import com.emc.ecs.api.net.gen.QueryNetLatencyMetersResponse;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QueryPropertiesRequest;
import com.emc.ecs.api.net.gen.QueryPropertiesResponse;
import com.emc.ecs.api.net.gen.QuerySdsFailuresResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectRequest;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.ecs.api.net.gen.QueryTgtNetTestRequest;
import com.emc.ecs.api.net.gen.QueryTgtNetTestResponse;
import com.emc.ecs.api.net.gen.QueryUserRequest;
import com.emc.ecs.api.net.gen.QueryUserResponse;
import com.emc.ecs.api.net.gen.QueryUsersResponse;
import com.emc.ecs.api.net.gen.QueryVolumeSdcBwcRequest;
import com.emc.ecs.api.net.gen.QueryVolumeSdcBwcResponse;
import com.emc.ecs.api.net.gen.Row;
import com.emc.ecs.api.net.gen.SdsDisconnectionInfo;
import com.emc.ecs.api.net.gen.SingleDevTestResults;
import com.emc.ecs.api.net.gen.StartDeviceTestRequest;
import com.emc.ecs.api.net.gen.TgtConInfo;
import com.emc.ecs.api.net.gen.TgtConStatus;
import com.emc.ecs.api.net.gen.TgtKey;
import com.emc.ecs.api.net.gen.TgtNetworkResponse;
import com.emc.ecs.api.net.gen.TypedKey;
import com.emc.ecs.api.net.gen.VolumeSdcBwc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The queries of the MDM port, answered from the model under its lock. Related objects are those
 * below an object in the tree of parent ids (a system holds every object, a pool its devices,
 * volumes and VTrees) and the volumes mapped to an SDC or SCSI initiator and back. Counters the
 * stand-in keeps no data for are 0, bandwidth counters empty.
 */
class MdmQueries {

    private static final Map<Property, ObjectType> ID_LISTS = new EnumMap<>(Property.class);
    private static final Map<Property, ObjectType> COUNTS = new EnumMap<>(Property.class);

    static {
        ID_LISTS.put(Property.PROTECTION_DOMAIN_ID_LIST, ObjectType.PROTECTION_DOMAIN_TYPE);
        ID_LISTS.put(Property.FAULT_SET_ID_LIST, ObjectType.FAULT_SET_TYPE);
        ID_LISTS.put(Property.STORAGE_POOL_ID_LIST, ObjectType.STORAGE_POOL_TYPE);
        ID_LISTS.put(Property.SDS_ID_LIST, ObjectType.SDS_TYPE);
        ID_LISTS.put(Property.DEVICE_ID_LIST, ObjectType.DEVICE_TYPE);
        ID_LISTS.put(Property.VOLUME_ID_LIST, ObjectType.VOLUME_TYPE);
        ID_LISTS.put(Property.VTREE_ID_LIST, ObjectType.VTREE_TYPE);
        ID_LISTS.put(Property.SDC_ID_LIST, ObjectType.SDC_TYPE);
        ID_LISTS.put(Property.SCSI_INITIATOR_ID_LIST, ObjectType.SCSI_INITIATOR_TYPE);
        COUNTS.put(Property.NUM_OF_PROTECTION_DOMAINS, ObjectType.PROTECTION_DOMAIN_TYPE);
        COUNTS.put(Property.NUM_OF_FAULT_SETS, ObjectType.FAULT_SET_TYPE);
        COUNTS.put(Property.NUM_OF_STORAGE_POOLS, ObjectType.STORAGE_POOL_TYPE);
        COUNTS.put(Property.NUM_OF_SDS, ObjectType.SDS_TYPE);
        COUNTS.put(Property.NUM_OF_DEVICES, ObjectType.DEVICE_TYPE);
        COUNTS.put(Property.NUM_OF_VOLUMES, ObjectType.VOLUME_TYPE);
        COUNTS.put(Property.NUM_OF_VTREES, ObjectType.VTREE_TYPE);
        COUNTS.put(Property.NUM_OF_SDC, ObjectType.SDC_TYPE);
        COUNTS.put(Property.NUM_OF_SCSI_INITIATORS, ObjectType.SCSI_INITIATOR_TYPE);
        COUNTS.put(Property.NUM_OF_MAPPED_SDCS, ObjectType.SDC_TYPE);
        COUNTS.put(Property.NUM_OF_MAPPED_SCSI_INITIATORS, ObjectType.SCSI_INITIATOR_TYPE);
        COUNTS.put(Property.NUM_OF_MAPPED_VOLUMES, ObjectType.VOLUME_TYPE);
    }

    private final MdmModel model;
    /** Each device's test results, the latest first. */
    private final Map<Long, List<DevTestResults>> deviceTests = new HashMap<>();
    private int lastTestNum;

    MdmQueries(MdmModel model) {
        this.model = model;
    }

    /** The commands sent bare, without a request. */
    CommandResult<?> command(Command command) {
        switch (command) {
            case QueryPoll:
                // a poll without a request asks for no object type
                return poll(new QueryPollRequest());
            case QueryUsers:
                return MdmModel.ok(new QueryUsersResponse().setUserDataList(new ArrayList<>(model.users.values())));
            case QueryDeviceErrors:
                List<Long> failed = new ArrayList<>();
                for (HandledObject device : all(ObjectType.DEVICE_TYPE)) {
                    if (((Device) device).getErrorState() == ErrorState.IO_ERROR) {
                        failed.add(device.getId());
                    }
                }
                return MdmModel.ok(new QueryDeviceErrorsResponse().setDevIdsList(failed));
            case QuerySdsFailures:
                List<SdsDisconnectionInfo> infos = new ArrayList<>();
                for (HandledObject sds : all(ObjectType.SDS_TYPE)) {
                    infos.add(new SdsDisconnectionInfo().setSdsId(sds.getId()).setIsConnected(connected((Sds) sds)));
                }
                return MdmModel.ok(new QuerySdsFailuresResponse().setSdsDisconnInfoList(infos));
            default:
                return MdmModel.fail(ResultCode.ERROR);
        }
    }

    CommandResult<?> answer(Object request) {
        if (request instanceof QueryPollRequest) {
            return poll((QueryPollRequest) request);
        } else if (request instanceof QuerySingleObjectRequest) {
            return MdmModel.ok(single((QuerySingleObjectRequest) request));
        } else if (request instanceof QueryMultipleObjectsRequest) {
            List<QuerySingleObjectResponse> answers = new ArrayList<>();
            for (QuerySingleObjectRequest single : orEmpty(((QueryMultipleObjectsRequest) request).getRequestsList())) {
                answers.add(single(single));
            }
            return MdmModel.ok(new QueryMultipleObjectsResponse().setObjectsList(answers));
        } else if (request instanceof QueryPropertiesRequest) {
            return MdmModel.ok(properties((QueryPropertiesRequest) request));
        } else if (request instanceof QueryUserRequest) {
            QueryUserRequest query = (QueryUserRequest) request;
            for (User user : model.users.values()) {
                if (query.getUserKey() != null && Objects.equals(query.getUserKey().getUserId(), user.getId())) {
                    return MdmModel.ok(new QueryUserResponse().setUserData(user));
                }
            }
            return MdmModel.fail(ResultCode.NOT_FOUND);
        } else if (request instanceof QueryTgtNetTestRequest) {
            Sds sds = sds(((QueryTgtNetTestRequest) request).getTgtKey());
            if (sds == null) {
                return MdmModel.fail(ResultCode.NOT_FOUND);
            }
            List<NetTest> tests = new ArrayList<>();
            for (Sds peer : peers(sds)) {
                tests.add(new NetTest().setTgtId(peer.getId()).setTgtIp(firstIp(peer))
                        .setRc(connected(sds) && connected(peer) ? ResultCode.SUCCESS : ResultCode.ERROR));
            }
            return MdmModel.ok(new QueryTgtNetTestResponse().setNetTestArrList(tests));
        } else if (request instanceof QueryNetLatencyMetersRequest) {
            Sds sds = sds(((QueryNetLatencyMetersRequest) request).getTgtKey());
            if (sds == null) {
                return MdmModel.fail(ResultCode.NOT_FOUND);
            }
            List<NetBwc> meters = new ArrayList<>();
            for (Sds peer : peers(sds)) {
                meters.add(new NetBwc().setTgtId(peer.getId()).setTgtIp(firstIp(peer))
                        .setSendSizeBwc(new BandwidthCounter()).setSendLatencyBwc(new BandwidthCounter()));
            }
            return MdmModel.ok(new QueryNetLatencyMetersResponse().setNetBwcArrList(meters));
        } else if (request instanceof QueryFdNetworkRequest) {
            QueryFdNetworkRequest query = (QueryFdNetworkRequest) request;
            HandledObject domain = query.getFdKey() == null ? null : model.byId(ObjectType.PROTECTION_DOMAIN_TYPE, query.getFdKey().getId());
            return domain == null ? MdmModel.fail(ResultCode.NOT_FOUND) : MdmModel.ok(fdNetwork(domain));
        } else if (request instanceof QueryVolumeSdcBwcRequest) {
            return volumeSdcBwc((QueryVolumeSdcBwcRequest) request);
        } else if (request instanceof StartDeviceTestRequest) {
            return startDeviceTest((StartDeviceTestRequest) request);
        } else if (request instanceof QueryDeviceTestResultsRequest) {
            List<HandledObject> devices = devices(((QueryDeviceTestResultsRequest) request).getDeviceFilterCriteria());
            if (devices == null) {
                return MdmModel.fail(ResultCode.NOT_FOUND);
            }
            List<SingleDevTestResults> results = new ArrayList<>();
            for (HandledObject device : devices) {
                List<DevTestResults> tests = deviceTests.get(device.getId());
                if (tests != null) {
                    results.add(new SingleDevTestResults().setDevId(device.getId()).setResults1(tests.get(0))
                            .setResults2(tests.size() > 1 ? tests.get(1) : null));
                }
            }
            return MdmModel.ok(new QueryDeviceTestResultsResponse().setDeviceTestResultsList(results));
        }
        return MdmModel.fail(ResultCode.ERROR);
    }

    /**
     * Per type: no version asked leaves the type out (IGNORED); version 0, or a session tag other
     * than this server's, brings all (FULL); a version above 0 brings what changed after it
     * (PARTIAL). Nothing is ever deleted, so the deleted lists stay empty.
     */
    private CommandResult<?> poll(QueryPollRequest request) {
        com.emc.ecs.api.model.gen.System system = model.system;
        Long systemId = request.getSystemID();
        if (systemId != null && systemId != 0 && (system == null || system.getId() != systemId)) {
            return MdmModel.fail(ResultCode.NOT_FOUND);
        }
        boolean sameSession = request.getSessionTag() == null || request.getSessionTag() == model.sessionTag;
        long systemVersion = system == null ? 0 : model.versions.get(system.getId());
        QueryPollResponse response = new QueryPollResponse().setSystemID(system == null ? 0L : system.getId())
                .setSessionTag(model.sessionTag).setBDirty(false).setLastSystemVersion(systemVersion);
        if (system != null && request.getSystemVersion() != null && (!sameSession || request.getSystemVersion() < systemVersion)) {
            response.setSystem(system);
        }
        Changes<ProtectionDomain> domains = new Changes<>(ObjectType.PROTECTION_DOMAIN_TYPE, request.getProtectionDomainVersion(), sameSession);
        response.setProtectionDomainsMode(domains.mode).setProtectionDomainsList(domains.list).setLastProtectionDomainVersion(domains.last);
        Changes<Sds> sdss = new Changes<>(ObjectType.SDS_TYPE, request.getSdsVersion(), sameSession);
        response.setSdsMode(sdss.mode).setSdsesList(sdss.list).setLastSdsVersion(sdss.last);
        Changes<StoragePool> pools = new Changes<>(ObjectType.STORAGE_POOL_TYPE, request.getStoragePoolVersion(), sameSession);
        response.setStoragePoolsMode(pools.mode).setStoragePoolsList(pools.list).setLastStoragePoolVersion(pools.last);
        Changes<Device> devices = new Changes<>(ObjectType.DEVICE_TYPE, request.getDeviceVersion(), sameSession);
        response.setDevicesMode(devices.mode).setDevicesList(devices.list).setLastDeviceVersion(devices.last);
        Changes<Volume> volumes = new Changes<>(ObjectType.VOLUME_TYPE, request.getVolumeVersion(), sameSession);
        response.setVolumesMode(volumes.mode).setVolumesList(volumes.list).setLastVolumeVersion(volumes.last);
        Changes<VTree> vtrees = new Changes<>(ObjectType.VTREE_TYPE, request.getVtreeVersion(), sameSession);
        response.setVtreesMode(vtrees.mode).setVtreesList(vtrees.list).setLastVTreeVersion(vtrees.last);
        Changes<ScsiInitiator> initiators = new Changes<>(ObjectType.SCSI_INITIATOR_TYPE, request.getScsiInitiatorVersion(), sameSession);
        response.setScsiInitiatorMode(initiators.mode).setScsiInitiatorList(initiators.list).setLastScsiInitiatorVersion(initiators.last);
        Changes<Sdc> sdcs = new Changes<>(ObjectType.SDC_TYPE, request.getSdcVersion(), sameSession);
        response.setSdcMode(sdcs.mode).setSdcsList(sdcs.list).setLastSdcVersion(sdcs.last);
        Changes<FaultSet> faultSets = new Changes<>(ObjectType.FAULT_SET_TYPE, request.getFaultSetVersion(), sameSession);
        response.setFaultSetMode(faultSets.mode).setFaultSetList(faultSets.list).setLastFaultSetVersion(faultSets.last);
        return MdmModel.ok(response);
    }

    /** The objects of one type changed after a version, and the last version of the type. */
    private class Changes<T extends HandledObject> {
        final List<T> list = new ArrayList<>();
        final QueryMode mode;
        long last;

        @SuppressWarnings("unchecked")
        Changes(ObjectType type, Long since, boolean sameSession) {
            long from = since == null || !sameSession ? 0 : since;
            mode = since == null ? QueryMode.IGNORED : from == 0 ? QueryMode.FULL : QueryMode.PARTIAL;
            for (HandledObject object : all(type)) {
                long version = model.versions.get(object.getId());
                last = Math.max(last, version);
                if (since != null && version > from) {
                    list.add((T) object);
                }
            }
        }
    }

    /**
     * An unknown type answers INVALID_TYPE; an unknown object answers the type with an empty
     * object, whose id is 0.
     */
    private QuerySingleObjectResponse single(QuerySingleObjectRequest request) {
        ObjectKey key = request.getKey();
        ObjectType type = key == null ? null : key.getObjectType();
        QuerySingleObjectResponse response = new QuerySingleObjectResponse();
        if (type == null || !MdmModel.TYPES.containsKey(type)) {
            return response.setObjectType(ObjectType.INVALID_TYPE);
        }
        HandledObject found = find(key);
        response.setObjectType(type);
        switch (type) {
            case SYSTEM_TYPE:
                return response.setSystem(found == null ? new com.emc.ecs.api.model.gen.System() : (com.emc.ecs.api.model.gen.System) found);
            case PROTECTION_DOMAIN_TYPE:
                return response.setProtectionDomain(found == null ? new ProtectionDomain() : (ProtectionDomain) found);
            case FAULT_SET_TYPE:
                return response.setFaultSet(found == null ? new FaultSet() : (FaultSet) found);
            case STORAGE_POOL_TYPE:
                return response.setStoragePool(found == null ? new StoragePool() : (StoragePool) found);
            case SDS_TYPE:
                return response.setSds(found == null ? new Sds() : (Sds) found);
            case DEVICE_TYPE:
                return response.setDevice(found == null ? new Device() : (Device) found);
            case VOLUME_TYPE:
                return response.setVolume(found == null ? new Volume() : (Volume) found);
            case VTREE_TYPE:
                return response.setVTree(found == null ? new VTree() : (VTree) found);
            case SDC_TYPE:
                return response.setSdc(found == null ? new Sdc() : (Sdc) found);
            default:
                return response.setScsiInitiator(found == null ? new ScsiInitiator() : (ScsiInitiator) found);
        }
    }

    /**
     * By id (the system also by id 0), else by name below the object the parent key finds.
     */
    private HandledObject find(ObjectKey key) {
        if (key == null || key.getObjectType() == null) {
            return null;
        }
        com.emc.ecs.api.model.gen.System system = model.system;
        if (key.getObjectType() == ObjectType.SYSTEM_TYPE) {
            boolean matches = key.getId() == null || key.getId() == 0 || (system != null && key.getId() == system.getId());
            return matches ? system : null;
        }
        if (key.getId() != null && key.getId() != 0) {
            return model.byId(key.getObjectType(), key.getId());
        }
        HandledObject parent = key.getParentKey() == null ? null : find(key.getParentKey());
        if (key.getName() == null || (key.getParentKey() != null && parent == null)) {
            return null;
        }
        return model.named(key.getObjectType(), key.getName(), parent == null ? null : parent.getId());
    }

    /**
     * One answer per property set, one row per object it selects (unknown ids are left out), the
     * values in the order of the requested properties.
     */
    private QueryPropertiesResponse properties(QueryPropertiesRequest request) {
        List<PropertiesSetResponse> answers = new ArrayList<>();
        for (PropertiesSetRequest set : orEmpty(request.getPropSetReqsList())) {
            List<HandledObject> selected = new ArrayList<>();
            if (set.getBringAllOfThisType() != null) {
                selected.addAll(all(set.getBringAllOfThisType()));
            } else {
                for (TypedKey key : orEmpty(set.getSelectionKeyList())) {
                    HandledObject object = find(new ObjectKey().setObjectType(key.getObjType()).setId(key.getId()));
                    if (object != null) {
                        selected.add(object);
                    }
                }
            }
            List<Property> columns = new ArrayList<>(orEmpty(set.getOutputPropertiesList()));
            List<Row> rows = new ArrayList<>();
            for (HandledObject object : selected) {
                List<PropertyValue> values = new ArrayList<>();
                for (Property property : columns) {
                    values.add(value(object, property));
                }
                rows.add(new Row().setId(new TypedKey().setObjType(object.getHandle().getType()).setId(object.getId())).setValueList(values));
            }
            answers.add(new PropertiesSetResponse().setColumnsList(columns).setRowsList(rows));
        }
        return new QueryPropertiesResponse().setPropSetRspsList(answers);
    }

    private PropertyValue value(HandledObject object, Property property) {
        if (property.name().endsWith("_BWC")) {
            return new PropertyValue().setValType(PropertyValType.BWC).setBwCounter(new BandwidthCounter());
        }
        if (ID_LISTS.containsKey(property)) {
            List<Long> ids = new ArrayList<>();
            for (HandledObject related : related(object, ID_LISTS.get(property))) {
                ids.add(related.getId());
            }
            return new PropertyValue().setValType(PropertyValType.IDS_LIST).setIdsList(new IdsList().setObjIdsList(ids));
        }
        long counter = 0;
        if (COUNTS.containsKey(property)) {
            counter = related(object, COUNTS.get(property)).size();
        } else if (property == Property.CAPACITY_LIMIT_IN_KB || property == Property.MAX_CAPACITY_IN_KB) {
            List<HandledObject> devices = related(object, ObjectType.DEVICE_TYPE);
            if (object instanceof Device) {
                devices.add(object);
            }
            for (HandledObject device : devices) {
                Long capacity = property == Property.CAPACITY_LIMIT_IN_KB ? ((Device) device).getCapacityLimitInKb() : ((Device) device).getMaxCapacityInKb();
                counter += capacity == null ? 0 : capacity;
            }
        } else if (property == Property.NUM_OF_UNMAPPED_VOLUMES) {
            for (HandledObject volume : related(object, ObjectType.VOLUME_TYPE)) {
                if (((Volume) volume).getMappedSdcInfoList().isEmpty() && ((Volume) volume).getMappedScsiInitiatorInfoList().isEmpty()) {
                    counter++;
                }
            }
        }
        return new PropertyValue().setValType(PropertyValType.COUNTER).setCounter(counter);
    }

    /** The objects of the type below the object, or mapped to it. */
    private List<HandledObject> related(HandledObject object, ObjectType type) {
        List<HandledObject> result = new ArrayList<>();
        for (HandledObject candidate : all(type)) {
            if (below(candidate, object.getId()) || mapped(candidate, object)) {
                result.add(candidate);
            }
        }
        return result;
    }

    private boolean below(HandledObject object, long ancestorId) {
        for (Long parentId : MdmModel.parents(object)) {
            HandledObject parent = model.index.get(parentId);
            if (parentId == ancestorId || (parent != null && below(parent, ancestorId))) {
                return true;
            }
        }
        return false;
    }

    private static boolean mapped(HandledObject one, HandledObject other) {
        Volume volume = (Volume) (one instanceof Volume ? one : other instanceof Volume ? other : null);
        HandledObject peer = volume == one ? other : one;
        if (volume == null) {
            return false;
        }
        for (SdcVolumeMappingInfo mapping : volume.getMappedSdcInfoList()) {
            if (peer instanceof Sdc && Objects.equals(mapping.getSdcId(), peer.getId())) {
                return true;
            }
        }
        for (ScsiInitiatorVolumeMapping mapping : volume.getMappedScsiInitiatorInfoList()) {
            if (peer instanceof ScsiInitiator && Objects.equals(mapping.getScsiInitiatorId(), peer.getId())) {
                return true;
            }
        }
        return false;
    }

    /** Each SDS of the domain with its connections to the others, one per peer IP. */
    private QueryFdNetworkResponse fdNetwork(HandledObject domain) {
        List<TgtNetworkResponse> answers = new ArrayList<>();
        for (HandledObject object : related(domain, ObjectType.SDS_TYPE)) {
            Sds sds = (Sds) object;
            List<TgtConInfo> connections = new ArrayList<>();
            for (Sds peer : peers(sds)) {
                boolean connected = connected(sds) && connected(peer);
                List<TgtConStatus> statuses = new ArrayList<>();
                for (SdsIp ip : peer.getSdsIpsList()) {
                    statuses.add(new TgtConStatus().setHostname(ip.getIp()).setIsConnected(connected).setConnectedCount(connected ? 1 : 0));
                }
                connections.add(new TgtConInfo().setPeerTgtId(peer.getId()).setConStatusList(statuses));
            }
            answers.add(new TgtNetworkResponse().setTgtId(sds.getId()).setConInfoList(connections));
        }
        return new QueryFdNetworkResponse().setNetworkResponseList(answers);
    }

    private CommandResult<?> volumeSdcBwc(QueryVolumeSdcBwcRequest request) {
        Long volumeId = request.getVolKey() == null ? null : request.getVolKey().getId();
        Long sdcId = request.getSdcKey() == null ? null : request.getSdcKey().getIniId();
        if ((volumeId != null && model.byId(ObjectType.VOLUME_TYPE, volumeId) == null)
                || (sdcId != null && model.byId(ObjectType.SDC_TYPE, sdcId) == null)) {
            return MdmModel.fail(ResultCode.NOT_FOUND);
        }
        List<VolumeSdcBwc> counters = new ArrayList<>();
        for (HandledObject object : all(ObjectType.VOLUME_TYPE)) {
            if (volumeId != null && volumeId != object.getId()) {
                continue;
            }
            for (SdcVolumeMappingInfo mapping : ((Volume) object).getMappedSdcInfoList()) {
                if (sdcId == null || sdcId.equals(mapping.getSdcId())) {
                    counters.add(new VolumeSdcBwc().setVolId(object.getId()).setSdcId(mapping.getSdcId())
                            .setReadBwc(new BandwidthCounter()).setWriteBwc(new BandwidthCounter()));
                }
            }
        }
        return MdmModel.ok(new QueryVolumeSdcBwcResponse().setVolumeSdcBwcsList(counters));
    }

    /**
     * Records one test per selected device, reporting the parameters it was started with; rc ERROR
     * for a device in IO_ERROR or on a disconnected SDS.
     */
    private CommandResult<?> startDeviceTest(StartDeviceTestRequest request) {
        List<HandledObject> devices = devices(request.getDeviceFilterCriteria());
        if (devices == null) {
            return MdmModel.fail(ResultCode.NOT_FOUND);
        }
        DevTestParams params = request.getDevTestParams() == null ? new DevTestParams() : request.getDevTestParams();
        long totalKbs = params.getTotalIoSizeMB() == null ? 0 : params.getTotalIoSizeMB() * 1024L;
        long ioSizeKb = params.getIoSizeKB() == null ? 0 : params.getIoSizeKB();
        int testNum = ++lastTestNum;
        for (HandledObject device : devices) {
            Sds sds = (Sds) model.byId(ObjectType.SDS_TYPE, ((Device) device).getSdsId());
            boolean failing = ((Device) device).getErrorState() == ErrorState.IO_ERROR || sds != null && !connected(sds);
            DevTestResults results = new DevTestResults().setTestNum(testNum)
                    .setPattern(params.getPattern() == null ? DevTestPatternType.SEQUENTIAL : params.getPattern())
                    .setTestTime(System.currentTimeMillis() / 1000).setTotalKbs(totalKbs).setNumOfIos(ioSizeKb > 0 ? totalKbs / ioSizeKb : 0)
                    .setMillis(params.getLimitInSeconds() == null ? 0 : params.getLimitInSeconds() * 1000L)
                    .setRc(failing ? ResultCode.ERROR : ResultCode.SUCCESS);
            deviceTests.computeIfAbsent(device.getId(), id -> new ArrayList<>()).add(0, results);
        }
        return MdmModel.ok(new Response());
    }

    /** The devices the criteria select (no criteria: all), or null when its key finds nothing. */
    private List<HandledObject> devices(DeviceFilterCriteria criteria) {
        if (criteria == null || (criteria.getTgtDevKey() == null && criteria.getTgtKey() == null
                && criteria.getSpKey() == null && criteria.getFdKey() == null)) {
            return all(ObjectType.DEVICE_TYPE);
        }
        HandledObject scope;
        if (criteria.getTgtDevKey() != null) {
            scope = model.byId(ObjectType.DEVICE_TYPE, criteria.getTgtDevKey().getId());
        } else if (criteria.getTgtKey() != null) {
            scope = sds(criteria.getTgtKey());
        } else if (criteria.getSpKey() != null) {
            scope = criteria.getSpKey().getId() != null ? model.byId(ObjectType.STORAGE_POOL_TYPE, criteria.getSpKey().getId())
                    : model.named(ObjectType.STORAGE_POOL_TYPE, criteria.getSpKey().getName(), null);
        } else {
            scope = model.byId(ObjectType.PROTECTION_DOMAIN_TYPE, criteria.getFdKey().getId());
        }
        if (scope == null) {
            return null;
        }
        List<HandledObject> devices = related(scope, ObjectType.DEVICE_TYPE);
        if (scope instanceof Device) {
            devices.add(scope);
        }
        return devices;
    }

    private Sds sds(TgtKey key) {
        return key == null ? null : (Sds) model.byId(ObjectType.SDS_TYPE, key.getId());
    }

    /** The other SDSs of the SDS's protection domain. */
    private List<Sds> peers(Sds sds) {
        List<Sds> peers = new ArrayList<>();
        for (HandledObject other : all(ObjectType.SDS_TYPE)) {
            if (other != sds && Objects.equals(((Sds) other).getProtectionDomainId(), sds.getProtectionDomainId())) {
                peers.add((Sds) other);
            }
        }
        return peers;
    }

    private static boolean connected(Sds sds) {
        return sds.getMdmConnectionState() != MdmConnectionState.DISCONNECTED;
    }

    private static String firstIp(Sds sds) {
        return sds.getSdsIpsList().isEmpty() ? null : sds.getSdsIpsList().get(0).getIp();
    }

    /** Every object of the type (the system: it alone, once it exists). */
    private List<HandledObject> all(ObjectType type) {
        if (type == ObjectType.SYSTEM_TYPE) {
            return model.system == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(model.system));
        }
        List<HandledObject> objects = model.objects.get(type);
        return objects == null ? new ArrayList<>() : new ArrayList<>(objects);
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }
}
