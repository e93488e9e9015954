package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated CacheHandlingMode, whose number is the position here.
 */
public enum CacheHandlingMode {
    PASSTHROUGH, CACHED
}
