// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import java.io.Serializable;

public class IoPriorityPolicyParams implements Serializable {

    private IoPriorityPolicy policy;
    private Integer numOfConcurrentIosPerDevice;
    private Integer bwLimitPerDeviceInKbps;
    private Integer appIopsPerDeviceThreshold;
    private Integer appBwPerDeviceThresholdInKbps;
    private Integer quietPeriodInMsec;

    public IoPriorityPolicy getPolicy() {
        return policy;
    }

    public IoPriorityPolicyParams setPolicy(IoPriorityPolicy policy) {
        this.policy = policy;
        return this;
    }

    public Integer getNumOfConcurrentIosPerDevice() {
        return numOfConcurrentIosPerDevice;
    }

    public IoPriorityPolicyParams setNumOfConcurrentIosPerDevice(Integer numOfConcurrentIosPerDevice) {
        this.numOfConcurrentIosPerDevice = numOfConcurrentIosPerDevice;
        return this;
    }

    public Integer getBwLimitPerDeviceInKbps() {
        return bwLimitPerDeviceInKbps;
    }

    public IoPriorityPolicyParams setBwLimitPerDeviceInKbps(Integer bwLimitPerDeviceInKbps) {
        this.bwLimitPerDeviceInKbps = bwLimitPerDeviceInKbps;
        return this;
    }

    public Integer getAppIopsPerDeviceThreshold() {
        return appIopsPerDeviceThreshold;
    }

    public IoPriorityPolicyParams setAppIopsPerDeviceThreshold(Integer appIopsPerDeviceThreshold) {
        this.appIopsPerDeviceThreshold = appIopsPerDeviceThreshold;
        return this;
    }

    public Integer getAppBwPerDeviceThresholdInKbps() {
        return appBwPerDeviceThresholdInKbps;
    }

    public IoPriorityPolicyParams setAppBwPerDeviceThresholdInKbps(Integer appBwPerDeviceThresholdInKbps) {
        this.appBwPerDeviceThresholdInKbps = appBwPerDeviceThresholdInKbps;
        return this;
    }

    public Integer getQuietPeriodInMsec() {
        return quietPeriodInMsec;
    }

    public IoPriorityPolicyParams setQuietPeriodInMsec(Integer quietPeriodInMsec) {
        this.quietPeriodInMsec = quietPeriodInMsec;
        return this;
    }
}
