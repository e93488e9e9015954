/*
 * A storage pool in a protection domain. Its rebuild and rebalance settings come in matching
 * pairs: each has its own switch, IoPriorityPolicy, concurrent IOs per device, bandwidth limit per
 * device, application IOPS and bandwidth thresholds, and quiet period. It also holds the spare
 * percentage, zero padding, Rmcache use and write mode, and the background scanner mode with its
 * KBps limit.
 */
package com.emc.s3g.scaleio.domain;

import com.emc.s3g.scaleio.domain.enums.CacheHandlingMode;
import com.emc.s3g.scaleio.domain.enums.DataIntegrityScannerModeEnum;
import com.emc.s3g.scaleio.domain.enums.IoPriorityPolicy;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

public interface StoragePool extends Entity {

    /**
     * Device, VTree and Volume are the child types; VTree and Volume each also hold this pool's
     * id.
     */
    Set<String> relationships = ImmutableSet.of("Device", "VTree", "Volume");

    Integer getSparePercentage();

    String getProtectionDomainId();

    Boolean getRebuildEnabled();

    Boolean getRebalanceEnabled();

    IoPriorityPolicy getRebuildIoPriorityPolicy();

    IoPriorityPolicy getRebalanceIoPriorityPolicy();

    Integer getRebuildIoPriorityNumOfConcurrentIosPerDevice();

    Integer getRebalanceIoPriorityNumOfConcurrentIosPerDevice();

    Integer getRebuildIoPriorityBwLimitPerDeviceInKbps();

    Integer getRebalanceIoPriorityBwLimitPerDeviceInKbps();

    Integer getRebuildIoPriorityAppIopsPerDeviceThreshold();

    Integer getRebalanceIoPriorityAppIopsPerDeviceThreshold();

    Integer getRebuildIoPriorityAppBwPerDeviceThresholdInKbps();

    Integer getRebalanceIoPriorityAppBwPerDeviceThresholdInKbps();

    Integer getRebuildIoPriorityQuietPeriodInMsec();

    Integer getRebalanceIoPriorityQuietPeriodInMsec();

    /**
     * One count of parallel jobs per device is shared by rebuild and rebalance.
     */
    Integer getNumOfParallelRebuildRebalanceJobsPerDevice();

    Boolean getZeroPaddingEnabled();

    Boolean isUseRmcache();

    CacheHandlingMode getRmcacheWriteHandlingMode();

    DataIntegrityScannerModeEnum getBackgroundScannerMode();

    Integer getBackgroundScannerBWLimitKBps();
}
