package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated ClusterMode, whose number is the position here.
 */
public enum ClusterMode {
    SINGLE_MODE, CLUSTER_MODE
}
