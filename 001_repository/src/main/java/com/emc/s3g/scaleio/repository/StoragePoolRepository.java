/*
 * Spring Data CRUD contract for StoragePool entities keyed by Long ids.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.s3g.scaleio.domain.StoragePool;

import org.springframework.data.repository.CrudRepository;

public interface StoragePoolRepository extends CrudRepository<StoragePool, Long> {

}
