/*
 * Adapts the FaultSet entity to the shared base repository by answering its hooks with fault set
 * values: the poll response's fault set list, FAULT_SET_TYPE, the fault set version field of a
 * poll request set to QUERY_POLL_RETRIVE_ALL, and the FAULT_SET_ID_LIST property. Unlike the
 * device and protection domain repositories, it overrides no device filter hook.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.s3g.scaleio.domain.FaultSet;
import com.emc.s3g.scaleio.services.RequestMapUtils;

import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class FaultSetRepositoryImpl extends BaseRepository<FaultSet, com.emc.ecs.api.model.gen.FaultSet> implements FaultSetRepository {


	@Override
	protected List<com.emc.ecs.api.model.gen.FaultSet> getGenObjects(QueryPollResponse response) {
        return response.getFaultSetList();
    }

	@Override
	protected Class<FaultSet> getEntityClass() {
        return FaultSet.class;
    }

	@Override
	protected ObjectType getObjectType() {
        return ObjectType.FAULT_SET_TYPE;
    }

    @Override
    protected com.emc.ecs.api.model.gen.FaultSet getHandledFromQuerySingleObjectResponse(QuerySingleObjectResponse querySingleObjectResponse) {
        return querySingleObjectResponse.getFaultSet();
    }

    @Override
    protected QueryPollRequest updateVersion(QueryPollRequest queryPollRequest) {
         return queryPollRequest.setFaultSetVersion(RequestMapUtils.QUERY_POLL_RETRIVE_ALL);
    }

    @Override
    protected Property getIdListType2Property() {
        return Property.FAULT_SET_ID_LIST;
    }

    @Override
     protected KeyValues[][] getKeyParamsName() {
         // Two key groups: the name alone, and the protectionDomainId and protectionDomainName
         // pair.
         return new KeyValues[][] {
        		 {KeyValues.name}
        		 ,{KeyValues.protectionDomainId, KeyValues.protectionDomainName}
        		 };
     }
}
