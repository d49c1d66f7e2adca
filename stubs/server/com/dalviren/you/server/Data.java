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
        public String storeName;
        /** 1 to 8, as the app's order lists colour them */
        public String orderStatus;
        public String orderTime;
        public String realPayMoney;
        public String commissionMoney;
        /** "1" once the salesman's commission on it is settled */
        public String settled;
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

    public Dealer dealerByCode(String code) {
        for (Dealer dealer : dealers) {
            if (dealer.dealerCode.equals(code)) {
                return dealer;
            }
        }
        return null;
    }
}
