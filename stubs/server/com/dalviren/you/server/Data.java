package com.dalviren.you.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: its in-memory state, read from seed.json when it starts.
 */
public class Data {

    public static class Salesman {
        public String id;
        public String phoneNumber;
        public String password;
        public String salesmanName;
        /** "1" with a dealer, "2" without */
        public String salesmanType;
        public String dealerId;
        public String gender;
        public String userImage;
        public String userSlogan;
        public String idCode;
        public String alipayId;
        public String creditNumber;
        public String creditBalance;
        /** the dealers the salesman has a contract with */
        public List<String> dealerIds = new ArrayList<>();
        /** the workbench modules granted to this salesman */
        public List<String> modules = new ArrayList<>();
        /** the districts (area codes of rank 3) the salesman serves */
        public List<String> serviceAreaCodes = new ArrayList<>();
        /** the salesman's leader, who reviews this salesman's stores; null for none */
        public String leaderId;
    }

    /** A workbench module the server can grant. */
    public static class Module {
        public String moduleKey;
        public String moduleName;
        public String moduleImage;
    }

    public static class Order {
        public String id;
        public String orderCode;
        public String salesmanId;
        public String storeId;
        public String storeName;
        public String dealerId;
        /** 1 to 8, as the app's order lists colour them */
        public String orderStatus;
        public String orderTime;
        public String realPayMoney;
        public String commissionMoney;
        /** "1" once the salesman's commission on it is settled */
        public String settled;
        public List<OrderLine> lines = new ArrayList<>();
    }

    /** A product line of an order. */
    public static class OrderLine {
        public String skuId;
        public String skuName;
        public String skuImage;
        public String price;
        public String num;
    }

    /** A store (the app's client), bound to the salesmen who serve it. */
    public static class Store {
        public String id;
        public String storeName;
        /** the located address text */
        public String storeAddress;
        public String deliveryAddress;
        public String longitude;
        public String latitude;
        public String provinceCode;
        public String cityCode;
        public String areaCode;
        public String streetCode;
        public String dealerId;
        /** ids of storeTypes and storeGrades */
        public String storeType;
        public String storeGrade;
        public String bossName;
        public String bossMobile;
        public List<String> images = new ArrayList<>();
        public List<String> salesmanIds = new ArrayList<>();
        /** the contacts; bossName and bossMobile above are the first one's (none yet: that one alone) */
        public List<StoreContact> contacts = new ArrayList<>();
        /** "1" when the store plans to sell on to second-tier shops */
        public String secondSellFlag;
        /** ids of areaGroups, storeCollaborations (a store with one is a group client), storeTitles, scoreGrades */
        public String areaGroupCode;
        public String collaborationIntention;
        public String storeTitle;
        public String storeScoreGradeId;
        public String putMoney;
        public String roomNum;
        public String deskNum;
        public String intr;
        /** where the client was added from, as the app sends it */
        public String source;
        /** the assess tags the store was given, each with its score grade */
        public List<StoreCheckTag> checkTags = new ArrayList<>();
        /** the SKUs of the store's service agreement */
        public List<String> skuIds = new ArrayList<>();
        /** the client list's two toggles: sells on credit; has received advances */
        public boolean credit;
        public boolean advancesReceived;
        /** the store's account balance, as the client details show it */
        public String balance;
    }

    /** A dealer's product (SKU) with its brand and category. */
    public static class Product {
        public String skuId;
        public String dealerProductId;
        public String dealerId;
        public String skuName;
        public String skuImage;
        public String productPrice;
        public String sellUnitName;
        public String brandId;
        public String categoryId;
        public String commission;
    }

    /** A brand or a category of products. */
    public static class Named {
        public String id;
        public String name;
    }

    /** A province (rank 1), city (2), district (3) or street (4); the root's parent is "1". */
    public static class Area {
        public String code;
        public String name;
        public String parentCode;
        public int rank;
    }

    public static class Visit {
        public String salesmanId;
        public String storeId;
        public String signTime;
    }

    public static class Dealer {
        public String id;
        public String dealerCode;
        public String dealerName;
    }

    /** A code "sent by SMS": what it is for (the app's type) and its digits. */
    public static class SmsCode {
        public String type;
        public String code;

        SmsCode(String type, String code) {
            this.type = type;
            this.code = code;
        }
    }

    public List<Salesman> salesmen = new ArrayList<>();
    public List<Dealer> dealers = new ArrayList<>();
    public List<Module> modules = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Visit> visits = new ArrayList<>();
    public List<Store> stores = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Named> brands = new ArrayList<>();
    public List<Named> categories = new ArrayList<>();
    public List<Area> areas = new ArrayList<>();
    /** the client types and grades a store may have */
    public List<Named> storeTypes = new ArrayList<>();
    public List<Named> storeGrades = new ArrayList<>();
    /** the reasons an approver may give for a rejection */
    public List<Named> rejectReasons = new ArrayList<>();
    public transient Map<String, SmsCode> smsCodes = new HashMap<>();
    private int nextId = 1000;

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public Salesman salesman(String id) {
        for (Salesman salesman : salesmen) {
            if (salesman.id.equals(id)) {
                return salesman;
            }
        }
        return null;
    }

    public Salesman salesmanByPhone(String phone) {
        for (Salesman salesman : salesmen) {
            if (salesman.phoneNumber.equals(phone)) {
                return salesman;
            }
        }
        return null;
    }

    public Dealer dealer(String id) {
        for (Dealer dealer : dealers) {
            if (dealer.id.equals(id)) {
                return dealer;
            }
        }
        return null;
    }

    public Module module(String key) {
        for (Module module : modules) {
            if (module.moduleKey.equals(key)) {
                return module;
            }
        }
        return null;
    }

    public List<Order> ordersOf(Salesman salesman) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (order.salesmanId.equals(salesman.id)) {
                list.add(order);
            }
        }
        return list;
    }

    public Store store(String id) {
        for (Store store : stores) {
            if (store.id.equals(id)) {
                return store;
            }
        }
        return null;
    }

    public Product product(String skuId) {
        for (Product product : products) {
            if (product.skuId.equals(skuId)) {
                return product;
            }
        }
        return null;
    }

    public Area area(String code) {
        for (Area area : areas) {
            if (area.code.equals(code)) {
                return area;
            }
        }
        return null;
    }

    public Dealer dealerByCode(String code) {
        for (Dealer dealer : dealers) {
            if (dealer.dealerCode.equals(code)) {
                return dealer;
            }
        }
        return null;
    }

    // ---- issue 12: account (AccountHandler) ----

    // ---- issue 13: clients (ClientHandler) ----

    /** A contact of a store, as the client forms send it. */
    public static class StoreContact {
        public String bossName;
        public String bossMobile;
        public String bossPhone;
        /** "1" man, "2" woman, "" not given */
        public String bossGender;
        public String bossBirthday;
    }

    /** An assess tag given to a store, with the score grade it earned ("" none yet). */
    public static class StoreCheckTag {
        public String tagId;
        public String gradeId;
    }

    /** A dealer's assess (check) tag for stores and the score grades it gives. */
    public static class CheckTag {
        public String id;
        public String name;
        public String dealerId;
        public List<Named> grades = new ArrayList<>();
    }

    /** the dictionaries of the client form: cooperation models, store heads, sales groups, score grades */
    public List<Named> storeCollaborations = new ArrayList<>();
    public List<Named> storeTitles = new ArrayList<>();
    public List<Named> areaGroups = new ArrayList<>();
    public List<Named> scoreGrades = new ArrayList<>();
    public List<CheckTag> checkTags = new ArrayList<>();

    public CheckTag checkTag(String id) {
        for (CheckTag tag : checkTags) {
            if (tag.id.equals(id)) {
                return tag;
            }
        }
        return null;
    }

    /** The entry of a dictionary with that id, or null. */
    public static Named named(List<Named> list, String id) {
        for (Named named : list) {
            if (named.id.equals(id)) {
                return named;
            }
        }
        return null;
    }

    // ---- issue 14: products and cart (ProductHandler) ----

    // ---- issue 15: orders, debts, balances (OrderHandler) ----

    // ---- issue 16: visits (VisitHandler) ----

    // ---- issue 17: displays, door heads, stock, purchases (FieldHandler) ----

    // ---- issue 18: material, team reports, event marketing (ReportHandler) ----

    // ---- issue 19: family feasts and car sales (FeastHandler) ----
}
