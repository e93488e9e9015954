package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated IoPriorityPolicy, whose number is the position here.
 */
public enum IoPriorityPolicy {
    NO_LIMIT, LIMIT_CONCURRENT_IO, FAVOR_APPLICATION_IO
}
