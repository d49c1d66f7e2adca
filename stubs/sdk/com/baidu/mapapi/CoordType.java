package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (not served; a map renderer is not rebuilt): coordinate systems.
 */
public enum CoordType {
    BD09LL, GCJ02
}
