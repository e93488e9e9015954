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

    public Integer getNumOfConcurrentIosPerDevice() {
        return numOfConcurrentIosPerDevice;
    }

    public Integer getBwLimitPerDeviceInKbps() {
        return bwLimitPerDeviceInKbps;
    }

    public Integer getAppIopsPerDeviceThreshold() {
        return appIopsPerDeviceThreshold;
    }

    public Integer getAppBwPerDeviceThresholdInKbps() {
        return appBwPerDeviceThresholdInKbps;
    }

    public Integer getQuietPeriodInMsec() {
        return quietPeriodInMsec;
    }
}
