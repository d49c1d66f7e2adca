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

    // ---- issue 14: products and cart (ProductHandler) ----

    // ---- issue 15: orders, debts, balances (OrderHandler) ----

    // ---- issue 16: visits (VisitHandler) ----

    // ---- issue 17: displays, door heads, stock, purchases (FieldHandler) ----

    /** A product as the dealer's stock system (CDS) keeps it: its id there, spec, edition and stock. */
    public static class CdsProduct {
        public String skuId;
        public String cdsProductId;
        public String normms;
        public String editionName;
        public int stock;
    }

    /** A product and its quantity in a display, a stock report or a purchase order. */
    public static class ProductLine {
        public String skuId;
        public int num;

        public ProductLine(String skuId, int num) {
            this.skuId = skuId;
            this.num = num;
        }
    }

    /** What a salesman stored about one of his stores. */
    public static class StoreRecord {
        public String id;
        public String salesmanId;
        public String storeId;
    }

    /** A salesman's display of a store: open while photos are added, finished when reported. */
    public static class Display extends StoreRecord {
        public String dealerId;
        /** "1" in a visit, "2" straight from the workbench */
        public String reportType;
        public String planId;
        public String remark;
        public String reportTime;
        public boolean finished;
        public List<DisplayBrand> brands = new ArrayList<>();
        public List<ProductLine> products = new ArrayList<>();
    }

    /** A displayed brand: photos before and after arranging, public photos, and a remark. */
    public static class DisplayBrand {
        public String brandId;
        public String brandName;
        public String remark;
        public List<String> frontImages = new ArrayList<>();
        public List<String> backImages = new ArrayList<>();
        public List<String> publicImages = new ArrayList<>();
    }

    public static class StockReport extends StoreRecord {
        public String reportStockCode;
        public String dealerId;
        public String reportType;
        public String planId;
        public String remark;
        public String reportTime;
        public List<ProductLine> lines = new ArrayList<>();
    }

    /** An application for a store's new door-head sign: "1" pending, "2" approved, "3" rejected. */
    public static class DoorHeadApply extends StoreRecord {
        public String applyStatus;
        public String oldDoorheadImg;
        public String newDoorheadImg;
        public String remark;
        public String applyTime;
        public String reason;
        public String verifyTime;
    }

    /** A store's purchase order from a dealer, entered with its code, date, products and photos. */
    public static class Purchase extends StoreRecord {
        public String dealerId;
        public String reportType;
        public String planId;
        public String purchaseCode;
        public String purchaseTime;
        public String intro;
        public String reportTime;
        public List<ProductLine> lines = new ArrayList<>();
        public List<String> images = new ArrayList<>();
    }

    public List<CdsProduct> cdsProducts = new ArrayList<>();
    public List<Display> displays = new ArrayList<>();
    public List<StockReport> stockReports = new ArrayList<>();
    public List<DoorHeadApply> doorHeadApplies = new ArrayList<>();
    public List<Purchase> purchases = new ArrayList<>();

    public CdsProduct cdsProduct(String skuId) {
        for (CdsProduct product : cdsProducts) {
            if (product.skuId.equals(skuId)) {
                return product;
            }
        }
        return null;
    }

    // ---- issue 18: material, team reports, event marketing (ReportHandler) ----

    // ---- issue 19: family feasts and car sales (FeastHandler) ----
}
