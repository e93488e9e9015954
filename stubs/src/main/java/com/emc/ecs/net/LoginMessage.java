// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.net;

import java.io.Serializable;

/**
 * The first message of a session (see LayeredProtocolConnection).
 */
public class LoginMessage implements Serializable {

    private final String user;
    private final char[] password;

    public LoginMessage(String user, char[] password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public char[] getPassword() {
        return password;
    }
}
