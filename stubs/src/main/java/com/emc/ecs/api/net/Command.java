// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net;

import com.emc.ecs.api.net.gen.GetDisksResponse;
import com.emc.ecs.api.net.gen.GetInstalledComponentsResponse;
import com.emc.ecs.api.net.gen.GetLinuxFlavourResponse;
import com.emc.ecs.api.net.gen.GetOsResponse;
import com.emc.ecs.api.net.gen.IsUpgradeFailedResponse;
import com.emc.ecs.api.net.gen.QueryDeviceErrorsResponse;
import com.emc.ecs.api.net.gen.QueryDeviceTestResultsResponse;
import com.emc.ecs.api.net.gen.QueryFdNetworkResponse;
import com.emc.ecs.api.net.gen.QueryMultipleObjectsResponse;
import com.emc.ecs.api.net.gen.QueryNetLatencyMetersResponse;
import com.emc.ecs.api.net.gen.QueryPollResponse;
import com.emc.ecs.api.net.gen.QueryPropertiesResponse;
import com.emc.ecs.api.net.gen.QuerySdsFailuresResponse;
import com.emc.ecs.api.net.gen.QuerySingleObjectResponse;
import com.emc.ecs.api.net.gen.QueryTgtNetTestResponse;
import com.emc.ecs.api.net.gen.QueryUserResponse;
import com.emc.ecs.api.net.gen.QueryUsersResponse;
import com.emc.ecs.api.net.gen.QueryVolumeSdcBwcResponse;

public enum Command {
    GetDisks(GetDisksResponse.class),
    GetInstalledComponents(GetInstalledComponentsResponse.class),
    GetLinuxFlavour(GetLinuxFlavourResponse.class),
    GetOs(GetOsResponse.class),
    IsUpgradeFailed(IsUpgradeFailedResponse.class),
    QueryDeviceErrors(QueryDeviceErrorsResponse.class),
    QueryDeviceTestResults(QueryDeviceTestResultsResponse.class),
    QueryFdNetwork(QueryFdNetworkResponse.class),
    QueryMultipleObjects(QueryMultipleObjectsResponse.class),
    QueryNetLatencyMeters(QueryNetLatencyMetersResponse.class),
    QueryPoll(QueryPollResponse.class),
    QueryProperties(QueryPropertiesResponse.class),
    QuerySdsFailures(QuerySdsFailuresResponse.class),
    QuerySingleObject(QuerySingleObjectResponse.class),
    QueryTgtNetTest(QueryTgtNetTestResponse.class),
    QueryUser(QueryUserResponse.class),
    QueryUsers(QueryUsersResponse.class),
    QueryVolumeSdcBwc(QueryVolumeSdcBwcResponse.class),
    StartDeviceTest(Response.class);

    private final Class<? extends Response> responseType;

    Command(Class<? extends Response> responseType) {
        this.responseType = responseType;
    }

    public Class<? extends Response> getResponseType() {
        return responseType;
    }
}
