package com.dalviren.you.server;

/**
 * Part of the stand-in server: promotional material, team reports and event-marketing costs (issue 18).
 */
class ReportHandler {

    private final StandInServer mServer;
    private final Data mData;

    ReportHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
    }
}
