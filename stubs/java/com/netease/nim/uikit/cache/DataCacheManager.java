/*
 * Stand-in for the NetEase IM UI kit's DataCacheManager (see NIMClient): the stand-in IM keeps
 * its users and friends in memory, so there is no cache to build.
 */
package com.netease.nim.uikit.cache;

public class DataCacheManager {

    /**
     * Empty here; the UI kit's builds its caches in the background.
     */
    public static void buildDataCacheAsync() {
    }
}
