/*
 * Creates events from a sender, key and success flag, and posts success, failure or finish.
 */
package com.dorvivio.sdk.event;

public interface IEventPublisher<T, E> {

    E createEvent(T sender, String msgKey, boolean isLoadSuccess);

    void postSuccessed(E taskEvent);

    void postFailed(E taskEvent);

    void postFinished(E taskEvent);

}
