/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi), which is not served here: a type the
 * app's navigation listeners name; the stand-in never sends one, so it carries nothing.
 */
package com.amap.api.navi.model;

public class AimLessModeStat {
}
