package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated ErrorState, whose number is the position here.
 */
public enum ErrorState {
    NO_ERROR, IO_ERROR
}
