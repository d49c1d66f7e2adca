package com.dalviren.you.server;

/**
 * Part of the stand-in server: products, the cart and order confirmation (issue 14).
 */
class ProductHandler {

    private final StandInServer mServer;
    private final Data mData;

    ProductHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
    }
}
