// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class StartDeviceTestRequest implements Serializable {

    private DeviceFilterCriteria deviceFilterCriteria;
    private DevTestParams devTestParams;

    public DeviceFilterCriteria getDeviceFilterCriteria() {
        return deviceFilterCriteria;
    }

    public StartDeviceTestRequest setDeviceFilterCriteria(DeviceFilterCriteria deviceFilterCriteria) {
        this.deviceFilterCriteria = deviceFilterCriteria;
        return this;
    }

    public DevTestParams getDevTestParams() {
        return devTestParams;
    }

    public StartDeviceTestRequest setDevTestParams(DevTestParams devTestParams) {
        this.devTestParams = devTestParams;
        return this;
    }
}
