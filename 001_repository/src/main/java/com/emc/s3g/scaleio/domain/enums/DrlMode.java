package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated DrlMode, whose number is the position here.
 */
public enum DrlMode {
    VOLATILE, NON_VOLATILE
}
