// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.dyuproject.protostuff.ByteString;

import java.io.Serializable;

// ByteString is not Serializable, so the package is kept as a byte array.
public class UploadPackageRequest implements Serializable {

    private String filename;
    private EcsType ecsType;
    private byte[] data;

    public UploadPackageRequest(String filename, EcsType ecsType, ByteString data) {
        this.filename = filename;
        this.ecsType = ecsType;
        setData(data);
    }

    public String getFilename() {
        return filename;
    }

    public EcsType getEcsType() {
        return ecsType;
    }

    public ByteString getData() {
        return data == null ? null : ByteString.copyFrom(data);
    }

    public UploadPackageRequest setData(ByteString data) {
        this.data = data == null ? null : data.toByteArray();
        return this;
    }
}
