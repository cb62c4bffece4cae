/*
 * Event signalling a token error, with an optional error message.
 */
package com.dorvivio.sdk.event.base;

public class TokenErrorEvent {

    public TokenErrorEvent(){}
    public String errorMsg;

    public TokenErrorEvent(String errorMsg){
        this.errorMsg = errorMsg;
    }
}
