/*
 * Adapts the ScsiInitiator entity to the shared base repository by answering its hooks with
 * initiator values: the poll response's SCSI initiator list, SCSI_INITIATOR_TYPE, the initiator
 * version field of a poll request set to QUERY_POLL_RETRIVE_ALL, and the SCSI_INITIATOR_ID_LIST
 * property.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.s3g.scaleio.domain.ScsiInitiator;
import com.emc.s3g.scaleio.services.RequestMapUtils;

import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Lazy component, created only when first requested, for example through RepositoryFactory.
 */
@Component
@Lazy
public class ScsiInitiatorRepositoryImpl extends BaseRepository<ScsiInitiator, com.emc.ecs.api.model.gen.ScsiInitiator> implements ScsiInitiatorRepository {


	@Override
	protected List<com.emc.ecs.api.model.gen.ScsiInitiator> getGenObjects(QueryPollResponse response) {
        return response.getScsiInitiatorList();
    }

	@Override
	protected Class<ScsiInitiator> getEntityClass() {
        return ScsiInitiator.class;
    }

	@Override
	protected ObjectType getObjectType() {
        return ObjectType.SCSI_INITIATOR_TYPE;
    }

    @Override
    protected com.emc.ecs.api.model.gen.ScsiInitiator getHandledFromQuerySingleObjectResponse(QuerySingleObjectResponse querySingleObjectResponse) {
        return querySingleObjectResponse.getScsiInitiator();
    }

    @Override
    protected QueryPollRequest updateVersion(QueryPollRequest queryPollRequest) {
        return queryPollRequest.setScsiInitiatorVersion(RequestMapUtils.QUERY_POLL_RETRIVE_ALL);
    }

    @Override
    protected Property getIdListType2Property() {
        return Property.SCSI_INITIATOR_ID_LIST;
    }

    @Override
     protected KeyValues[][] getKeyParamsName() {
         // A single key group holding only the name.
         return new KeyValues[][] {{KeyValues.name}};
     }
}
