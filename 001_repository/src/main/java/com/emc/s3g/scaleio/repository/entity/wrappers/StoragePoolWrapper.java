/*
 * Presents a generated StoragePool message through the domain StoragePool interface. Plain fields
 * pass straight through, and the protection domain id becomes a string through
 * RequestMapUtils.long2HexString. Rebuild and rebalance settings are read from two optional nested
 * policy parameter objects, and each getter guards its own object so a missing one yields null
 * instead of an exception. Enum fields use evaluateEnum, except the background scanner mode, which
 * is resolved by DataIntegrityScannerModeEnum.valueOf on the message number.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.StoragePool;
import com.emc.s3g.scaleio.domain.enums.CacheHandlingMode;
import com.emc.s3g.scaleio.domain.enums.DataIntegrityScannerModeEnum;
import com.emc.s3g.scaleio.domain.enums.IoPriorityPolicy;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;
import com.emc.s3g.scaleio.services.RequestMapUtils;

public class StoragePoolWrapper extends Wrapper<StoragePool, com.emc.ecs.api.model.gen.StoragePool> implements StoragePool {


    public StoragePoolWrapper(com.emc.ecs.api.model.gen.StoragePool instance, Type2Properties type2Properties) {
        super(instance, type2Properties);
    }

    @Override
    public Integer getSparePercentage() {
        return instance.getSparePercentage();
    }

    @Override
    public String getProtectionDomainId() {
        return RequestMapUtils.long2HexString(instance.getProtectionDomainId());
    }

    @Override
    public Boolean getRebuildEnabled() {
        return instance.getRebuildEnabled();
    }

    @Override
    public Boolean getRebalanceEnabled() {
        return instance.getRebalanceEnabled();
    }

    @Override
    public IoPriorityPolicy getRebuildIoPriorityPolicy() {
        // When rebuild policy parameters are absent the policy is null; when present, the nested
        // numbered policy is turned into an IoPriorityPolicy by evaluateEnum.
        return instance.getRebuildPolicyParams() == null ? null : evaluateEnum(instance.getRebuildPolicyParams().getPolicy(), IoPriorityPolicy.class);
    }

    @Override
    public IoPriorityPolicy getRebalanceIoPriorityPolicy() {
        // Same rule as the rebuild policy, but reading the separate rebalance parameter object,
        // which may be present when the rebuild one is not.
        return instance.getRebalancePolicyParams() == null ?  null : evaluateEnum(instance.getRebalancePolicyParams().getPolicy(), IoPriorityPolicy.class);
    }

    @Override
    public Integer getRebuildIoPriorityNumOfConcurrentIosPerDevice() {
        // Each getter reads the nested object twice and checks it itself; the concurrent IO count
        // is returned unchanged when present.
        return instance.getRebuildPolicyParams() == null ?  null :instance.getRebuildPolicyParams().getNumOfConcurrentIosPerDevice();
    }

    @Override
    public Integer getRebalanceIoPriorityNumOfConcurrentIosPerDevice() {
        return instance.getRebalancePolicyParams() == null ?  null :instance.getRebalancePolicyParams().getNumOfConcurrentIosPerDevice();
    }

    @Override
    public Integer getRebuildIoPriorityBwLimitPerDeviceInKbps() {
        // Bandwidth limit per device, in Kbps as the name says, taken from the rebuild parameters
        // or null when they are missing.
        return instance.getRebuildPolicyParams() == null ?  null : instance.getRebuildPolicyParams().getBwLimitPerDeviceInKbps();
    }

    @Override
    public Integer getRebalanceIoPriorityBwLimitPerDeviceInKbps() {
        return instance.getRebalancePolicyParams() == null ?  null : instance.getRebalancePolicyParams().getBwLimitPerDeviceInKbps();
    }

    @Override
    public Integer getRebuildIoPriorityAppIopsPerDeviceThreshold() {
        // The application IOPS threshold is read from the rebuild parameters; the rebalance twin
        // below reads the other object.
        return instance.getRebuildPolicyParams() == null ?  null : instance.getRebuildPolicyParams().getAppIopsPerDeviceThreshold();
    }

    @Override
    public Integer getRebalanceIoPriorityAppIopsPerDeviceThreshold() {
        return instance.getRebalancePolicyParams() == null ?  null : instance.getRebalancePolicyParams().getAppIopsPerDeviceThreshold();
    }

    @Override
    public Integer getRebuildIoPriorityAppBwPerDeviceThresholdInKbps() {
        // The application bandwidth threshold follows the same null guard.
        return instance.getRebuildPolicyParams() == null ?  null : instance.getRebuildPolicyParams().getAppBwPerDeviceThresholdInKbps();
    }

    @Override
    public Integer getRebalanceIoPriorityAppBwPerDeviceThresholdInKbps() {
        return instance.getRebalancePolicyParams() == null ?  null : instance.getRebalancePolicyParams().getAppBwPerDeviceThresholdInKbps();
    }

    @Override
    public Integer getRebuildIoPriorityQuietPeriodInMsec() {
        // The quiet period in milliseconds is the last rebuild/rebalance pair, with the same null
        // guard.
        return instance.getRebuildPolicyParams() == null ?  null : instance.getRebuildPolicyParams().getQuietPeriodInMsec();
    }

    @Override
    public Integer getRebalanceIoPriorityQuietPeriodInMsec() {
        return instance.getRebalancePolicyParams() == null ?  null : instance.getRebalancePolicyParams().getQuietPeriodInMsec();
    }

    @Override
    public Integer getNumOfParallelRebuildRebalanceJobsPerDevice() {
        // This job count sits directly on the pool message, so it needs no nested guard.
        return instance.getNumOfParallelRebuildRebalanceJobsPerDevice();
    }

    @Override
    public String getName() {
        return instance.getName();
    }

    @Override
    public Boolean getZeroPaddingEnabled() {
        // The domain getZeroPaddingEnabled reads the message field zeroPadEnabled.
        return instance.getZeroPadEnabled();
    }

    @Override public Boolean isUseRmcache() {
        return instance.getUseRmcache();
    }

    @Override
    public CacheHandlingMode getRmcacheWriteHandlingMode() {
        return evaluateEnum(instance.getRmcacheWriteHandlingMode(), CacheHandlingMode.class);
    }

    @Override
    public DataIntegrityScannerModeEnum getBackgroundScannerMode() {
        // This getter uses DataIntegrityScannerModeEnum.valueOf on the number rather than
        // evaluateEnum, so the result depends on that method's lookup rather than on constant
        // position; a missing mode gives null.
        return instance.getDataIntegrityScannerMode() == null ? null : DataIntegrityScannerModeEnum.valueOf(instance.getDataIntegrityScannerMode().getNumber());
    }

    @Override
    public Integer getBackgroundScannerBWLimitKBps() {
        // The scanner bandwidth limit is returned as the message's Integer, unchanged.
        return instance.getDataIntegrityScannerBWLimitKBps();
    }

}
