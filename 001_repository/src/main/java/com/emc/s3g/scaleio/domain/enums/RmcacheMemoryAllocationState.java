package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated RmcacheMemoryAllocationState, whose number is the position here.
 */
public enum RmcacheMemoryAllocationState {
    ALLOCATED, ALLOCATING, ALLOCATION_FAILED
}
