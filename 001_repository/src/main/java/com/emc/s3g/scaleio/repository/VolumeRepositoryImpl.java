/*
 * Adapts BaseRepository to volumes through the usual poll and ID-list hooks. It also builds the
 * request for volume-to-SDC bandwidth queries, which always names the volume and names an SDC only
 * when the request map supplies one.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.net.gen.IniKey;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.ecs.api.net.gen.QueryVolumeSdcBwcRequest;
import com.emc.ecs.api.net.gen.VolumeKey;
import com.emc.s3g.scaleio.domain.Volume;
import com.emc.s3g.scaleio.services.RequestMapUtils;
import com.emc.s3g.scaleio.services.ScaleIORequestValidationException;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@Lazy
public class VolumeRepositoryImpl extends BaseRepository<Volume, com.emc.ecs.api.model.gen.Volume>
		implements VolumeRepository {

	@Override
	protected List<com.emc.ecs.api.model.gen.Volume> getGenObjects(QueryPollResponse queryPollResponse) {
		return queryPollResponse.getVolumesList();
	}

	@Override
	protected Class<Volume> getEntityClass() {
		return Volume.class;
	}

	@Override
	protected ObjectType getObjectType() {
		return ObjectType.VOLUME_TYPE;
	}

	@Override
	protected com.emc.ecs.api.model.gen.Volume getHandledFromQuerySingleObjectResponse(
			QuerySingleObjectResponse querySingleObjectResponse) {
		return querySingleObjectResponse.getVolume();
	}

	@Override
	protected QueryPollRequest updateVersion(QueryPollRequest queryPollRequest) {
		// Requests the volume section of the poll at the retrieve-all version; the setter's return
		// value is the request.
		return queryPollRequest.setVolumeVersion(RequestMapUtils.QUERY_POLL_RETRIVE_ALL);
	}

	@Override
	protected Property getIdListType2Property() {
		return Property.VOLUME_ID_LIST;
	}

	@Override
    protected QueryVolumeSdcBwcRequest populateQueryVolumeSdcBwcRequest(Long id, Map<String, Object> requestMap)
            throws ScaleIORequestValidationException {
        // The volume key is always set from id, so a request without an SDC covers the volume
        // alone.
        QueryVolumeSdcBwcRequest queryVolumeSdcBwcRequest= new QueryVolumeSdcBwcRequest().setVolKey(new VolumeKey()
                                                                                                        .setId(id));

        // CollectionUtils.isEmpty treats a null map as empty, so a null or empty map, or one
        // without "sdcId", leaves the SDC key unset.
        if(!CollectionUtils.isEmpty(requestMap) && requestMap.containsKey("sdcId")) {
            // The sdcId value is read as a hex number through RequestMapUtils.getNumber and cast
            // to Long; getNumber is the only call here that takes request input.
            queryVolumeSdcBwcRequest.setSdcKey(new IniKey().setIniId((Long) RequestMapUtils.getNumber(requestMap.get("sdcId"),"sdcId",RequestMapUtils.NumberEnum.hex2longNum)));
        }

        return queryVolumeSdcBwcRequest;
    }
	
	 @Override
    protected KeyValues[][] getKeyParamsName() {
        // Volumes have a single key group made of the name.
        return new KeyValues[][] { {KeyValues.name } };
    }
}
