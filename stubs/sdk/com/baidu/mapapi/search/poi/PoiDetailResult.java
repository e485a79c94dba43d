// Stand-in for the Baidu search SDK (not served here): the app never starts a POI search, so
// no PoiDetailResult is ever made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
