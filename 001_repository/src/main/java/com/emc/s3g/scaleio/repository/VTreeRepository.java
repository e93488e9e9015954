/*
 * Spring Data CRUD contract for VTree entities keyed by Long ids.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.s3g.scaleio.domain.VTree;

import org.springframework.data.repository.CrudRepository;

public interface VTreeRepository extends CrudRepository<VTree, Long> {
	
}
