/*
 * Stand-in for Baidu Map's ReverseGeoCodeResult: the address found for a location.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
