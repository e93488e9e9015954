// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;

// The caller passes false for the first and last flags; their names are ours.
public class GetInfoRequest implements Serializable {

    private boolean allNodes;
    private boolean copyRepositories;
    private boolean collectExceptionOnly;
    private boolean liteVersion;
    private boolean copyBinaries;
    private String mdmUsername;
    private String obfuscatedMdmPassword;
    private boolean keepTempFiles;

    public GetInfoRequest(boolean allNodes, boolean copyRepositories, boolean collectExceptionOnly, boolean liteVersion,
            boolean copyBinaries, String mdmUsername, String obfuscatedMdmPassword, boolean keepTempFiles) {
        this.allNodes = allNodes;
        this.copyRepositories = copyRepositories;
        this.collectExceptionOnly = collectExceptionOnly;
        this.liteVersion = liteVersion;
        this.copyBinaries = copyBinaries;
        this.mdmUsername = mdmUsername;
        this.obfuscatedMdmPassword = obfuscatedMdmPassword;
        this.keepTempFiles = keepTempFiles;
    }
}
