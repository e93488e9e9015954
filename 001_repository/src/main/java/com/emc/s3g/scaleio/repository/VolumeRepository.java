/*
 * Spring Data CRUD contract for Volume entities keyed by Long ids.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.s3g.scaleio.domain.Volume;

import org.springframework.data.repository.CrudRepository;

public interface VolumeRepository extends CrudRepository<Volume, Long> {

}
