// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.model.gen;

import com.emc.ecs.api.net.gen.ObjectType;

public class VTree extends HandledObject {

    private String name;
    private Long storagePoolId;
    private Long baseVolumeId;

    @Override
    protected ObjectType objectType() {
        return ObjectType.VTREE_TYPE;
    }

    public VTree setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public VTree setName(String name) {
        this.name = name;
        return this;
    }

    public Long getStoragePoolId() {
        return storagePoolId;
    }

    public VTree setStoragePoolId(Long storagePoolId) {
        this.storagePoolId = storagePoolId;
        return this;
    }

    public Long getBaseVolumeId() {
        return baseVolumeId;
    }

    public VTree setBaseVolumeId(Long baseVolumeId) {
        this.baseVolumeId = baseVolumeId;
        return this;
    }
}
