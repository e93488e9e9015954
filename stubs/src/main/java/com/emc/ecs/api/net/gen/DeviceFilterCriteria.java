// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class DeviceFilterCriteria implements Serializable {

    private FDKey fdKey;
    private SPKey spKey;
    private TgtKey tgtKey;
    private DevKey tgtDevKey;

    public FDKey getFdKey() {
        return fdKey;
    }

    public DeviceFilterCriteria setFdKey(FDKey fdKey) {
        this.fdKey = fdKey;
        return this;
    }

    public SPKey getSpKey() {
        return spKey;
    }

    public DeviceFilterCriteria setSpKey(SPKey spKey) {
        this.spKey = spKey;
        return this;
    }

    public TgtKey getTgtKey() {
        return tgtKey;
    }

    public DeviceFilterCriteria setTgtKey(TgtKey tgtKey) {
        this.tgtKey = tgtKey;
        return this;
    }

    public DevKey getTgtDevKey() {
        return tgtDevKey;
    }

    public DeviceFilterCriteria setTgtDevKey(DevKey tgtDevKey) {
        this.tgtDevKey = tgtDevKey;
        return this;
    }
}
