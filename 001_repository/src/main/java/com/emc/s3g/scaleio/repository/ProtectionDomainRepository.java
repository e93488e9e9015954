/*
 * Repository contract for ProtectionDomain entities keyed by Long, adding a per-domain network
 * query that returns an untyped Object.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.s3g.scaleio.domain.ProtectionDomain;

import org.springframework.data.repository.CrudRepository;

/**
 * Generic data repository interface for ProtectionDomain.
 *
 */
public interface ProtectionDomainRepository extends CrudRepository<ProtectionDomain, Long> {

    public Object queryProtectionDomainNetwork(Long id);
}
