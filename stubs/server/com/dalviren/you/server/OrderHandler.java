package com.dalviren.you.server;

import static com.dalviren.you.server.StandInServer.now;

import com.dalviren.you.model.Account;
import com.dalviren.you.model.DebtListInfo;
import com.dalviren.you.model.DiscountRecordInfo;
import com.dalviren.you.model.Order;
import com.dalviren.you.model.OrderDetailsInfo;
import com.dalviren.you.model.OrderFilter;
import com.dalviren.you.model.PrepayDetails;
import com.dalviren.you.model.ReceivableDebtInfo;
import com.dalviren.you.model.RechargeHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in server: orders, debts and store balances. An order is the
 * salesman's own ("1", self-run) when its dealer is his, else an alliance order ("2").
 */
class OrderHandler {

    /** the orderStatus codes this handler moves an order between */
    private static final String PENDING = "1";
    private static final String TO_DELIVER = "2";
    private static final String CANCELLED = "4";
    private static final String REFUSED = "5";
    private static final String REJECTED = "6";
    private static final String SIGNED = "8";
    private static final String PAY_ON_CREDIT = "4";
    private static final String CASH = "2";
    private static final String[] RECHARGE_WAYS = {"微信", "支付宝", "现金", "银行转账"};
    private static final Comparator<Data.Order> NEWEST_FIRST = new Comparator<Data.Order>() {
        @Override
        public int compare(Data.Order a, Data.Order b) {
            return b.orderTime.compareTo(a.orderTime);
        }
    };

    private final StandInServer mServer;
    private final Data mData;

    OrderHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
        server.withSession("/inter/order/getOrderCondition", this::condition);
        server.withSession("/inter/order/getOrderQuery", this::orders);
        server.withSession("/inter/credit/getCreditDetail", this::details);
        server.withSession("/inter/order/cancelOrder", this::cancel);
        server.withSession("/inter/order/auditOrderPass", this::pass);
        server.withSession("/inter/order/auditOrderAdd", this::endorse);
        server.withSession("/inter/order/auditOrderBack", this::reject);
        server.withSession("/inter/discount/confirmDiscount", this::applyDiscount);
        server.withSession("/inter/discount/queryDiscountRecord", this::discountRecord);
        server.withSession("/inter/credit/getCreditList", this::debts);
        server.withSession("/inter/credit/getCreditStoreList", this::storeDebts);
        server.withSession("/inter/storeAccount/getStoreAccountBalance.do", this::balance);
        server.withSession("/inter/storeAccount/getStoreAccountLog.do", this::accountLog);
        server.withSession("/inter/rechargeApply/getRechargeApplyList", this::recharges);
        server.withSession("/inter/rechargeApply/saveRechargeApply", this::recharge);
    }

    private Object condition(StandInServer.Call call) {
        return Model.of(OrderFilter.class, "orderSource", call.param("orderSource"),
                "orderStatusArray", ClientHandler.filters(mData.orderStatuses),
                "payTypeArray", ClientHandler.filters(mData.payTypes));
    }

    /** The salesman's orders, newest first, filtered by whatever the list sends. */
    private Object orders(StandInServer.Call call) {
        String key = call.param("searchKey");
        List<Data.Order> found = new ArrayList<>();
        for (Data.Order order : mData.ordersOf(call.salesman)) {
            if (matches(call.param("orderSrouce"), kind(order)) && matches(call.param("orderStatus"), order.orderStatus)
                    && matches(call.param("payType"), order.payType) && matches(call.param("source"), order.source)
                    && (order.storeName.contains(key) || order.orderCode.contains(key))) {
                found.add(order);
            }
        }
        found.sort(NEWEST_FIRST);
        List<Order> rows = new ArrayList<>();
        for (Data.Order order : call.page(found)) {
            Data.DiscountApply apply = discountOf(order);
            rows.add(Model.of(Order.class, "id", order.id, "orderId", order.orderCode, "storeName", order.storeName,
                    "orderStatus", order.orderStatus, "orderStatusName", mData.orderStatusName(order.orderStatus),
                    "orderTime", order.orderTime, "realPayMoney", order.realPayMoney,
                    "commissionMoney", order.commissionMoney, "deliverAddress", address(order),
                    "applyId", apply == null ? null : apply.id, "applyStatus", apply == null ? null : apply.applyStatus,
                    "verifyStatus", order.verifyStatus));
        }
        return rows;
    }

    /**
     * requestType 1 order details, 2 a debt (both the salesman's own), 3 a store's balance payment
     * (orderId may be its payBillNo), 4 an approval (another salesman's order).
     */
    private Object details(StandInServer.Call call) {
        Data.Order order = order(call.param("orderId"));
        boolean anyones = "3".equals(call.param("requestType")) || "4".equals(call.param("requestType"));
        if (order == null || !anyones && !order.salesmanId.equals(call.salesman.id)) {
            throw new StandInServer.Refusal("订单不存在");
        }
        Data.Dealer dealer = mData.dealer(order.dealerId);
        Data.Store store = mData.store(order.storeId);
        Data.DiscountApply apply = discountOf(order);
        double total = 0;
        List<Map<String, String>> products = new ArrayList<>();
        for (Data.OrderLine line : order.lines) {
            total += parse(line.price) * parse(line.num);
            Data.Product product = mData.product(line.skuId);
            products.add(map("productName", line.skuName, "productPrice", line.price, "productAmount", line.num,
                    "unitName", product == null ? "" : product.sellUnitName, "skuImg", line.skuImage));
        }
        List<Data.OrderLog> logs = new ArrayList<>(history(order));
        Collections.reverse(logs);
        return Model.of(OrderDetailsInfo.class, "storeName", order.storeName, "orderStatus", order.orderStatus,
                "orderStatusName", mData.orderStatusName(order.orderStatus),
                "deliverName", store == null ? "" : store.bossName, "deliverMobile", store == null ? "" : store.bossMobile,
                "deliveryAddress", address(order), "dealerName", dealer == null ? "" : dealer.dealerName,
                "dealerMobile", dealer == null ? "" : dealer.contactPhone, "isDealer", kind(order).equals("1") ? "1" : "0",
                "commissionMoney", order.commissionMoney, "sendTime", order.sendTime, "completeTime", order.completeTime,
                "productList", products, "productDonateList", donates(order.gifts), "cemotionList", donates(order.cemotions),
                "totalMoney", SalesmanHandler.money(total), "couponMoney", order.couponMoney,
                "cemotionMoney", order.cemotionMoney,
                "discountApplyMoney", apply != null && "2".equals(apply.applyStatus) ? apply.discountMoney : "0.00",
                "realPayMoney", order.realPayMoney,
                "realPaySubCemotionMoney", SalesmanHandler.money(parse(order.realPayMoney) - parse(order.cemotionMoney)),
                "intro", order.intro, "orderCode", order.orderCode, "orderTime", order.orderTime, "payType", order.payType,
                "isCancelOrder", PENDING.equals(order.orderStatus) && order.salesmanId.equals(call.salesman.id) ? "1" : "0",
                "orderLogList", logs);
    }

    private Object cancel(StandInServer.Call call) {
        Data.Order order = order(call.param("orderId"));
        if (order == null || !order.salesmanId.equals(call.salesman.id)) {
            throw new StandInServer.Refusal("订单不存在");
        }
        if (!PENDING.equals(order.orderStatus)) {
            throw new StandInServer.Refusal("订单已审核，不能取消");
        }
        order.orderStatus = CANCELLED;
        order.approverId = null;
        log(order.logs, "0", "取消订单", "", call.salesman);
        return null;
    }

    private Object pass(StandInServer.Call call) {
        Data.Order order = awaitingApproval(call);
        order.orderStatus = TO_DELIVER;
        order.approverId = null;
        log(order.logs, "1", "审核通过", "", call.salesman);
        return null;
    }

    /** 加签: hands the approval on to another approver. */
    private Object endorse(StandInServer.Call call) {
        Data.Order order = awaitingApproval(call);
        Data.Salesman approver = mData.salesman(call.param("approverId"));
        if (approver == null) {
            throw new StandInServer.Refusal("请选择审批人");
        }
        order.approverId = approver.id;
        String remark = call.param("remark");
        log(order.logs, "2", "加签", "转交" + approver.salesmanName + "审批" + (remark.isEmpty() ? "" : "：" + remark),
                call.salesman);
        return null;
    }

    private Object reject(StandInServer.Call call) {
        Data.Order order = awaitingApproval(call);
        List<String> reasons = new ArrayList<>();
        for (Data.Named reason : mData.rejectReasons) {
            if (reason.id.equals(call.param("reasonId"))) {
                reasons.add(reason.name);
            }
        }
        if (!call.param("remark").isEmpty()) {
            reasons.add(call.param("remark"));
        }
        if (reasons.isEmpty()) {
            throw new StandInServer.Refusal("请选择或填写驳回原因");
        }
        order.orderStatus = REJECTED;
        order.approverId = null;
        log(order.logs, "3", "驳回", String.join("；", reasons), call.salesman);
        return null;
    }

    /** A pending order that this salesman may decide on (any leader while nobody is named). */
    private Data.Order awaitingApproval(StandInServer.Call call) {
        Data.Order order = order(call.param("orderId"));
        if (order == null) {
            throw new StandInServer.Refusal("订单不存在");
        }
        if (!PENDING.equals(order.orderStatus)) {
            throw new StandInServer.Refusal("该订单已审批");
        }
        if (order.approverId != null && !order.approverId.equals(call.salesman.id)) {
            throw new StandInServer.Refusal("该订单不由您审批");
        }
        return order;
    }

    private Object applyDiscount(StandInServer.Call call) {
        Data.Order order = order(call.param("orderId"));
        if (order == null || !order.salesmanId.equals(call.salesman.id)) {
            throw new StandInServer.Refusal("订单不存在");
        }
        double money = parse(call.param("discountMoney"));
        if (money <= 0) {
            throw new StandInServer.Refusal("请输入折扣金额");
        }
        if (!SIGNED.equals(order.orderStatus) || !"1".equals(order.verifyStatus) || discountOf(order) != null) {
            throw new StandInServer.Refusal("该订单不能申请折扣");
        }
        if (money > parse(order.realPayMoney)) {
            throw new StandInServer.Refusal("折扣金额不能大于实付金额");
        }
        Data.DiscountApply apply = new Data.DiscountApply();
        apply.id = mData.newId();
        apply.orderId = order.id;
        apply.discountMoney = SalesmanHandler.money(money);
        apply.remark = call.param("remark");
        apply.applyStatus = "1";
        log(apply.logs, "0", "申请折扣", apply.remark, call.salesman);
        mData.discountApplies.add(apply);
        return null;
    }

    private Object discountRecord(StandInServer.Call call) {
        for (Data.DiscountApply apply : mData.discountApplies) {
            Data.Order order = order(apply.orderId);
            if (apply.id.equals(call.param("applyId")) && order != null && order.salesmanId.equals(call.salesman.id)) {
                List<Data.OrderLog> logs = new ArrayList<>(apply.logs);
                Collections.reverse(logs);
                return Model.of(DiscountRecordInfo.class, "discountMoney", apply.discountMoney, "intro", apply.remark,
                        "orderLogList", logs);
            }
        }
        throw new StandInServer.Refusal("折扣申请不存在");
    }

    /** Unpaid totals per store; orderBy 1/2 money up/down, 3/4 date up/down, else newest first. */
    private Object debts(StandInServer.Call call) {
        Map<String, Map<String, String>> byStore = new LinkedHashMap<>();
        double total = 0;
        for (Data.Order order : unpaid(call.salesman, null)) {
            Data.Store store = mData.store(order.storeId);
            Map<String, String> row = byStore.get(order.storeId);
            if (row == null) {
                row = map("orderType", "1", "storeId", order.storeId, "storeName", order.storeName,
                        "storeAddress", store == null ? "" : store.storeAddress, "orderTime", order.orderTime,
                        "creditMoney", "0.00");
                byStore.put(order.storeId, row);
            }
            row.put("creditMoney", SalesmanHandler.money(parse(row.get("creditMoney")) + credit(order)));
            total += credit(order);
        }
        List<Map<String, String>> rows = sort(new ArrayList<>(byStore.values()), call.param("orderBy"));
        return Model.of(ReceivableDebtInfo.class, "totalCreditMoney", SalesmanHandler.money(total),
                "storeList", call.page(rows));
    }

    private Object storeDebts(StandInServer.Call call) {
        Data.Store store = mData.store(call.param("storeId"));
        if (store == null) {
            throw new StandInServer.Refusal("门店不存在");
        }
        double total = 0;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Data.Order order : unpaid(call.salesman, store.id)) {
            rows.add(map("id", order.id, "orderId", order.orderCode, "orderTime", order.orderTime,
                    "creditMoney", SalesmanHandler.money(credit(order))));
            total += credit(order);
        }
        return Model.of(DebtListInfo.class, "storeName", store.storeName, "storeAddress", store.storeAddress,
                "creditMoney", SalesmanHandler.money(total), "storeList", call.page(sort(rows, call.param("orderBy"))));
    }

    /** The salesman's orders on credit that still owe money, newest first; storeId null: every store. */
    private List<Data.Order> unpaid(Data.Salesman salesman, String storeId) {
        List<Data.Order> list = new ArrayList<>();
        for (Data.Order order : mData.ordersOf(salesman)) {
            if (credit(order) > 0 && (storeId == null || storeId.equals(order.storeId))) {
                list.add(order);
            }
        }
        list.sort(NEWEST_FIRST);
        return list;
    }

    private static List<Map<String, String>> sort(List<Map<String, String>> rows, String orderBy) {
        Comparator<Map<String, String>> byMoney = Comparator.comparingDouble(row -> parse(row.get("creditMoney")));
        Comparator<Map<String, String>> byDate = Comparator.comparing(row -> row.get("orderTime"));
        switch (orderBy) {
            case "1":
                rows.sort(byMoney);
                break;
            case "2":
                rows.sort(byMoney.reversed());
                break;
            case "3":
                rows.sort(byDate);
                break;
            case "4":
                rows.sort(byDate.reversed());
                break;
            default:
                break;
        }
        return rows;
    }

    /** The store's balance and its changes, newest first. */
    private Object balance(StandInServer.Call call) {
        Data.Store store = mData.store(call.param("storeId"));
        if (store == null) {
            throw new StandInServer.Refusal("门店不存在");
        }
        List<Data.AccountLog> logs = new ArrayList<>();
        for (Data.AccountLog log : mData.accountLogs) {
            if (log.storeId.equals(store.id)) {
                logs.add(log);
            }
        }
        logs.sort(Comparator.comparing((Data.AccountLog log) -> log.operateTime).reversed());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Data.AccountLog log : call.page(logs)) {
            Data.Recharge recharge = recharge(log.rechargeId);
            Data.Order order = order(log.orderId);
            rows.add(map("changeType", log.changeType, "operationType", log.operationType, "incrDecrVal", log.incrDecrVal,
                    "operateTime", log.operateTime, "accountLogId", log.id, "tradeType", log.tradeType,
                    "payBillNo", log.payBillNo,
                    "orderCode", recharge != null ? recharge.rechargeCode : order != null ? order.orderCode : ""));
        }
        return Model.of(Account.class, "accountBlance", SalesmanHandler.money(mData.balance(store.id)), "accountArray", rows);
    }

    /** One change of a balance; the recharge history sends a rechargeId here. */
    private Object accountLog(StandInServer.Call call) {
        String id = call.param("accountLogId");
        for (Data.AccountLog log : mData.accountLogs) {
            if (log.id.equals(id)) {
                Data.Recharge recharge = recharge(log.rechargeId);
                if (recharge != null) {
                    return prepay(recharge);
                }
                return Model.of(PrepayDetails.class, "payBillNo", log.payBillNo, "tradeType", log.tradeType,
                        "incrDecrVal", log.incrDecrVal, "addMoneyType", log.tradeType, "operateTime", log.operateTime,
                        "operater", "", "remark", "", "rechargeType", "", "rechargeMoney", log.incrDecrVal,
                        "giveMoney", "0.00", "voucherImage", "", "status", "已完成", "statusCode", "2");
            }
        }
        Data.Recharge recharge = recharge(id);
        if (recharge == null) {
            throw new StandInServer.Refusal("记录不存在");
        }
        return prepay(recharge);
    }

    private PrepayDetails prepay(Data.Recharge recharge) {
        Data.Salesman salesman = mData.salesman(recharge.salesmanId);
        return Model.of(PrepayDetails.class, "payBillNo", recharge.rechargeCode, "tradeType", "充值",
                "incrDecrVal", SalesmanHandler.money(parse(recharge.rechargeMoney) + parse(recharge.giveMoney)),
                "addMoneyType", RECHARGE_WAYS[Integer.parseInt(recharge.rechargeType)],
                "operateTime", recharge.rechargeTime, "operater", salesman == null ? "" : salesman.salesmanName,
                "remark", recharge.remark, "rechargeType", recharge.rechargeType, "rechargeMoney", recharge.rechargeMoney,
                "giveMoney", recharge.giveMoney, "voucherImage", recharge.voucherImage,
                "status", rechargeStatus(recharge), "statusCode", recharge.statusCode);
    }

    /** A store's recharges (every store of the salesman without storeId), newest first, grouped by store. */
    private Object recharges(StandInServer.Call call) {
        String storeId = call.param("storeId");
        List<Data.Recharge> list = new ArrayList<>();
        for (Data.Recharge recharge : mData.recharges) {
            if (storeId.isEmpty() ? recharge.salesmanId.equals(call.salesman.id) : storeId.equals(recharge.storeId)) {
                list.add(recharge);
            }
        }
        list.sort(Comparator.comparing((Data.Recharge recharge) -> recharge.rechargeTime).reversed());
        // the sticky headers need each store's rows together, numbered by the store's first row
        Map<String, Integer> groups = new HashMap<>();
        for (Data.Recharge recharge : list) {
            groups.putIfAbsent(recharge.storeId, groups.size());
        }
        list.sort(Comparator.comparing((Data.Recharge recharge) -> groups.get(recharge.storeId)));
        List<RechargeHistory> rows = new ArrayList<>();
        for (Data.Recharge recharge : call.page(list)) {
            Data.Store store = mData.store(recharge.storeId);
            rows.add(Model.of(RechargeHistory.class, "position", groups.get(recharge.storeId),
                    "rechargeId", recharge.id, "rechargeCode", recharge.rechargeCode,
                    "rechargeMoney", recharge.rechargeMoney, "rechargeTime", recharge.rechargeTime,
                    "status", rechargeStatus(recharge), "statusCode", recharge.statusCode,
                    "storeName", store == null ? "" : store.storeName));
        }
        return rows;
    }

    /** Stores an application; finance credits it to the balance later. */
    private Object recharge(StandInServer.Call call) {
        Data.Store store = mData.store(call.param("storeId"));
        if (store == null) {
            throw new StandInServer.Refusal("门店不存在");
        }
        double money = parse(call.param("rechargeMoney"));
        if (money <= 0) {
            throw new StandInServer.Refusal("请输入充值金额");
        }
        String type = call.param("rechargeType");
        if (!type.matches("[0-3]")) {
            throw new StandInServer.Refusal("请选择充值方式");
        }
        if (!CASH.equals(type) && call.param("voucherImage").isEmpty()) {
            throw new StandInServer.Refusal("请上传充值凭证");
        }
        if (call.param("remark").length() > 20) {
            throw new StandInServer.Refusal("备注不能超过20个字");
        }
        Data.Recharge recharge = new Data.Recharge();
        recharge.id = mData.newId();
        recharge.rechargeCode = "CZ" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + recharge.id;
        recharge.storeId = store.id;
        recharge.salesmanId = call.salesman.id;
        recharge.rechargeMoney = SalesmanHandler.money(money);
        recharge.rechargeType = type;
        recharge.remark = call.param("remark");
        recharge.voucherImage = call.param("voucherImage");
        recharge.rechargeTime = now();
        recharge.statusCode = "1";
        mData.recharges.add(recharge);
        return null;
    }

    /** An order by its id, its code, or the payBillNo of its balance payment. */
    private Data.Order order(String key) {
        if (key == null) {
            return null;
        }
        for (Data.AccountLog log : mData.accountLogs) {
            if (key.equals(log.payBillNo) && log.orderId != null) {
                key = log.orderId;
            }
        }
        for (Data.Order order : mData.orders) {
            if (key.equals(order.id) || key.equals(order.orderCode)) {
                return order;
            }
        }
        return null;
    }

    private Data.Recharge recharge(String id) {
        for (Data.Recharge recharge : mData.recharges) {
            if (recharge.id.equals(id)) {
                return recharge;
            }
        }
        return null;
    }

    private Data.DiscountApply discountOf(Data.Order order) {
        for (Data.DiscountApply apply : mData.discountApplies) {
            if (apply.orderId.equals(order.id)) {
                return apply;
            }
        }
        return null;
    }

    /** "1" self-run (the dealer is the salesman's), "2" alliance. */
    private String kind(Data.Order order) {
        Data.Salesman salesman = mData.salesman(order.salesmanId);
        return salesman != null && order.dealerId != null && order.dealerId.equals(salesman.dealerId) ? "1" : "2";
    }

    private String address(Data.Order order) {
        Data.Store store = mData.store(order.storeId);
        return store == null ? "" : store.deliveryAddress;
    }

    /** What is still owed on an order on credit that stands. */
    private static double credit(Data.Order order) {
        String status = order.orderStatus;
        if (!PAY_ON_CREDIT.equals(order.payType) || CANCELLED.equals(status) || REFUSED.equals(status)
                || REJECTED.equals(status)) {
            return 0;
        }
        return Math.max(0, parse(order.realPayMoney) - parse(order.paidMoney));
    }

    /** The order's history, oldest first, from its commit on. */
    private List<Data.OrderLog> history(Data.Order order) {
        Data.OrderLog commit = new Data.OrderLog();
        Data.Salesman salesman = mData.salesman(order.salesmanId);
        commit.operateState = "0";
        commit.operateDate = order.orderTime;
        commit.operateUser = salesman == null ? "" : salesman.salesmanName;
        commit.operateType = "提交订单";
        commit.operateMsg = "";
        List<Data.OrderLog> logs = new ArrayList<>();
        logs.add(commit);
        logs.addAll(order.logs);
        return logs;
    }

    private static void log(List<Data.OrderLog> logs, String state, String type, String message, Data.Salesman by) {
        Data.OrderLog log = new Data.OrderLog();
        log.operateState = state;
        log.operateDate = now();
        log.operateUser = by.salesmanName;
        log.operateType = type;
        log.operateMsg = message;
        logs.add(log);
    }

    private static List<Map<String, String>> donates(List<Data.OrderLine> lines) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Data.OrderLine line : lines) {
            list.add(map("productName", line.skuName, "productAmount", line.num));
        }
        return list;
    }

    private static String rechargeStatus(Data.Recharge recharge) {
        return "2".equals(recharge.statusCode) ? "已到账" : "待审核";
    }

    private static boolean matches(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals(value);
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static double parse(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
