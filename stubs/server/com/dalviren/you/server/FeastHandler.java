package com.dalviren.you.server;

/**
 * Part of the stand-in server: family feasts and car sales (issue 19).
 */
class FeastHandler {

    private final StandInServer mServer;
    private final Data mData;

    FeastHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
    }
}
