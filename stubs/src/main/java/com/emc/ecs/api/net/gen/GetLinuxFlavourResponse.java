// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class GetLinuxFlavourResponse extends Response {

    private List<String> flavoursList = new ArrayList<>();
    private String uname;

    public List<String> getFlavoursList() {
        return flavoursList;
    }

    public GetLinuxFlavourResponse setFlavoursList(List<String> flavoursList) {
        this.flavoursList = flavoursList;
        return this;
    }

    public String getUname() {
        return uname;
    }

    public GetLinuxFlavourResponse setUname(String uname) {
        this.uname = uname;
        return this;
    }
}
