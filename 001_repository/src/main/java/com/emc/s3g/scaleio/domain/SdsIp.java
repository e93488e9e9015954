package com.emc.s3g.scaleio.domain;

import com.emc.s3g.scaleio.domain.enums.SdsIpRole;

/**
 * One IP of an SDS, part of the Sds entity.
 */
public interface SdsIp {

    String getIp();

    SdsIpRole getRole();
}
