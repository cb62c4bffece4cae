/*
 * Steps of one query: build request params, send, post-process the raw response strings, and parse
 * them into T. The result or error is then wrapped into an event. The task also exposes login and
 * recycled state.
 */
package com.dorvivio.sdk.model;

import com.dorvivio.sdk.net.http.RequestParams;

public interface IQueryTask<T, E> {

    void start();

    boolean hasLogged();

    boolean isRecycled();

    E createEvent(QUERY_TYPE queryType, T result, String errorMsg, boolean isLoadSuccess);

    RequestParams createRequestParams(QUERY_TYPE queryType);

    String sendRequest(QUERY_TYPE queryType);

    String processResponse(QUERY_TYPE queryType, String[] responseResult);

    T parseData(String responseData) throws Exception;

}
