// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import java.io.Serializable;

public class SdcVolumeMappingInfo implements Serializable {

    private Long sdcId;
    private String sdcIp;
    private Long limitIops;
    private Long limitBwInMbps;

    public Long getSdcId() {
        return sdcId;
    }

    public SdcVolumeMappingInfo setSdcId(Long sdcId) {
        this.sdcId = sdcId;
        return this;
    }

    public String getSdcIp() {
        return sdcIp;
    }

    public SdcVolumeMappingInfo setSdcIp(String sdcIp) {
        this.sdcIp = sdcIp;
        return this;
    }

    public Long getLimitIops() {
        return limitIops;
    }

    public SdcVolumeMappingInfo setLimitIops(Long limitIops) {
        this.limitIops = limitIops;
        return this;
    }

    public Long getLimitBwInMbps() {
        return limitBwInMbps;
    }

    public SdcVolumeMappingInfo setLimitBwInMbps(Long limitBwInMbps) {
        this.limitBwInMbps = limitBwInMbps;
        return this;
    }
}
