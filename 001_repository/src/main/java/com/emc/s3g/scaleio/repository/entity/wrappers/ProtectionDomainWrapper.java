/*
 * Presents a generated ProtectionDomain message through the domain ProtectionDomain interface.
 * Network throttling flags and rates pass straight through as boxed values, the domain state goes
 * through evaluateEnum, and the system id is turned from a long into a string by
 * RequestMapUtils.long2HexString.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.ProtectionDomain;
import com.emc.s3g.scaleio.domain.enums.ProtectionDomainState;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;
import com.emc.s3g.scaleio.services.RequestMapUtils;

public class ProtectionDomainWrapper extends Wrapper<ProtectionDomain, com.emc.ecs.api.model.gen.ProtectionDomain> implements ProtectionDomain {


    public ProtectionDomainWrapper(com.emc.ecs.api.model.gen.ProtectionDomain instance, Type2Properties type2Properties) {
        super(instance, type2Properties);
    }

    @Override
    public String getSystemId() {
        return RequestMapUtils.long2HexString(instance.getSystemId());
    }

    @Override
    public ProtectionDomainState getProtectionDomainState() {
        // The numbered state in the message is turned into the domain ProtectionDomainState here
        // rather than being exposed directly.
        return evaluateEnum(instance.getProtectionDomainState(), ProtectionDomainState.class);
    }

    @Override
    public Boolean isRebuildNetworkThrottlingEnabled() {
        // The domain interface uses is-prefixed names for the three throttling flags, while the
        // message uses get-prefixed ones.
        return instance.getRebuildNetworkThrottlingEnabled();
    }

    @Override
    public Boolean isRebalanceNetworkThrottlingEnabled() {
        return instance.getRebalanceNetworkThrottlingEnabled();
    }

    @Override
    public Integer getRebuildNetworkThrottlingInKbps() {
        return instance.getRebuildNetworkThrottlingInKbps();
    }

    @Override
    public Integer getRebalanceNetworkThrottlingInKbps() {
        return instance.getRebalanceNetworkThrottlingInKbps();
    }

    @Override
    public String getName() {
        return instance.getName();
    }

    @Override
    public Boolean isOverallIoNetworkThrottlingEnabled() {
        return instance.getOverallIoNetworkThrottlingEnabled();
    }

    @Override
    public Integer getOverallIoNetworkThrottlingInKbps() {
        return instance.getOverallIoNetworkThrottlingInKbps();
    }

    @Override
    public String toString() {
        // Prints only the wrapped name rather than the whole message, and it reads instance
        // directly, so a null instance throws NullPointerException here.
        return "ProtectionDomainWrapper{" +
                "instance=" + instance.getName() +
                '}';
    }
}
