/*
 * An SDC of the system with its IP, GUID, approval flag and MDM connection state; it has no child
 * types.
 */
package com.emc.s3g.scaleio.domain;

import com.emc.s3g.scaleio.domain.enums.MdmConnectionState;

import java.util.Collections;
import java.util.Set;

public interface Sdc extends Entity {

    Set<String> relationships = Collections.emptySet();

    String getSdcIp();

    Boolean isOnVmWare();

    MdmConnectionState getMdmConnectionState();

    String getSystemId();

    String getSdcGuid();

    Boolean getSdcApproved();
}
