// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net;

import java.io.Serializable;

public class Response implements Serializable {
}
