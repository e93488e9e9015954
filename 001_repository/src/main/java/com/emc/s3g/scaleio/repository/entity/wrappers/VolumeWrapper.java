/*
 * Adapts a generated Volume to the Volume entity. The VTree and storage pool ids become lower-case
 * hex strings, and the size in KB is passed through unchanged. Both mapping lists are built on
 * each call from the generated lists.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.ScsiInitiatorVolumeMapping;
import com.emc.s3g.scaleio.domain.SdcVolumeMappingInfo;
import com.emc.s3g.scaleio.domain.Volume;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;
import com.emc.s3g.scaleio.services.RequestMapUtils;

import java.util.List;

/**
 * The SDCs and SCSI initiators a volume is mapped to are built by BaseWrapper.asList.
 */
public class VolumeWrapper extends Wrapper<Volume, com.emc.ecs.api.model.gen.Volume> implements Volume {


    public VolumeWrapper(com.emc.ecs.api.model.gen.Volume instance, Type2Properties type2Properties) {
        super(instance, type2Properties);
    }

    @Override
    public String getName() {
        return instance.getName();
    }

    @Override
    public String getVtreeId() {
        // Hex like the ids of the VTree entity itself, so the two can be compared as strings; 4096
        // gives "1000".
        return RequestMapUtils.long2HexString(instance.getVtreeId());
    }

    @Override
    public String getStoragePoolId() {
        return RequestMapUtils.long2HexString(instance.getStoragePoolId());
    }

    @Override
    public Long getSizeInKb() {
        return instance.getSizeInKb();
    }

    @Override
    public List<SdcVolumeMappingInfo> getMappedSdcInfoList() {
        // Hands BaseWrapper.asList the generated element class and the domain interface that each
        // mapping should be returned as.
        return BaseWrapper.asList(instance.getMappedSdcInfoList(), com.emc.ecs.api.model.gen.SdcVolumeMappingInfo.class, SdcVolumeMappingInfo.class);
    }

    @Override
    public List<ScsiInitiatorVolumeMapping> getMappedScsiInitiatorInfoList() {
        return BaseWrapper.asList(instance.getMappedScsiInitiatorInfoList(), com.emc.ecs.api.model.gen.ScsiInitiatorVolumeMapping.class, ScsiInitiatorVolumeMapping.class);
    }
}
