/*
 * Presents a generated Sdc message through the domain Sdc interface. IP, GUID, approval and VMware
 * flags pass straight through, the MDM connection state goes through evaluateEnum, and the system
 * id is turned from a long into a string by RequestMapUtils.long2HexString.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.Sdc;
import com.emc.s3g.scaleio.domain.enums.MdmConnectionState;
import com.emc.s3g.scaleio.repository.entity.Type2Properties;
import com.emc.s3g.scaleio.services.RequestMapUtils;

public class SdcWrapper extends Wrapper<Sdc, com.emc.ecs.api.model.gen.Sdc> implements Sdc {


    public SdcWrapper(com.emc.ecs.api.model.gen.Sdc instance, Type2Properties type2Properties) {
        super(instance, type2Properties);
    }

    @Override
    public String getSdcIp() {
        return instance.getSdcIp();
    }

    @Override
    public Boolean isOnVmWare() {
        // The domain isOnVmWare reads the message field named getIsOnVmware.
        return instance.getIsOnVmware();
    }

    @Override
    public MdmConnectionState getMdmConnectionState() {
        // The numbered connection state in the message becomes the domain MdmConnectionState here.
        return evaluateEnum(instance.getMdmConnectionState(), MdmConnectionState.class);
    }

    @Override
    public String getSystemId() {
        return RequestMapUtils.long2HexString(instance.getSystemId());
    }

    @Override
    public String getName() {
        return instance.getName();
    }

    @Override
    public String getSdcGuid() { return instance.getSdcGuid(); }

    @Override
    public Boolean getSdcApproved() { return instance.getSdcApproved(); }
}
