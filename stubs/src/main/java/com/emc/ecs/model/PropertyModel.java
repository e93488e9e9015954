// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.model;

import com.emc.ecs.api.model.Handle;
import com.emc.ecs.api.net.gen.PropertiesSetRequest;
import com.emc.ecs.api.net.gen.PropertiesSetResponse;
import com.emc.ecs.api.net.gen.Property;
import com.emc.ecs.api.net.gen.PropertyValue;
import com.emc.ecs.api.net.gen.QueryPropertiesRequest;
import com.emc.ecs.api.net.gen.QueryPropertiesResponse;
import com.emc.ecs.api.net.gen.Row;
import com.emc.ecs.api.net.gen.TypedKey;
import com.emc.ecs.model.matrix.IMatrixRow;
import com.emc.ecs.model.matrix.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fast-changing properties of a ScaleIOAccessProxy: each poll queries the subscribed properties
 * of each subscribed object and keeps the answers until the next poll.
 */
public class PropertyModel {

    private final Map<Object, Map<Handle, Set<Property>>> subscriptions = new HashMap<>();
    private final List<Handle> queried = new ArrayList<>();
    private final Map<Handle, Map<Property, PropertyValue>> values = new HashMap<>();

    /**
     * Adds the subscription's properties to those the owner already has on that object.
     */
    public synchronized void addSubscription(Object owner, Subscription subscription) {
        Map<Handle, Set<Property>> owned = subscriptions.computeIfAbsent(owner, o -> new HashMap<>());
        owned.computeIfAbsent(subscription.getHandle(), h -> new LinkedHashSet<>()).addAll(subscription.getProperties());
    }

    public synchronized IMatrixRow getObjectCounters(Handle handle) {
        Map<Property, PropertyValue> row = values.get(handle);
        Map<Property, PropertyValue> copy = row == null ? Collections.<Property, PropertyValue>emptyMap() : new HashMap<>(row);
        return copy::get;
    }

    /**
     * One property set per subscribed object, selected by its type and id; null when there is
     * nothing to query.
     */
    synchronized QueryPropertiesRequest createRequest() {
        Map<Handle, Set<Property>> wanted = new LinkedHashMap<>();
        for (Map<Handle, Set<Property>> owned : subscriptions.values()) {
            for (Map.Entry<Handle, Set<Property>> entry : owned.entrySet()) {
                wanted.computeIfAbsent(entry.getKey(), h -> new LinkedHashSet<>()).addAll(entry.getValue());
            }
        }
        queried.clear();
        if (wanted.isEmpty()) {
            return null;
        }
        List<PropertiesSetRequest> sets = new ArrayList<>();
        for (Map.Entry<Handle, Set<Property>> entry : wanted.entrySet()) {
            Handle handle = entry.getKey();
            queried.add(handle);
            sets.add(new PropertiesSetRequest()
                    .setSelectionKeyList(Collections.singletonList(new TypedKey().setObjType(handle.getType()).setId(handle.getId())))
                    .setOutputPropertiesList(new ArrayList<>(entry.getValue())));
        }
        return new QueryPropertiesRequest().setSystemID(0L).setPropSetReqsList(sets);
    }

    /**
     * Takes the answer to the last created request: the i-th property set answers the i-th object,
     * its first row holding the values in the order of its columns.
     */
    synchronized void update(QueryPropertiesResponse response) {
        values.clear();
        List<PropertiesSetResponse> sets = response == null ? null : response.getPropSetRspsList();
        for (int i = 0; sets != null && i < sets.size() && i < queried.size(); i++) {
            PropertiesSetResponse set = sets.get(i);
            Row row = set.getRows(0);
            if (row == null) {
                continue;
            }
            Map<Property, PropertyValue> rowValues = new HashMap<>();
            for (int column = 0; column < set.getColumnsList().size(); column++) {
                rowValues.put(set.getColumnsList().get(column), row.getValue(column));
            }
            values.put(queried.get(i), rowValues);
        }
    }
}
