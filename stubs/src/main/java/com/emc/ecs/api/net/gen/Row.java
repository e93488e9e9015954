// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Row implements Serializable {

    private TypedKey id;
    private List<PropertyValue> valueList = new ArrayList<>();

    public TypedKey getId() {
        return id;
    }

    public Row setId(TypedKey id) {
        this.id = id;
        return this;
    }

    public List<PropertyValue> getValueList() {
        return valueList;
    }

    public Row setValueList(List<PropertyValue> valueList) {
        this.valueList = valueList;
        return this;
    }

    public PropertyValue getValue(int index) {
        return index < valueList.size() ? valueList.get(index) : null;
    }
}
