/*
 * Read-only view of a storage device: its current and original path names, device and error state,
 * capacity limit and maximum in KB, and the ids of its storage pool and SDS.
 */
package com.emc.s3g.scaleio.domain;

import com.emc.s3g.scaleio.domain.enums.DeviceState;
import com.emc.s3g.scaleio.domain.enums.ErrorState;

import java.util.Collections;
import java.util.Set;

public interface Device extends Entity {

    /**
     * Empty, so a device names no child types.
     */
    Set<String> relationships = Collections.emptySet();

    String getDeviceCurrentPathName();

    String getDeviceOriginalPathName();

    DeviceState getDeviceState();

    ErrorState getErrorState();

    Long getCapacityLimitInKb();

    Long getMaxCapacityInKb();

    String getStoragePoolId();

    String getSdsId();
}
