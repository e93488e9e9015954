/*
 * Repository contract for Sdc entities keyed by Long; queryAllApprovedSdc adds a filtered listing
 * and may throw ScaleIOException.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.s3g.scaleio.domain.Sdc;
import com.emc.s3g.scaleio.services.ScaleIOException;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

/**
 * Generic data repository interface for SDC.
 *
 */
public interface SdcRepository extends CrudRepository<Sdc, Long> {

    public List<Sdc> queryAllApprovedSdc() throws ScaleIOException;
}
