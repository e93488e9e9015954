// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class QueryVolumeSdcBwcResponse extends Response {

    private List<VolumeSdcBwc> volumeSdcBwcsList = new ArrayList<>();

    public List<VolumeSdcBwc> getVolumeSdcBwcsList() {
        return volumeSdcBwcsList;
    }

    public QueryVolumeSdcBwcResponse setVolumeSdcBwcsList(List<VolumeSdcBwc> volumeSdcBwcsList) {
        this.volumeSdcBwcsList = volumeSdcBwcsList;
        return this;
    }
}
