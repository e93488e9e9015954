package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated RemoveState, whose number is the position here.
 */
public enum RemoveState {
    NORMAL, REMOVING
}
