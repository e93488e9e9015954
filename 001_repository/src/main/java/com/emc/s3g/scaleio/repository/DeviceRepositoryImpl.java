/*
 * Adapts the Device entity to the shared base repository by answering its hooks with device
 * values: the poll response's device list, DEVICE_TYPE, the device version field of a poll request
 * and the DEVICE_ID_LIST property. It also lists failed devices by sending QueryDeviceErrors
 * through the inherited connectionService and then loading each returned id with findOne.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.net.Command;
import com.emc.ecs.api.net.Response;
import com.emc.ecs.api.net.gen.DevKey;
import com.emc.ecs.api.net.gen.DeviceFilterCriteria;
import com.emc.ecs.api.net.gen.ObjectType;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.QueryDeviceErrorsResponse;
import com.emc.ecs.api.net.gen.QueryPollRequest;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.s3g.scaleio.domain.Device;
import com.emc.s3g.scaleio.services.RequestMapUtils;

import java.util.LinkedList;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class DeviceRepositoryImpl extends BaseRepository<Device, com.emc.ecs.api.model.gen.Device> implements DeviceRepository {


    @Override
    protected List<com.emc.ecs.api.model.gen.Device> getGenObjects(QueryPollResponse response) {
        return response.getDevicesList();
    }

    @Override
    protected Class<Device> getEntityClass() {
        return Device.class;
    }

    @Override
    protected ObjectType getObjectType() {
        return ObjectType.DEVICE_TYPE;
    }

    @Override
    protected com.emc.ecs.api.model.gen.Device getHandledFromQuerySingleObjectResponse(QuerySingleObjectResponse querySingleObjectResponse) {
        return querySingleObjectResponse.getDevice();
    }

    @Override
    protected QueryPollRequest updateVersion(QueryPollRequest queryPollRequest) {
        return queryPollRequest.setDeviceVersion(RequestMapUtils.QUERY_POLL_RETRIVE_ALL);
    }

    @Override
    protected Property getIdListType2Property() {
        return Property.DEVICE_ID_LIST;
    }

    @Override
    protected DeviceFilterCriteria getDeviceFilterCriteria(Long id) {
        return new DeviceFilterCriteria().setTgtDevKey(new DevKey().setId(id));
    }

    @Override
    protected KeyValues[][] getKeyParamsName() {
        // Two key groups: the name alone, and the sdsId and sdsName pair.
        return new KeyValues[][]{{KeyValues.name}, {KeyValues.sdsId, KeyValues.sdsName}};
    }

    @Override
    public List<Device> queryFailedDevices() {
        List<Device> devices = new LinkedList<>();

        Command getFailedDevicesCommand = Command.QueryDeviceErrors;

        // The command supplies its own response type, and no request object is sent (null).
        Response devicesResponse = connectionService.invokeMethod(getFailedDevicesCommand.getResponseType(),
          getFailedDevicesCommand, null);

        // A null response yields an empty list rather than an error.
        if (devicesResponse != null) {
            QueryDeviceErrorsResponse failedDevicesResponse = (QueryDeviceErrorsResponse) devicesResponse;
            List<Long> failedDevicesIds = failedDevicesResponse.getDevIdsList();

            // One findOne round trip per id, in response order: ids [5, 9] give two lookups and a
            // two-element list in that order.
            for (Long id : failedDevicesIds) {
                Device device = findOne(id);
                devices.add(device);
            }
        }
        return devices;
    }

}
