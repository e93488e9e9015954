/*
 * Repository contract for Sds entities keyed by Long, adding network test, latency meter and
 * disconnected-SDS queries to CrudRepository.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.s3g.scaleio.domain.Sds;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

/**
 * Generic data repository interface for SDS.
 *
 */
public interface SdsRepository extends CrudRepository<Sds, Long> {

    Object querySdsNetworkTestResults(Long id);

    Object querySdsNetworkLatencyMeters(Long id);

    public List<Sds> queryDisconnectedSdss();
}
