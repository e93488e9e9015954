package com.emc.s3g.scaleio.domain;

/**
 * A SCSI initiator a volume is mapped to, part of the Volume entity.
 */
public interface ScsiInitiatorVolumeMapping {

    String getScsiInitiatorId();

    String getInitiatorName();

    String getInitiatorIqn();

    Integer getLun();
}
