package com.emc.s3g.scaleio.repository;

import com.emc.s3g.scaleio.domain.FaultSet;

import org.springframework.data.repository.CrudRepository;

/**
 * Generic data repository interface for FaultSet.
 *
 */
public interface FaultSetRepository extends CrudRepository<FaultSet, Long> {
}
