// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.emc.ecs.api.net.gen.ObjectType;

import java.util.ArrayList;
import java.util.List;

public class Volume extends HandledObject {

    private String name;
    private Long vtreeId;
    private Long storagePoolId;
    private Long sizeInKb;
    private List<SdcVolumeMappingInfo> mappedSdcInfoList = new ArrayList<>();
    private List<ScsiInitiatorVolumeMapping> mappedScsiInitiatorInfoList = new ArrayList<>();

    @Override
    protected ObjectType objectType() {
        return ObjectType.VOLUME_TYPE;
    }

    public Volume setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Volume setName(String name) {
        this.name = name;
        return this;
    }

    public Long getVtreeId() {
        return vtreeId;
    }

    public Volume setVtreeId(Long vtreeId) {
        this.vtreeId = vtreeId;
        return this;
    }

    public Long getStoragePoolId() {
        return storagePoolId;
    }

    public Volume setStoragePoolId(Long storagePoolId) {
        this.storagePoolId = storagePoolId;
        return this;
    }

    public Long getSizeInKb() {
        return sizeInKb;
    }

    public Volume setSizeInKb(Long sizeInKb) {
        this.sizeInKb = sizeInKb;
        return this;
    }

    public List<SdcVolumeMappingInfo> getMappedSdcInfoList() {
        return mappedSdcInfoList;
    }

    public List<ScsiInitiatorVolumeMapping> getMappedScsiInitiatorInfoList() {
        return mappedScsiInitiatorInfoList;
    }
}
