// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PropertiesSetResponse implements Serializable {

    private List<Property> columnsList = new ArrayList<>();
    private List<Row> rowsList = new ArrayList<>();

    public List<Property> getColumnsList() {
        return columnsList;
    }

    public PropertiesSetResponse setColumnsList(List<Property> columnsList) {
        this.columnsList = columnsList;
        return this;
    }

    public List<Row> getRowsList() {
        return rowsList;
    }

    public PropertiesSetResponse setRowsList(List<Row> rowsList) {
        this.rowsList = rowsList;
        return this;
    }

    public Row getRows(int index) {
        return index < rowsList.size() ? rowsList.get(index) : null;
    }
}
