package com.dalviren.you.server;

import static com.dalviren.you.server.StandInServer.array;
import static com.dalviren.you.server.StandInServer.now;

import com.dalviren.you.model.BorrowGoodsApplySuccess;
import com.dalviren.you.model.BorrowGoodsGiveProduct;
import com.dalviren.you.model.BorrowProduct;
import com.dalviren.you.model.CarSalesBorrowBillOrder;
import com.dalviren.you.model.CarSalesBorrowBillProduct;
import com.dalviren.you.model.CarSalesBorrowGoodsOrderDetail;
import com.dalviren.you.model.CarSalesCart;
import com.dalviren.you.model.CemotionProduct;
import com.dalviren.you.model.CommitOrder;
import com.dalviren.you.model.ConfirmOrder;
import com.dalviren.you.model.ConfirmOrderDealer;
import com.dalviren.you.model.ConfirmOrderProduct;
import com.dalviren.you.model.CreateOrderSuccessInfo;
import com.dalviren.you.model.FeastBorrowGoodsOrder;
import com.dalviren.you.model.FeastBorrowGoodsOrderDetails;
import com.dalviren.you.model.FeastOrder;
import com.dalviren.you.model.FeastOrderDetailsInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in server: family feasts and car sales. Family-feast borrow bills
 * (apply, list, details, cancel, a leader's pass / endorse / reject), feast orders made from a
 * shipped bill, and car sales: the car bills, their stock, a store's car cart and the car order.
 */
class FeastHandler {

    private static final String FAMILY = "1";
    private static final String CAR = "2";
    private static final String PENDING = "1";
    private static final String SHIPPED = "5";
    /** a shipped car bill's goods are still on the car */
    private static final String ON_CAR = "1";
    private static final String RETURN_APPLIED = "4";
    private static final List<String> BILL_STATUS = Arrays.asList("", "待审核", "审核通过", "已驳回", "已取消", "已发货", "已退货");
    private static final List<String> INSTORE_STATUS = Arrays.asList("", "未入库", "入库驳回", "已入库", "入库审核中");
    private static final List<String> VERIFY_STATUS = Arrays.asList("", "未核销", "部分核销", "已核销");
    private static final List<String> ORDER_STATUS = Arrays.asList("", "待审核", "待发货", "已发货", "已取消", "拒签", "已驳回", "部分签收", "已签收");

    private final StandInServer mServer;
    private final Data mData;

    FeastHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
        server.withSession("/inter/product/getProductListForFamilyBorrow", this::familyProducts);
        server.withSession("/inter/promotion/getCarFamilyPromotionGiveProduct", this::promotionGives);
        server.withSession("/inter/borrowBillInter/saveFamilyBorrowBill", this::saveFamilyBill);
        server.withSession("/inter/borrowBillInter/getFamilyBorrowBillList", this::familyBills);
        server.withSession("/inter/borrowBillInter/getFamilyBorrowBillDetails", this::familyBillDetails);
        server.withSession("/inter/borrowBillInter/cancelFamilyBorrow", this::cancelFamilyBill);
        server.withSession("/inter/borrowBillInter/auditBillPass", this::passBill);
        server.withSession("/inter/borrowBillInter/auditBillAdd", this::endorseBill);
        server.withSession("/inter/borrowBillInter/auditBillBack", this::rejectBill);
        server.withSession("/inter/dealerOrde/commitFeastOrder", this::commitFeastOrder);
        server.withSession("/inter/dealerOrde/getFeastOrderList", this::feastOrders);
        server.withSession("/inter/dealerOrde/getFeastOrderDetail", this::feastOrderDetails);
        server.withSession("/inter/dealerOrde/getFeastRelationOrderList", this::feastRelationOrders);
        server.withSession("/inter/borrowBillInter/getCarBorrowBillList", this::carBills);
        server.withSession("/inter/borrowBillInter/getCarBorrowBillDetails", this::carBillDetails);
        server.withSession("/inter/borrowBillInter/billBackApply", this::applyToStock);
        server.withSession("/inter/carBorrowBillProduct/getCarBorrowBillProductList", this::carStock);
        server.withSession("/inter/product/getProductListForCarBorrow", this::carGiftProducts);
        server.withSession("/inter/carShopping/saveCarShopping", this::addToCarCart);
        server.withSession("/inter/carShopping/modifyCarShoppingById", this::changeCarCart);
        server.withSession("/inter/carShopping/removeCarShoppingByIds", this::removeFromCarCart);
        server.withSession("/inter/carShopping/getCarShoppingListByStoreId", this::carCart);
        server.withSession("/inter/dealerOrde/getCarRelationOrderList", this::carRelationOrders);
        server.withSession("/inter/dealerOrde/confirmCarOrder", this::confirmCarOrder);
        server.withSession("/inter/dealerOrde/commitCarOrder", this::commitCarOrder);
    }

    // ---- family-feast borrow application ----

    /** The salesman's dealer's products that may be borrowed, by name. */
    private Object familyProducts(StandInServer.Call call) {
        List<BorrowProduct> list = new ArrayList<>();
        for (Data.Product product : mData.products) {
            if (product.dealerId.equals(call.salesman.dealerId) && product.skuName.contains(call.param("skuName"))) {
                list.add(Model.of(BorrowProduct.class, "skuId", product.skuId, "skuName", product.skuName,
                        "skuImage", product.skuImage, "productPrice", product.productPrice, "isStick", "0",
                        "promotionType", promotionOf(product.skuId) == null ? "" : "满赠"));
            }
        }
        return call.page(list);
    }

    private Data.BorrowPromotion promotionOf(String skuId) {
        for (Data.BorrowPromotion promotion : mData.borrowPromotions) {
            if (promotion.skuId.equals(skuId)) {
                return promotion;
            }
        }
        return null;
    }

    /** The give products the basket earns: rows of the promotions whose amount it reaches. */
    private Object promotionGives(StandInServer.Call call) {
        List<BorrowGoodsGiveProduct> list = new ArrayList<>();
        for (JsonElement element : array(call.requestData(), "skuIdList")) {
            JsonObject line = element.getAsJsonObject();
            Data.BorrowPromotion promotion = promotionOf(string(line, "skuId"));
            int times = promotion == null ? 0 : number(line, "amount") / promotion.amount;
            if (times > 0) {
                Data.Product give = mData.product(promotion.giveSkuId);
                list.add(Model.of(BorrowGoodsGiveProduct.class, "skuId", give.skuId, "skuName", give.skuName,
                        "skuImage", give.skuImage, "giveNum", String.valueOf(times * promotion.giveNum),
                        "ruleId", promotion.ruleId, "promotionId", promotion.ruleId, "promotionSkuId", promotion.skuId,
                        "promotionType", "满赠", "selectNum", "1", "title", promotion.title, "nowPrice", "0.00",
                        "oldPrice", give.productPrice));
            }
        }
        return list;
    }

    private Object saveFamilyBill(StandInServer.Call call) {
        JsonObject request = call.requestData();
        JsonObject customer = request.has("famliyCustomer") ? request.getAsJsonObject("famliyCustomer") : new JsonObject();
        Data.BorrowBill bill = new Data.BorrowBill();
        bill.products = lines(call, array(request, "productList"), "productNum");
        bill.gifts = lines(call, array(request, "giveProductList"), "productNum");
        if (bill.products.isEmpty()) {
            throw new StandInServer.Refusal("请选择借货商品");
        }
        for (Data.BorrowLine line : bill.products) {
            if (line.num <= 0) {
                throw new StandInServer.Refusal("借货数量须大于0");
            }
        }
        bill.customerName = string(customer, "customerName");
        bill.customerMobile = string(customer, "phone");
        bill.provinceCode = string(customer, "province");
        bill.cityCode = string(customer, "city");
        bill.areaCode = string(customer, "area");
        bill.streetCode = string(customer, "street");
        bill.address = string(customer, "address");
        bill.intro = string(customer, "intro");
        bill.partyTime = string(customer, "partyTime");
        if (bill.customerName.isEmpty() || bill.customerMobile.isEmpty() || mData.area(bill.provinceCode) == null
                || bill.address.isEmpty() || bill.partyTime.isEmpty()) {
            throw new StandInServer.Refusal("请填写完整的客户资料");
        }
        for (JsonElement element : array(request, "selectGiveProduct")) {
            bill.giveProducts.add(give(bill, element.getAsJsonObject()));
        }
        Data.Salesman leader = mData.salesman(mData.borrowLeaders.get(call.salesman.id));
        if (leader == null) {
            throw new StandInServer.Refusal("没有可以审批借货单的主管");
        }
        bill.id = mData.newId();
        bill.billCode = code("JH", bill.id);
        bill.billType = FAMILY;
        bill.salesmanId = call.salesman.id;
        bill.billStatus = PENDING;
        bill.billTime = now();
        bill.approverId = leader.id;
        bill.approverIds.add(leader.id);
        log(bill, call.salesman, "提交申请", "2", "等待" + leader.salesmanName + "审批");
        mData.borrowBills.add(bill);
        return Model.of(BorrowGoodsApplySuccess.class, "borrowId", bill.id, "borrowCode", bill.billCode,
                "borrowMoney", SalesmanHandler.money(sum(bill.products)), "productCount", String.valueOf(count(bill.products)));
    }

    /** Products by skuId and amount (under the amount's name); a SKU the salesman may not borrow is refused. */
    private List<Data.BorrowLine> lines(StandInServer.Call call, JsonArray array, String amountName) {
        List<Data.BorrowLine> lines = new ArrayList<>();
        for (JsonElement element : array) {
            Data.Product product = mData.product(string(element.getAsJsonObject(), "skuId"));
            if (product == null || !product.dealerId.equals(call.salesman.dealerId)) {
                throw new StandInServer.Refusal("商品不存在");
            }
            Data.BorrowLine line = new Data.BorrowLine();
            line.skuId = product.skuId;
            line.price = product.productPrice;
            line.num = number(element.getAsJsonObject(), amountName);
            lines.add(line);
        }
        return lines;
    }

    /** A chosen give product: the promotion's, earned by the bill's products, one per promotion. */
    private Data.BorrowLine give(Data.BorrowBill bill, JsonObject chosen) {
        Data.BorrowPromotion promotion = promotionOf(string(chosen, "promotionSkuId"));
        Data.BorrowLine bought = promotion == null ? null : line(bill.products, promotion.skuId);
        if (bought == null || bought.num < promotion.amount || !promotion.ruleId.equals(string(chosen, "ruleId"))
                || !promotion.giveSkuId.equals(string(chosen, "skuId")) || line(bill.giveProducts, promotion.giveSkuId) != null) {
            throw new StandInServer.Refusal("赠品不符合促销规则");
        }
        Data.BorrowLine line = new Data.BorrowLine();
        line.skuId = promotion.giveSkuId;
        line.price = "0.00";
        line.num = bought.num / promotion.amount * promotion.giveNum;
        line.ruleId = promotion.ruleId;
        line.promotionSkuId = promotion.skuId;
        return line;
    }

    // ---- family-feast borrow bills ----

    private Object familyBills(StandInServer.Call call) {
        String status = call.param("billStatus");
        List<FeastBorrowGoodsOrder> list = new ArrayList<>();
        for (Data.BorrowBill bill : newestFirst(mData.borrowBills)) {
            if (FAMILY.equals(bill.billType) && bill.salesmanId.equals(call.salesman.id)
                    && (status.isEmpty() || "0".equals(status) || status.equals(bill.billStatus))) {
                list.add(Model.of(FeastBorrowGoodsOrder.class, "billId", bill.id, "customerName", bill.customerName,
                        "partyTime", bill.partyTime, "customerAddress", address(bill), "billStatus", bill.billStatus,
                        "statusName", name(BILL_STATUS, bill.billStatus)));
            }
        }
        return call.page(list);
    }

    /** The applicant's bill, or one the caller was asked to approve; realPayMoney is the worth of what is left to sell. */
    private Object familyBillDetails(StandInServer.Call call) {
        Data.BorrowBill bill = mData.borrowBill(call.param("billId"));
        if (bill == null || !FAMILY.equals(bill.billType)
                || !bill.salesmanId.equals(call.salesman.id) && !bill.approverIds.contains(call.salesman.id)) {
            throw new StandInServer.Refusal("借货单不存在");
        }
        List<Map<String, Object>> products = new ArrayList<>();
        double left = 0;
        for (Data.BorrowLine line : bill.products) {
            Data.Product product = mData.product(line.skuId);
            left += Double.parseDouble(line.price) * (line.num - line.sold);
            products.add(map("skuId", line.skuId, "productName", product.skuName, "productPrice", line.price,
                    "productAmount", String.valueOf(line.num), "unitName", product.sellUnitName, "skuImg", product.skuImage,
                    "num", line.num - line.sold));
        }
        List<Map<String, Object>> gifts = new ArrayList<>();
        for (Data.BorrowLine line : bill.gifts) {
            gifts.add(map("skuId", line.skuId, "productName", mData.product(line.skuId).skuName,
                    "productAmount", String.valueOf(line.num), "num", line.num - line.sold));
        }
        List<Data.BillLog> logs = new ArrayList<>(bill.logs);
        Collections.reverse(logs);
        return Model.of(FeastBorrowGoodsOrderDetails.class, "billCode", bill.billCode, "billTime", bill.billTime,
                "billStatus", bill.billStatus, "billStatusName", name(BILL_STATUS, bill.billStatus),
                "customerName", bill.customerName, "customerMobile", bill.customerMobile, "customerAddress", address(bill),
                "feastTime", bill.partyTime, "feastIntro", bill.intro, "donateAmount", String.valueOf(count(bill.giveProducts)),
                "realPayMoney", SalesmanHandler.money(left), "productList", products,
                "cemotionList", gifts, "productDonateList", donated(bill), "orderLogList", logs);
    }

    private List<Map<String, Object>> donated(Data.BorrowBill bill) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Data.BorrowLine line : bill.giveProducts) {
            list.add(map("productName", mData.product(line.skuId).skuName, "productAmount", String.valueOf(line.num)));
        }
        return list;
    }

    private Object cancelFamilyBill(StandInServer.Call call) {
        Data.BorrowBill bill = ownBill(call, FAMILY);
        if (!PENDING.equals(bill.billStatus)) {
            throw new StandInServer.Refusal("只有待审核的借货单可以取消");
        }
        bill.billStatus = "4";
        bill.approverId = null;
        log(bill, call.salesman, "取消申请", "3", "");
        return null;
    }

    /** The bill awaiting the caller's approval. */
    private Data.BorrowBill billToApprove(StandInServer.Call call) {
        Data.BorrowBill bill = mData.borrowBill(call.param("billId"));
        if (bill == null || !call.salesman.id.equals(bill.approverId)) {
            throw new StandInServer.Refusal("该借货单不在您的审批中");
        }
        return bill;
    }

    private Object passBill(StandInServer.Call call) {
        Data.BorrowBill bill = billToApprove(call);
        bill.billStatus = "2";
        bill.approverId = null;
        log(bill, call.salesman, "审批通过", "1", "");
        return null;
    }

    /** Forwards the approval to another salesman (not the applicant). */
    private Object endorseBill(StandInServer.Call call) {
        Data.BorrowBill bill = billToApprove(call);
        Data.Salesman next = mData.salesman(call.param("approverId"));
        if (next == null || next == call.salesman || next.id.equals(bill.salesmanId)) {
            throw new StandInServer.Refusal("请选择其他审批人");
        }
        bill.approverId = next.id;
        bill.approverIds.add(next.id);
        log(bill, call.salesman, "加签", "2", "转" + next.salesmanName + "审批" + remark(call.param("remark")));
        return null;
    }

    private Object rejectBill(StandInServer.Call call) {
        Data.BorrowBill bill = billToApprove(call);
        String reason = "";
        for (Data.Named named : mData.rejectReasons) {
            if (named.id.equals(call.param("reasonId"))) {
                reason = named.name;
            }
        }
        if (reason.isEmpty() && call.param("remark").isEmpty()) {
            throw new StandInServer.Refusal("请选择或填写驳回原因");
        }
        bill.billStatus = "3";
        bill.approverId = null;
        log(bill, call.salesman, "驳回", "3", reason.isEmpty() ? call.param("remark") : reason + remark(call.param("remark")));
        return null;
    }

    private static String remark(String remark) {
        return remark.isEmpty() ? "" : "：" + remark;
    }

    // ---- feast orders ----

    /** Sells what the feast used of a shipped bill; each amount at most what is left of it. */
    private Object commitFeastOrder(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.BorrowBill bill = mData.borrowBill(string(request, "borrowBillId"));
        if (bill == null || !FAMILY.equals(bill.billType) || !bill.salesmanId.equals(call.salesman.id)) {
            throw new StandInServer.Refusal("借货单不存在");
        }
        if (!SHIPPED.equals(bill.billStatus)) {
            throw new StandInServer.Refusal("借货单尚未发货，不能下单");
        }
        Data.FeastOrder order = new Data.FeastOrder();
        order.products = taken(bill.products, array(request, "productList"));
        order.gifts = taken(bill.gifts, array(request, "cemotionList"));
        if (count(order.products) == 0) {
            throw new StandInServer.Refusal("请选择商品数量");
        }
        for (Data.BorrowLine line : order.products) {
            line(bill.products, line.skuId).sold += line.num;
        }
        for (Data.BorrowLine line : order.gifts) {
            line(bill.gifts, line.skuId).sold += line.num;
        }
        order.id = mData.newId();
        order.orderCode = code("JY", order.id);
        order.salesmanId = call.salesman.id;
        order.billId = bill.id;
        order.orderTime = now();
        order.verifyStatus = "1";
        order.realPayMoney = SalesmanHandler.money(sum(order.products));
        mData.feastOrders.add(order);
        return Model.of(CreateOrderSuccessInfo.class, "orderId", order.id, "orderCode", order.orderCode,
                "realPayMoney", order.realPayMoney, "productAccount", String.valueOf(count(order.products)));
    }

    /** The amounts asked of the bill's lines, each 0 to what is left; the lines above 0. */
    private List<Data.BorrowLine> taken(List<Data.BorrowLine> borrowed, JsonArray asked) {
        List<Data.BorrowLine> lines = new ArrayList<>();
        for (JsonElement element : asked) {
            Data.BorrowLine line = line(borrowed, string(element.getAsJsonObject(), "skuId"));
            int num = number(element.getAsJsonObject(), "skuAmount");
            if (line == null || num < 0 || num > line.num - line.sold) {
                throw new StandInServer.Refusal("下单数量超出可用的借货数量");
            }
            if (num > 0) {
                Data.BorrowLine taken = new Data.BorrowLine();
                taken.skuId = line.skuId;
                taken.price = line.price;
                taken.num = num;
                lines.add(taken);
            }
        }
        return lines;
    }

    private Object feastOrders(StandInServer.Call call) {
        String status = call.param("verifyStatus");
        List<FeastOrder> list = new ArrayList<>();
        for (Data.FeastOrder order : newestFirst(mData.feastOrders)) {
            if (order.salesmanId.equals(call.salesman.id)
                    && (status.isEmpty() || "0".equals(status) || status.equals(order.verifyStatus))) {
                list.add(feastOrderRow(order));
            }
        }
        return call.page(list);
    }

    private FeastOrder feastOrderRow(Data.FeastOrder order) {
        Data.BorrowBill bill = mData.borrowBill(order.billId);
        return Model.of(FeastOrder.class, "orderId", order.id, "customerName", bill.customerName,
                "feastTime", bill.partyTime, "customerAddress", address(bill), "verifyStatus", order.verifyStatus,
                "verifyStatusName", name(VERIFY_STATUS, order.verifyStatus));
    }

    private Object feastOrderDetails(StandInServer.Call call) {
        Data.FeastOrder order = null;
        for (Data.FeastOrder each : mData.feastOrders) {
            if (each.id.equals(call.param("orderId")) && each.salesmanId.equals(call.salesman.id)) {
                order = each;
            }
        }
        if (order == null) {
            throw new StandInServer.Refusal("订单不存在");
        }
        Data.BorrowBill bill = mData.borrowBill(order.billId);
        List<Map<String, Object>> products = new ArrayList<>();
        for (Data.BorrowLine line : order.products) {
            Data.Product product = mData.product(line.skuId);
            products.add(map("productName", product.skuName, "productPrice", line.price,
                    "productAmount", String.valueOf(line.num), "unitName", product.sellUnitName, "skuImg", product.skuImage));
        }
        List<Map<String, Object>> gifts = new ArrayList<>();
        for (Data.BorrowLine line : order.gifts) {
            gifts.add(map("productName", mData.product(line.skuId).skuName, "productAmount", String.valueOf(line.num)));
        }
        return Model.of(FeastOrderDetailsInfo.class, "orderCode", order.orderCode, "orderTime", order.orderTime,
                "verifyStatus", order.verifyStatus, "verifyStatusName", name(VERIFY_STATUS, order.verifyStatus),
                "customerName", bill.customerName, "customerMobile", bill.customerMobile, "customerAddress", address(bill),
                "feastTime", bill.partyTime, "feastIntro", bill.intro, "donateAmount", String.valueOf(count(bill.giveProducts)),
                "realPayMoney", order.realPayMoney, "productList", products, "productDonateList", donated(bill),
                "cemotionList", gifts);
    }

    private Object feastRelationOrders(StandInServer.Call call) {
        Data.BorrowBill bill = ownBill(call, FAMILY);
        List<FeastOrder> list = new ArrayList<>();
        for (Data.FeastOrder order : newestFirst(mData.feastOrders)) {
            if (order.billId.equals(bill.id)) {
                list.add(feastOrderRow(order));
            }
        }
        return call.page(list);
    }

    // ---- car bills ----

    private Object carBills(StandInServer.Call call) {
        List<CarSalesBorrowBillOrder> list = new ArrayList<>();
        for (Data.BorrowBill bill : newestFirst(mData.borrowBills)) {
            if (CAR.equals(bill.billType) && bill.salesmanId.equals(call.salesman.id)) {
                list.add(carBillRow(bill));
            }
        }
        return call.page(list);
    }

    private CarSalesBorrowBillOrder carBillRow(Data.BorrowBill bill) {
        return Model.of(CarSalesBorrowBillOrder.class, "billId", bill.id, "billCode", bill.billCode,
                "sendCarNum", bill.sendCarNum, "billTime", bill.billTime, "billStatus", bill.billStatus,
                "billStatusName", name(BILL_STATUS, bill.billStatus), "instoreStatus", bill.instoreStatus,
                "statusName", SHIPPED.equals(bill.billStatus) ? name(INSTORE_STATUS, bill.instoreStatus) : name(BILL_STATUS, bill.billStatus));
    }

    private Object carBillDetails(StandInServer.Call call) {
        Data.BorrowBill bill = ownBill(call, CAR);
        List<CarSalesBorrowBillProduct> products = new ArrayList<>();
        for (Data.BorrowLine line : bill.products) {
            products.add(carProduct(bill, line));
        }
        List<BorrowGoodsGiveProduct> gives = new ArrayList<>();
        for (Data.BorrowLine line : bill.giveProducts) {
            Data.Product product = mData.product(line.skuId);
            gives.add(Model.of(BorrowGoodsGiveProduct.class, "skuId", line.skuId, "skuName", product.skuName,
                    "skuImage", product.skuImage, "giveNum", String.valueOf(line.num), "ruleId", line.ruleId,
                    "promotionSkuId", line.promotionSkuId));
        }
        return Model.of(CarSalesBorrowGoodsOrderDetail.class, "order", carBillRow(bill), "productList", products,
                "giveProductList", gives);
    }

    private CarSalesBorrowBillProduct carProduct(Data.BorrowBill bill, Data.BorrowLine line) {
        Data.Product product = mData.product(line.skuId);
        return Model.of(CarSalesBorrowBillProduct.class, "skuId", line.skuId, "billId", bill.id,
                "productName", product.skuName, "carStock", String.valueOf(line.num - line.sold),
                "minUnit", product.sellUnitName, "salePrice", line.price, "productImage", product.skuImage);
    }

    /** Asks to return what is left on the car to the warehouse. */
    private Object applyToStock(StandInServer.Call call) {
        Data.BorrowBill bill = ownBill(call, CAR);
        if (!SHIPPED.equals(bill.billStatus) || !ON_CAR.equals(bill.instoreStatus)) {
            throw new StandInServer.Refusal("该借货单不能申请入库");
        }
        bill.instoreStatus = RETURN_APPLIED;
        log(bill, call.salesman, "申请入库", "2", "");
        return null;
    }

    /** The bills whose goods are on the salesman's car. */
    private List<Data.BorrowBill> onCar(Data.Salesman salesman) {
        List<Data.BorrowBill> list = new ArrayList<>();
        for (Data.BorrowBill bill : mData.borrowBills) {
            if (CAR.equals(bill.billType) && bill.salesmanId.equals(salesman.id) && SHIPPED.equals(bill.billStatus)
                    && ON_CAR.equals(bill.instoreStatus)) {
                list.add(bill);
            }
        }
        return list;
    }

    private Object carStock(StandInServer.Call call) {
        List<CarSalesBorrowBillProduct> list = new ArrayList<>();
        for (Data.BorrowBill bill : onCar(call.salesman)) {
            for (Data.BorrowLine line : bill.products) {
                if (line.num > line.sold) {
                    list.add(carProduct(bill, line));
                }
            }
        }
        return list;
    }

    /** The car's stock by name, as gifts a car order may give the store. */
    private Object carGiftProducts(StandInServer.Call call) {
        Map<String, Integer> stock = new LinkedHashMap<>();
        for (Data.BorrowBill bill : onCar(call.salesman)) {
            for (Data.BorrowLine line : bill.products) {
                stock.merge(line.skuId, line.num - line.sold, Integer::sum);
            }
        }
        List<CemotionProduct> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : stock.entrySet()) {
            Data.Product product = mData.product(entry.getKey());
            if (entry.getValue() > 0 && product.skuName.contains(call.param("skuName"))) {
                list.add(Model.of(CemotionProduct.class, "skuId", product.skuId, "skuName", product.skuName,
                        "skuImage", product.skuImage, "skuAmount", "0", "skuNewPrice", "0.00", "skuOldPrice", product.productPrice));
            }
        }
        return call.page(list);
    }

    // ---- a store's car cart ----

    private Data.Store ownStore(StandInServer.Call call, String storeId) {
        Data.Store store = mData.store(storeId);
        if (store == null || !store.salesmanIds.contains(call.salesman.id)) {
            throw new StandInServer.Refusal("客户不存在");
        }
        return store;
    }

    /** A cart amount must be above 0 and within what is left on the car. */
    private void checkStock(Data.BorrowBill bill, String skuId, int num) {
        Data.BorrowLine line = bill == null || !ON_CAR.equals(bill.instoreStatus) || !SHIPPED.equals(bill.billStatus)
                ? null : line(bill.products, skuId);
        if (line == null) {
            throw new StandInServer.Refusal("车上没有该商品");
        }
        if (num <= 0 || num > line.num - line.sold) {
            throw new StandInServer.Refusal("车上库存不足");
        }
    }

    private Object addToCarCart(StandInServer.Call call) {
        Data.Store store = ownStore(call, call.param("storeId"));
        Data.BorrowBill bill = mData.borrowBill(call.param("billId"));
        int num = number(call.param("productNum"));
        checkStock(bill == null || !bill.salesmanId.equals(call.salesman.id) ? null : bill, call.param("skuId"), num);
        Data.CarCartLine line = new Data.CarCartLine();
        line.id = mData.newId();
        line.salesmanId = call.salesman.id;
        line.storeId = store.id;
        line.billId = bill.id;
        line.skuId = call.param("skuId");
        line.num = num;
        mData.carCart.add(line);
        return null;
    }

    private Data.CarCartLine cartLine(StandInServer.Call call, String id) {
        for (Data.CarCartLine line : mData.carCart) {
            if (line.id.equals(id) && line.salesmanId.equals(call.salesman.id)) {
                return line;
            }
        }
        throw new StandInServer.Refusal("购物车中没有该商品");
    }

    private Object changeCarCart(StandInServer.Call call) {
        Data.CarCartLine line = cartLine(call, call.param("shoppingId"));
        int num = number(call.param("productNum"));
        checkStock(mData.borrowBill(line.billId), line.skuId, num);
        line.num = num;
        return null;
    }

    private Object removeFromCarCart(StandInServer.Call call) {
        for (String id : call.param("shoppingIds").split(",")) {
            mData.carCart.remove(cartLine(call, id));
        }
        return null;
    }

    private Object carCart(StandInServer.Call call) {
        List<CarSalesCart.CartProduct> list = new ArrayList<>();
        for (Data.CarCartLine line : mData.carCart) {
            if (line.salesmanId.equals(call.salesman.id) && line.storeId.equals(call.param("storeId"))) {
                list.add(Model.of(CarSalesCart.CartProduct.class, "shoppingId", line.id, "skuId", line.skuId,
                        "productNum", String.valueOf(line.num), "billId", line.billId,
                        "dealerId", mData.product(line.skuId).dealerId));
            }
        }
        return list;
    }

    // ---- the car order ----

    /** The car cart lines of one dealer's part of the order ("cartList": ids joined by commas). */
    private List<Data.CarCartLine> cartLines(StandInServer.Call call, Data.Store store, JsonObject part) {
        List<Data.CarCartLine> lines = new ArrayList<>();
        for (String id : string(part, "cartList").split(",")) {
            Data.CarCartLine line = cartLine(call, id);
            if (!line.storeId.equals(store.id) || !mData.product(line.skuId).dealerId.equals(string(part, "dealerId"))) {
                throw new StandInServer.Refusal("购物车中没有该商品");
            }
            checkStock(mData.borrowBill(line.billId), line.skuId, line.num);
            lines.add(line);
        }
        return lines;
    }

    /** Σ price × num of the cart lines; commission: Σ the products' commission × num. */
    private double cartSum(List<Data.CarCartLine> lines, boolean commission) {
        double sum = 0;
        for (Data.CarCartLine line : lines) {
            Data.Product product = mData.product(line.skuId);
            sum += Double.parseDouble(commission ? product.commission
                    : line(mData.borrowBill(line.billId).products, line.skuId).price) * line.num;
        }
        return sum;
    }

    private static int cartCount(List<Data.CarCartLine> lines) {
        int count = 0;
        for (Data.CarCartLine line : lines) {
            count += line.num;
        }
        return count;
    }

    /** "1": the dealer the salesman works for, who pays no commission on its own sales. */
    private static String ownerStatus(StandInServer.Call call, String dealerId) {
        return dealerId.equals(call.salesman.dealerId) ? "1" : "0";
    }

    private Object confirmCarOrder(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.Store store = ownStore(call, string(request, "storeId"));
        List<ConfirmOrderDealer> dealers = new ArrayList<>();
        boolean showCommission = false;
        for (JsonElement element : array(request, "shoppingCart")) {
            JsonObject part = element.getAsJsonObject();
            List<Data.CarCartLine> lines = cartLines(call, store, part);
            List<ConfirmOrderProduct> products = new ArrayList<>();
            for (Data.CarCartLine line : lines) {
                Data.Product product = mData.product(line.skuId);
                products.add(Model.of(ConfirmOrderProduct.class, "skuId", line.skuId, "skuName", product.skuName,
                        "skuImg", product.skuImage, "skuPrice", line(mData.borrowBill(line.billId).products, line.skuId).price,
                        "skuAmount", String.valueOf(line.num), "commission", product.commission));
            }
            String dealerId = string(part, "dealerId");
            String count = String.valueOf(cartCount(lines));
            showCommission |= "0".equals(ownerStatus(call, dealerId));
            dealers.add(Model.of(ConfirmOrderDealer.class, "dealerId", dealerId, "dealerName", mData.dealer(dealerId).dealerName,
                    "ownerStatus", ownerStatus(call, dealerId), "cartList", string(part, "cartList"), "fullCutMoney", "0.00",
                    "commissionMoney", SalesmanHandler.money(cartSum(lines, true)), "productAccount", count,
                    "realPayMoney", SalesmanHandler.money(cartSum(lines, false)), "sumProductAmount", count,
                    "sumGiveProductAmount", "0", "allProductAmount", String.valueOf(lines.size()), "hasGiveProduct", "0",
                    "products", products, "giveProductList", new ArrayList<>()));
        }
        if (dealers.isEmpty()) {
            throw new StandInServer.Refusal("请选择商品");
        }
        Data.StoreAccount account = mData.storeAccount(store.id);
        return Model.of(ConfirmOrder.class, "storeId", store.id, "storeName", store.storeName, "deliverName", store.bossName,
                "deliverMobile", store.bossMobile, "deliverAddress", store.deliveryAddress,
                "preAccountId", account == null ? "" : account.preAccountId,
                "preAccountBalance", SalesmanHandler.money(mData.balance(store.id)),
                "creditAccountId", call.salesman.id, "creditAccount", call.salesman.creditBalance,
                "overAccountStatus", "0", "isShowCommission", showCommission, "dealers", dealers);
    }

    /**
     * One order per dealer, from the car's stock: stored in orders, the cart lines used up, an
     * order paid from the store's balance debited from its ledger.
     */
    private Object commitCarOrder(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.Store store = ownStore(call, string(request, "storeId"));
        Data.StoreAccount account = mData.storeAccount(store.id);
        double balance = mData.balance(store.id);
        List<CommitOrder> committed = new ArrayList<>();
        List<Take> takes = new ArrayList<>();
        List<Data.CarCartLine> used = new ArrayList<>();
        List<Data.Order> orders = new ArrayList<>();
        for (JsonElement element : array(request, "shoppingCart")) {
            JsonObject part = element.getAsJsonObject();
            List<Data.CarCartLine> lines = cartLines(call, store, part);
            used.addAll(lines);
            double sum = cartSum(lines, false);
            String cemotionStatus = string(part, "cemotionStatus");
            double cemotion = "1".equals(cemotionStatus) ? money(string(part, "cemotionMoney")) : 0;
            if (cemotion < 0 || cemotion > sum) {
                throw new StandInServer.Refusal("客情金额不能超过订单金额");
            }
            String dealerId = string(part, "dealerId");
            if ("1".equals(string(part, "payType"))) {
                if (account == null || !account.preAccountId.equals(string(part, "accountId")) || balance < sum - cemotion) {
                    throw new StandInServer.Refusal("预存款余额不足");
                }
                balance -= sum - cemotion;
            }
            Data.Order order = new Data.Order();
            order.id = mData.newId();
            order.orderCode = code("CX", order.id);
            order.salesmanId = call.salesman.id;
            order.storeId = store.id;
            order.storeName = store.storeName;
            order.dealerId = dealerId;
            order.orderStatus = "1";
            order.orderTime = now();
            order.realPayMoney = SalesmanHandler.money(sum);
            order.payType = string(part, "payType");
            order.accountId = string(part, "accountId");
            order.intro = string(part, "intro");
            order.cemotionStatus = "1".equals(cemotionStatus) ? "1" : "0";
            order.cemotionMoney = SalesmanHandler.money(cemotion);
            order.commissionMoney = SalesmanHandler.money("1".equals(ownerStatus(call, dealerId)) ? 0 : cartSum(lines, true));
            order.settled = "0";
            for (Data.CarCartLine line : lines) {
                Data.Product product = mData.product(line.skuId);
                Data.OrderLine orderLine = new Data.OrderLine();
                orderLine.skuId = line.skuId;
                orderLine.skuName = product.skuName;
                orderLine.skuImage = product.skuImage;
                orderLine.price = line(mData.borrowBill(line.billId).products, line.skuId).price;
                orderLine.num = String.valueOf(line.num);
                order.lines.add(orderLine);
                takes.add(new Take(order, mData.borrowBill(line.billId), line.skuId, line.num));
            }
            if ("1".equals(cemotionStatus)) {
                for (JsonElement gift : array(part, "cemotionProduct")) {
                    String skuId = string(gift.getAsJsonObject(), "skuId");
                    int num = number(gift.getAsJsonObject(), "skuAmount");
                    Data.BorrowBill from = billWithStock(call.salesman, skuId, num);
                    takes.add(new Take(order, from, skuId, num));
                    Data.OrderLine given = new Data.OrderLine();
                    given.skuId = skuId;
                    given.skuName = mData.product(skuId).skuName;
                    given.skuImage = mData.product(skuId).skuImage;
                    given.price = line(from.products, skuId).price;
                    given.num = String.valueOf(num);
                    order.cemotions.add(given);
                }
            }
            orders.add(order);
            boolean over = !"1".equals(string(part, "payType")) && "1".equals(ownerStatus(call, dealerId))
                    && sum - cemotion > money(call.salesman.creditBalance);
            order.overAccountStatus = over ? "1" : "0";
            committed.add(Model.of(CommitOrder.class, "orderId", order.id, "dealerId", dealerId,
                    "dealerName", mData.dealer(dealerId).dealerName, "description", string(part, "intro"),
                    "cemotionStatus", cemotionStatus, "overAccountStatus", over ? "1" : "0",
                    "realPayMoney", SalesmanHandler.money(sum - cemotion), "productAccount", String.valueOf(cartCount(lines))));
        }
        if (orders.isEmpty()) {
            throw new StandInServer.Refusal("请选择商品");
        }
        Map<Data.BorrowLine, Integer> needed = new LinkedHashMap<>();
        for (Take take : takes) {
            needed.merge(take.line, take.num, Integer::sum);
        }
        for (Map.Entry<Data.BorrowLine, Integer> need : needed.entrySet()) {
            if (need.getValue() > need.getKey().num - need.getKey().sold) {
                throw new StandInServer.Refusal("车上库存不足");
            }
        }
        // all checked: only now take the stock and empty the cart
        for (Take take : takes) {
            take.run();
        }
        mData.carCart.removeAll(used);
        for (Data.Order order : orders) {
            if ("1".equals(order.payType)) {
                mData.payFromBalance(order, Double.parseDouble(order.realPayMoney) - Double.parseDouble(order.cemotionMoney));
            }
        }
        mData.orders.addAll(orders);
        return committed;
    }

    private Data.BorrowBill billWithStock(Data.Salesman salesman, String skuId, int num) {
        for (Data.BorrowBill bill : onCar(salesman)) {
            Data.BorrowLine line = line(bill.products, skuId);
            if (line != null && num > 0 && num <= line.num - line.sold) {
                return bill;
            }
        }
        throw new StandInServer.Refusal("车上库存不足");
    }

    /** num of a SKU an order takes off a bill's car stock. */
    private class Take {
        final Data.Order order;
        final Data.BorrowBill bill;
        final Data.BorrowLine line;
        final int num;

        Take(Data.Order order, Data.BorrowBill bill, String skuId, int num) {
            this.order = order;
            this.bill = bill;
            this.line = line(bill.products, skuId);
            this.num = num;
        }

        /** Takes the stock and links the order to the bill. */
        void run() {
            line.sold += num;
            for (Data.CarOrderBill link : mData.carOrderBills) {
                if (link.orderId.equals(order.id) && link.billId.equals(bill.id)) {
                    return;
                }
            }
            Data.CarOrderBill link = new Data.CarOrderBill();
            link.orderId = order.id;
            link.billId = bill.id;
            mData.carOrderBills.add(link);
        }
    }

    /** The car orders that took stock from the bill, as the relation list's rows. */
    private Object carRelationOrders(StandInServer.Call call) {
        Data.BorrowBill bill = ownBill(call, CAR);
        List<FeastOrder> list = new ArrayList<>();
        for (Data.CarOrderBill link : newestFirst(mData.carOrderBills)) {
            for (Data.Order order : mData.orders) {
                if (link.billId.equals(bill.id) && order.id.equals(link.orderId)) {
                    Data.Store store = mData.store(order.storeId);
                    list.add(Model.of(FeastOrder.class, "orderId", order.id, "customerName", order.storeName,
                            "feastTime", order.orderTime, "customerAddress", store.storeAddress,
                            "verifyStatus", order.orderStatus, "verifyStatusName", name(ORDER_STATUS, order.orderStatus)));
                }
            }
        }
        return call.page(list);
    }

    // ---- helpers ----

    /** The caller's own bill of the type, by the billId parameter. */
    private Data.BorrowBill ownBill(StandInServer.Call call, String type) {
        Data.BorrowBill bill = mData.borrowBill(call.param("billId"));
        if (bill == null || !type.equals(bill.billType) || !bill.salesmanId.equals(call.salesman.id)) {
            throw new StandInServer.Refusal("借货单不存在");
        }
        return bill;
    }

    private void log(Data.BorrowBill bill, Data.Salesman salesman, String type, String state, String message) {
        Data.BillLog log = new Data.BillLog();
        log.operateDate = now();
        log.operateUser = salesman.salesmanName;
        log.operateType = type;
        log.operateState = state;
        log.operateMsg = message;
        bill.logs.add(log);
    }

    /** The area names and the address. */
    private String address(Data.BorrowBill bill) {
        StringBuilder text = new StringBuilder();
        for (String code : new String[]{bill.provinceCode, bill.cityCode, bill.areaCode, bill.streetCode}) {
            Data.Area area = code == null ? null : mData.area(code);
            text.append(area == null ? "" : area.name);
        }
        return text.append(bill.address == null ? "" : bill.address).toString();
    }

    private static Data.BorrowLine line(List<Data.BorrowLine> lines, String skuId) {
        for (Data.BorrowLine line : lines) {
            if (line.skuId.equals(skuId)) {
                return line;
            }
        }
        return null;
    }

    private static int count(List<Data.BorrowLine> lines) {
        int count = 0;
        for (Data.BorrowLine line : lines) {
            count += line.num;
        }
        return count;
    }

    /** Σ price × num */
    private static double sum(List<Data.BorrowLine> lines) {
        double sum = 0;
        for (Data.BorrowLine line : lines) {
            sum += Double.parseDouble(line.price) * line.num;
        }
        return sum;
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static String name(List<String> names, String status) {
        int index = status == null || !status.matches("\\d") ? 0 : Integer.parseInt(status);
        return index < names.size() ? names.get(index) : "";
    }

    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString().trim();
    }

    private static int number(JsonObject object, String name) {
        return number(string(object, name));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new StandInServer.Refusal("数量有误");
        }
    }

    private static double money(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new StandInServer.Refusal("金额有误");
        }
    }

    private static String code(String prefix, String id) {
        return prefix + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + id;
    }
}
