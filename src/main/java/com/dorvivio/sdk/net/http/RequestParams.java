package com.dorvivio.sdk.net.http;

/**
 * The parameters of a model query (IQueryTask.createRequestParams, IModelDao.queryFromDb). No
 * implementation of those interfaces exists yet, so nothing is read from it.
 */
public class RequestParams {
}
