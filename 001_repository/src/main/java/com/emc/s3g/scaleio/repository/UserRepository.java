/*
 * Spring Data CRUD contract for User entities keyed by Long ids.
 */
package com.emc.s3g.scaleio.repository;

import com.emc.s3g.scaleio.domain.User;

import org.springframework.data.repository.CrudRepository;

public interface UserRepository extends CrudRepository<User, Long> {

}
