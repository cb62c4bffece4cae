/*
 * Lets an object expose and replace one execution-scope value of any type.
 */
package com.dorvivio.sdk.bus.event.util;

public interface HasExecutionScope {
    Object getExecutionScope();
    void setExecutionScope(Object executionScope);
}
