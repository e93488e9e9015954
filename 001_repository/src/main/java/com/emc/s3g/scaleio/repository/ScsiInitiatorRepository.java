package com.emc.s3g.scaleio.repository;

import com.emc.s3g.scaleio.domain.ScsiInitiator;

import org.springframework.data.repository.CrudRepository;

/**
 * Generic data repository interface for ScsiInitiator.
 *
 */
public interface ScsiInitiatorRepository extends CrudRepository<ScsiInitiator, Long> {
}
