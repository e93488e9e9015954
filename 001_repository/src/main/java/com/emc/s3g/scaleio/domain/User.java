package com.emc.s3g.scaleio.domain;

import com.emc.s3g.scaleio.domain.enums.UserRole;

import java.util.Collections;
import java.util.Set;

/**
 * A user of the MDM; a child of the system, outside the poll.
 */
public interface User extends Entity {

    Set<String> relationships = Collections.emptySet();

    UserRole getUserRole();
}
