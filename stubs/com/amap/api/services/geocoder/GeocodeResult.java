/*
 * Stand-in for the AMap search SDK's GeocodeResult (the SDK is not served by any registry): only
 * named by OnGeocodeSearchListener; this app searches no addresses forward.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
