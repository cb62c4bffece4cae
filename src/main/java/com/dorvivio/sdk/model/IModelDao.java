/*
 * Local cache contract for one item type: read by query type and key, write with the raw response,
 * delete by page index.
 */
package com.dorvivio.sdk.model;

import com.dorvivio.sdk.net.http.RequestParams;

public interface IModelDao<T> {

    long getPrimaryKey();

    T queryFromDb(QUERY_TYPE queryType, String primaryKey, RequestParams requestParams);

    void insertOrReplaceFromDb(QUERY_TYPE queryType, String primaryKey, String responseResult, T items);

    void deleteFromDb(QUERY_TYPE queryType, String primaryKey, long pageIndex);

}
