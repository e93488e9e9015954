// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class GetDisksResponse extends Response {

    private List<String> disksList = new ArrayList<>();

    public List<String> getDisksList() {
        return disksList;
    }

    public GetDisksResponse setDisksList(List<String> disksList) {
        this.disksList = disksList;
        return this;
    }
}
