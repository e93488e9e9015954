// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.gen.BandwidthCounter;

import java.io.Serializable;

public class NetBwc implements Serializable {

    private Long tgtId;
    private String tgtIp;
    private BandwidthCounter sendSizeBwc;
    private BandwidthCounter sendLatencyBwc;

    public Long getTgtId() {
        return tgtId;
    }

    public NetBwc setTgtId(Long tgtId) {
        this.tgtId = tgtId;
        return this;
    }

    public String getTgtIp() {
        return tgtIp;
    }

    public NetBwc setTgtIp(String tgtIp) {
        this.tgtIp = tgtIp;
        return this;
    }

    public BandwidthCounter getSendSizeBwc() {
        return sendSizeBwc;
    }

    public NetBwc setSendSizeBwc(BandwidthCounter sendSizeBwc) {
        this.sendSizeBwc = sendSizeBwc;
        return this;
    }

    public BandwidthCounter getSendLatencyBwc() {
        return sendLatencyBwc;
    }

    public NetBwc setSendLatencyBwc(BandwidthCounter sendLatencyBwc) {
        this.sendLatencyBwc = sendLatencyBwc;
        return this;
    }
}
