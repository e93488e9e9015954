// Replacement of the maker's client library (not served by any registry): written from the project's callers.
package com.emc.ecs.app.module;

/**
 * Receives the connection events of a CommandService.
 */
public interface IEventBus {

    void subscribe(Object subscriber);

    boolean unsubscribe(Object subscriber);

    void asyncPublish(Object event);

    void publish(Object event);
}
