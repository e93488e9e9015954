package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated MdmConnectionState, whose number is the position here.
 */
public enum MdmConnectionState {
    CONNECTED, DISCONNECTED
}
