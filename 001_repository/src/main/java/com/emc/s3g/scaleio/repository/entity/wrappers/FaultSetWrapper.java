/*
 * Presents a generated FaultSet message through the domain FaultSet interface, passing the name
 * through and returning the protection domain id as a string from RequestMapUtils.long2HexString.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.FaultSet;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;
import com.emc.s3g.scaleio.services.RequestMapUtils;

public class FaultSetWrapper extends Wrapper<FaultSet, com.emc.ecs.api.model.gen.FaultSet> implements FaultSet {


    public FaultSetWrapper(com.emc.ecs.api.model.gen.FaultSet instance, Type2Properties type2Properties) {
        super(instance, type2Properties);
    }

    @Override
    public String getProtectionDomainId() {
        // The message holds the id as a long; the domain interface exposes a string.
        return RequestMapUtils.long2HexString(instance.getProtectionDomainId());
    }

    @Override
    public String getName() {
        return instance.getName();
    }
}
