/*
 * Login-info event carrying only an error message, null unless assigned.
 */
package com.dorvivio.sdk.event.base;

public class BaseLoginInfoEvent {
    public BaseLoginInfoEvent(){}
    public String errorMsg;
}
