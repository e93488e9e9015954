/*
 * Adapts the ProtectionDomain entity to the shared base repository and adds two domain-specific
 * operations. count runs a single poll through the inherited queryPoll and reads the protection
 * domain count from it instead of loading entities. queryProtectionDomainNetwork sends
 * QueryFdNetwork for one domain id and reshapes the reply into plain nested lists and maps, one
 * entry per SDS target, each listing its peers and, per peer, its connection statuses. Device
 * filters for this repository are keyed by the domain's FDKey.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.gen.DeviceFilterCriteria;
import com.emc.ecs.api.net.gen.FDKey;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.QueryFdNetworkRequest;
import com.emc.ecs.api.net.gen.QueryFdNetworkResponse;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.ecs.api.net.gen.TgtConInfo;
import com.emc.ecs.api.net.gen.TgtConStatus;
import com.emc.ecs.api.net.gen.TgtNetworkResponse;
import com.emc.s3g.scaleio.domain.ProtectionDomain;
import com.emc.s3g.scaleio.services.RequestMapUtils;
import com.emc.s3g.scaleio.services.ScaleIOException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ProtectionDomainRepositoryImpl extends BaseRepository<ProtectionDomain, com.emc.ecs.api.model.gen.ProtectionDomain> implements ProtectionDomainRepository {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Override
    public long count() {
        try {
            QueryPollResponse query = queryPoll();
            return query.getProtectionDomainsCount();
        } catch (ScaleIOException e) {
            logger.warn("", e);
            return 0;
        }
    }

	@Override
	protected List<com.emc.ecs.api.model.gen.ProtectionDomain> getGenObjects(QueryPollResponse response) {
        return response.getProtectionDomainsList();
    }

	@Override
	protected Class<ProtectionDomain> getEntityClass() {
        return ProtectionDomain.class;
    }

	@Override
	protected ObjectType getObjectType() {
        return ObjectType.PROTECTION_DOMAIN_TYPE;
    }

    @Override
    protected com.emc.ecs.api.model.gen.ProtectionDomain getHandledFromQuerySingleObjectResponse(QuerySingleObjectResponse querySingleObjectResponse) {
        return querySingleObjectResponse.getProtectionDomain();
    }

    @Override
    protected QueryPollRequest updateVersion(QueryPollRequest queryPollRequest) {
        return queryPollRequest.setProtectionDomainVersion(RequestMapUtils.QUERY_POLL_RETRIVE_ALL);
    }

    @Override
    protected Property getIdListType2Property() {
        return Property.PROTECTION_DOMAIN_ID_LIST;
    }

    @Override
    protected DeviceFilterCriteria getDeviceFilterCriteria(Long id) {
        // Filters devices by the protection domain's FDKey with the given id, where the device
        // repository uses a device key instead.
        return new DeviceFilterCriteria().setFdKey(new FDKey().setId(id));
    }

    @Override
    public Object queryProtectionDomainNetwork(Long id) {

        // Raw list of per-SDS maps; it stays empty when the reply is null or carries no network
        // responses.
        List resultList = new ArrayList();
        QueryFdNetworkResponse queryFdNetworkResponse = connectionService.invokeMethod(QueryFdNetworkResponse.class, Command.QueryFdNetwork, new QueryFdNetworkRequest().setFdKey(new FDKey().setId(id)));

        if (queryFdNetworkResponse == null) {
            logger.info("Got null response from MDM for QueryFdNetwork");
            return resultList;
        }

        List<TgtNetworkResponse> networkResponse = queryFdNetworkResponse.getNetworkResponseList();

        if (networkResponse != null) {
            for (TgtNetworkResponse tgtNetworkResponse : networkResponse) {
                // Each map is added to the result before it is filled; the later puts still show
                // because the list holds the same reference. Result shape: [{sdsId,
                // peerConnectionStates: [{peerSdsId, connections: [{peerHostname, isConnected,
                // connectionCount}]}]}].
                Map<String, Object> sdsConnectionStateMap = new HashMap<>();
                resultList.add(sdsConnectionStateMap);
                // Both the SDS id and each peer id are turned into strings with long2HexString.
                sdsConnectionStateMap.put("sdsId", RequestMapUtils.long2HexString(tgtNetworkResponse.getTgtId()));
                List peerConnectionStatesList = new ArrayList();
                // A null connection list leaves peerConnectionStates as an empty list rather than
                // absent.
                if (tgtNetworkResponse.getConInfoList() != null) {
                    for (TgtConInfo tgtConInfo : tgtNetworkResponse.getConInfoList()) {
                        Map<String, Object> sdsPeerConnectionState = new HashMap<>();
                        peerConnectionStatesList.add(sdsPeerConnectionState);
                        sdsPeerConnectionState.put("peerSdsId", RequestMapUtils.long2HexString(tgtConInfo.getPeerTgtId()));
                        List<Map<String, Object>> sdsConnectionStatusList = new ArrayList<>();
                        // Likewise a null status list gives an empty connections list; e.g. one
                        // target with one peer and two statuses yields one map whose single peer
                        // entry holds two connection maps.
                        if (tgtConInfo.getConStatusList() != null) {
                            for (TgtConStatus tgtConStatus : tgtConInfo.getConStatusList()) {
                                Map<String, Object> sdsConnectionStatus = new HashMap<>();
                                sdsConnectionStatusList.add(sdsConnectionStatus);
                                sdsConnectionStatus.put("peerHostname", tgtConStatus.getHostname());
                                sdsConnectionStatus.put("isConnected", tgtConStatus.getIsConnected());
                                sdsConnectionStatus.put("connectionCount", tgtConStatus.getConnectedCount());
                            }

                        }
                        sdsPeerConnectionState.put("connections", sdsConnectionStatusList);
                    }

                }
                sdsConnectionStateMap.put("peerConnectionStates", peerConnectionStatesList);
            }
        }

        return resultList;
    }

    @Override
    protected KeyValues[][] getKeyParamsName() {
        // A single key group holding only the name.
        return new KeyValues[][] {{KeyValues.name}};
    }
}
