// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

public class SetPasswordRequest implements Serializable {

    private char[] oldPassword;
    private char[] newPassword;

    public SetPasswordRequest(char[] oldPassword, char[] newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public char[] getOldPassword() {
        return oldPassword;
    }

    public char[] getNewPassword() {
        return newPassword;
    }
}
