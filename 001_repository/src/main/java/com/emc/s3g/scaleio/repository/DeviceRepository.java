/*
 * Repository contract for Device entities keyed by Long, adding a query for failed devices to
 * CrudRepository.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.s3g.scaleio.domain.Device;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

/**
 * Generic data repository interface for Device.
 *
 */
public interface DeviceRepository extends CrudRepository<Device, Long> {

    public List<Device> queryFailedDevices();
}
