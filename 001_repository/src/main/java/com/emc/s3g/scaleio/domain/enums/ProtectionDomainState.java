package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated ProtectionDomainState, whose number is the position here.
 */
public enum ProtectionDomainState {
    ACTIVE, INACTIVE
}
