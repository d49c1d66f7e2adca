package com.dalviren.you.server;

/**
 * Part of the stand-in server: displays, door-head signs, stock reports and store purchases (issue 17).
 */
class FieldHandler {

    private final StandInServer mServer;
    private final Data mData;

    FieldHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
    }
}
