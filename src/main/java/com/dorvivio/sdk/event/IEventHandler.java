/*
 * Handler side of events: success, failure, finish with an invalid-token flag, and dispatch.
 */
package com.dorvivio.sdk.event;

public interface IEventHandler<E> {

    void handleSuccessed(E taskEvent);

    void handleFailed(E taskEvent);

    void handleFinished(E taskEvent, boolean isInvalidToken);

    void dispatchEvent(E taskEvent);

}
