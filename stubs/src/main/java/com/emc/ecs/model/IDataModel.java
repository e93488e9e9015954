// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.model;

import com.emc.ecs.api.model.Handle;
import com.emc.ecs.api.model.Handled;

/**
 * The object tree of one system as of the last poll.
 */
public interface IDataModel {

    /** The system, or null when the server has none yet. */
    com.emc.ecs.api.model.gen.System getRoot();

    /** The objects of the given class under the parent; only the root has children here. */
    <T> InterSet<T> getObjectSet(Handled parent, Class<T> type);

    /** The object with this handle, or null. */
    Handled getObject(Handle handle);
}
