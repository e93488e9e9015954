/*
 * Adapts BaseRepository to VTrees by supplying the poll list, object type, version setter, ID-list
 * property and name key group. Looking up an id from key values goes through urlNotSupported.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.s3g.scaleio.domain.VTree;
import com.emc.s3g.scaleio.services.RequestMapUtils;
import com.emc.s3g.scaleio.services.ScaleIOException;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class VTreeRepositoryImpl extends BaseRepository<VTree, com.emc.ecs.api.model.gen.VTree> implements VTreeRepository{

	@Override
	protected List<com.emc.ecs.api.model.gen.VTree> getGenObjects(QueryPollResponse queryPollResponse) {
		return queryPollResponse.getVtreesList();
	}

	@Override
	protected Class<VTree> getEntityClass() {
		return VTree.class;
	}

	@Override
	protected ObjectType getObjectType() {
		return ObjectType.VTREE_TYPE;
	}

	@Override
	protected com.emc.ecs.api.model.gen.VTree getHandledFromQuerySingleObjectResponse(
			QuerySingleObjectResponse querySingleObjectResponse) {
		return querySingleObjectResponse.getVTree();
	}

	@Override
	protected QueryPollRequest updateVersion(QueryPollRequest queryPollRequest) {
		// Requests the VTree section of the poll at the retrieve-all version; the setter's return
		// value is the request.
		return queryPollRequest.setVtreeVersion(RequestMapUtils.QUERY_POLL_RETRIVE_ALL);
	}

	@Override
	protected Property getIdListType2Property() {
		return Property.VTREE_ID_LIST;
	}
	
	@Override
	protected KeyValues[][] getKeyParamsName() {
		// VTrees have a single key group made of the name.
		return new KeyValues[][] { {KeyValues.name } };
	}

	 @Override
	    public String getIdByKey(Map<String, Object> requestMap) throws ScaleIOException {
	        // Lookup by key is routed to urlNotSupported; the null return is reached only if that
	        // call returns normally.
	        urlNotSupported();
	        return null;
	    }
}
