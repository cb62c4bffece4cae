/*
 * Generic network event holding a payload, error message, finished flag and query type; each
 * constructor sets at most one field.
 */
package com.dorvivio.sdk.event.base;

import com.dorvivio.sdk.model.QUERY_TYPE;

public class BaseNetEvent <D>{

    public BaseNetEvent(){}
    public String errorMsg;
    public boolean isFinished;
    public D result;
    public QUERY_TYPE queryType;

    public BaseNetEvent(String errorMsg){
        this.errorMsg = errorMsg;
    }

    public BaseNetEvent(boolean isFinished){
        this.isFinished = isFinished;
    }

}
