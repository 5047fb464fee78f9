// Stand-in for the AMap navigation SDK's AMapNaviTrafficFacilityInfo (not served): named by AMapNaviListener; the stand-in never makes one.
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
