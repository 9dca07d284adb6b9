/*
 * Stand-in for the AMap navigation SDK (com.autonavi.tbt), which is not served here: a type the
 * app's navigation listener names; the stand-in never sends one, so it carries nothing.
 */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
