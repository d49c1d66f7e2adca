package com.dalviren.you.server;

/**
 * Part of the stand-in server: clients (stores), their search, filters, details and areas (issue 13).
 */
class ClientHandler {

    private final StandInServer mServer;
    private final Data mData;

    ClientHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
    }
}
