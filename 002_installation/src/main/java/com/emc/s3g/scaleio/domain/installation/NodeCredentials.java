package com.emc.s3g.scaleio.domain.installation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * User and password for SSH or WMI access to a node. The domain is used by Windows nodes only.
 */
public class NodeCredentials {
    @Nullable
    private final String domain;
    @NotNull
    private final String userName;
    @NotNull
    private final String password;

    public NodeCredentials(@Nullable String domain, @NotNull String userName, @NotNull String password) {
        this.domain = domain;
        this.userName = userName;
        this.password = password;
    }

    @Nullable
    public String getDomain() {
        return domain;
    }

    @NotNull
    public String getUserName() {
        return userName;
    }

    @NotNull
    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return domain == null ? userName : domain + "\\" + userName;
    }
}
