package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated DeviceState, whose number is the position here.
 */
public enum DeviceState {
    NORMAL, INITIALIZING, REMOVING
}
