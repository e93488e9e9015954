/*
 * Presents a generated ScsiInitiatorVolumeMapping message through the domain interface, with the
 * initiator id returned as a string from RequestMapUtils.long2HexString. It extends BaseWrapper
 * directly and takes only the message.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.ScsiInitiatorVolumeMapping;
import com.emc.s3g.scaleio.services.RequestMapUtils;

public class ScsiInitiatorVolumeMappingWrapper extends BaseWrapper<ScsiInitiatorVolumeMapping, com.emc.ecs.api.model.gen.ScsiInitiatorVolumeMapping> implements ScsiInitiatorVolumeMapping {



    /**
     * A single constructor taking exactly the message type is what BaseWrapper.asList needs to
     * build this wrapper per list element.
     */
    public ScsiInitiatorVolumeMappingWrapper(com.emc.ecs.api.model.gen.ScsiInitiatorVolumeMapping instance) {
        super(instance);
    }

    @Override
    public String getScsiInitiatorId() {
        return RequestMapUtils.long2HexString(instance.getScsiInitiatorId());
    }

    @Override
    public String getInitiatorName() {
        // The domain getInitiatorName and getInitiatorIqn map to the message's
        // ScsiInitiator-prefixed fields.
        return instance.getScsiInitiatorName();
    }

    @Override
    public String getInitiatorIqn() {
        return instance.getScsiInitiatorIqn();
    }

    @Override
    public Integer getLun() {
        return instance.getLun();
    }
}
