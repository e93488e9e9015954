/*
 * Presents a generated Sds message through the domain Sds interface. Most fields pass straight
 * through, several numbered states go through evaluateEnum into domain enums, the protection
 * domain and fault set ids become strings through RequestMapUtils.long2HexString, and the IP list
 * is turned into SdsIp wrappers by BaseWrapper.asList.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.Sds;
import com.emc.s3g.scaleio.domain.SdsIp;
import com.emc.s3g.scaleio.domain.enums.DrlMode;
import com.emc.s3g.scaleio.domain.enums.MdmConnectionState;
import com.emc.s3g.scaleio.domain.enums.MembershipState;
import com.emc.s3g.scaleio.domain.enums.RemoveState;
import com.emc.s3g.scaleio.domain.enums.RmcacheMemoryAllocationState;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;
import com.emc.s3g.scaleio.services.RequestMapUtils;

import java.util.List;

public class SdsWrapper extends Wrapper<Sds, com.emc.ecs.api.model.gen.Sds> implements Sds {


    public SdsWrapper(com.emc.ecs.api.model.gen.Sds instance, Type2Properties type2Properties) {
        super(instance, type2Properties);
    }

    @Override
    public List<SdsIp> getIpList() {
        // asList maps the target type SdsIp to SdsIpWrapper and calls its constructor for each
        // message element, so every call returns a new list of new wrappers; a null message list
        // gives null, and a reflection failure surfaces as a RuntimeException.
        return BaseWrapper.asList(instance.getSdsIpsList(), com.emc.ecs.api.model.gen.SdsIp.class, com.emc.s3g.scaleio.domain.SdsIp.class);
    }

    @Override
    public Integer getPort() {
        // The domain getPort reads the message field sdsPort.
        return instance.getSdsPort();
    }

    @Override
    public Boolean isOnVmWare() {
        return instance.getIsOnVmware();
    }

    @Override
    public RemoveState getSdsState() {
        // The domain getSdsState returns a RemoveState built from the message's numbered sdsState.
        return evaluateEnum(instance.getSdsState(), RemoveState.class);
    }

    @Override
    public MembershipState getMembershipState() {
        return evaluateEnum(instance.getMembershipState(), MembershipState.class);
    }

    @Override
    public MdmConnectionState getMdmConnectionState() {
        return evaluateEnum(instance.getMdmConnectionState(), MdmConnectionState.class);
    }

    @Override
    public String getProtectionDomainId() {
        return RequestMapUtils.long2HexString(instance.getProtectionDomainId());
    }

    @Override
    public String getFaultSetId() {
        // Like the protection domain id, the fault set id is a long in the message and a string
        // here.
        return RequestMapUtils.long2HexString(instance.getFaultSetId());
    }

    @Override
    public DrlMode getDrlMode() {
        return evaluateEnum(instance.getDrlMode(), DrlMode.class);
    }

    @Override
    public Boolean getRmcacheEnabled() {
        return instance.getRmcacheEnabled();
    }

    @Override
    public Boolean getRmcacheFrozen() {
        return instance.getRmcacheFrozen();
    }

    @Override
    public Integer getRmcacheSizeInKb() {
        return instance.getRmcacheSizeInKb();
    }

    @Override
    public String getName() {
        return instance.getName();
    }

    @Override
    public Integer getNumOfIoBuffers() {
        return instance.getNumOfIoBuffers();
    }

    @Override
    public RmcacheMemoryAllocationState getRmcacheMemoryAllocationState() {
        // The allocation state number selects a RmcacheMemoryAllocationState constant through
        // evaluateEnum.
        return evaluateEnum(instance.getRmcacheMemoryAllocationState(), RmcacheMemoryAllocationState.class);
    }
}
