// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import java.io.Serializable;

public class ScsiInitiatorVolumeMapping implements Serializable {

    private Long scsiInitiatorId;
    private String scsiInitiatorName;
    private String scsiInitiatorIqn;
    private Integer lun;

    public Long getScsiInitiatorId() {
        return scsiInitiatorId;
    }

    public ScsiInitiatorVolumeMapping setScsiInitiatorId(Long scsiInitiatorId) {
        this.scsiInitiatorId = scsiInitiatorId;
        return this;
    }

    public String getScsiInitiatorName() {
        return scsiInitiatorName;
    }

    public ScsiInitiatorVolumeMapping setScsiInitiatorName(String scsiInitiatorName) {
        this.scsiInitiatorName = scsiInitiatorName;
        return this;
    }

    public String getScsiInitiatorIqn() {
        return scsiInitiatorIqn;
    }

    public ScsiInitiatorVolumeMapping setScsiInitiatorIqn(String scsiInitiatorIqn) {
        this.scsiInitiatorIqn = scsiInitiatorIqn;
        return this;
    }

    public Integer getLun() {
        return lun;
    }

    public ScsiInitiatorVolumeMapping setLun(Integer lun) {
        this.lun = lun;
        return this;
    }
}
