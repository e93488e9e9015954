// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.net;

import java.io.Serializable;

/**
 * The last message of a session (see LayeredProtocolConnection); it has no answer.
 */
public class LogoutMessage implements Serializable {
}
