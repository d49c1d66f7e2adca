package com.dalviren.you.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
        // what a commit from the cart stores, and what details, debts and approvals read
        /** index into the app's pay_type: 0 other, 1 balance, 2 cash, 3 collected on delivery, 4 on credit */
        public String payType = "0";
        /** "1" the salesman's own, "2" a part-time received order, "3" a 速惠E送 order */
        public String source = "1";
        public String intro = "";
        public String couponMoney = "0.00";
        /** 客情 (keqing): "1" with its money off and its gift products in cemotions; it needs approval */
        public String cemotionStatus = "0";
        /** 客情: the customer-relation discount, with its products in cemotions */
        public String cemotionMoney = "0.00";
        /** what the store has paid so far of an order on credit */
        public String paidMoney = "0.00";
        /** "1" until its payment is written off */
        public String verifyStatus = "1";
        public String sendTime;
        public String completeTime;
        /** the leader a pending order waits for; null while no approval is asked */
        public String approverId;
        /** the account paid from (pay way "1" balance, "4" credit) */
        public String accountId;
        /** "1" when the pay exceeded the store's credit, which needs approval */
        public String overAccountStatus = "0";
        /** the gifts chosen from the promotions the order qualified for */
        public List<OrderLine> gifts = new ArrayList<>();
        public List<OrderLine> cemotions = new ArrayList<>();
        /** its history after the commit, oldest first */
        public List<OrderLog> logs = new ArrayList<>();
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
        /**
         * who to contact there, shown when a salesman chooses and binds a company; the phone is
         * also what an order's details call
         */
        public String contactName;
        public String contactPhone;
        public String address;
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

    /** The store's prepaid and credit accounts, null for a store without them. */
    public StoreAccount storeAccount(String storeId) {
        for (StoreAccount account : storeAccounts) {
            if (account.storeId.equals(storeId)) {
                return account;
            }
        }
        return null;
    }

    /** An order paid from the store's balance: the payment goes into the store's ledger. */
    public void payFromBalance(Order order, double amount) {
        AccountLog log = new AccountLog();
        log.id = newId();
        log.storeId = order.storeId;
        log.changeType = "1";
        log.operationType = "-";
        log.incrDecrVal = String.format(Locale.US, "%.2f", amount);
        log.operateTime = order.orderTime;
        log.tradeType = "订单支付";
        log.payBillNo = "PB" + order.orderTime.substring(0, 10).replace("-", "") + log.id;
        log.orderId = order.id;
        accountLogs.add(log);
    }

    /** The name of an order status (orderStatuses), "" for an unknown one. */
    public String orderStatusName(String code) {
        for (Named status : orderStatuses) {
            if (status.id.equals(code)) {
                return status.name;
            }
        }
        return "";
    }

    /** A store's prepaid balance: the sum of its ledger. */
    public double balance(String storeId) {
        double balance = 0;
        for (AccountLog log : accountLogs) {
            if (log.storeId.equals(storeId)) {
                balance += ("+".equals(log.operationType) ? 1 : -1) * Double.parseDouble(log.incrDecrVal);
            }
        }
        return balance;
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

    // ---- account (AccountHandler) ----

    /** The personal data of a salesman beyond the login account. */
    public static class Profile {
        public String salesmanId;
        public String emergencyMobile;
        public String empNo;
        public String groupId;
        public String gradeId;
        public String homeProvinceCode;
        public String homeCityCode;
        public String homeAreaCode;
        public String homeStreetCode;
        public String homeAddress;
        public String openBank;
        public String openAcount;
        public String idFrontImage;
        public String idBehindImage;
        public List<String> idImages = new ArrayList<>();
        /** district codes (rank 3) */
        public List<String> serviceAreaCodes = new ArrayList<>();
    }

    /** A salesman's application to work for a dealer: 1 pending, 2 certified, 3 rejected, 4 unbound. */
    public static class DealerApply {
        public String id;
        public String salesmanId;
        public String dealerId;
        public String applyStatus;
    }

    /** A dealer's team a salesman may belong to. */
    public static class SalesmanGroup {
        public String id;
        public String name;
        public String dealerId;
    }

    /**
     * A message to salesmen: messageType 1 notice, 2 system message, 3 a comment on a visit
     * (visitId); salesmanIds its receivers, readBy those who opened it.
     */
    public static class Notice {
        public String id;
        public String messageType;
        public String title;
        public String content;
        public String sender;
        public String sendTime;
        public String topFlag;
        public String visitId;
        public List<String> salesmanIds = new ArrayList<>();
        public List<String> readBy = new ArrayList<>();
    }

    /** One payment of commission: the orders it settled and when. */
    public static class Settlement {
        public String salesmanId;
        public String closingTime;
        public List<String> orderCodes = new ArrayList<>();
    }

    public List<Profile> profiles = new ArrayList<>();
    public List<DealerApply> dealerApplies = new ArrayList<>();
    public List<SalesmanGroup> salesmanGroups = new ArrayList<>();
    public List<Named> salesmanGrades = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Settlement> settlements = new ArrayList<>();

    /** The salesman's personal data; an empty one the first time. */
    public synchronized Profile profile(Salesman salesman) {
        for (Profile profile : profiles) {
            if (profile.salesmanId.equals(salesman.id)) {
                return profile;
            }
        }
        Profile profile = new Profile();
        profile.salesmanId = salesman.id;
        profiles.add(profile);
        return profile;
    }


    // ---- clients (ClientHandler) ----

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

    // ---- products and cart (ProductHandler) ----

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
        /** its balance is the sum of the store's ledger (accountLogs) */
        public String preAccountId;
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

    // ---- orders, debts, balances (OrderHandler) ----

    /** A step in the history of an order or of a discount application. */
    public static class OrderLog {
        /** "1" passed, "2" handed to another approver, "3" rejected, "0" any other step */
        public String operateState;
        public String operateDate;
        public String operateUser;
        public String operateType;
        public String operateMsg;
    }

    /** A salesman's application for a discount on a signed order. */
    public static class DiscountApply {
        public String id;
        public String orderId;
        public String discountMoney;
        public String remark;
        /** "1" in approval, "2" approved, "3" rejected */
        public String applyStatus;
        public List<OrderLog> logs = new ArrayList<>();
    }

    /** A change of a store's prepaid balance. */
    public static class AccountLog {
        public String id;
        public String storeId;
        /** "1" an order paid from the balance, "2" a recharge credited */
        public String changeType;
        /** "+" or "-" */
        public String operationType;
        public String incrDecrVal;
        public String operateTime;
        public String tradeType;
        public String payBillNo;
        /** the order paid, or the recharge credited */
        public String orderId;
        public String rechargeId;
    }

    /** A recharge of a store's balance applied for by a salesman. */
    public static class Recharge {
        public String id;
        public String rechargeCode;
        public String storeId;
        public String salesmanId;
        public String rechargeMoney;
        public String giveMoney = "0.00";
        /** 0 WeChat, 1 Alipay, 2 cash, 3 bank transfer */
        public String rechargeType;
        public String remark;
        /** the OSS key of the payment picture, "" for cash */
        public String voucherImage;
        public String rechargeTime;
        /** "1" waiting for finance, "2" credited */
        public String statusCode;
    }

    /** the order states and pay types the order filter offers */
    public List<Named> orderStatuses = new ArrayList<>();
    public List<Named> payTypes = new ArrayList<>();
    public List<DiscountApply> discountApplies = new ArrayList<>();
    public List<AccountLog> accountLogs = new ArrayList<>();
    public List<Recharge> recharges = new ArrayList<>();

    // ---- visits (VisitHandler) ----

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

    /** The salesman's visit to the store: of the plan, or (planId "") today's temporary one. */
    public Visit visit(Salesman salesman, String storeId, String planId) {
        for (Visit visit : visits) {
            if (visit.salesmanId.equals(salesman.id) && visit.storeId.equals(storeId)
                    && planId.equals(visit.planId == null ? "" : visit.planId)
                    && (!planId.isEmpty() || visit.signTime.startsWith(StandInServer.now().substring(0, 10)))) {
                return visit;
            }
        }
        return null;
    }

    // ---- displays, door heads, stock, purchases (FieldHandler) ----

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

    // ---- material, team reports, event marketing (ReportHandler) ----

    /** A kind of promotional material; it applies to stores of the listed storeTypes. */
    public static class MaterielTag {
        public String id;
        public String name;
        public List<String> storeTypes = new ArrayList<>();
    }

    /** A salesman's report of the promotional material found in one store. */
    public static class MaterielReport {
        public String modNumber;
        public String salesmanId;
        public String storeId;
        public String dealerId;
        /** "yyyy-MM-dd HH:mm" */
        public String reportTime;
        public List<MaterielLine> lines = new ArrayList<>();
    }

    /** One material tag of a report. */
    public static class MaterielLine {
        public String tagId;
        public String reportMaterial;
        public String reportSpecies;
        /** "1" when the store shows a price card, else "0" */
        public String isPriceCard;
        public String intro;
    }

    /** A kind of team member a dealer's team report counts; it applies to the listed dealers. */
    public static class TeamTag {
        public String id;
        public String name;
        public List<String> dealerIds = new ArrayList<>();
    }

    /** A salesman's report of one dealer's team. */
    public static class TeamReport {
        public String id;
        public String salesmanId;
        public String dealerId;
        /** "yyyy-MM-dd HH:mm" */
        public String reportTime;
        public List<TeamLine> lines = new ArrayList<>();
    }

    /** One tag of a team report: how many members, whether photographed, a remark. */
    public static class TeamLine {
        public String checkTagId;
        public String checkTag;
        public int reportMemberNum;
        public int isPic;
        public String intro;
    }

    /** An approved activity application of a salesman, whose costs may be registered once. */
    public static class ActiveApply {
        public String id;
        public String applyCode;
        /** "8": a marketing activity */
        public String costType;
        public String salesmanId;
        public String dealerId;
        public String title;
        public String applyTime;
        public String applyMoney;
        public String dealerSalesArea;
        public String dealerSalesChannel;
        public String dealerRegAddress;
        public String contactsName;
        public String contactsMobile;
    }

    /** The costs registered against an application (costType "10"), with the photos' OSS keys. */
    public static class ActiveRegist {
        public String registId;
        public String registCode;
        public String registTitle;
        public String applyId;
        public String costType;
        public String salesmanId;
        public String createTime;
        public String registMoney;
        public String activityInfor;
        public String intro;
        public List<String> picUrls = new ArrayList<>();
    }

    public List<MaterielTag> materielTags = new ArrayList<>();
    public List<MaterielReport> materielReports = new ArrayList<>();
    public List<TeamTag> teamTags = new ArrayList<>();
    public List<TeamReport> teamReports = new ArrayList<>();
    public List<ActiveApply> activeApplies = new ArrayList<>();
    public List<ActiveRegist> activeRegists = new ArrayList<>();
    /** registrations opened (toActiveProductsCostAdd) and not yet submitted, by registId */
    public transient Map<String, ActiveRegist> registDrafts = new HashMap<>();

    public ActiveApply activeApply(String id) {
        for (ActiveApply apply : activeApplies) {
            if (apply.id.equals(id)) {
                return apply;
            }
        }
        return null;
    }

    // ---- family feasts and car sales (FeastHandler) ----

    /** A borrow bill: a family feast's ("1") or a sales car's ("2"). */
    public static class BorrowBill {
        public String id;
        public String billCode;
        public String billType;
        public String salesmanId;
        /** 1 pending, 2 passed, 3 rejected, 4 cancelled, 5 shipped, 6 returned */
        public String billStatus;
        public String billTime;
        /** who approves it now, and everyone asked so far */
        public String approverId;
        public List<String> approverIds = new ArrayList<>();
        /** the feast's customer */
        public String customerName;
        public String customerMobile;
        public String provinceCode;
        public String cityCode;
        public String areaCode;
        public String streetCode;
        public String address;
        public String partyTime;
        public String intro;
        /** a car bill's car, and once shipped: 1 on the car, 2 return refused, 3 returned, 4 return applied */
        public String sendCarNum;
        public String instoreStatus;
        public List<BorrowLine> products = new ArrayList<>();
        /** the customer's emotion gifts (情义礼) */
        public List<BorrowLine> gifts = new ArrayList<>();
        /** the promotion's give products chosen */
        public List<BorrowLine> giveProducts = new ArrayList<>();
        public List<BillLog> logs = new ArrayList<>();
    }

    /** A SKU on a bill or a feast order; sold = what orders have taken of it since. */
    public static class BorrowLine {
        public String skuId;
        public String price;
        public int num;
        public int sold;
        public String ruleId;
        public String promotionSkuId;
    }

    /** A step of a bill: 1 passed, 2 in approval, 3 rejected or cancelled. */
    public static class BillLog {
        public String operateDate;
        public String operateUser;
        public String operateType;
        public String operateState;
        public String operateMsg;
    }

    /** An order of what a family feast used of its shipped bill; verifyStatus 1 not, 2 partly, 3 verified. */
    public static class FeastOrder {
        public String id;
        public String orderCode;
        public String salesmanId;
        public String billId;
        public String orderTime;
        public String verifyStatus;
        public String realPayMoney;
        public List<BorrowLine> products = new ArrayList<>();
        public List<BorrowLine> gifts = new ArrayList<>();
    }

    /** A line of a store's car cart, out of a car bill's stock. */
    public static class CarCartLine {
        public String id;
        public String salesmanId;
        public String storeId;
        public String billId;
        public String skuId;
        public int num;
    }

    /** A car sale (an order in orders) and a car bill it took stock from. */
    public static class CarOrderBill {
        public String orderId;
        public String billId;
    }

    /** For every amount of skuId borrowed, giveNum of giveSkuId. */
    public static class BorrowPromotion {
        public String ruleId;
        public String title;
        public String skuId;
        public int amount;
        public String giveSkuId;
        public int giveNum;
    }

    /** salesman id → the leader who approves the salesman's borrow bills */
    public Map<String, String> borrowLeaders = new HashMap<>();
    public List<BorrowBill> borrowBills = new ArrayList<>();
    public List<FeastOrder> feastOrders = new ArrayList<>();
    public List<CarCartLine> carCart = new ArrayList<>();
    public List<CarOrderBill> carOrderBills = new ArrayList<>();
    public List<BorrowPromotion> borrowPromotions = new ArrayList<>();

    public BorrowBill borrowBill(String id) {
        for (BorrowBill bill : borrowBills) {
            if (bill.id.equals(id)) {
                return bill;
            }
        }
        return null;
    }
}
