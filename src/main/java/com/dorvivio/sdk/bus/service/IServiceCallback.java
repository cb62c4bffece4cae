/*
 * Callback for a service's creation, which returns a T, plus hooks for failure and destruction.
 */
package com.dorvivio.sdk.bus.service;

public interface IServiceCallback<T> {

    T onServiceCreate();

    void onServiceFail();

    void onServiceDestroy();
}
