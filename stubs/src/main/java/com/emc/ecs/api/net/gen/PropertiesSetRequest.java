// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.api.net.gen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PropertiesSetRequest implements Serializable {

    private List<Property> outputPropertiesList = new ArrayList<>();
    private ObjectType bringAllOfThisType;
    private List<TypedKey> selectionKeyList = new ArrayList<>();

    public List<Property> getOutputPropertiesList() {
        return outputPropertiesList;
    }

    public PropertiesSetRequest setOutputPropertiesList(List<Property> outputPropertiesList) {
        this.outputPropertiesList = outputPropertiesList;
        return this;
    }

    public ObjectType getBringAllOfThisType() {
        return bringAllOfThisType;
    }

    public PropertiesSetRequest setBringAllOfThisType(ObjectType bringAllOfThisType) {
        this.bringAllOfThisType = bringAllOfThisType;
        return this;
    }

    public List<TypedKey> getSelectionKeyList() {
        return selectionKeyList;
    }

    public int getSelectionKeyCount() {
        return selectionKeyList.size();
    }

    public PropertiesSetRequest setSelectionKeyList(List<TypedKey> selectionKeyList) {
        this.selectionKeyList = selectionKeyList;
        return this;
    }
}
