/*
 * Yes-or-no test on one Handled model object; SdcRepositoryImpl implements it.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.ecs.api.model.Handled;

public interface Filter<S extends Handled> {

    public boolean apply(S s);
}
