/*
 * Supplies the SDS-specific hooks that the generic BaseRepository overrides need: which list to
 * read from a poll response, which object type, ID-list property and filter key to use. It also
 * adds three SDS queries that call the connection service directly. Network test results and
 * latency meters come back as lists of string-keyed maps, with peer SDS ids turned into hex
 * strings by RequestMapUtils.long2HexString. Disconnected SDSs are found through the failures
 * query and then loaded one by one with findOne, so each one costs a separate lookup.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.model.gen.BandwidthCounter;
import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.Response;
import com.emc.ecs.api.net.gen.DeviceFilterCriteria;
import com.emc.ecs.api.net.gen.NetBwc;
import com.emc.ecs.api.net.gen.NetTest;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.QueryNetLatencyMetersRequest;
import com.emc.ecs.api.net.gen.QueryNetLatencyMetersResponse;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QuerySdsFailuresResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.ecs.api.net.gen.QueryTgtNetTestRequest;
import com.emc.ecs.api.net.gen.QueryTgtNetTestResponse;
import com.emc.ecs.api.net.gen.SdsDisconnectionInfo;
import com.emc.ecs.api.net.gen.TgtKey;
import com.emc.s3g.scaleio.domain.Sds;
import com.emc.s3g.scaleio.services.RequestMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@Lazy
public class SdsRepositoryImpl extends BaseRepository<Sds, com.emc.ecs.api.model.gen.Sds> implements SdsRepository{
	
	@Override
	protected List<com.emc.ecs.api.model.gen.Sds> getGenObjects(QueryPollResponse queryPollResponse) {
		return queryPollResponse.getSdsesList();
	}
	
	@Override
	protected Class<Sds> getEntityClass() {
		return Sds.class;
	}
	
	@Override
	protected ObjectType getObjectType() {
		return ObjectType.SDS_TYPE;
	}
	
	@Override
	protected com.emc.ecs.api.model.gen.Sds getHandledFromQuerySingleObjectResponse(
			QuerySingleObjectResponse querySingleObjectResponse) {
		return querySingleObjectResponse.getSds();
	}

	@Override
	protected QueryPollRequest updateVersion(QueryPollRequest queryPollRequest) {
		// Requests the SDS section at the RequestMapUtils.QUERY_POLL_RETRIVE_ALL version; the
		// setter returns the request itself, so the call can be returned directly.
		return queryPollRequest.setSdsVersion(RequestMapUtils.QUERY_POLL_RETRIVE_ALL);
	}
	
	@Override
	protected Property getIdListType2Property() {
		return Property.SDS_ID_LIST;
	}
	
	
	@Override
	protected DeviceFilterCriteria getDeviceFilterCriteria(Long id) {
		 // Single-SDS lookups filter on a TgtKey carrying the id, the same key type the network
		 // queries below send.
		 return new DeviceFilterCriteria().setTgtKey(new TgtKey().setId(id));
	}
	

	
	@Override
	public Object querySdsNetworkTestResults(Long id) {
		// Starts empty so that a response without a test list yields an empty list rather than
		// null.
		List<Map<String, Object> > resultList = new ArrayList<Map<String, Object>>();
		QueryTgtNetTestResponse queryTgtNetTestResponse = connectionService.invokeMethod(QueryTgtNetTestResponse.class,Command.QueryTgtNetTest, new QueryTgtNetTestRequest().setTgtKey(new TgtKey().setId(id)));
		if(queryTgtNetTestResponse.getNetTestArrList() != null){
			for(NetTest netTest : queryTgtNetTestResponse.getNetTestArrList()){
				// Each NetTest becomes one map; the map is added to the list before it is filled,
				// which is harmless because the list holds the reference.
				Map<String, Object> networkTestMap = new HashMap<String, Object>();
				resultList.add(networkTestMap);
				networkTestMap.put("rc", netTest.getRc());
				networkTestMap.put("dataTransferedInKb", netTest.getKbs());
				// The peer id is rendered as a hex string here, while the other fields are copied
				// as returned.
				networkTestMap.put("peerSdsId", RequestMapUtils.long2HexString(netTest.getTgtId()));
				networkTestMap.put("peerSdsIp", netTest.getTgtIp());
				networkTestMap.put("testDurationInMsec", netTest.getMillis());
			}
		}
		return resultList;
	}

	@Override
	public Object querySdsNetworkLatencyMeters(Long id) {
		QueryNetLatencyMetersResponse queryLatencyMetersResponse = connectionService.invokeMethod(QueryNetLatencyMetersResponse.class, Command.QueryNetLatencyMeters, new QueryNetLatencyMetersRequest().setTgtKey(new TgtKey().setId(id)));
		List<Object> resList = new ArrayList<Object>();
		// CollectionUtils.isEmpty covers both a null and an empty meter list; either way an empty
		// list is returned.
		if(!CollectionUtils.isEmpty(queryLatencyMetersResponse.getNetBwcArrList())){
			for(NetBwc netBwc : queryLatencyMetersResponse.getNetBwcArrList()){
				Map<String, Object> netBwcMap = new HashMap<String, Object>();
				resList.add(netBwcMap);
				// The size counter is labelled in kilobytes and the latency counter in
				// microseconds, so the maps get the keys totalWeightInKb and
				// totalWeightInMicroseconds respectively.
				netBwcMap.put("sendSizeBwc", populateMosBwcQueryWindow(netBwc.getSendSizeBwc(),true));
				netBwcMap.put("sendLatencyBwc", populateMosBwcQueryWindow(netBwc.getSendLatencyBwc(),false));
				netBwcMap.put("sdsId", RequestMapUtils.long2HexString(netBwc.getTgtId()));
				netBwcMap.put("sdsIp", netBwc.getTgtIp());
				
			}
		}
		return resList;
	}
	
	@Override
	public List<Sds> queryDisconnectedSdss() {
		List<Sds> sdss = new LinkedList<Sds>();
		
		Command getDisconnectedSdss = Command.QuerySdsFailures;
		// QuerySdsFailures is sent with a null request, and the expected response class comes from
		// the command itself; a null response yields an empty list.
		Response response = connectionService.invokeMethod(getDisconnectedSdss.getResponseType(), getDisconnectedSdss,null);
		if(response != null) {
			// The cast relies on QuerySdsFailures declaring QuerySdsFailuresResponse as its
			// response type.
			QuerySdsFailuresResponse sdsFailuresResponse = (QuerySdsFailuresResponse)response;
			List<SdsDisconnectionInfo> info = sdsFailuresResponse.getSdsDisconnInfoList();
			for(SdsDisconnectionInfo disconnectedSds : info) {
				// Only entries flagged as not connected are kept; each one triggers its own
				// findOne call, so the number of remote lookups equals the number of disconnected
				// SDSs.
				if(!disconnectedSds.getIsConnected()) {
					Sds sds = findOne(disconnectedSds.getSdsId());
					sdss.add(sds);
				}
			}
		}
		
		return sdss;
	}
	/**
	 * Flattens one bandwidth counter into numOccured, numSeconds and a totalWeight key with a unit
	 * suffix. A null counter gives an empty map, so the caller always gets a map to store.
	 */
	private Map<String, Object> populateMosBwcQueryWindow(BandwidthCounter mosBwcQueryWindow, boolean isSize) {
		Map<String, Object> resMap = new HashMap<String, Object>();
		if (mosBwcQueryWindow != null) {
			resMap.put("numOccured", mosBwcQueryWindow.getNumOccured());
			// For example, isSize true produces the key totalWeightInKb and false produces
			// totalWeightInMicroseconds.
			resMap.put("totalWeight" + getWeightSuffix(isSize), mosBwcQueryWindow.getTotalWeight());
			resMap.put("numSeconds", mosBwcQueryWindow.getNumSeconds());
		}
		return resMap;
	}

	private String getWeightSuffix(boolean isSize) {
		return isSize ? "InKb" : "InMicroseconds";
	}

	@Override
	protected KeyValues[][] getKeyParamsName() {
		// SDSs have a single key group made of the name alone.
		return new KeyValues[][] { {KeyValues.name } };
	}
	
}
