/*
 * Adapts the Sdc entity to the shared base repository and doubles as its own Filter over generated
 * Sdc objects. queryAllApprovedSdc hands this instance to the inherited getFilteredAllList, and
 * the test applied is the apply method reading each SDC's approval flag. It also builds
 * QueryVolumeSdcBwc requests keyed by the SDC's IniKey, optionally narrowed to one volume taken
 * from the request map.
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
import com.emc.s3g.scaleio.domain.Sdc;
import com.emc.s3g.scaleio.services.RequestMapUtils;
import com.emc.s3g.scaleio.services.ScaleIOException;
import com.emc.s3g.scaleio.services.ScaleIORequestValidationException;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@Lazy
public class SdcRepositoryImpl extends BaseRepository<Sdc, com.emc.ecs.api.model.gen.Sdc> implements SdcRepository, Filter<com.emc.ecs.api.model.gen.Sdc> {

    @Override
    protected List<com.emc.ecs.api.model.gen.Sdc> getGenObjects(QueryPollResponse response) {
        return response.getSdcsList();
    }

    @Override
    protected Class<Sdc> getEntityClass() {
        return Sdc.class;
    }

    @Override
    protected ObjectType getObjectType() {
        return ObjectType.SDC_TYPE;
    }


    @Override
    protected com.emc.ecs.api.model.gen.Sdc getHandledFromQuerySingleObjectResponse(QuerySingleObjectResponse querySingleObjectResponse) {
        return querySingleObjectResponse.getSdc();
    }

    @Override
    protected QueryPollRequest updateVersion(QueryPollRequest queryPollRequest) {
        return queryPollRequest.setSdcVersion(RequestMapUtils.QUERY_POLL_RETRIVE_ALL);
    }

    @Override
    protected Property getIdListType2Property() {
        return Property.SDC_ID_LIST;
    }


    @Override
    protected QueryVolumeSdcBwcRequest populateQueryVolumeSdcBwcRequest(Long id, Map<String, Object> requestMap) throws ScaleIORequestValidationException {
        QueryVolumeSdcBwcRequest queryVolumeSdcBwcRequest = new QueryVolumeSdcBwcRequest().setSdcKey(new IniKey().setIniId(id));

        // A null or empty map, or one without volumeId, leaves only the SDC key set.
        if (!CollectionUtils.isEmpty(requestMap)) {
            if (requestMap.containsKey("volumeId")) {
                // The volumeId value is converted to a long with the hex2longNum mode before
                // becoming the volume key.
                queryVolumeSdcBwcRequest.setVolKey(new VolumeKey().setId((Long) RequestMapUtils.getNumber(requestMap.get("volumeId"), "volumeId", RequestMapUtils.NumberEnum.hex2longNum)));
            }
        }
        return queryVolumeSdcBwcRequest;
    }


    @Override
    protected KeyValues[][] getKeyParamsName() {
        // Single key group: SDCs are keyed by ip, not by name.
        return new KeyValues[][]{{KeyValues.ip}};
    }

    @Override
    public List<Sdc> queryAllApprovedSdc() throws ScaleIOException {
        return getFilteredAllList(this);
    }

    @Override
    public boolean apply(com.emc.ecs.api.model.gen.Sdc protoSdc) {
        // This approval flag is the whole filter test used by queryAllApprovedSdc.
        return protoSdc.getSdcApproved();
    }
}
