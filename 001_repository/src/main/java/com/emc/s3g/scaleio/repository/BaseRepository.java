package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.model.Handled;
import com.emc.ecs.api.model.gen.BandwidthCounter;
import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.Response;
import com.emc.ecs.api.net.ResultCode;
import com.emc.ecs.api.net.gen.DevTestParams;
import com.emc.ecs.api.net.gen.DevTestPatternType;
import com.emc.ecs.api.net.gen.DevTestResults;
import com.emc.ecs.api.net.gen.DeviceFilterCriteria;
import com.emc.ecs.api.net.gen.ObjectKey;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.PropertiesSetRequest;
import com.emc.ecs.api.net.gen.PropertiesSetResponse;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.PropertyValType;
import com.emc.ecs.api.net.gen.PropertyValue;
import com.emc.ecs.api.net.gen.QueryDeviceTestResultsRequest;
import com.emc.ecs.api.net.gen.QueryDeviceTestResultsResponse;
import com.emc.ecs.api.net.gen.QueryMode;
import com.emc.ecs.api.net.gen.QueryMultipleObjectsRequest;
import com.emc.ecs.api.net.gen.QueryMultipleObjectsResponse;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QueryPropertiesRequest;
import com.emc.ecs.api.net.gen.QueryPropertiesResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectRequest;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.ecs.api.net.gen.QueryVolumeSdcBwcRequest;
import com.emc.ecs.api.net.gen.QueryVolumeSdcBwcResponse;
import com.emc.ecs.api.net.gen.Row;
import com.emc.ecs.api.net.gen.SingleDevTestResults;
import com.emc.ecs.api.net.gen.StartDeviceTestRequest;
import com.emc.ecs.api.net.gen.TypedKey;
import com.emc.ecs.api.net.gen.VolumeSdcBwc;
import com.emc.s3g.scaleio.domain.Entity;
import com.emc.s3g.scaleio.repository.entity.EntityTypes;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;
import com.emc.s3g.scaleio.services.ConnectionService;
import com.emc.s3g.scaleio.services.RequestMapUtils;
import com.emc.s3g.scaleio.services.ScaleIOException;
import com.emc.s3g.scaleio.services.ScaleIORemoteRuntimeException;
import com.emc.s3g.scaleio.services.ScaleIORequestValidationException;
import com.emc.s3g.scaleio.services.ScaleIOServiceException;
import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.repository.CrudRepository;
import org.springframework.util.CollectionUtils;

/**
 * T is the domain entity returned to callers and S the generated Handled object it wraps. Only the
 * read side of CrudRepository is implemented; every save and delete variant, and findAll by ids,
 * throws. Concrete subclasses must provide the abstract hooks at the end of the class. They can
 * override the protected methods that return null or throw by default to enable device tests, key
 * lookups, relationships and bandwidth queries.
 */
public abstract class BaseRepository<T extends Entity, S extends Handled> implements CrudRepository<T, Long> {

    /**
     * Created from the runtime class, so log lines carry the concrete subclass name rather than
     * BaseRepository.
     */
    Logger logger = LoggerFactory.getLogger(this.getClass());


	/**
	 * Not injected: in this class only setConnectionService assigns it, and every remote call
	 * below dereferences it, so it has to be set before the first query.
	 */
	protected ConnectionService connectionService;

    /**
     * Per-type bidirectional mapping between protocol Property values and the statistic names
     * exposed in responses; it is also handed to each wrapper entity's constructor.
     */
    @Autowired
    private Type2Properties type2Properties;

    /**
     * Selects how createEntity builds entities; only the wrapper kind produces one.
     */
    @Autowired
    private EntityTypes entityType;



    /**
     * Reaches the repository of another type by its REST name, for relationships, multi-type
     * statistics and delta responses.
     */
    @Autowired
    protected RepositoryFactory repositoryFactory;

	/**
	 * Roles of the accessor names stored per type in queryAllDeltaMap. The first four name getters
	 * on QueryPollResponse (mode, list, deleted ids and last version); setVersion names the
	 * version setter on QueryPollRequest.
	 */
	public enum QueryAllDeltaEnum {
		isPartial, list, deletedList, version, setVersion;
	}
	/**
	 * Response key templates in which $1 is replaced by a type name. For type Sds,
	 * addTypeToResponseMap fills isPartial and list with the lower-cased name, giving sdsIsPartial
	 * and sdsList. It fills deletedList and version with the name as given, giving
	 * deletedSdsIdList and lastSdsVersion.
	 */
	public enum Keys {
		isPartial("$1IsPartial"),
		list("$1List"),
		deletedList("deleted$1IdList"),
		version("last$1Version");
		private String keyPattern;
		Keys(String value) {
			keyPattern = value;
		}
		public String getKeyPattern() {
			return keyPattern;
		}
	}

	/**
	 * Keys read from a delta request body and written to the delta response; each constant's name
	 * is used verbatim as the map key through toString.
	 */
	enum QueryAllDeltaParams {
		isDirty, sessionTag, deltaDefs, type, lastVersion;
	}

    /**
     * Body parameter names that getObjectKey and validateParameters recognise when an object is
     * identified by key; the constant names double as the request map keys.
     */
    enum KeyValues {
        name, ip, protectionDomainId, protectionDomainName, sdsId, sdsName;
    }

	/**
	 * Maps each type name accepted in deltaDefs to the method names that addTypeToResponseMap and
	 * createDeltaQueryPollRequest look up by reflection. A type absent from this map is rejected
	 * as not supported. A name that does not match a real method surfaces only at run time, as a
	 * ScaleIOException wrapping the reflection error. The map is filled once in the static block
	 * below.
	 */
	static final Map<String, Map<QueryAllDeltaEnum, String>> queryAllDeltaMap  = new HashMap<>();
	static {
		// Each entry holds all five QueryAllDeltaEnum roles: the response side uses the four
		// getters and the request side uses the setter.
		queryAllDeltaMap.put("ProtectionDomain", new ImmutableMap.Builder()
			.put(QueryAllDeltaEnum.isPartial, "getProtectionDomainsMode")
			.put(QueryAllDeltaEnum.list, "getProtectionDomainsList")
			.put(QueryAllDeltaEnum.deletedList, "getDeletedProtectionDomainsList")
			.put(QueryAllDeltaEnum.version, "getLastProtectionDomainVersion")
			.put(QueryAllDeltaEnum.setVersion, "setProtectionDomainVersion")
			.build());
		queryAllDeltaMap.put("Sds", new ImmutableMap.Builder()
			.put(QueryAllDeltaEnum.isPartial, "getSdsMode")
			.put(QueryAllDeltaEnum.list, "getSdsesList")
			.put(QueryAllDeltaEnum.deletedList, "getDeletedSdsList")
			.put(QueryAllDeltaEnum.version, "getLastSdsVersion")
			.put(QueryAllDeltaEnum.setVersion, "setSdsVersion")
			.build());
		queryAllDeltaMap.put("StoragePool", new ImmutableMap.Builder()
			.put(QueryAllDeltaEnum.isPartial, "getStoragePoolsMode")
			.put(QueryAllDeltaEnum.list, "getStoragePoolsList")
			.put(QueryAllDeltaEnum.deletedList, "getDeletedStoragePoolsList")
			.put(QueryAllDeltaEnum.version, "getLastStoragePoolVersion")
			.put(QueryAllDeltaEnum.setVersion, "setStoragePoolVersion")
			.build());
		queryAllDeltaMap.put("Device", new ImmutableMap.Builder()
			.put(QueryAllDeltaEnum.isPartial, "getDevicesMode")
			.put(QueryAllDeltaEnum.list, "getDevicesList")
			.put(QueryAllDeltaEnum.deletedList, "getDeletedDevicesList")
			.put(QueryAllDeltaEnum.version, "getLastDeviceVersion")
			.put(QueryAllDeltaEnum.setVersion, "setDeviceVersion")
			.build());
        queryAllDeltaMap.put("Volume", new ImmutableMap.Builder()
                .put(QueryAllDeltaEnum.isPartial, "getVolumesMode")
                .put(QueryAllDeltaEnum.list, "getVolumesList")
                .put(QueryAllDeltaEnum.deletedList, "getDeletedVolumesList")
                .put(QueryAllDeltaEnum.version, "getLastVolumeVersion")
                .put(QueryAllDeltaEnum.setVersion, "setVolumeVersion")
                .build());
        queryAllDeltaMap.put("VTree", new ImmutableMap.Builder()
                .put(QueryAllDeltaEnum.isPartial, "getVtreesMode")
                .put(QueryAllDeltaEnum.list, "getVtreesList")
                .put(QueryAllDeltaEnum.deletedList, "getDeletedVTreesList")
                .put(QueryAllDeltaEnum.version, "getLastVTreeVersion")
                .put(QueryAllDeltaEnum.setVersion, "setVtreeVersion")
                .build());
        queryAllDeltaMap.put("ScsiInitiator", new ImmutableMap.Builder()
                .put(QueryAllDeltaEnum.isPartial, "getScsiInitiatorMode")
                .put(QueryAllDeltaEnum.list, "getScsiInitiatorList")
                .put(QueryAllDeltaEnum.deletedList, "getDeletedScsiInitiatorsList")
                .put(QueryAllDeltaEnum.version, "getLastScsiInitiatorVersion")
                .put(QueryAllDeltaEnum.setVersion, "setScsiInitiatorVersion")
                .build());
        queryAllDeltaMap.put("Sdc", new ImmutableMap.Builder()
                .put(QueryAllDeltaEnum.isPartial, "getSdcMode")
                .put(QueryAllDeltaEnum.list, "getSdcsList")
                .put(QueryAllDeltaEnum.deletedList, "getDeletedSdcList")
                .put(QueryAllDeltaEnum.version, "getLastSdcVersion")
                .put(QueryAllDeltaEnum.setVersion, "setSdcVersion")
                .build());
        queryAllDeltaMap.put("FaultSet", new ImmutableMap.Builder()
                .put(QueryAllDeltaEnum.isPartial, "getFaultSetMode")
                .put(QueryAllDeltaEnum.list, "getFaultSetList")
                .put(QueryAllDeltaEnum.deletedList, "getDeletedFaultSetsList")
                .put(QueryAllDeltaEnum.version, "getLastFaultSetVersion")
                .put(QueryAllDeltaEnum.setVersion, "setFaultSetVersion")
                .build());

    }

	/**
	 * Polls the server, lets the subclass pick out its generated objects and wraps each one in an
	 * entity. A ScaleIOException is logged and rethrown inside a plain RuntimeException. A
	 * ScaleIORemoteRuntimeException passes through unchanged so its result code survives. Any
	 * other failure, such as a reflection error in createEntity, becomes a remote runtime
	 * exception with ResultCode.ERROR that names the type.
	 */
	@Override
	public Iterable<T> findAll() {
        try {
            return convertFromGenerated(getGenObjects());
        } catch (ScaleIOException e) {
            this.logger.error("", e);
            throw new RuntimeException(e);
        } catch (ScaleIORemoteRuntimeException e){
            throw e;
        } catch (Exception e) {
            String errorMsg = "Failed to find all instances of type: " + RequestMapUtils.getRestTypeName(this.getClass());
            logger.error(errorMsg, e);
            throw new ScaleIORemoteRuntimeException(ResultCode.ERROR, errorMsg);
        }


	}

	/**
	 * Not offered at this level; getSelectedInstances covers selecting several ids from a request
	 * body.
	 */
	@Override
	public Iterable<T> findAll(Iterable<Long> longs) {
		throw new RuntimeException("Not Implemented");
	}

	/**
	 * Writes are not supported through this repository: each delete and save overload throws a
	 * RuntimeException at once.
	 */
	@Override
	public void delete(Long aLong) {
		throw new RuntimeException("Not Implemented");

	}

	@Override
	public void delete(T entity) {
		throw new RuntimeException("Not Implemented");
	}

	@Override
	public void delete(Iterable<? extends T> entities) {
		throw new RuntimeException("Not Implemented");

	}

	@Override
	public void deleteAll() {
		throw new RuntimeException("Not Implemented");
	}

	@Override
	public <S extends T> Iterable<S> save(Iterable<S> entities) {
		throw new RuntimeException("Not Implemented");
	}

    @Override
	public <S extends T> S save(S entity) {

		throw new RuntimeException("Not Implemented");
	}

    /**
     * Sends StartDeviceTest for the devices picked by getDeviceFilterCriteria(id), with test
     * parameters built from the optional map. The reply is read as a plain Response and discarded.
     */
    public void startDevicesTest(Long id, Map<String, String> parameters) throws ScaleIOException {
        connectionService.invokeMethod(Response.class, Command.StartDeviceTest,
                new StartDeviceTestRequest().setDeviceFilterCriteria(getDeviceFilterCriteria(id)).setDevTestParams(createDevTestParams(parameters)));
    }

    /**
     * Returns null for a null or empty map, so the request carries no explicit parameters.
     * Otherwise pattern is converted only when it is non-empty, and each of the three size and
     * time limits only when its key is present. For example {ioSizeKB: 8} sets ioSizeKB, passes
     * null for totalIoSizeMB and limitInSeconds, and never calls setPattern.
     */
    private DevTestParams createDevTestParams(Map<String, String> parameters) throws ScaleIOException {
        final DevTestParams devTestParams;
        if (parameters != null && !parameters.isEmpty()) {
            devTestParams = new DevTestParams();

            if (!StringUtils.isEmpty(parameters.get("pattern"))){
                devTestParams.setPattern((DevTestPatternType)RequestMapUtils.converter(parameters.get("pattern"), RequestMapUtils.SupportedTypeConverters.patternToDevTestPatternType.toString(), "pattern", null));
            }

            devTestParams.setIoSizeKB(getInteger("ioSizeKB", parameters));
            devTestParams.setTotalIoSizeMB(getInteger("totalIoSizeMB", parameters));
            devTestParams.setLimitInSeconds(getInteger("limitInSeconds", parameters));
        } else{
            devTestParams = null;
        }
        return devTestParams;
    }

    /**
     * Null when the key is absent; a key that is present with an empty or null value is still
     * handed to the converter.
     */
    private Integer getInteger(String key, Map<String, String> parameters) throws ScaleIOException {
        return (parameters.containsKey(key)) ? (Integer) RequestMapUtils.converter(parameters.get(key), RequestMapUtils.SupportedTypeConverters.Integer.toString(), key, null): null;
    }

    /**
     * Builds one map per device, holding the device id as a hex string and a deviceTestResults
     * list. That list has up to two entries, from results1 then results2, and each is skipped when
     * null. A reply without a results list gives an empty list rather than null.
     */
    public Object queryDeviceTestResults(Long id) throws ScaleIORemoteRuntimeException {
        List resultList = new ArrayList();

        QueryDeviceTestResultsResponse queryDeviceTestResultsResponse = connectionService.invokeMethod(QueryDeviceTestResultsResponse.class, Command.QueryDeviceTestResults,
                new QueryDeviceTestResultsRequest().setDeviceFilterCriteria(getDeviceFilterCriteria(id)));
        List<SingleDevTestResults> deviceTestResults = queryDeviceTestResultsResponse.getDeviceTestResultsList();
        if (deviceTestResults != null) {
            for (SingleDevTestResults singleDevTestResults : deviceTestResults) {
                Map<String, Object> deviceTestResultMap = new HashMap();
                deviceTestResultMap.put("deviceId", RequestMapUtils.long2HexString(singleDevTestResults.getDevId()));
                List devTestResultsList = new ArrayList();
                populateDevTestResults(singleDevTestResults.getResults1(), devTestResultsList);
                populateDevTestResults(singleDevTestResults.getResults2(), devTestResultsList);
                deviceTestResultMap.put("deviceTestResults", devTestResultsList);
                resultList.add(deviceTestResultMap);
            }
        }
        return resultList;
    }

    /**
     * Flattens one test run into a plain map; totalKbs is exposed under the name totalIOInKb and
     * the pattern enum is turned into its string form.
     */
    private void populateDevTestResults(DevTestResults devTestResults, List devTestResultsList) {
        if (devTestResults == null)
            return;
        Map<String, Object> devTestResultsMap = new HashMap<>();
        devTestResultsMap.put("testTime", devTestResults.getTestTime());
        devTestResultsMap.put("totalIOInKb", devTestResults.getTotalKbs());
        devTestResultsMap.put("numOfIos", devTestResults.getNumOfIos());
        devTestResultsMap.put("millis", devTestResults.getMillis());
        devTestResultsMap.put("testNum", devTestResults.getTestNum());
        devTestResultsMap.put("pattern", devTestResults.getPattern().toString());
        devTestResultsMap.put("rc", devTestResults.getRc());
        devTestResultsList.add(devTestResultsMap);
    }

    /**
     * Returns null at this level. A subclass can override it to build the filter that selects the
     * devices for id; startDevicesTest and queryDeviceTestResults both send that filter.
     */
    protected DeviceFilterCriteria getDeviceFilterCriteria(Long id) {
        return null;
    }

    /**
     * Looks the object up by id and this repository's object type, with the system id set to the
     * empty query value. Because throwError is true, a reply whose handled object is missing or
     * has id 0 raises NOT_FOUND, while an INVALID_TYPE reply returns null. Remote runtime
     * exceptions keep their code; reflection and other failures become ResultCode.ERROR with the
     * id shown in hex.
     */
    @Override
	public T findOne(Long id) throws ScaleIORemoteRuntimeException {
		QuerySingleObjectRequest querySingleObjectRequest= new QuerySingleObjectRequest();
		querySingleObjectRequest.setSystemID(RequestMapUtils.QUERY_SYSTEM_ID_EMPTY_VAL);

		ObjectKey objectKey = new ObjectKey();
		objectKey.setId(id);
		objectKey.setObjectType(getObjectType());
		querySingleObjectRequest.setKey(objectKey);
        try {
            QuerySingleObjectResponse querySingleObjectResponse = connectionService.invokeMethod(QuerySingleObjectResponse.class, Command.QuerySingleObject, querySingleObjectRequest);
            return (T)getEntityFromQuerySingleObjectResponse(id, querySingleObjectResponse, null, this, true);
        } catch (ScaleIORemoteRuntimeException e){
            throw e;
        } catch (Exception e){
            String errorMsg = "Failed to find type: " + RequestMapUtils.getRestTypeName(this.getClass()) + " id: " + RequestMapUtils.long2HexString(id);
            logger.error(errorMsg, e);
            throw new ScaleIORemoteRuntimeException(ResultCode.ERROR, errorMsg);

        }
	}

    /**
     * Shared by single, multi and relationship lookups. The repository argument decides which
     * subclass decodes the reply and builds the entity, so a relationship query can decode objects
     * of another type. INVALID_TYPE gives null whatever throwError says. An id of 0 counts as not
     * found: it throws NOT_FOUND when throwError is set and returns null otherwise. errStr, when
     * given, goes before the type and id in the error text.
     */
    private Entity getEntityFromQuerySingleObjectResponse(Long id, QuerySingleObjectResponse querySingleObjectResponse, String errStr, BaseRepository repository, boolean throwError) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, ClassNotFoundException {
        Entity entity = null;
        if (querySingleObjectResponse.getObjectType() == ObjectType.INVALID_TYPE) {
            return null;
        }
        S handled = (S)repository.getHandledFromQuerySingleObjectResponse(querySingleObjectResponse);
        if (handled != null && handled.getId() != 0) {
            entity = repository.createEntity(handled);
        } else if (throwError) {
            String errorMsg = "Didn't find " + ((errStr != null)?errStr:"") + RequestMapUtils.getRestTypeName(this.getClass()) + "::" + RequestMapUtils.long2HexString(id);
            ScaleIORemoteRuntimeException e = new ScaleIORemoteRuntimeException(ResultCode.NOT_FOUND, errorMsg);
            logger.error(errorMsg, e);
            throw e;
        }
        return entity;
    }

    /**
     * Runs a full findOne, so a missing object that the server reports with id 0 throws NOT_FOUND
     * instead of giving false; only an INVALID_TYPE reply yields false.
     */
    @Override
	public boolean exists(Long id) {
		return findOne(id) != null;
	}

	/**
	 * Counts the generated objects from a fresh poll, with a null list counting as 0. A
	 * ScaleIOException is logged as a warning and reported as -1, while runtime exceptions
	 * propagate.
	 */
	@Override
	public long count() {
        try {
            List<S> genObjects = getGenObjects();
            return genObjects != null? genObjects.size(): 0;
        } catch (ScaleIOException e) {
            this.logger.warn("Failed counting instances", e);
        }
        return -1;
	}

	/**
	 * Checks the relationship name against the entity's declared set, then asks the related
	 * repository which property lists its ids and reads that id list from this object. Last, it
	 * fetches each related object in one call. The result is an empty list when this object has no
	 * ids for the relation.
	 */
	public List getRelationship(Long id, String relationship) throws ScaleIOException {
        verifyRelationshipIsSupported(relationship);
        BaseRepository relRepository = (BaseRepository) repositoryFactory.getRepository(relationship);
        List<Long> idsList = getIdsList(relationship, id, relRepository);

        if (idsList == null){
            return new ArrayList();
        }

        return getObjectsList(id, relationship, idsList, relRepository);
	}
	/**
	 * Queries one property, the related repository's id-list property, on this object and takes
	 * the first value of the first row. A null value, or a value whose type is not IDS_LIST,
	 * throws ScaleIOException. A missing or empty id list returns null, which getRelationship
	 * turns into an empty result.
	 */
	public List<Long> getIdsList(String relationship, Long id, BaseRepository relRepository) throws ScaleIOException {
		QueryPropertiesResponse queryPropertiesResponse = connectionService.invokeMethod(QueryPropertiesResponse.class, Command.QueryProperties,
                RequestMapUtils.getQueryPropertiesRequest(getObjectType(), id, Arrays.asList(relRepository.getIdListType2Property())));
        PropertiesSetResponse propertiesSetResponse = RequestMapUtils.getPropertiesSetResponse(queryPropertiesResponse.getPropSetRspsList(), 1,
				"relationship " + relationship, 1 , true);
		Row row = propertiesSetResponse.getRowsList().get(0);
		PropertyValue propertyValue = row.getValue(0);
		if (propertyValue == null) {
			// handleGetRelationshipError always throws, so the checks below never see a null
			// value.
			handleGetRelationshipError(null, relationship);
		}
        if (!PropertyValType.IDS_LIST.equals(propertyValue.getValType())) {
            String fullId = RequestMapUtils.getRestTypeName(this.getClass()) + "::" + RequestMapUtils.long2HexString(id);
            ScaleIOException exception = new ScaleIOException("Failed to get relationship: " + relationship + " for " + fullId);
            logger.error("Get {} ids list for {} returned property val type: {} instead of {}", relationship, fullId,
                    propertyValue.getValType(), PropertyValType.IDS_LIST, exception);
            throw exception;
        }
		if (propertyValue.getIdsList() == null || propertyValue.getIdsList().getObjIdsCount() < 1) {
            logger.info("{}::{} has no {} objects connected", RequestMapUtils.getRestTypeName(this.getClass()), id, relationship);
			return null;
		}
		return propertyValue.getIdsList().getObjIdsList();
	}

    /**
     * Fetches entities for the ids in the body, or for every instance when allIds is present. For
     * the System type no body is checked and the single empty system id is queried. Each returned
     * entity's string id is removed from the set of requested id strings; ids left over are
     * logged, and that counts as an error only when nothing at all came back. For example, if ids
     * a and b are requested and only a comes back, a is returned and b is logged; if neither comes
     * back, the call throws.
     */
    public List<Entity> getSelectedInstances(HashMap<String, Object> requestMap) throws ScaleIOException {
        Set<String> requestedIdsSet;
        List<Long> idsList = new ArrayList<>();
        if (RequestMapUtils.getRestTypeName(this.getClass()).equals("System")){
            requestedIdsSet = new HashSet<>();
            idsList.add(RequestMapUtils.QUERY_SYSTEM_ID_EMPTY_VAL);
        } else{
            // allIds, with or without ids, selects every instance of the type.
            if (validateBody(requestMap, false, true)) {
                return (List<Entity>) findAll();
            }
            // A set, so an id repeated in the body is queried only once.
            requestedIdsSet = new HashSet(getIds(requestMap));
            for (Object idStr: requestedIdsSet) {
                idsList.add((Long)RequestMapUtils.getNumber(idStr, "id in ids", RequestMapUtils.NumberEnum.hex2longNum, true, true, null));
            }
        }
        QueryMultipleObjectsResponse queryMultipleObjectsResponse = getQueryMultipleObjectsResponse(idsList, this);

        List<Entity> responseList = new ArrayList<>();
        for (QuerySingleObjectResponse querySingleObjectResponse: queryMultipleObjectsResponse.getObjectsList()){
            Entity entity;
            try {
                // throwError is false, so an object reported with id 0 yields null instead of
                // aborting the batch, and the empty-id check below skips it.
                entity = getEntityFromQuerySingleObjectResponse(null, querySingleObjectResponse, null, this, false);
            } catch (Exception e) {
                String errStr = "Failed to get objects.";
                this.logger.error(errStr, e);
                throw new ScaleIOException(errStr, e);
            }
            String id = entity == null ? null: entity.getId();
            if (!StringUtils.isEmpty(id)) {
                responseList.add(entity);
                requestedIdsSet.remove(id);
            }
        }
        // Partial success is allowed: missing ids are only logged while at least one entity was
        // found.
        if (!requestedIdsSet.isEmpty()){
            String errStr = "Query selected Instances type: $0 - Got no statistics for ids $1 don't exist.".replace("$1", StringUtils.join(requestedIdsSet, ", ")).replace("$0", RequestMapUtils.getRestTypeName(this.getClass()));
            this.logger.error(errStr);
            if (responseList.isEmpty()) {
                throw new ScaleIOException(errStr);
            }
        }
        return responseList;
    }

    /**
     * Fetches the related objects in one multi-object call, typed with the related repository's
     * object type. Each reply is decoded with throwError true, so a missing object throws inside
     * the loop. That error was already logged, so it is dropped and only the objects that exist
     * are kept. An empty reply gives an empty list.
     */
    private List getObjectsList(Long id, String relationship, List<Long> idsList, BaseRepository relRepository) throws ScaleIOException {
        QueryMultipleObjectsResponse queryMultipleObjectsResponse = getQueryMultipleObjectsResponse(idsList, relRepository);

        List responseList = new ArrayList();
        if (queryMultipleObjectsResponse.getObjectsCount() < 1) {
            logger.info("{}::{} has no {} objects connected", RequestMapUtils.getRestTypeName(this.getClass()), RequestMapUtils.long2HexString(id), relationship);
            return responseList;
        }
        List<QuerySingleObjectResponse> list = queryMultipleObjectsResponse.getObjectsList();
        String errMsg = "one of the ids in relationship: " + relationship + " for ";
        for (QuerySingleObjectResponse querySingleObjectResponse: list){
            try {
                responseList.add(getEntityFromQuerySingleObjectResponse(id, querySingleObjectResponse, errMsg, relRepository, true));
            } catch (Exception e) {
                //Exception thrown from getEntityFromQuerySingleObjectResponse as it should be and already should have been logged - no need to log and doing nothing in that case.
            }
        }
        return responseList;
    }

    /**
     * Builds one single-object request per id, all typed with the given repository's object type
     * and the empty system id, and sends them together as one QueryMultipleObjects command. An
     * empty id list still sends a request that has no entries.
     */
    private QueryMultipleObjectsResponse getQueryMultipleObjectsResponse(List<Long> idsList, BaseRepository relRepository) {

        List<QuerySingleObjectRequest> querySingleObjectRequestList = new ArrayList<>();
        for (Long relObjId : idsList) {
            querySingleObjectRequestList.add(new QuerySingleObjectRequest().setSystemID(RequestMapUtils.QUERY_SYSTEM_ID_EMPTY_VAL).setKey(new ObjectKey().setObjectType(relRepository.getObjectType()).setId(relObjId)));
        }
        QueryMultipleObjectsRequest queryMultipleObjectsRequest = new QueryMultipleObjectsRequest().setSystemID(RequestMapUtils.QUERY_SYSTEM_ID_EMPTY_VAL).setRequestsList(querySingleObjectRequestList);

        return connectionService.invokeMethod(QueryMultipleObjectsResponse.class, Command.QueryMultipleObjects, queryMultipleObjectsRequest);
    }


    /**
     * Reads the public field named relationships from the entity class by reflection; get(null)
     * expects a static field, and a non-static one fails and is reported the same way. A missing
     * field, a null set and an unlisted name all end in handleGetRelationshipError. The exception
     * thrown inside the try is caught by the catch below, so every failure leaves through the
     * second call.
     */
    private void verifyRelationshipIsSupported(String relationship) throws ScaleIOException {
        try {
            Field relationshipsField = getEntityClass().getField("relationships");
            Set<String> rels = (Set<String>)relationshipsField.get(null);
            if (rels == null || !rels.contains(relationship)) {
                handleGetRelationshipError(null, relationship);
            }
        } catch (Exception e) {
            handleGetRelationshipError(e, relationship);
        }
    }

    /**
     * Always throws a ScaleIOException naming this type and the relationship. A supplied cause is
     * only logged, not chained; when there is no cause, the new exception itself is logged so a
     * stack trace still appears.
     */
    private void handleGetRelationshipError(Exception e, String relationship) throws ScaleIOException {
        String errMsg = RequestMapUtils.getRestTypeName(this.getClass()) + " doesn't have relationship: " + relationship;
        ScaleIOException scaleIOException = new ScaleIOException(errMsg);
        if (e == null) {
            e = scaleIOException;
        }
        logger.error(errMsg, e);
        throw scaleIOException;
    }

    /**
     * Answers statistics for several types in one QueryProperties call. Each element of
     * selectedStatisticsList is a map with type, properties, and either ids or allIds. All
     * elements are validated first, and one message per bad element goes into a single
     * ScaleIORequestValidationException, so a client sees every problem at once. Replies are then
     * matched back to their types through the object type of their first row. The result maps each
     * type name to its statistics map.
     */
    public Object getSelectedStatisticsForIds(HashMap<String, Object> requestMap) throws ScaleIOException {
        if (!requestMap.containsKey("selectedStatisticsList") || !(requestMap.get("selectedStatisticsList") instanceof List)){
            String errorStr = "Illegal Body parameter - $1 must contain $2.".replace("$1", "selectedStatisticsList").replace("$2", "a non empty list");
            logger.error(errorStr);
            throw new ScaleIORequestValidationException(errorStr, Arrays.asList(errorStr));
        }

        List errorsList = new ArrayList();
        List<PropertiesSetRequest> propertiesSetRequestList = new ArrayList<>();
        List selectedStatisticsList = (List)requestMap.get("selectedStatisticsList");
        BidiMap types2ObjectTypeMap = new DualHashBidiMap();
        Map<String, TypeParameters> type2Parameters = new HashMap<>();

        // null already fails the instanceof check above, so only an empty list reaches this
        // branch.
        if (selectedStatisticsList == null || selectedStatisticsList.size() == 0){
            String errorStr = "Illegal Body parameter - $1 must contain $2.".replace("$1", "selectedStatisticsList").replace("$2", "a non empty list");
            errorsList.add(errorStr);
            throw new ScaleIORequestValidationException(StringUtils.join(errorsList, " "), errorsList);
        }

        // Non-map elements share one message however many there are; [1, 2, {...}] reports the
        // non-empty-object error once.
        boolean errorEmptyElementNotYetIncluded = true;
        for (Object typeElement: selectedStatisticsList){
            if (!(typeElement instanceof Map)) {
                if (errorEmptyElementNotYetIncluded) {
                    String errorStr = "Illegal Body parameter - $1 must contain $2.".replace("$1", "every element in selectedStatisticsList").replace("$2", "a non empty object");
                    errorsList.add(errorStr);
                    errorEmptyElementNotYetIncluded = false;
                }
                continue;
            }
            Map typeElementMap = (Map)typeElement;
            try {
                if (!typeElementMap.containsKey("type") || StringUtils.isEmpty((String) typeElementMap.get("type"))){
                    String errorStr = "Illegal Body parameter - $1 must contain $2.".replace("$1", "every element in selectedStatisticsList").replace("$2", "a non empty type");
                    throw new ScaleIORequestValidationException(errorStr, Arrays.asList(errorStr));
                }
                String type = (String) typeElementMap.get("type");

                // types2ObjectTypeMap also serves as the set of types seen so far. A type is added
                // only after its repository resolves, so a repeated unsupported type is reported
                // as unsupported again rather than as a duplicate.
                if (types2ObjectTypeMap.containsKey(type)){
                    String errorStr = "Illegal Body parameter - type " + type + " can't appear more than once in selectedStatisticsList";
                    logger.error(errorStr);
                    throw new ScaleIORequestValidationException(errorStr, Arrays.asList(errorStr));
                }

                BaseRepository repository;
                try {
                    // The factory signals an unknown type with ScaleIOServiceException, which is
                    // turned here into a request validation message.
                    repository = (BaseRepository) repositoryFactory.getRepository(type);
                    types2ObjectTypeMap.put(type, repository.getObjectType());
                } catch (ScaleIOServiceException e) {
                    String errorStr = "Illegal Body parameter - type " + type + " is not supported";
                    logger.error(errorStr);
                    throw new ScaleIORequestValidationException(errorStr, Arrays.asList(errorStr));
                }

                // getProperties throws a plain ScaleIOException for a type without statistics.
                // That is not a validation exception, so it escapes the per-element catch and ends
                // the whole call at once.
                BidiMap map = getProperties(type);

                // For System the ids check is skipped and allIds is false, so the selection key
                // list built below holds the single empty system id.
                boolean allIds = validateBody(typeElementMap, true, !type.equals("System"));

                type2Parameters.put(type, new TypeParameters(typeElementMap, map, allIds));

                PropertiesSetRequest propertiesSetRequest = new PropertiesSetRequest().setOutputPropertiesList(getOutputProperties(typeElementMap, map, type));
                // With allIds the server is asked for every object of the type; otherwise each
                // requested id becomes a typed selection key.
                propertiesSetRequestList.add(allIds? propertiesSetRequest.setBringAllOfThisType(repository.getObjectType()): propertiesSetRequest.setSelectionKeyList(getSelectionKeyList(typeElementMap, repository.getObjectType(), type)));

            } catch (ScaleIORequestValidationException e) {
                errorsList.add(e.getMessage());
            }
        }
        if (errorsList.size() != 0) {
            throw new ScaleIORequestValidationException(StringUtils.join(errorsList, " "), errorsList);
        }
        // Requests and replies are expected to pair one to one. Every element that reaches this
        // point was valid, so the request list is the same size as selectedStatisticsList.
        List<PropertiesSetResponse> propertiesSetResponseList = connectionService.invokeMethod(QueryPropertiesResponse.class, Command.QueryProperties, new QueryPropertiesRequest().setSystemID(RequestMapUtils.QUERY_SYSTEM_ID_EMPTY_VAL).setPropSetReqsList(propertiesSetRequestList)).getPropSetRspsList();
        if (selectedStatisticsList.size() != propertiesSetResponseList.size()){
            logger.error("Error getting statistics for MDM - requested data for {} types and received data for {} types ", selectedStatisticsList.size(), propertiesSetResponseList.size());
            throw new ScaleIOException("Error getting data for statistics");
        }
        Map<String, Object> response = new HashMap<>();

        String type;
        for (int i=0; i< propertiesSetResponseList.size(); i++){
            final PropertiesSetResponse propertiesSetResponse = propertiesSetResponseList.get(i);
            // A reply with no usable first row cannot be matched by object type. In that case the
            // element at the same index is used, relying on replies arriving in request order, and
            // that type maps to an empty map.
            if (propertiesSetResponse.getRows(0) == null || propertiesSetResponse.getRows(0).getId() == null || propertiesSetResponse.getRows(0).getId().getObjType() == null) {
                Map parametersMap = (Map) selectedStatisticsList.get(i);
                logger.info("Got no results from MDM for type: {} ids: {}", parametersMap.get("type"), parametersMap.get("allIds") == null? StringUtils.join((List) parametersMap.get("ids"), ", "): "all ids");
                response.put(parametersMap.get("type").toString(), new HashMap<>());
                continue;
            }
            // The bidirectional map turns the row's object type back into the requested type name.
            type = (String) types2ObjectTypeMap.getKey(propertiesSetResponse.getRows(0).getId().getObjType());

            TypeParameters typeParameters = type2Parameters.get(type);
            response.put(type, getStatisticsMap(typeParameters.getTypeElementMap(), typeParameters.getType2propertiesMap(), typeParameters.isAllIds(),  propertiesSetResponse, false, type));
        }

        return response;
    }

    // This class holds at type level the parameters that are used for each type
    private class TypeParameters{
        /**
         * Holds each type's request element, property map and allIds flag, saved during validation
         * so the second pass can build that type's statistics without validating again.
         */
        Map typeElementMap;
        BidiMap type2propertiesMap;
        boolean allIds;

        public TypeParameters(Map typeElementMap, BidiMap type2propertiesMap, boolean allIds) {
            this.typeElementMap = typeElementMap;
            this.type2propertiesMap = type2propertiesMap;
            this.allIds = allIds;
        }

        public Map getTypeElementMap() {
            return typeElementMap;
        }

        public void setTypeElementMap(Map typeElementMap) {
            this.typeElementMap = typeElementMap;
        }

        public BidiMap getType2propertiesMap() {
            return type2propertiesMap;
        }

        public void setType2propertiesMap(BidiMap type2propertiesMap) {
            this.type2propertiesMap = type2propertiesMap;
        }

        public boolean isAllIds() {
            return allIds;
        }

        public void setAllIds(boolean allIds) {
            this.allIds = allIds;
        }
    }
	/**
	 * Returns the Property-to-statistic-name mapping for a type and treats a missing or empty
	 * mapping as an error. getStatistics(Long) instead returns an empty map in that case.
	 */
	private BidiMap getProperties(String type) throws ScaleIOException {
		BidiMap map = type2Properties.getMapByType(type);

		if (map == null || map.size() == 0) {
            String errorMsg = "There are no statistics for type " + type;
			logger.info(errorMsg);
			throw new ScaleIOException(errorMsg);
		}
		return map;
	}

    /**
     * Single-type form of getSelectedStatisticsForIds for this repository's type. The body must
     * carry properties and, except for System, ids or allIds. With explicit ids, their selection
     * key count is passed to getPropertiesSetResponse; for allIds, -1 is passed. Getting no
     * statistics at all throws, since throwException is true here.
     */
    public Object getSpecificStatistics(HashMap<String, Object> requestMap) throws ScaleIOException {
        BidiMap map = getProperties(RequestMapUtils.getRestTypeName(this.getClass()));
        boolean allIds = validateBody(requestMap, true, !RequestMapUtils.getRestTypeName(this.getClass()).equals("System"));
        PropertiesSetRequest propertiesSetRequest = new PropertiesSetRequest().setOutputPropertiesList(getOutputProperties(requestMap, map, null));
        propertiesSetRequest = allIds? propertiesSetRequest.setBringAllOfThisType(getObjectType()): propertiesSetRequest.setSelectionKeyList(getSelectionKeyList(requestMap, null, null));

        PropertiesSetResponse propertiesSetResponse = RequestMapUtils.getPropertiesSetResponse(connectionService.invokeMethod(QueryPropertiesResponse.class, Command.QueryProperties, new QueryPropertiesRequest().setSystemID(RequestMapUtils.QUERY_SYSTEM_ID_EMPTY_VAL).setPropSetReqsList(Arrays.asList(propertiesSetRequest))).getPropSetRspsList(),
                0, "statistics", (allIds? -1: propertiesSetRequest.getSelectionKeyCount()), false);

        return getStatisticsMap(requestMap, map, allIds, propertiesSetResponse, true, null);
    }

    /**
     * For System it returns the flat statistics of the first row. For other types it returns a map
     * from hex object id to that object's statistics, skipping rows without an id and logging rows
     * with no values. throwException decides whether an empty result is thrown or only logged: the
     * single-type call throws, and the multi-type call logs and returns an empty map for that
     * type.
     */
    private Object getStatisticsMap(Map<String, Object> requestMap, BidiMap map,
                                    boolean allIds, PropertiesSetResponse propertiesSetResponse, boolean throwException, String type) throws ScaleIOException {
        Map<String, Map<String, Object>> statisticsMap = new HashMap<>();
        if (propertiesSetResponse == null){
            handleNoStatistics(errorMsgNoStatistics(requestMap, allIds, type), throwException);
        }

        if ("System".equals(type == null? RequestMapUtils.getRestTypeName(this.getClass()): type)){
            return getStatistics(map, propertiesSetResponse, propertiesSetResponse.getRows(0), null, type);
        }

        for (Row row: propertiesSetResponse.getRowsList()) {
            if (row == null || row.getId() == null) {
                continue;
            }
            if (!CollectionUtils.isEmpty(row.getValueList())) {
                statisticsMap.put(RequestMapUtils.long2HexString(row.getId().getId()), getStatistics(map, propertiesSetResponse, row, null, type));
            } else {
                logger.info("Got no statistics for {}id: {}", (type == null ? "" : type + "::"), RequestMapUtils.long2HexString(row.getId().getId()));
            }
        }
        if (statisticsMap.isEmpty()){
            handleNoStatistics(errorMsgNoStatistics(requestMap, allIds, type), throwException);
        }
        return statisticsMap;
    }

    /**
     * Names either all ids or the ids from the body, plus the type; a null type means this
     * repository's type.
     */
    private String errorMsgNoStatistics(Map<String, Object> requestMap, boolean allIds, String type) throws ScaleIORequestValidationException {
        return "There are no statistics for " + (allIds ? "all ids" : "ids: " + StringUtils.join(getIds(requestMap).toArray(), ",")) + " type: " + (type == null? RequestMapUtils.getRestTypeName(this.getClass()): type);
    }

    /**
     * The statistics argument may be null, in which case a new map is created. A row that yields
     * no statistic at all throws. The message names the object id in hex unless the id is 0, as it
     * is for System.
     */
    private Map<String, Object> getStatistics(BidiMap map, PropertiesSetResponse propertiesSetResponse, Row row, Map<String, Object> statistics, String type) throws ScaleIOException {
        if (statistics == null) {
            statistics = new HashMap<>();
        }
        updateStatistics(statistics, map, propertiesSetResponse, row, getMaxIterations(propertiesSetResponse,row), row.getId().getId());
        if (statistics.isEmpty()) {
            String errorMsg = "Failed to get statistics for " + (type == null? RequestMapUtils.getRestTypeName(this.getClass()): type) + (row.getId().getId() == 0 ? "": "::" + RequestMapUtils.long2HexString(row.getId().getId()));
            ScaleIOException exception = new ScaleIOException(errorMsg);
            logger.error(errorMsg, exception);
            throw exception;
        }
        return statistics;
    }

    /**
     * Builds one TypedKey per requested id string; null objectType and type mean this repository's
     * own. For System the ids are ignored and one key with the empty system id is used.
     */
    private List<TypedKey> getSelectionKeyList(Map requestMap, ObjectType objectType, String type) throws ScaleIORequestValidationException {
        List<TypedKey> selectionKey = new ArrayList<>();
        List<String> givenIds = getIds(requestMap);
        if ("System".equals(type == null? RequestMapUtils.getRestTypeName(this.getClass()): type)){
            selectionKey.add(new TypedKey().setObjType((objectType == null ? getObjectType(): objectType)).setId(RequestMapUtils.QUERY_SYSTEM_ID_EMPTY_VAL));
        } else {
            for (String idStr : givenIds) {
                selectionKey.add(new TypedKey().setObjType((objectType == null ? getObjectType(): objectType)).setId((Long) RequestMapUtils.getNumber(idStr, "id in ids", RequestMapUtils.NumberEnum.hex2longNum, true, true, null)));
            }
        }
        return selectionKey;
    }

    /**
     * Unchecked cast; validateBody is what checks that ids is a non-empty list, and an absent key
     * gives null.
     */
    private List<String> getIds(Map requestMap) {
        return ((List<String>)requestMap.get("ids"));
    }

    /**
     * Translates the requested statistic names into Property keys through the reverse side of the
     * bidirectional map. The first unknown name stops the loop and throws, listing every accepted
     * name; in the multi-type call the message is prefixed with the type.
     */
    private List<Property> getOutputProperties(Map requestMap, BidiMap map, String type) throws ScaleIORequestValidationException {
        List<Property> outputProperties = new ArrayList<>();
        List<String> properties = ((List<String>) requestMap.get("properties"));

        String errMsg;
        for (String property : properties) {
            if (map.containsValue(property)) {
                outputProperties.add((Property) map.getKey(property));
            } else {
                errMsg = "$1 should contain only following values: $2.".replace("$1", (type == null? "properties": type + " properties")).replace("$2", org.springframework.util.StringUtils.collectionToCommaDelimitedString(map.values()));
                logger.error(errMsg);
                throw new ScaleIORequestValidationException(errMsg, Arrays.asList(errMsg));
            }
        }
        return outputProperties;
    }

    /**
     * Returns true when the body has an allIds key, whatever its value. With validateIds, a body
     * without allIds must hold a non-empty ids list; with isStatistics, it must hold a non-empty
     * properties list. Missing keys are reported together, before any empty or non-list values.
     * For example, an empty body with both checks throws: The following parameter(s) must be part
     * of the request body: ids or allIds, properties.
     */
    private boolean validateBody(Map<String, Object> requestMap, boolean isStatistics, boolean validateIds) throws ScaleIORequestValidationException {
        String missingParameters = null;
        List<String> emptyLists = new ArrayList<>();
        boolean allIds = false;
        if (validateIds) {
            if (!requestMap.containsKey("allIds")) {
                missingParameters = updateErrors(requestMap, "ids", emptyLists, missingParameters, "ids or allIds");
            } else {
                allIds = true;
            }
        }

        if (isStatistics) {
            missingParameters = updateErrors(requestMap, "properties", emptyLists, missingParameters, null);
        }
        if (missingParameters != null) {
            missingParameters = "The following parameter(s) must be part of the request body: $.".replace("$", missingParameters);
            logger.error(missingParameters);
            throw new ScaleIORequestValidationException(missingParameters, Arrays.asList(missingParameters));
        }
        if (emptyLists.size() != 0) {
            missingParameters = StringUtils.join(emptyLists, ", ");
            logger.error(missingParameters);
            throw new ScaleIORequestValidationException(missingParameters, emptyLists);
        }
        return allIds;
    }

    /**
     * When the key is absent, appends missingMsg (key by default) to the comma-separated missing
     * list. A present key whose value is not a list, or is an empty list, adds a message to
     * emptyLists instead. The updated string is returned because strings are immutable and the
     * caller has to reassign it: null then ids or allIds, then ids or allIds, properties.
     */
    private String updateErrors(Map<String, Object> requestMap, String key, List<String> emptyLists, String missingParameters, String missingMsg) {
        missingMsg = (missingMsg == null)? key: missingMsg;
        if (!requestMap.containsKey(key)) {
            missingParameters = missingParameters == null ? missingMsg: missingParameters + ", " + missingMsg;
        } else if (!(requestMap.get(key) instanceof List) || CollectionUtils.isEmpty((List) requestMap.get(key))) {
            emptyLists.add("Illegal Body parameter - $1 must contain $2.".replace("$1", key).replace("$2", "a non empty list"));
        }
        return missingParameters;
    }

    /**
     * Fetches every mapped statistic for one object. A type with no mapping returns an empty map
     * quietly, but a type that has a mapping and gets no values back throws, with the id in hex.
     */
    public Map getStatistics(Long id) throws ScaleIOException {
        Map<String, Object> statistics = new HashMap();
        Map map = type2Properties.getMapByType(RequestMapUtils.getRestTypeName(this.getClass()));
        if (map == null || map.size() == 0) {
            logger.info("There are no statistics for type {}",RequestMapUtils.getRestTypeName(this.getClass()));
            return statistics;
        }
        PropertiesSetResponse propertiesSetResponse = RequestMapUtils.getPropertiesSetResponse(connectionService.invokeMethod(QueryPropertiesResponse.class, Command.QueryProperties,
                getQueryPropertiesRequest(map, id)).getPropSetRspsList(), 0, "statistics", 1, false);
        Row row = propertiesSetResponse.getRowsList().get(0);
        if (row != null && !CollectionUtils.isEmpty(row.getValueList())) {
            updateStatistics(statistics, map, propertiesSetResponse, row, getMaxIterations(propertiesSetResponse, row), id);
        }
        if (statistics.isEmpty()) {
            handleNoStatistics("There are no statistics for " + RequestMapUtils.getRestTypeName(this.getClass()) + "::" + RequestMapUtils.long2HexString(id), true);
        }
        return statistics;
    }

    /**
     * Either throws with the message or only logs it at info level and lets the caller continue.
     */
    private void handleNoStatistics(String errorMsg, boolean throwException) throws ScaleIOException {
        if (throwException) {
            ScaleIOException exception = new ScaleIOException(errorMsg);
            logger.error(errorMsg, exception);
            throw exception;
        } else {
            logger.info(errorMsg);
        }
    }

    /**
     * Resolves an object from name-style body parameters to its hex id. getObjectKey builds and
     * validates the key. A reply whose handled object has id 0 becomes a NOT_FOUND error that
     * mentions the key parameters.
     */
    public String getIdByKey(Map<String, Object> requestMap) throws ScaleIOException {
        S handled = getHandledFromQuerySingleObjectResponse(connectionService.invokeMethod(QuerySingleObjectResponse.class, Command.QuerySingleObject,
                new QuerySingleObjectRequest().setSystemID(RequestMapUtils.QUERY_SYSTEM_ID_EMPTY_VAL).setKey(getObjectKey(requestMap))));
        if (handled.getId() == 0){
            String errorMessage = "Did not find id by key ($1) for ".replace("$1", StringUtils.join(getKeyParamsName(), ", ")) + RequestMapUtils.getRestTypeName(this.getClass());
            logger.error(errorMessage);
            throw new ScaleIORemoteRuntimeException(ResultCode.NOT_FOUND, errorMessage);
        }
        return RequestMapUtils.long2HexString(handled.getId());
    }

    /**
     * Builds an ObjectKey of this type from the body after validateParameters has run.
     * getKeyParamsName returns groups of alternative names. Within a group only the first present,
     * non-empty name is applied, because the break after the switch leaves the inner loop. name
     * and ip both fill the key's name, while a protection domain or SDS id or name becomes a
     * parent key. A later group that sets a parent key replaces one set by an earlier group.
     */
    protected ObjectKey getObjectKey(Map<String, Object> requestMap) throws ScaleIOException {
        validateParameters(requestMap);
        KeyValues[][] paramKeyNames = getKeyParamsName();
        ObjectKey objectKey = new ObjectKey().setObjectType(getObjectType());
        for (KeyValues[] keyNamesArr: paramKeyNames){
            for (KeyValues keyName: keyNamesArr) {
                if (requestMap.containsKey(keyName.toString()) && !StringUtils.isEmpty((String)requestMap.get(keyName.toString()))) {
                    switch (keyName) {
                        case name:
                            objectKey.setName((String) requestMap.get(BaseRepository.KeyValues.name.toString()));
                            break;
                        case ip:
                            objectKey.setName((String) requestMap.get(BaseRepository.KeyValues.ip.toString()));
                            break;
                        case protectionDomainId:
                            objectKey.setParentKey(new ObjectKey().setObjectType(ObjectType.PROTECTION_DOMAIN_TYPE).setId((Long) RequestMapUtils.getNumber(requestMap.get(BaseRepository.KeyValues.protectionDomainId.toString()), BaseRepository.KeyValues.protectionDomainId.toString(), RequestMapUtils.NumberEnum.hex2longNum, true, true, null)));
                            break;
                        case protectionDomainName:
                            objectKey.setParentKey(new ObjectKey().setObjectType(ObjectType.PROTECTION_DOMAIN_TYPE).setName((String) requestMap.get(BaseRepository.KeyValues.protectionDomainName.toString())));
                            break;
                        case sdsId:
                            objectKey.setParentKey(new ObjectKey().setObjectType(ObjectType.SDS_TYPE).setId((Long) RequestMapUtils.getNumber(requestMap.get(BaseRepository.KeyValues.sdsId.toString()), BaseRepository.KeyValues.sdsId.toString(), RequestMapUtils.NumberEnum.hex2longNum, true, true, null)));
                            break;
                        case sdsName:
                            objectKey.setParentKey(new ObjectKey().setObjectType(ObjectType.SDS_TYPE).setName((String) requestMap.get(BaseRepository.KeyValues.sdsName.toString())));
                            break;
                    }
                    break;
                }
            }
        }

        return objectKey;
    }

    /**
     * The base version throws through urlNotSupported, so key lookups are rejected for types that
     * do not override it, and the return is never reached. Callers read the result as groups of
     * alternative names, each group needing one value.
     */
    protected KeyValues[][] getKeyParamsName() throws ScaleIORequestValidationException {
        urlNotSupported();
        return null;
    }

    /**
     * A one-name group requires that parameter as a non-empty String, with a separate message when
     * it is present but not a String. A group with several names needs at least one of them
     * present as a non-empty String. All failures are gathered and thrown together. For example,
     * with groups {name} and {protectionDomainId, protectionDomainName}, a body holding only name
     * fails on the second group.
     */
    protected void validateParameters(Map<String, Object> requestMap) throws ScaleIORequestValidationException {
        KeyValues[][] allKeys = getKeyParamsName();
        List<String> errorsList = new ArrayList<>();
        for (KeyValues[] paramNames: allKeys){
            if (paramNames.length != 1) {
                boolean correct = false;
                for (KeyValues paramName : paramNames) {
                    String paramNameStr = paramName.toString();
                    if (requestMap.containsKey(paramNameStr) && requestMap.get(paramNameStr) instanceof String && !StringUtils.isEmpty((String)requestMap.get(paramNameStr))) {
                        correct = true;
                        break;
                    }
                }
                if (!correct) {
                    String errMsg = "One of the parameter(s) must part of the request body with value (not empty): $.".replace("$", StringUtils.join(paramNames, ", "));
                    logger.error(errMsg);
                    errorsList.add(errMsg);
                }
            } else {
                String paramNameStr = paramNames[0].toString();
                if (requestMap.containsKey(paramNameStr) && !(requestMap.get(paramNameStr) instanceof String)) {
                    String errMsg = "Illegal Body parameter - $1 must contain $2.".replace("$1", paramNameStr).replace("$2", "non empty String");
                    logger.error(errMsg);
                    errorsList.add(errMsg);
                } else if (!requestMap.containsKey(paramNameStr) || StringUtils.isEmpty((String)requestMap.get(paramNameStr))) {
                    String errMsg = "The following parameter(s) must be part of the request body with value (not empty): $.".replace("$", paramNameStr);
                    logger.error(errMsg);
                    errorsList.add(errMsg);
                }
            }
        }
        if (!errorsList.isEmpty()){
            throw new ScaleIORequestValidationException(StringUtils.join(errorsList, " "), errorsList);
        }
    }

    /**
     * Columns and row values should line up one to one. When their sizes differ, the mismatch is
     * logged and the smaller size bounds the loop: 5 columns with 3 values reads only the first 3
     * pairs.
     */
    private int getMaxIterations(PropertiesSetResponse propertiesSetResponse, Row row) {
        int maxIterations = propertiesSetResponse.getColumnsList().size();
        if (row != null && row.getValueList() != null &&
                propertiesSetResponse.getColumnsList().size() != row.getValueList().size()) {
            logger.error("Returned propertiesSetResponse.columnsList size ({}) should be equal to row.valueList size ({})",
                    propertiesSetResponse.getColumnsList().size(), row.getValueList().size());
            maxIterations = Math.min(propertiesSetResponse.getColumnsList().size(), row.getValueList().size());
        }
        return maxIterations;
    }

    /**
     * Walks the columns in order and takes the value at the same position in the row. index is
     * advanced before any skip, so an unmapped property or a null value still uses up its slot and
     * later columns stay aligned. Bandwidth values become a small map, other valid types store
     * getCounter(), and invalid or undefined types are logged and left out. The map passed in is
     * filled in place and returned.
     */
    private Map updateStatistics(Map<String, Object> statistics, Map map, PropertiesSetResponse propertiesSetResponse, Row row, int maxIterations, Long id) {
        int index = 0;
        for (Property property : propertiesSetResponse.getColumnsList()){
            if (index >= maxIterations) {
                break;
            }
            index++;
            String type2Property = (String) map.get(property);
            if (type2Property == null) {
                logger.info("Counter {} is missing from Type2Properties mapping for type {}", property.toString(), RequestMapUtils.getRestTypeName(this.getClass()));
                continue;
            }
            PropertyValue propertyValue = row.getValue(index - 1);
            if (propertyValue == null) {
                logger.error("Error in QueryPropertiesResponse for {}::{} property:{} has null as PropertyValue", RequestMapUtils.getRestTypeName(this.getClass()), id, property);
                continue;
            }
            if (!PropertyValType.INVALID_PROP_TYPE.equals(propertyValue.getValType()) &&
                    !PropertyValType.UNDEFINED_PROP_TYPE.equals(propertyValue.getValType())) {
                if (PropertyValType.BWC.equals(propertyValue.getValType())) {
                    if (propertyValue.getBwCounter() == null) {
                        // A BWC value without a counter is recorded as null, so the key is still
                        // present without data.
                        statistics.put(type2Property, null);
                    } else {
                        statistics.put(type2Property, createBwcMap(propertyValue.getBwCounter()));
                    }
                } else {
                    statistics.put(type2Property, propertyValue.getCounter());
                }
            } else {
                logger.error("Error in QueryPropertiesResponse for {}::{} property:{} has value type: {}", RequestMapUtils.getRestTypeName(this.getClass()), id, property, propertyValue.getValType());
            }
        }
        return statistics;
    }

    /**
     * Exposes totalWeight as totalWeightInKb; a null counter gives an empty map, not null.
     */
    private Map<String, Object> createBwcMap(BandwidthCounter bandwidthCounter) {
        Map<String, Object> bwcMap = new HashMap<>();
        if (bandwidthCounter != null) {
            bwcMap.put("totalWeightInKb", bandwidthCounter.getTotalWeight());
            bwcMap.put("numOccured", bandwidthCounter.getNumOccured());
            bwcMap.put("numSeconds", bandwidthCounter.getNumSeconds());
        }
        return bwcMap;

    }

    /**
     * Asks for every property in the type's mapping, for the single object id.
     */
    private QueryPropertiesRequest getQueryPropertiesRequest(Map map, Long id) {
		return RequestMapUtils.getQueryPropertiesRequest(getObjectType(), id, new ArrayList<Property>(map.keySet()));
	}

	/**
	 * Polls with the default request after the subclass has stamped in its version through
	 * updateVersion.
	 */
	protected QueryPollResponse queryPoll() throws ScaleIOException {
		return connectionService.invokeMethod(QueryPollResponse.class, Command.QueryPoll,
                updateVersion(RequestMapUtils.createDefaultQueryPollRequest()));
	}

    /**
     * Relies on convert(S), which throws unless a subclass overrides it.
     */
    protected List<T> convert(List<S> genObjects) {
        List<T> objects = new ArrayList<>();
        for (S genObject: genObjects){
            objects.add(convert(genObject));
        }
        return objects;
    }

    /**
     * Wraps each generated object with createEntity; a null list gives an empty one, and
     * reflection failures propagate to the caller.
     */
    protected List<T> convertFromGenerated(List<S> genObjects) throws InvocationTargetException, NoSuchMethodException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        List<T> objects = new ArrayList<>();
        if (genObjects != null) {
            for (S genObject : genObjects) {
                objects.add(createEntity(genObject));
            }
        }
        return objects;
    }
    /**
     * Every full listing starts with a fresh poll; the subclass only picks its objects out of the
     * reply.
     */
    protected List<S> getGenObjects() throws ScaleIOException {
        return getGenObjects(queryPoll());
    }

	protected T convert(S genObject) {

		throw new RuntimeException("Not Implemented");
	}

	public void setConnectionService(ConnectionService connectionService) {
		this.connectionService = connectionService;
	}

    /**
     * Pulls this type's generated objects out of a poll reply; findAll, count and
     * getFilteredAllList all accept a null result.
     */
    protected abstract List<S> getGenObjects(QueryPollResponse queryPollResponse);

    /**
     * For getRelationship to accept any relation, this class must declare a public static
     * relationships set.
     */
    protected abstract Class<T> getEntityClass();

    /**
     * Used for every key, selection key and bring-all request this repository builds, and to match
     * multi-type statistics replies back to their type.
     */
    protected abstract ObjectType getObjectType();

    /**
     * Callers treat a null result or an id of 0 as not found.
     */
    protected abstract S getHandledFromQuerySingleObjectResponse(QuerySingleObjectResponse querySingleObjectResponse);

    /**
     * Sets the version field this type needs on the default poll request and returns that request,
     * for queryPoll.
     */
    protected abstract QueryPollRequest updateVersion(QueryPollRequest queryPollRequest);

    /**
     * Names the property that holds this type's ids on a related object; getIdsList asks for it
     * through the related repository. The base returns null.
     */
    protected Property getIdListType2Property() {
        return null;
    }

    /**
     * For the wrapper kind, it loads the class whose name joins the entity type's class path, this
     * repository's REST type name and the suffix. It then calls the constructor that takes the
     * handled type and Type2Properties. Any other entity kind leaves the result null. A missing
     * class or constructor throws the matching reflection exception.
     */
    protected T createEntity(S sio) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, ClassNotFoundException {
        T t = null;
        switch(entityType) {
            case wrapper:
                Class wrapperClass = Class.forName(entityType.getClassPath() + RequestMapUtils.getRestTypeName(this.getClass()) + entityType.getSuffix());
                Constructor<T> ctor = wrapperClass.getConstructor(new Class[]{(Class) getHandledProtoType(), Type2Properties.class});
                t = ctor.newInstance(sio, this.type2Properties);
                break;
        }
        return t;
    }

    /**
     * Asks RequestMapUtils for the type argument at index 1, the position of S in <T, S>;
     * createEntity uses it to find the wrapper constructor.
     */
    private Type getHandledProtoType() {
        return RequestMapUtils.getParamType(this.getClass(), 1);
    }


    /**
     * Turns each volume-SDC pair into a map with both ids in hex and a bandwidth map for reads and
     * one for writes; an empty or missing list gives an empty result.
     * populateQueryVolumeSdcBwcRequest builds the request, and unless it is overridden it rejects
     * the call as NOT_SUPPORTED.
     */
    public Object queryVolumeSdcBwc (Long id, Map<String, Object> requestMap) throws ScaleIOServiceException {
        QueryVolumeSdcBwcResponse queryVolumeSdcBwcResponse= connectionService.invokeMethod(QueryVolumeSdcBwcResponse.class, Command.QueryVolumeSdcBwc, populateQueryVolumeSdcBwcRequest(id, requestMap));
        List resList = new ArrayList();
        if (!CollectionUtils.isEmpty(queryVolumeSdcBwcResponse.getVolumeSdcBwcsList())) {
            for (VolumeSdcBwc volumeSdcBwc : queryVolumeSdcBwcResponse.getVolumeSdcBwcsList()) {
                Map<String, Object> map = new HashMap<>();
                // The map is added before it is filled; the list holds the same object, so it
                // still sees the entries.
                resList.add(map);
                map.put("volumeId", RequestMapUtils.long2HexString(volumeSdcBwc.getVolId()));
                map.put("sdcId", RequestMapUtils.long2HexString(volumeSdcBwc.getSdcId()));
                map.put("readBwc", createBwcMap(volumeSdcBwc.getReadBwc()));
                map.put("writeBwc", createBwcMap(volumeSdcBwc.getWriteBwc()));
            }
        }
        return resList;
    }

    protected QueryVolumeSdcBwcRequest populateQueryVolumeSdcBwcRequest(Long id, Map<String, Object> requestMap) throws ScaleIOServiceException {
        String errorStr = "queryVolumeSdcBwc in not supported for type " + RequestMapUtils.getRestTypeName(this.getClass());
        logger.error(errorStr);
        throw new ScaleIOServiceException(errorStr, ScaleIOServiceException.ServiceStatus.NOT_SUPPORTED);
    }

    /**
     * Every delta response starts with the poll's dirty flag and session tag, under isDirty and
     * sessionTag.
     */
    protected void populateGeneralFields(Map<String, Object> responseMap, QueryPollResponse queryPollResponse) {
        responseMap.put(QueryAllDeltaParams.isDirty.toString(), queryPollResponse.getBDirty());
        responseMap.put(QueryAllDeltaParams.sessionTag.toString(), queryPollResponse.getSessionTag());
    }

    /**
     * Copies one type's data from the poll reply into responseMap by calling the getters named in
     * methodsMap. It always adds the last version and the converted list, building the entities
     * with that type's own repository. With isDelta it also adds the deleted ids in hex and an
     * isPartial flag that is false only for FULL mode; IGNORED mode throws. Every reflection
     * failure is logged and rethrown as a ScaleIOException that names the type.
     */
    protected void addTypeToResponseMap(String type, Map<QueryAllDeltaEnum, String> methodsMap, boolean isDelta, Map<String, Object> responseMap, QueryPollResponse queryPollResponse) throws ScaleIOException {
        logger.debug("Start adding {} to response.", type);
        // Lower-cases only the first letter, so ProtectionDomain becomes protectionDomain for the
        // list and isPartial keys.
        String typeLowerCase = type.substring(0, 1).toLowerCase() + type.substring(1);
        try {
            // getMethod and invoke with null mean a call with no arguments; the version getter's
            // result goes into the map unconverted.
            responseMap.put(Keys.version.getKeyPattern().replace("$1", type), queryPollResponse.getClass().getMethod(methodsMap.get(QueryAllDeltaEnum.version), null).invoke(queryPollResponse, null));
            List elementsList = (List)queryPollResponse.getClass().getMethod(methodsMap.get(QueryAllDeltaEnum.list), null).invoke(queryPollResponse, null);
            logger.debug("Adding {} {} to response.", elementsList == null? 0: elementsList.size(), type);
            if (elementsList != null) {
                elementsList = ((BaseRepository) repositoryFactory.getRepository(type)).convertFromGenerated(elementsList);
            }
            responseMap.put(Keys.list.getKeyPattern().replace("$1", typeLowerCase), elementsList);
            if (isDelta) {
                responseMap.put(Keys.deletedList.getKeyPattern().replace("$1", type), idsToHexStr((List<Long>)queryPollResponse.getClass().getMethod(methodsMap.get(QueryAllDeltaEnum.deletedList), null).invoke(queryPollResponse, null)));
                QueryMode queryMode = (QueryMode)queryPollResponse.getClass().getMethod(methodsMap.get(QueryAllDeltaEnum.isPartial), null).invoke(queryPollResponse, null);
                if (QueryMode.IGNORED.equals(queryMode)) {
                    logger.error("QueryMode of type {} should not be {}", type, queryMode);
                    throw new ScaleIOException("Error getting data for type " + type);
                }
                responseMap.put(Keys.isPartial.getKeyPattern().replace("$1", typeLowerCase), !QueryMode.FULL.equals(queryMode));
            }
        } catch (NoSuchMethodException e){
            logger.error("Error getting data for type {}", type, e);
            throw new ScaleIOException("Error getting data for type " + type, e);
        } catch (InvocationTargetException e) {
            logger.error("Error getting data for type {}", type, e);
            throw new ScaleIOException("Error getting data for type " + type, e);
        } catch (IllegalAccessException e) {
            logger.error("Error getting data for type {}", type, e);
            throw new ScaleIOException("Error getting data for type " + type, e);
        } catch (ClassNotFoundException e) {
            logger.error("Error getting data for type {}", type, e);
            throw new ScaleIOException("Error getting data for type " + type, e);
        } catch (InstantiationException e) {
            logger.error("Error getting data for type {}", type, e);
            throw new ScaleIOException("Error getting data for type " + type, e);
        }
        logger.debug("Finished adding {} to response.", type);

    }

    /**
     * Null or empty input gives a new empty list, so the response always carries a list.
     */
    private List<String> idsToHexStr(List<Long> deletedIds) {
        if (!CollectionUtils.isEmpty(deletedIds)) {
            List<String> deletedHexIds = new ArrayList<>(deletedIds.size());
            for (Long deletedId : deletedIds) {
                deletedHexIds.add(RequestMapUtils.long2HexString(deletedId));
            }
            return deletedHexIds;
        }
        return new ArrayList<String>(0);
    }

    /**
     * Builds and validates the delta poll request first, so by the time the response is assembled
     * every deltaDefs entry has a known type and a numeric lastVersion. id is sent as the system
     * id.
     */
    public Object getDelta(Map<String, Object> requestMap, Long id) throws  ScaleIOException {
        QueryPollResponse queryPollResponse = connectionService.invokeMethod(QueryPollResponse.class, Command.QueryPoll,
                createDeltaQueryPollRequest(requestMap, id));

        return createDeltaResponseMap(requestMap, queryPollResponse);

    }

    /**
     * Walks deltaDefs in request order and adds each type's delta. A type that appears twice is
     * written to the same keys twice, and the later call replaces the earlier values.
     */
    private Map<String, Object> createDeltaResponseMap(Map<String, Object> requestMap, QueryPollResponse queryPollResponse) throws ScaleIOException {
        Map<String, Object> responseMap = new HashMap<>();
        populateGeneralFields(responseMap, queryPollResponse);
        List<Map<String, String>> deltaDefsList = (List<Map<String, String>>)requestMap.get(QueryAllDeltaParams.deltaDefs.toString());
        for (Map<String, String> map: deltaDefsList) {
            String type = map.get(QueryAllDeltaParams.type.toString());
            if (queryAllDeltaMap.containsKey(type)) {
                addTypeToResponseMap(type, queryAllDeltaMap.get(type), true, responseMap, queryPollResponse);
            } else {
                logger.error("{} is not supported. Not found in queryAllDeltaMap.", type);
                throw new ScaleIOServiceException(type + " is not supported", ScaleIOServiceException.ServiceStatus.NOT_SUPPORTED);
            }
        }
        return responseMap;
    }

    /**
     * Starts from the default poll request with the given system id; both sessionTag and deltaDefs
     * are required. sessionTag and each lastVersion must parse as decimal longs. For each entry,
     * the type's version setter is found by name with a Long parameter and called with
     * lastVersion. A missing field or a bad number is a validation error, an unknown type is
     * NOT_SUPPORTED, and a reflection failure is a ScaleIOException. For example, {type: Sds,
     * lastVersion: 42} calls setSdsVersion(42).
     */
    private QueryPollRequest createDeltaQueryPollRequest(Map<String, Object> requestMap, Long id) throws ScaleIOException {
        QueryPollRequest queryPollRequest = RequestMapUtils.createDefaultQueryPollRequest();
        queryPollRequest.setSystemID(id);

        if (requestMap.containsKey(QueryAllDeltaParams.sessionTag.toString()) && requestMap.containsKey(QueryAllDeltaParams.deltaDefs.toString())) {
            queryPollRequest.setSessionTag(getLongValue(requestMap, QueryAllDeltaParams.sessionTag));
            List<Map<String, String>> deltaDefsList = (List<Map<String, String>>)requestMap.get(QueryAllDeltaParams.deltaDefs.toString());
            for (Map<String, String> map: deltaDefsList) {
                String type = map.get(QueryAllDeltaParams.type.toString());
                String lastVersion = map.get(QueryAllDeltaParams.lastVersion.toString());
                if (type == null || lastVersion == null) {
                    String errorMsg = "The following parameter(s) must be part of the request body: $.".replace("$", QueryAllDeltaParams.type + ", " + QueryAllDeltaParams.lastVersion);
                    logger.error(errorMsg);
                    throw new ScaleIORequestValidationException(errorMsg, Arrays.asList(errorMsg));
                }
                Long lastVersionNum = getLongValue(map, QueryAllDeltaParams.lastVersion);
                if (queryAllDeltaMap.containsKey(type)) {
                    try {
                        Method setVersion = queryPollRequest.getClass().getMethod(queryAllDeltaMap.get(type).get(QueryAllDeltaEnum.setVersion), Long.class);
                        setVersion.invoke(queryPollRequest, lastVersionNum);
                    } catch (Exception e) {
                        String errorMsg = "Error setting version for type " + type;
                        logger.error(errorMsg, e);
                        throw new ScaleIOException(errorMsg, e);
                    }
                } else {
                    logger.error("{} is not supported. Not found in queryAllDeltaMap.", type);
                    throw new ScaleIOServiceException(type + " is not supported", ScaleIOServiceException.ServiceStatus.NOT_SUPPORTED);
                }
            }
        } else {
            String errorMsg = "The following parameter(s) must be part of the request body: $.".replace("$", QueryAllDeltaParams.sessionTag + ", " + QueryAllDeltaParams.deltaDefs);
            logger.error(errorMsg);
            throw new ScaleIORequestValidationException(errorMsg, Arrays.asList(errorMsg));
        }
        return queryPollRequest;
    }

    /**
     * Parses the value with Long.parseLong. A missing key, a non-String value and text such as abc
     * all land in the catch and become a validation error that quotes the value: lastVersion (abc)
     * must be a number.
     */
    private Long getLongValue(Map requestMap, QueryAllDeltaParams param) throws ScaleIORequestValidationException {
        Long number;
        try{
            number = Long.parseLong((String)requestMap.get(param.toString()));
        } catch (Exception e) {
            number = null;
        }
        if (number == null) {
            String errorMsg = "$1 ($2) must be a number.".replace("$1", param.toString()).replace("$2", String.valueOf(requestMap.get(param.toString())));
            logger.error(errorMsg);
            throw new ScaleIORequestValidationException(errorMsg, Arrays.asList(errorMsg));
        }
        return number;
    }
    /**
     * Always throws, so the declared Object result is never produced; it rejects an operation for
     * this type with a validation error naming the type.
     */
    protected Object urlNotSupported() throws ScaleIORequestValidationException {
        String errMsg = "This URL is not supported for type " + RequestMapUtils.getRestTypeName(this.getClass());
        logger.error(errMsg);
        throw new ScaleIORequestValidationException(errMsg, Arrays.asList(errMsg));
    }

    /**
     * Applies the filter to the generated objects before wrapping them, so only accepted objects
     * go through reflective entity creation. A ScaleIOException passes through unchanged;
     * reflection and other exceptions are wrapped in a new one.
     */
    protected List<T> getFilteredAllList(Filter<S> filter) throws ScaleIOException {
        try {
            List<S> protosList = getGenObjects();
            List<T> resList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(protosList)) {
                for (S proto : protosList) {
                    if (filter.apply(proto)) {
                        resList.add(createEntity(proto));
                    }
                }
            }
            return resList;
        } catch (ScaleIOException e) {
            throw e;
        } catch (Exception e) {
            throw new ScaleIOException(e);
        }
    }

}
