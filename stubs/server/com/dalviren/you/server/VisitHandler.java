package com.dalviren.you.server;

/**
 * Part of the stand-in server: visits, visit plans, visit records and comments (issue 16).
 */
class VisitHandler {

    private final StandInServer mServer;
    private final Data mData;

    VisitHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
    }
}
