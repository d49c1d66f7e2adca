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
        /** as committed from the cart: pay way ("1" balance … "4" credit), account, remark */
        public String payType;
        public String accountId;
        public String intro;
        /** keqing: "1" with its money off and its gifts (they need approval) */
        public String cemotionStatus;
        public String cemotionMoney;
        public List<OrderLine> cemotionLines = new ArrayList<>();
        /** the gifts chosen from the promotions the order qualified for */
        public List<OrderLine> giveLines = new ArrayList<>();
        /** "1" when the pay exceeded the store's credit, which needs approval */
        public String overAccountStatus;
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
        /** "1" pinned to the top of the lists */
        public String isStick;
        /** "1" a product the salesman may share */
        public String isShare;
        /** the channels that offer it ("1" company, "2" part-time, "3" SHH) */
        public List<String> sources = new ArrayList<>();
        public String normms;
        public String expirationDays;
        public List<String> images = new ArrayList<>();
        /** the three HTML bodies of the details page */
        public String productIntro;
        public String property;
        public String sellIntr;
        /** the price at which it may be given as a keqing gift; empty when it may not */
        public String giftPrice;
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

    /** A line of a store's cart, kept for the salesman who filled it and the channel (source). */
    public static class CartLine {
        public String shoppingId;
        public String salesmanId;
        public String storeId;
        public String source;
        public String dealerId;
        public String skuId;
        public int productNum;
    }

    /** A store's prepaid account and its credit account. */
    public static class StoreAccount {
        public String storeId;
        public String preAccountId;
        public String preAccountBalance;
        public String creditAccountId;
        public String creditAccount;
    }

    /** A promotion on some products: a full cut ("1") or gifts to choose ("2"). */
    public static class Promotion {
        public String id;
        public String kind;
        /** the tag the lists show */
        public String promotionType;
        public String title;
        public List<String> skuIds = new ArrayList<>();
        /** full cut: the money the products must reach, and what is cut */
        public String fullMoney;
        public String cutMoney;
        public List<GiveRule> rules = new ArrayList<>();
    }

    /** A gift rule: buying buyNum of the promotion's products lets one pick selectNum of the gifts. */
    public static class GiveRule {
        public String ruleId;
        /** the group the app shows the rule's gifts under (numeric) */
        public String promotionSkuId;
        public int buyNum;
        public String selectNum;
        public List<Gift> gifts = new ArrayList<>();
    }

    public static class Gift {
        public String skuId;
        public String giveNum;
        public String nowPrice;
    }

    /** the dealers that are the company's own: their products are self-run and earn no commission */
    public List<String> ownDealerIds = new ArrayList<>();
    public List<CartLine> cartLines = new ArrayList<>();
    public List<StoreAccount> storeAccounts = new ArrayList<>();
    public List<Promotion> promotions = new ArrayList<>();

    // ---- issue 15: orders, debts, balances (OrderHandler) ----

    // ---- issue 16: visits (VisitHandler) ----

    // ---- issue 17: displays, door heads, stock, purchases (FieldHandler) ----

    // ---- issue 18: material, team reports, event marketing (ReportHandler) ----

    // ---- issue 19: family feasts and car sales (FeastHandler) ----
}
