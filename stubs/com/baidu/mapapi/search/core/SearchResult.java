/* Stand-in for the map SDK's search result base (com.baidu.mapapi.search.core.SearchResult): the
   error code of a search. */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    /**
     * Only two codes here; the real enum has many more error codes.
     */
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }
}
