// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.dyuproject.protostuff.ByteString;
import com.emc.ecs.api.net.Response;

import java.io.Serializable;

// ByteString is not Serializable, so the archive is kept as a byte array.
public class GetInfoResponse extends Response {

    private byte[] file;

    public ByteString getFile() {
        return file == null ? null : ByteString.copyFrom(file);
    }

    public GetInfoResponse setFile(ByteString file) {
        this.file = file == null ? null : file.toByteArray();
        return this;
    }
}
