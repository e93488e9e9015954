/*
 * Adapts a generated VTree to the VTree entity. It turns the numeric ids of the storage pool and
 * the base volume into lower-case hex strings, the same form Wrapper.getId uses.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.VTree;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;
import com.emc.s3g.scaleio.services.RequestMapUtils;

public class VTreeWrapper extends Wrapper<VTree, com.emc.ecs.api.model.gen.VTree> implements VTree {


    public VTreeWrapper(com.emc.ecs.api.model.gen.VTree instance, Type2Properties type2Properties) {
        super(instance, type2Properties);
    }

    @Override
    public String getName() {
        return instance.getName();
    }

    @Override
    public String getStoragePoolId() {
        // long2HexString turns a null id into null; 255 gives "ff".
        return RequestMapUtils.long2HexString(instance.getStoragePoolId());
    }

    @Override
    public String getBaseVolumeId() {
        return RequestMapUtils.long2HexString(instance.getBaseVolumeId());
    }
}
