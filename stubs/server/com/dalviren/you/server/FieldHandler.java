package com.dalviren.you.server;

import com.dalviren.you.model.ListStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in server: displays, door-head signs, stock reports and store purchases (issue 17).
 */
class FieldHandler {

    private final StandInServer mServer;
    private final Data mData;

    FieldHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
        server.withSession("/inter/purchase/listStore", this::dealerStores);
    }

    /** The salesman's stores that the dealer serves, by a part of their name. */
    private Object dealerStores(StandInServer.Call call) {
        List<ListStore> list = new ArrayList<>();
        for (Data.Store store : mData.stores) {
            if (store.salesmanIds.contains(call.salesman.id) && store.dealerId.equals(call.param("dealerId"))
                    && store.storeName.contains(call.param("storeName"))) {
                list.add(Model.of(ListStore.class, "storeId", store.id, "storeName", store.storeName,
                        "storeAddress", store.storeAddress));
            }
        }
        return call.page(list);
    }
}
