package com.dalviren.you.server;

import com.dalviren.you.model.Area;
import com.dalviren.you.model.AssessInfo;
import com.dalviren.you.model.Client;
import com.dalviren.you.model.ClientDetails;
import com.dalviren.you.model.ClientFilter;
import com.dalviren.you.model.ClientInfo;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.Comment;
import com.dalviren.you.model.Event;
import com.dalviren.you.model.Filter;
import com.dalviren.you.model.ProductMessage;
import com.dalviren.you.model.StoreCheckTagArray;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: clients (stores), their search, filters, details and areas.
 */
class ClientHandler {

    private final StandInServer mServer;
    private final Data mData;

    ClientHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
        server.withSession("/inter/store/listSalesmanContractDealer", this::contractDealers);
        server.withSession("/inter/salesman/adpCustomerFilterCondition", this::filterCondition);
        server.withSession("/inter/salesman/getStoreList", this::myStores);
        server.withSession("/inter/salesman/adpCustomerStoreList", this::channelStores);
        server.withSession("/inter/salesman/groupCustomerStoreList", this::groupStores);
        server.withSession("/inter/visit/getLeaderSalesmanStoreList", this::teamStores);
        server.withSession("/inter/store/getStoreListByArea", this::storesInArea);
        server.withSession("/inter/salesman/salesmanBindCustomer", this::bind);
        server.withSession("/inter/store/checkStoreMobile", this::mobileExists);
        server.withSession("/inter/store/addedStore", this::add);
        server.withSession("/inter/store/editStore.do", this::edit);
        server.withSession("/inter/store/getStoreDetail", this::detail);
        server.withSession("/inter/salesman/adpCustomerStoreInfo", this::timeline);
        server.withSession("/inter/store/getStoreCheckTagSeletArray", this::assessFilters);
        server.withSession("/inter/store/listStoreCheckTagSelectArray", this::scoreFilters);
        server.withSession("/inter/store/getStoreCheckTagArray", this::dealerTags);
        server.withSession("/inter/store/getStoreScoreArray", this::tagGrades);
        server.withSession("/inter/store/getKeyMapList.do", this::keyMap);
        server.withSession("/inter/store/getStoreTitleList.do", call -> messages(mData.storeTitles));
        server.withSession("/inter/store/getStoreAreaGroupList.do", call -> messages(mData.areaGroups));
        server.withSession("/inter/store/getStoreGradeList", call -> messages(mData.storeGrades));
        server.withSession("/inter/store/listDefaultStoreScoreGrandArray", call -> messages(mData.scoreGrades));
        server.withSession("/inter/product/getProductList4StoreBind", this::bindableProducts);
        server.withSession("/inter/store/getAreaList.do", this::childAreas);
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

    /** A dictionary as the app's ClientMessage rows. */
    private static List<ClientMessage> messages(List<Data.Named> names) {
        List<ClientMessage> list = new ArrayList<>();
        for (Data.Named name : names) {
            list.add(Model.of(ClientMessage.class, "messgaeId", name.id, "messgaeName", name.name));
        }
        return list;
    }

    // ---- lists ----

    /** The stores bound to the salesman, newest first. */
    private List<Data.Store> boundTo(Data.Salesman salesman) {
        List<Data.Store> list = new ArrayList<>();
        for (Data.Store store : mData.stores) {
            if (store.salesmanIds.contains(salesman.id)) {
                list.add(store);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private static List<Client> rows(List<Data.Store> stores) {
        List<Client> list = new ArrayList<>();
        for (Data.Store store : stores) {
            list.add(Model.of(Client.class, "id", store.id, "storeName", store.storeName, "storeAddress", store.storeAddress));
        }
        return list;
    }

    /** My clients, by a part of their name. */
    private Object myStores(StandInServer.Call call) {
        List<Data.Store> list = new ArrayList<>();
        for (Data.Store store : boundTo(call.salesman)) {
            if (store.storeName.contains(call.param("storeName"))) {
                list.add(store);
            }
        }
        return call.page(rows(list));
    }

    /** Channel clients: the salesman's stores (every store with isSearchAll "1"), filtered as the list asks. */
    private Object channelStores(StandInServer.Call call) {
        List<Data.Store> stores = "1".equals(call.param("isSearchAll")) ? reversed(mData.stores) : boundTo(call.salesman);
        return call.page(rows(filtered(stores, call)));
    }

    /** Group clients: the salesman's stores that have a cooperation model, filtered alike. */
    private Object groupStores(StandInServer.Call call) {
        List<Data.Store> stores = new ArrayList<>();
        for (Data.Store store : boundTo(call.salesman)) {
            if (!empty(store.collaborationIntention)) {
                stores.add(store);
            }
        }
        return call.page(rows(filtered(stores, call)));
    }

    private static List<Data.Store> reversed(List<Data.Store> stores) {
        List<Data.Store> list = new ArrayList<>(stores);
        Collections.reverse(list);
        return list;
    }

    /** The client lists' filters; an empty parameter filters nothing. */
    private List<Data.Store> filtered(List<Data.Store> stores, StandInServer.Call call) {
        List<Data.Store> list = new ArrayList<>();
        for (Data.Store store : stores) {
            if (matches(call.param("clientType"), store.storeType) && matches(call.param("clientLevel"), store.storeGrade)
                    && (!"1".equals(call.param("isCredit")) || store.credit)
                    && (!"1".equals(call.param("isAdvancesReceived")) || store.advancesReceived)
                    && hasTag(store, call.param("storeCheckTagId"), call.param("storeScoreGradeId"))
                    && mentions(store, call.param("searchKey"))) {
                list.add(store);
            }
        }
        return list;
    }

    private static boolean matches(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals(value);
    }

    /** Has the assess tag (any, when empty) with the score grade (any, when empty). */
    private static boolean hasTag(Data.Store store, String tagId, String gradeId) {
        if (tagId.isEmpty() && gradeId.isEmpty()) {
            return true;
        }
        for (Data.StoreCheckTag tag : store.checkTags) {
            if (matches(tagId, tag.tagId) && matches(gradeId, tag.gradeId)) {
                return true;
            }
        }
        return false;
    }

    /** The search key is in the store's name or in a contact's name or mobile. */
    private static boolean mentions(Data.Store store, String key) {
        if (store.storeName.contains(key)) {
            return true;
        }
        for (Data.StoreContact contact : contactsOf(store)) {
            if (contact.bossName != null && contact.bossName.contains(key)
                    || contact.bossMobile != null && contact.bossMobile.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** The salesmen the leader reviews. */
    private List<Data.Salesman> membersOf(Data.Salesman leader) {
        List<Data.Salesman> list = new ArrayList<>();
        for (Data.VisitLeader team : mData.visitLeaders) {
            if (team.salesmanId.equals(leader.id)) {
                for (String id : team.memberIds) {
                    list.add(mData.salesman(id));
                }
            }
        }
        return list;
    }

    /** The stores of the salesmen the caller leads, by a part of their name. */
    private Object teamStores(StandInServer.Call call) {
        List<Data.Store> list = new ArrayList<>();
        for (Data.Salesman member : membersOf(call.salesman)) {
            for (Data.Store store : boundTo(member)) {
                if (!list.contains(store) && store.storeName.contains(call.param("storeName"))) {
                    list.add(store);
                }
            }
        }
        return call.page(rows(list));
    }

    /**
     * New clients to bind: stores in the districts the salesman serves that are not his yet; with
     * mobileArr, the stores not his yet that have one of those contact mobiles, wherever they are.
     */
    private Object storesInArea(StandInServer.Call call) {
        List<String> mobiles = strings(call.requestData().get("mobileArr"));
        List<Data.Store> list = new ArrayList<>();
        for (Data.Store store : reversed(mData.stores)) {
            boolean wanted = mobiles.isEmpty() ? serviceAreasOf(call.salesman).contains(store.areaCode) : hasMobile(store, mobiles);
            if (wanted && !store.salesmanIds.contains(call.salesman.id)) {
                list.add(store);
            }
        }
        return StandInServer.Call.page(rows(list), call.requestData().get("pageOffset").getAsString(),
                call.requestData().get("pageNumber").getAsString());
    }

    /** The districts the salesman serves. */
    private List<String> serviceAreasOf(Data.Salesman salesman) {
        return mData.profile(salesman).serviceAreaCodes;
    }

    private Object bind(StandInServer.Call call) {
        Data.Store store = existing(call.param("storeId"));
        if (store.salesmanIds.contains(call.salesman.id)) {
            throw new StandInServer.Refusal("该客户已是您的客户");
        }
        store.salesmanIds.add(call.salesman.id);
        return null;
    }

    /** "1" when a store already has a contact with one of the mobiles, else "0". */
    private Object mobileExists(StandInServer.Call call) {
        List<String> mobiles = strings(call.requestData().get("mobileList"));
        for (Data.Store store : mData.stores) {
            if (hasMobile(store, mobiles)) {
                return "1";
            }
        }
        return "0";
    }

    private static boolean hasMobile(Data.Store store, List<String> mobiles) {
        for (Data.StoreContact contact : contactsOf(store)) {
            if (mobiles.contains(contact.bossMobile)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement element : (JsonArray) array) {
                list.add(element.getAsString());
            }
        }
        return list;
    }

    // ---- add and edit ----

    /** The client form as addedStore and editStore.do send it in requestData; a missing field stays null. */
    private static class StoreForm {
        String storeId;
        String dealerId;
        String storeName;
        String longitude;
        String latitude;
        String provinceCode;
        String cityCode;
        String areaCode;
        String streetCode;
        String deliveryAddress;
        String storeAddress;
        List<String> storeImageUrlArray;
        List<Data.StoreContact> bossInformationArray;
        List<AssessInfo> storeCheckTagArray;
        String storeType;
        String storeGrade;
        String storeScoreGradeId;
        String secondSellFlag;
        String areaGroupCode;
        String collaborationIntention;
        String storeTitle;
        String putMoney;
        String roomNum;
        String deskNum;
        String intr;
        String source;
        List<String> skuIdArray;
    }

    private Object add(StandInServer.Call call) {
        StoreForm form = StandInServer.GSON.fromJson(call.requestData(), StoreForm.class);
        if (empty(form.storeName)) {
            throw new StandInServer.Refusal("请输入客户名称");
        }
        if (form.bossInformationArray == null || form.bossInformationArray.isEmpty()) {
            throw new StandInServer.Refusal("请填写联系人");
        }
        Data.Store store = new Data.Store();
        store.id = mData.newId();
        // my own client has no dealer
        store.dealerId = text(form.dealerId);
        write(store, form);
        store.salesmanIds.add(call.salesman.id);
        mData.stores.add(store);
        return null;
    }

    /** Overwrites what the form sends; the lists it sends replace the old ones wholesale. */
    private Object edit(StandInServer.Call call) {
        StoreForm form = StandInServer.GSON.fromJson(call.requestData(), StoreForm.class);
        Data.Store store = existing(form.storeId);
        if (form.storeName != null && form.storeName.isEmpty()) {
            throw new StandInServer.Refusal("请输入客户名称");
        }
        if (form.bossInformationArray != null && form.bossInformationArray.isEmpty()) {
            throw new StandInServer.Refusal("请填写联系人");
        }
        write(store, form);
        return null;
    }

    private void write(Data.Store store, StoreForm form) {
        if (form.provinceCode != null && (form.provinceCode.isEmpty() || mData.area(form.provinceCode) == null)) {
            throw new StandInServer.Refusal("请选择省市区");
        }
        if (form.deliveryAddress != null && form.deliveryAddress.isEmpty()) {
            throw new StandInServer.Refusal("请输入详细地址");
        }
        if (form.bossInformationArray != null) {
            for (Data.StoreContact contact : form.bossInformationArray) {
                if (empty(contact.bossName) || empty(contact.bossMobile)) {
                    throw new StandInServer.Refusal("请填写联系人姓名和手机号");
                }
            }
            store.contacts = form.bossInformationArray;
            store.bossName = store.contacts.get(0).bossName;
            store.bossMobile = store.contacts.get(0).bossMobile;
        }
        store.storeName = keep(form.storeName, store.storeName);
        store.longitude = keep(form.longitude, store.longitude);
        store.latitude = keep(form.latitude, store.latitude);
        store.provinceCode = keep(form.provinceCode, store.provinceCode);
        store.cityCode = keep(form.cityCode, store.cityCode);
        store.areaCode = keep(form.areaCode, store.areaCode);
        store.streetCode = keep(form.streetCode, store.streetCode);
        store.deliveryAddress = keep(form.deliveryAddress, store.deliveryAddress);
        store.storeAddress = keep(form.storeAddress, store.storeAddress);
        store.images = keep(form.storeImageUrlArray, store.images);
        store.storeType = keep(form.storeType, store.storeType);
        store.storeGrade = keep(form.storeGrade, store.storeGrade);
        store.storeScoreGradeId = keep(form.storeScoreGradeId, store.storeScoreGradeId);
        store.secondSellFlag = keep(form.secondSellFlag, store.secondSellFlag);
        store.areaGroupCode = keep(form.areaGroupCode, store.areaGroupCode);
        store.collaborationIntention = keep(form.collaborationIntention, store.collaborationIntention);
        store.storeTitle = keep(form.storeTitle, store.storeTitle);
        store.putMoney = keep(form.putMoney, store.putMoney);
        store.roomNum = keep(form.roomNum, store.roomNum);
        store.deskNum = keep(form.deskNum, store.deskNum);
        store.intr = keep(form.intr, store.intr);
        store.source = keep(form.source, store.source);
        store.skuIds = keep(form.skuIdArray, store.skuIds);
        if (form.storeCheckTagArray != null) {
            store.checkTags = new ArrayList<>();
            for (AssessInfo assess : form.storeCheckTagArray) {
                Data.StoreCheckTag tag = new Data.StoreCheckTag();
                tag.tagId = assess.getStoreCheckTagId();
                tag.gradeId = assess.getStoreScoreGradeId();
                store.checkTags.add(tag);
            }
        }
    }

    private static <T> T keep(T sent, T old) {
        return sent == null ? old : sent;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private Data.Store existing(String storeId) {
        Data.Store store = storeId == null ? null : mData.store(storeId);
        if (store == null) {
            throw new StandInServer.Refusal("客户不存在");
        }
        return store;
    }

    /** The contacts; a store seeded with only a boss has that one. */
    private static List<Data.StoreContact> contactsOf(Data.Store store) {
        if (!store.contacts.isEmpty() || store.bossName == null) {
            return store.contacts;
        }
        Data.StoreContact boss = new Data.StoreContact();
        boss.bossName = store.bossName;
        boss.bossMobile = store.bossMobile;
        return Collections.singletonList(boss);
    }

    // ---- details ----

    private String areaName(String code) {
        Data.Area area = code == null ? null : mData.area(code);
        return area == null ? "" : area.name;
    }

    private static String name(List<Data.Named> list, String id) {
        Data.Named named = id == null ? null : Data.named(list, id);
        return named == null ? "" : named.name;
    }

    /** Every field of the client form, with the names of its codes. */
    private Object detail(StandInServer.Call call) {
        Data.Store store = existing(call.param("storeId"));
        List<ProductMessage> products = new ArrayList<>();
        for (String skuId : store.skuIds) {
            Data.Product product = mData.product(skuId);
            if (product != null) {
                products.add(product(product));
            }
        }
        List<StoreCheckTagArray> tags = new ArrayList<>();
        for (Data.StoreCheckTag tag : store.checkTags) {
            Data.CheckTag checkTag = mData.checkTag(tag.tagId);
            if (checkTag != null) {
                tags.add(Model.of(StoreCheckTagArray.class, "storeCheckTagName", checkTag.name,
                        "storeScoreGradeName", name(checkTag.grades, tag.gradeId)));
            }
        }
        return Model.of(ClientInfo.class, "storeName", store.storeName, "storeAddress", text(store.storeAddress),
                "longitude", text(store.longitude), "latitude", text(store.latitude),
                "provinceCode", text(store.provinceCode), "provinceName", areaName(store.provinceCode),
                "cityCode", text(store.cityCode), "cityName", areaName(store.cityCode),
                "areaCode", text(store.areaCode), "areaName", areaName(store.areaCode),
                "streetCode", text(store.streetCode), "streetName", areaName(store.streetCode),
                "deliveryAddress", text(store.deliveryAddress), "bossInformationArray", contactsOf(store),
                "storeImageArray", store.images,
                "storeType", text(store.storeType), "storeTypeName", name(mData.storeTypes, store.storeType),
                "storeGrade", text(store.storeGrade), "storeGradeName", name(mData.storeGrades, store.storeGrade),
                "storeScoreGradeId", text(store.storeScoreGradeId),
                "storeScoreGradeName", name(mData.scoreGrades, store.storeScoreGradeId),
                "secondSellFlag", text(store.secondSellFlag),
                "areaGroupCode", text(store.areaGroupCode), "areaGroupName", name(mData.areaGroups, store.areaGroupCode),
                "collaborationIntention", text(store.collaborationIntention),
                "collaborationIntentionName", name(mData.storeCollaborations, store.collaborationIntention),
                "storeTitle", text(store.storeTitle), "storeTitleName", name(mData.storeTitles, store.storeTitle),
                "putMoney", text(store.putMoney), "roomNum", text(store.roomNum), "deskNum", text(store.deskNum),
                "intr", text(store.intr), "productMessageList", products, "storeCheckTagArray", tags);
    }

    /**
     * The client's header and its timeline: its visits and orders, grouped by date, newest first.
     */
    private Object timeline(StandInServer.Call call) {
        Data.Store store = existing(call.param("storeId"));
        List<String[]> events = new ArrayList<>();
        for (Data.Visit visit : mData.visits) {
            if (store.id.equals(visit.storeId)) {
                Data.Salesman salesman = mData.salesman(visit.salesmanId);
                events.add(new String[]{visit.signTime, "拜访签到", (salesman == null ? "" : salesman.salesmanName) + "到店拜访"});
            }
        }
        for (Data.Order order : mData.orders) {
            if (store.id.equals(order.storeId)) {
                events.add(new String[]{order.orderTime, "下单", "订单" + order.orderCode + "，实付" + order.realPayMoney + "元"});
            }
        }
        // a visit not signed yet has no time to place it
        events.removeIf(event -> event[0] == null || event[0].length() < 16);
        events.sort((a, b) -> b[0].compareTo(a[0]));
        Map<String, List<Event>> byDate = new LinkedHashMap<>();
        for (String[] event : events) {
            byDate.computeIfAbsent(event[0].substring(0, 10), date -> new ArrayList<>()).add(Model.of(Event.class,
                    "eventTime", event[0].substring(11), "eventTitle", event[1], "eventContent", event[2],
                    "eventImageList", new ArrayList<String>()));
        }
        List<ClientDetails.StoreDateEvent> dates = new ArrayList<>();
        for (Map.Entry<String, List<Event>> date : byDate.entrySet()) {
            dates.add(Model.of(ClientDetails.StoreDateEvent.class, "eventDate", date.getKey(), "eventArray", date.getValue(),
                    "commentArray", new ArrayList<Comment>()));
        }
        return Model.of(ClientDetails.class, "storeName", store.storeName, "storeImageList", store.images,
                "bossName", text(store.bossName), "bossMobile", text(store.bossMobile), "storeAddress", text(store.storeAddress),
                "accountBlance", SalesmanHandler.money(mData.balance(store.id)), "storeDateEvents", dates);
    }



    // ---- the form's choices ----

    /** Every assess tag, for the client list's filter. */
    private Object assessFilters(StandInServer.Call call) {
        List<Data.Named> tags = new ArrayList<>();
        for (Data.CheckTag tag : mData.checkTags) {
            tags.add(named(tag.id, tag.name));
        }
        return Model.of(ClientFilter.class, "clientAssessArray", filters(tags));
    }

    private Object scoreFilters(StandInServer.Call call) {
        Data.CheckTag tag = mData.checkTag(call.param("tagId"));
        return Model.of(ClientFilter.class, "scoreTypeArray", filters(tag == null ? new ArrayList<>() : tag.grades));
    }

    /** The dealer's assess tags. */
    private Object dealerTags(StandInServer.Call call) {
        List<Data.Named> tags = new ArrayList<>();
        for (Data.CheckTag tag : mData.checkTags) {
            if (tag.dealerId.equals(call.param("dealerId"))) {
                tags.add(named(tag.id, tag.name));
            }
        }
        return messages(tags);
    }

    /** The score grades of one of the dealer's assess tags. */
    private Object tagGrades(StandInServer.Call call) {
        Data.CheckTag tag = mData.checkTag(call.param("tagId"));
        return messages(tag == null || !tag.dealerId.equals(call.param("dealerId")) ? new ArrayList<>() : tag.grades);
    }

    private static Data.Named named(String id, String name) {
        Data.Named named = new Data.Named();
        named.id = id;
        named.name = name;
        return named;
    }

    private Object keyMap(StandInServer.Call call) {
        switch (call.param("keyType")) {
            case "storeType":
                return messages(mData.storeTypes);
            case "storeCollaboration":
                return messages(mData.storeCollaborations);
            default:
                throw new StandInServer.Refusal("没有这类字典");
        }
    }

    private static ProductMessage product(Data.Product product) {
        return Model.of(ProductMessage.class, "skuId", product.skuId, "skuName", product.skuName,
                "skuImage", product.skuImage, "productPrice", product.productPrice);
    }

    /** The SKUs a service agreement can hold, by a part of their name. */
    private Object bindableProducts(StandInServer.Call call) {
        List<ProductMessage> list = new ArrayList<>();
        for (Data.Product product : mData.products) {
            if (product.skuName.contains(call.param("skuName"))) {
                list.add(product(product));
            }
        }
        return call.page(list);
    }

    /** The areas one rank below parentId ("1": the provinces). */
    private Object childAreas(StandInServer.Call call) {
        List<Area> list = new ArrayList<>();
        for (Data.Area area : mData.areas) {
            if (area.parentCode.equals(call.param("parentId"))) {
                list.add(Model.of(Area.class, "area_code", area.code, "area_name", area.name,
                        "parent_area_code", area.parentCode, "path_rank", area.rank));
            }
        }
        return list;
    }
}
