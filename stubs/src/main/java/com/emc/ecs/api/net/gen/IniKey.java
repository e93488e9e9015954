// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class IniKey implements Serializable {

    private Long iniId;

    public Long getIniId() {
        return iniId;
    }

    public IniKey setIniId(Long iniId) {
        this.iniId = iniId;
        return this;
    }
}
