package com.emc.s3g.scaleio.domain;

/**
 * An SDC a volume is mapped to, part of the Volume entity.
 */
public interface SdcVolumeMappingInfo {

    String getSdcId();

    String getSdcIp();

    Long getLimitIops();

    Long getLimitBwInMbps();
}
