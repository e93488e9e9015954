/*
 * Spring Data CRUD contract for System entities keyed by Long ids.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.s3g.scaleio.domain.System;

import org.springframework.data.repository.CrudRepository;

public interface SystemRepository extends CrudRepository<System, Long> {

}
