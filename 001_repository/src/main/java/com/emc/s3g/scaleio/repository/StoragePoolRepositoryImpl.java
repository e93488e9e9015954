/*
 * Adapts the generic BaseRepository to storage pools. It does so by naming the poll list, object
 * type, version setter, ID-list property and SPKey-based filter that the base class's hooks ask
 * for. Like the other Impl classes, it is a lazily created Spring component, so it is not built
 * until first requested.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.net.gen.DeviceFilterCriteria;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.ecs.api.net.gen.SPKey;
import com.emc.s3g.scaleio.domain.StoragePool;
import com.emc.s3g.scaleio.services.RequestMapUtils;

import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class StoragePoolRepositoryImpl extends BaseRepository<StoragePool, com.emc.ecs.api.model.gen.StoragePool> implements StoragePoolRepository {


	@Override
	protected List<com.emc.ecs.api.model.gen.StoragePool> getGenObjects(QueryPollResponse queryPollResponse) {
		return queryPollResponse.getStoragePoolsList();
	}

	@Override
	protected Class<StoragePool> getEntityClass() {
		return StoragePool.class;
	}

	@Override
	protected ObjectType getObjectType() {
		return ObjectType.STORAGE_POOL_TYPE;
	}

	@Override
	protected com.emc.ecs.api.model.gen.StoragePool getHandledFromQuerySingleObjectResponse(
			QuerySingleObjectResponse querySingleObjectResponse) {
		return querySingleObjectResponse.getStoragePool();
	}

	@Override
	protected QueryPollRequest updateVersion(QueryPollRequest queryPollRequest) {
		// Requests the storage pool section of the poll at the retrieve-all version; the setter's
		// return value is the request.
		return queryPollRequest.setStoragePoolVersion(RequestMapUtils.QUERY_POLL_RETRIVE_ALL);
	}

	@Override
	protected Property getIdListType2Property() {
		return Property.STORAGE_POOL_ID_LIST;
	}
	
	@Override
	protected DeviceFilterCriteria getDeviceFilterCriteria(Long id) {
		 // Storage pools are filtered by an SPKey, unlike SDSs, which use a TgtKey.
		 return new DeviceFilterCriteria().setSpKey(new SPKey().setId(id));
	}
	
	@Override
	protected KeyValues[][] getKeyParamsName() {
		// Returns two key groups to the base class: name on its own, and protectionDomainId
		// together with protectionDomainName.
		return new KeyValues[][] { {KeyValues.name },{KeyValues.protectionDomainId,KeyValues.protectionDomainName} };
	}

}
