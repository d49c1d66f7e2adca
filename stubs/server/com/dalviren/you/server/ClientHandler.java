package com.dalviren.you.server;

import com.dalviren.you.model.ClientFilter;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in server: clients (stores), their search, filters, details and areas (issue 13).
 */
class ClientHandler {

    private final StandInServer mServer;
    private final Data mData;

    ClientHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
        server.withSession("/inter/store/listSalesmanContractDealer", this::contractDealers);
        server.withSession("/inter/salesman/adpCustomerFilterCondition", this::filterCondition);
    }

    /**
     * The salesman's contracted dealers; with a storeId only the one that serves the store. The
     * dealer's code is its id in the stock system (cdsMsgId), which the store pickers pass on.
     */
    private Object contractDealers(StandInServer.Call call) {
        Data.Store store = mData.store(call.param("storeId"));
        List<ClientMessage> list = new ArrayList<>();
        for (String id : call.salesman.dealerIds) {
            Data.Dealer dealer = mData.dealer(id);
            if ((store == null || id.equals(store.dealerId)) && dealer.dealerName.contains(call.param("dealerName"))) {
                list.add(Model.of(ClientMessage.class, "messgaeId", dealer.id, "messgaeName", dealer.dealerName,
                        "cdsMsgId", dealer.dealerCode));
            }
        }
        return call.page(list);
    }

    private Object filterCondition(StandInServer.Call call) {
        return Model.of(ClientFilter.class, "clientTypeArray", filters(mData.storeTypes),
                "clientLevelArray", filters(mData.storeGrades));
    }

    /** A dictionary as the app's Filter rows ({"key","value"}). */
    static List<Filter> filters(List<Data.Named> names) {
        List<Filter> list = new ArrayList<>();
        for (Data.Named name : names) {
            list.add(Model.of(Filter.class, "filterId", name.id, "filterName", name.name));
        }
        return list;
    }
}
