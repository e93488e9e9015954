package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated ClusterState, whose number is the position here.
 */
public enum ClusterState {
    CLUSTERED_NORMAL, CLUSTERED_DEGRADED, NOT_CLUSTERED
}
