// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.ResultCode;

import java.io.Serializable;

public class NetTest implements Serializable {

    private Long tgtId;
    private String tgtIp;
    private ResultCode rc;
    private long kbs;
    private long millis;

    public Long getTgtId() {
        return tgtId;
    }

    public NetTest setTgtId(Long tgtId) {
        this.tgtId = tgtId;
        return this;
    }

    public String getTgtIp() {
        return tgtIp;
    }

    public NetTest setTgtIp(String tgtIp) {
        this.tgtIp = tgtIp;
        return this;
    }

    public ResultCode getRc() {
        return rc;
    }

    public NetTest setRc(ResultCode rc) {
        this.rc = rc;
        return this;
    }

    public long getKbs() {
        return kbs;
    }

    public long getMillis() {
        return millis;
    }
}
