/*
 * A SCSI initiator of a system, known by its IQN, with no child types.
 */
package com.emc.s3g.scaleio.domain;

import java.util.Collections;
import java.util.Set;

public interface ScsiInitiator extends Entity {

    Set<String> relationships = Collections.emptySet();

    String getIqn();

    String getSystemId();
}
