// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class QueryVolumeSdcBwcRequest implements Serializable {

    private VolumeKey volKey;
    private IniKey sdcKey;

    public VolumeKey getVolKey() {
        return volKey;
    }

    public QueryVolumeSdcBwcRequest setVolKey(VolumeKey volKey) {
        this.volKey = volKey;
        return this;
    }

    public IniKey getSdcKey() {
        return sdcKey;
    }

    public QueryVolumeSdcBwcRequest setSdcKey(IniKey sdcKey) {
        this.sdcKey = sdcKey;
        return this;
    }
}
