package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated MembershipState, whose number is the position here.
 */
public enum MembershipState {
    JOINED, JOINING, DECOUPLED
}
