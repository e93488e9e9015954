package com.emc.s3g.scaleio.domain.enums;

/**
 * In the order of the generated SdsIpRole, whose number is the position here.
 */
public enum SdsIpRole {
    SDS_AND_SDC_COMMUNICATION, SDS_COMMUNICATION_ONLY, SDC_COMMUNICATION_ONLY
}
