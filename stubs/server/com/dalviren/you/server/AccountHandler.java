package com.dalviren.you.server;

/**
 * Part of the stand-in server: the salesman's settings, personal data, service areas, company, messages and commission (issue 12).
 */
class AccountHandler {

    private final StandInServer mServer;
    private final Data mData;

    AccountHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
    }
}
