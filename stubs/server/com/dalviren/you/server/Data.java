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
        public String id;
        /** the visit plan it belongs to; "" (or null) for a temporary visit */
        public String planId;
        /** set when the salesman leaves the store */
        public String leaveTime;
        /** where the location photos were taken */
        public String longitude;
        public String latitude;
        /** the location photos and the tasks done in the store, in order (sign-in and leave are the times above) */
        public List<VisitEvent> events = new ArrayList<>();

        public VisitEvent event(String code) {
            for (VisitEvent event : events) {
                if (event.code.equals(code)) {
                    return event;
                }
            }
            return null;
        }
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

    /** A step of a visit: the location photos (DWPZ) or a task (its code), with what was submitted. */
    public static class VisitEvent {
        public String code;
        public String time;
        /** the submitted text, as the visit's events show it */
        public String content;
        public List<String> images = new ArrayList<>();
    }

    /** A salesman's plan of store visits for one day; the back office approves or rejects it. */
    public static class VisitPlan {
        public String id;
        public String salesmanId;
        public String planName;
        /** yyyy-MM-dd */
        public String visitTime;
        public String remark;
        /** "0" waiting for approval, "1" approved (visitable), "2" rejected (editable) */
        public String auditStatus;
        public List<String> storeIds = new ArrayList<>();
    }

    /** A route template: stores a salesman often visits together. */
    public static class PlanRoadLine {
        public String id;
        public String salesmanId;
        public String name;
        public String remark;
        public List<String> storeIds = new ArrayList<>();
    }

    /** A task of every store visit, as the company configures it. */
    public static class VisitTask {
        public String taskCode;
        public String taskName;
        /** "1" must be done before leaving */
        public String requiredFlag;
    }

    /** A leader's comment on a visit of one of the salesmen under them. */
    public static class VisitComment {
        public String id;
        public String visitId;
        /** who wrote it */
        public String salesmanId;
        public String content;
        public String time;
    }

    /** A salesman and the salesmen whose visits they review (APP_COMMENT). */
    public static class VisitLeader {
        public String salesmanId;
        public List<String> memberIds = new ArrayList<>();
    }

    public List<VisitPlan> visitPlans = new ArrayList<>();
    public List<PlanRoadLine> planRoadLines = new ArrayList<>();
    public List<VisitTask> visitTasks = new ArrayList<>();
    public List<VisitComment> visitComments = new ArrayList<>();
    public List<VisitLeader> visitLeaders = new ArrayList<>();

    public VisitPlan visitPlan(String id) {
        for (VisitPlan plan : visitPlans) {
            if (plan.id.equals(id)) {
                return plan;
            }
        }
        return null;
    }

    public Visit visit(String id) {
        for (Visit visit : visits) {
            if (id.equals(visit.id)) {
                return visit;
            }
        }
        return null;
    }

    // ---- issue 17: displays, door heads, stock, purchases (FieldHandler) ----

    // ---- issue 18: material, team reports, event marketing (ReportHandler) ----

    // ---- issue 19: family feasts and car sales (FeastHandler) ----
}
