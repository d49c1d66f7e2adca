package com.dalviren.you.server;

/**
 * Part of the stand-in server: orders, debts and store balances (issue 15).
 */
class OrderHandler {

    private final StandInServer mServer;
    private final Data mData;

    OrderHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
    }
}
