/*
 * Presents a generated SdcVolumeMappingInfo message through the domain interface, with the SDC id
 * returned as a string and the IP and limits passed through. It extends BaseWrapper directly with
 * a single-argument constructor, the form BaseWrapper.asList requires.
 */
package com.emc.s3g.scaleio.repository.entity.wrappers;

import com.emc.s3g.scaleio.domain.SdcVolumeMappingInfo;
import com.emc.s3g.scaleio.services.RequestMapUtils;

public class SdcVolumeMappingInfoWrapper extends BaseWrapper<SdcVolumeMappingInfo, com.emc.ecs.api.model.gen.SdcVolumeMappingInfo> implements SdcVolumeMappingInfo {



    public SdcVolumeMappingInfoWrapper(com.emc.ecs.api.model.gen.SdcVolumeMappingInfo instance) {
        super(instance);
    }

    @Override
    public String getSdcId() {
        // The message's long SDC id is converted by RequestMapUtils.long2HexString on each call.
        return RequestMapUtils.long2HexString(instance.getSdcId());
    }

    @Override
    public String getSdcIp() {
        return instance.getSdcIp();
    }

    @Override
    public Long getLimitIops() {
        // The IOPS and bandwidth limits are returned as the message's boxed Long values,
        // unchanged.
        return instance.getLimitIops();
    }

    @Override
    public Long getLimitBwInMbps() {
        return instance.getLimitBwInMbps();
    }
}
