// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.model.gen.BandwidthCounter;

import java.io.Serializable;

public class VolumeSdcBwc implements Serializable {

    private Long volId;
    private Long sdcId;
    private BandwidthCounter readBwc;
    private BandwidthCounter writeBwc;

    public Long getVolId() {
        return volId;
    }

    public VolumeSdcBwc setVolId(Long volId) {
        this.volId = volId;
        return this;
    }

    public Long getSdcId() {
        return sdcId;
    }

    public VolumeSdcBwc setSdcId(Long sdcId) {
        this.sdcId = sdcId;
        return this;
    }

    public BandwidthCounter getReadBwc() {
        return readBwc;
    }

    public VolumeSdcBwc setReadBwc(BandwidthCounter readBwc) {
        this.readBwc = readBwc;
        return this;
    }

    public BandwidthCounter getWriteBwc() {
        return writeBwc;
    }

    public VolumeSdcBwc setWriteBwc(BandwidthCounter writeBwc) {
        this.writeBwc = writeBwc;
        return this;
    }
}
