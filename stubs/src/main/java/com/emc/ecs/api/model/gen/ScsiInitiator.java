// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.emc.ecs.api.net.gen.ObjectType;

public class ScsiInitiator extends HandledObject {

    private String name;
    private Long systemId;
    private String iqn;

    @Override
    protected ObjectType objectType() {
        return ObjectType.SCSI_INITIATOR_TYPE;
    }

    public ScsiInitiator setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public ScsiInitiator setName(String name) {
        this.name = name;
        return this;
    }

    public Long getSystemId() {
        return systemId;
    }

    public ScsiInitiator setSystemId(Long systemId) {
        this.systemId = systemId;
        return this;
    }

    public String getIqn() {
        return iqn;
    }

    public ScsiInitiator setIqn(String iqn) {
        this.iqn = iqn;
        return this;
    }
}
