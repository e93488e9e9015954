package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.ecs.api.model.Handled;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;
import com.emc.s3g.scaleio.services.RequestMapUtils;

/**
 * Base of the entity wrappers that createEntity builds: it supplies the entity id, in hex, from
 * the wrapped object.
 */
public abstract class Wrapper<E, T extends Handled> extends BaseWrapper<E, T> {

    /**
     * Statistics are read through the repositories, so type2Properties is not kept.
     */
    public Wrapper(T instance, Type2Properties type2Properties) {
        super(instance);
    }

    public String getId() {
        return RequestMapUtils.long2HexString(instance.getId());
    }
}
