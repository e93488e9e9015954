// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import com.emc.ecs.api.net.Response;

import java.util.ArrayList;
import java.util.List;

public class QueryDeviceTestResultsResponse extends Response {

    private List<SingleDevTestResults> deviceTestResultsList = new ArrayList<>();

    public List<SingleDevTestResults> getDeviceTestResultsList() {
        return deviceTestResultsList;
    }

    public QueryDeviceTestResultsResponse setDeviceTestResultsList(List<SingleDevTestResults> deviceTestResultsList) {
        this.deviceTestResultsList = deviceTestResultsList;
        return this;
    }
}
