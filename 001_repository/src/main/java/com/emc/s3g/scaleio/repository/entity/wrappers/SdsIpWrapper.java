/*
 * Presents a generated SdsIp message through the domain SdsIp interface. SdsWrapper.getIpList
 * builds one per list element through BaseWrapper.asList, which finds this class by the SdsIp name
 * and calls its one-argument constructor.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.SdsIp;
import com.emc.s3g.scaleio.domain.enums.SdsIpRole;

public class SdsIpWrapper extends BaseWrapper<SdsIp, com.emc.ecs.api.model.gen.SdsIp> implements SdsIp {

    public SdsIpWrapper(com.emc.ecs.api.model.gen.SdsIp instance) {
        super(instance);
    }

    @Override
    public String getIp() {
        return instance.getIp();
    }

    @Override
    public SdsIpRole getRole() {
        // The role number is used by evaluateEnum as a position in the SdsIpRole constants.
        return evaluateEnum(instance.getRole(), SdsIpRole.class);
    }
}
