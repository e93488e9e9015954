// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.emc.ecs.api.net.gen.ObjectType;

public class Device extends HandledObject {

    private String name;
    private Long sdsId;
    private Long storagePoolId;
    private String deviceCurrentPathname;
    private String deviceOriginalPathname;
    private DeviceState deviceState;
    private ErrorState errorState;
    private Long capacityLimitInKb;
    private Long maxCapacityInKb;

    @Override
    protected ObjectType objectType() {
        return ObjectType.DEVICE_TYPE;
    }

    public Device setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Device setName(String name) {
        this.name = name;
        return this;
    }

    public Long getSdsId() {
        return sdsId;
    }

    public Device setSdsId(Long sdsId) {
        this.sdsId = sdsId;
        return this;
    }

    public Long getStoragePoolId() {
        return storagePoolId;
    }

    public Device setStoragePoolId(Long storagePoolId) {
        this.storagePoolId = storagePoolId;
        return this;
    }

    public String getDeviceCurrentPathname() {
        return deviceCurrentPathname;
    }

    public Device setDeviceCurrentPathname(String deviceCurrentPathname) {
        this.deviceCurrentPathname = deviceCurrentPathname;
        return this;
    }

    public String getDeviceOriginalPathname() {
        return deviceOriginalPathname;
    }

    public Device setDeviceOriginalPathname(String deviceOriginalPathname) {
        this.deviceOriginalPathname = deviceOriginalPathname;
        return this;
    }

    public DeviceState getDeviceState() {
        return deviceState;
    }

    public Device setDeviceState(DeviceState deviceState) {
        this.deviceState = deviceState;
        return this;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    public Device setErrorState(ErrorState errorState) {
        this.errorState = errorState;
        return this;
    }

    public Long getCapacityLimitInKb() {
        return capacityLimitInKb;
    }

    public Device setCapacityLimitInKb(Long capacityLimitInKb) {
        this.capacityLimitInKb = capacityLimitInKb;
        return this;
    }

    public Long getMaxCapacityInKb() {
        return maxCapacityInKb;
    }

    public Device setMaxCapacityInKb(Long maxCapacityInKb) {
        this.maxCapacityInKb = maxCapacityInKb;
        return this;
    }
}
