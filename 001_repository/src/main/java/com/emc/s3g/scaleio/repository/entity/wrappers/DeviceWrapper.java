/*
 * Presents a generated Device message through the domain Device interface. Names, path names and
 * capacities pass straight through, the device and error states go through evaluateEnum, and the
 * storage pool and SDS ids, held as longs in the message, come back as strings from
 * RequestMapUtils.long2HexString.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.Device;
import com.emc.s3g.scaleio.domain.enums.DeviceState;
import com.emc.s3g.scaleio.domain.enums.ErrorState;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;
import com.emc.s3g.scaleio.services.RequestMapUtils;

public class DeviceWrapper extends Wrapper<Device, com.emc.ecs.api.model.gen.Device> implements Device {


    /**
     * Only this two-argument constructor is declared, so BaseWrapper.asList, which looks for a
     * constructor taking just the message type, cannot build this class.
     */
    public DeviceWrapper(com.emc.ecs.api.model.gen.Device instance, Type2Properties type2Properties) {
        super(instance, type2Properties);
    }

    @Override
    public String getDeviceCurrentPathName() {
        // The interface spells PathName while the message spells Pathname; the getters map one
        // onto the other.
        return instance.getDeviceCurrentPathname();
    }

    @Override
    public String getDeviceOriginalPathName() {
        return instance.getDeviceOriginalPathname();
    }

    @Override
    public DeviceState getDeviceState() {
        return evaluateEnum(instance.getDeviceState(), DeviceState.class);
    }

    @Override
    public ErrorState getErrorState() {
        return evaluateEnum(instance.getErrorState(), ErrorState.class);
    }

    @Override
    public Long getCapacityLimitInKb() {
        return instance.getCapacityLimitInKb();
    }

    @Override
    public Long getMaxCapacityInKb() {
        return instance.getMaxCapacityInKb();
    }

    @Override
    public String getStoragePoolId() {
        // Each call converts the long id again; nothing is cached.
        return RequestMapUtils.long2HexString(instance.getStoragePoolId());
    }

    @Override
    public String getSdsId() {
        return RequestMapUtils.long2HexString(instance.getSdsId());
    }

    @Override
    public String getName() {
        return instance.getName();
    }
}
