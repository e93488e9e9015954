/*
 * Adapts BaseRepository to the single System object, which a poll response holds as one item
 * rather than a list. It routes the "User" relationship to the user repository and builds a
 * combined all-instances map from one poll. That map holds the System entity, its last version,
 * general fields, and every type listed in queryAllDeltaMap.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.gen.ObjectKey;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.s3g.scaleio.domain.System;
import com.emc.s3g.scaleio.services.RequestMapUtils;
import com.emc.s3g.scaleio.services.ScaleIOException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class SystemRepositoryImpl extends
		BaseRepository<System, com.emc.ecs.api.model.gen.System> implements
		SystemRepository {
	@Override
	protected List<com.emc.ecs.api.model.gen.System> getGenObjects(
			QueryPollResponse queryPollResponse) {
		// The poll response carries one System object, so it is wrapped in a one-element list for
		// the base class.
		return Arrays.asList(queryPollResponse.getSystem());
	}

	@Override
	protected Class<System> getEntityClass() {
		return System.class;
	}

	@Override
	protected ObjectType getObjectType() {
		return ObjectType.SYSTEM_TYPE;
	}

	@Override
	protected com.emc.ecs.api.model.gen.System getHandledFromQuerySingleObjectResponse(
			QuerySingleObjectResponse querySingleObjectResponse) {
		return querySingleObjectResponse.getSystem();
	}

	@Override
	protected QueryPollRequest updateVersion(QueryPollRequest queryPollRequest) {
		return queryPollRequest.setSystemVersion(RequestMapUtils.QUERY_POLL_RETRIVE_ALL);
	}
	
	@Override
    public List getRelationship(Long id, String relationship) throws ScaleIOException{
        // Every relationship except "User" goes to the base implementation.
        if(!"User".equals(relationship)) {
        	return super.getRelationship(id, relationship);
        }
        // The cast assumes the factory returns UserRepositoryImpl for the name "User"; the id
        // argument plays no part in the result.
        UserRepositoryImpl userRepositoryImpl = (UserRepositoryImpl)super.repositoryFactory.getRepository("User");
        return (List) userRepositoryImpl.findAll();
    }
	
	public Object getAllInstances() throws ScaleIOException {
	    Map<String, Object> responseMap = new HashMap<String, Object>();
	    
	    // The default get-all poll request is sent with its system ID set to
	    // RequestMapUtils.QUERY_SYSTEM_ID_EMPTY_VAL.
	    QueryPollRequest queryPollRequest = RequestMapUtils.createDefaultGetAllQueryPollRequest().setSystemID(RequestMapUtils.QUERY_SYSTEM_ID_EMPTY_VAL);
	    QueryPollResponse queryPollResponse = connectionService.invokeMethod(QueryPollResponse.class,Command.QueryPoll, queryPollRequest);
	    //convert System object to rest 
	    try {
	        responseMap.put("System", createEntity(queryPollResponse.getSystem()));
	    } catch(Exception e) {
	        logger.error("Failed to convert System object to REST object", e);
	    }
	    responseMap.put("lastSystemVersion", queryPollResponse.getLastSystemVersion());
	    
	    populateGeneralFields(responseMap, queryPollResponse);
	    // Each type named in queryAllDeltaMap is added from the same poll response, so a single
	    // remote call serves the whole map.
	    for (java.util.Map.Entry<String, Map<QueryAllDeltaEnum, String>> entry : queryAllDeltaMap.entrySet()) {
	        addTypeToResponseMap(entry.getKey(), entry.getValue(), false, responseMap, queryPollResponse);
	    }
	    return responseMap;
	}
	
	@Override
	public String getIdByKey(Map<String, Object> requestMap) throws ScaleIOException {
	    // requestMap is ignored: one default poll is sent and the system ID it reports is returned
	    // as a hex string.
	    final QueryPollResponse queryPollResponse = connectionService.invokeMethod(QueryPollResponse.class,Command.QueryPoll, RequestMapUtils.createDefaultQueryPollRequest());
	    return RequestMapUtils.long2HexString(queryPollResponse.getSystemID());
	}
	
	@Override
	protected ObjectKey getObjectKey(Map<String, Object> requestMap) throws ScaleIOException {
	    return null;
	}
}
