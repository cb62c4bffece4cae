/*
 * Declares four named thread modes as plain enum constants without fields.
 */
package com.dorvivio.sdk.bus.event;

public enum  ThreadMode {

    PostThread,
    MainThread,
    BackgroundThread,
    Async;

}
