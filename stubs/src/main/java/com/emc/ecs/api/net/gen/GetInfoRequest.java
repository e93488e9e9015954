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

    public GetInfoRequest() {
    }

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

    public boolean getAllNodes() {
        return allNodes;
    }

    public GetInfoRequest setAllNodes(boolean allNodes) {
        this.allNodes = allNodes;
        return this;
    }

    public boolean getCopyRepositories() {
        return copyRepositories;
    }

    public GetInfoRequest setCopyRepositories(boolean copyRepositories) {
        this.copyRepositories = copyRepositories;
        return this;
    }

    public boolean getCollectExceptionOnly() {
        return collectExceptionOnly;
    }

    public GetInfoRequest setCollectExceptionOnly(boolean collectExceptionOnly) {
        this.collectExceptionOnly = collectExceptionOnly;
        return this;
    }

    public boolean getLiteVersion() {
        return liteVersion;
    }

    public GetInfoRequest setLiteVersion(boolean liteVersion) {
        this.liteVersion = liteVersion;
        return this;
    }

    public boolean getCopyBinaries() {
        return copyBinaries;
    }

    public GetInfoRequest setCopyBinaries(boolean copyBinaries) {
        this.copyBinaries = copyBinaries;
        return this;
    }

    public String getMdmUsername() {
        return mdmUsername;
    }

    public GetInfoRequest setMdmUsername(String mdmUsername) {
        this.mdmUsername = mdmUsername;
        return this;
    }

    public String getObfuscatedMdmPassword() {
        return obfuscatedMdmPassword;
    }

    public GetInfoRequest setObfuscatedMdmPassword(String obfuscatedMdmPassword) {
        this.obfuscatedMdmPassword = obfuscatedMdmPassword;
        return this;
    }

    public boolean getKeepTempFiles() {
        return keepTempFiles;
    }

    public GetInfoRequest setKeepTempFiles(boolean keepTempFiles) {
        this.keepTempFiles = keepTempFiles;
        return this;
    }
}
