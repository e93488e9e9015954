/*
 * A volume in a VTree and a storage pool, with its size in KB and the SDCs and SCSI initiators it
 * is mapped to.
 */
package com.emc.s3g.scaleio.domain;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public interface Volume extends Entity {

    Set<String> relationships = Collections.emptySet();

    String getVtreeId();

    String getStoragePoolId();

    Long getSizeInKb();

    List<SdcVolumeMappingInfo> getMappedSdcInfoList();

    List<ScsiInitiatorVolumeMapping> getMappedScsiInitiatorInfoList();
}
