// Stand-in for the AMap search SDK's GeocodeResult (not served): the stand-in never makes one.
package com.amap.api.services.geocoder;

/**
 * Empty, unlike AMap's GeocodeResult, which holds the query and the addresses found.
 */
public class GeocodeResult {
}
