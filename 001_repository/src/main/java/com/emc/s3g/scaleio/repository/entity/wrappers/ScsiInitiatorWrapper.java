/*
 * Presents a generated ScsiInitiator message through the domain ScsiInitiator interface: the IQN
 * and name pass straight through, and the system id is returned as a string from
 * RequestMapUtils.long2HexString.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.ScsiInitiator;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;
import com.emc.s3g.scaleio.services.RequestMapUtils;

public class ScsiInitiatorWrapper extends Wrapper<ScsiInitiator, com.emc.ecs.api.model.gen.ScsiInitiator> implements ScsiInitiator {


    public ScsiInitiatorWrapper(com.emc.ecs.api.model.gen.ScsiInitiator instance, Type2Properties type2Properties) {
        super(instance, type2Properties);
    }

    @Override
    public String getIqn() {
        return instance.getIqn();
    }

    @Override
    public String getSystemId() {
        // The message keeps the system id as a long; callers of the domain interface receive a
        // string.
        return RequestMapUtils.long2HexString(instance.getSystemId());
    }

    @Override
    public String getName() {
        return instance.getName();
    }
}
