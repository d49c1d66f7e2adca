package com.dalviren.you.server;

import static com.dalviren.you.server.StandInServer.array;
import static com.dalviren.you.server.StandInServer.text;

import com.dalviren.you.model.BorrowGoodsGiveProduct;
import com.dalviren.you.model.Cart;
import com.dalviren.you.model.CemotionProduct;
import com.dalviren.you.model.CommitOrder;
import com.dalviren.you.model.ConfirmOrder;
import com.dalviren.you.model.ConfirmOrderDealer;
import com.dalviren.you.model.ConfirmOrderProduct;
import com.dalviren.you.model.ProductFilter;
import com.dalviren.you.model.ProductInfo;
import com.dalviren.you.model.ProductList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in server: products, the cart and order confirmation. The store
 * lists offer the products of the salesman's contracted dealers; the company's own dealers
 * (ownDealerIds) are the self-run tab and earn no commission. A cart belongs to the salesman, the
 * store and the channel (source). Confirming prices a dealer's lines with the full-cut
 * promotions and tells whether gift promotions apply; committing makes one order per dealer.
 */
class ProductHandler {

    private static final String YES = "1";
    private static final String FULL_CUT = "1";
    private static final String GIFTS = "2";
    private static final String PAY_BALANCE = "1";
    private static final String PAY_LOGISTICS = "3";
    private static final String PAY_CREDIT = "4";

    private final StandInServer mServer;
    private final Data mData;

    ProductHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
        server.withSession("/inter/product/getProductFilterCondition", this::filterCondition);
        server.withSession("/inter/product/getProductList", this::storeProducts);
        server.withSession("/inter/product/getCommonProductList", this::commonProducts);
        server.withSession("/inter/product/getProductInfo", call -> productInfo(call, true));
        server.withSession("/inter/product/getCommonProductInfo", call -> productInfo(call, false));
        server.withSession("/inter/shopping/saveShopping", this::saveShopping);
        server.withSession("/inter/shopping/getShoppingListByStoreId", this::cart);
        server.withSession("/inter/shopping/modifyShoppingById", this::modifyLine);
        server.withSession("/inter/shopping/removeShoppingByIds", this::removeLines);
        server.withSession("/inter/dealerOrde/confirmOrder", this::confirmOrder);
        server.withSession("/inter/dealerOrde/commitOrder", this::commitOrder);
        server.withSession("/inter/promotion/getCommonPromotionGiveProduct", this::promotionGifts);
        server.withSession("/inter/product/getGiveProductList", this::keqingGifts);
    }

    private Object filterCondition(StandInServer.Call call) {
        return Model.of(ProductFilter.class, "categoryArray", ClientHandler.filters(mData.categories),
                "brandArray", ClientHandler.filters(mData.brands));
    }

    /** A store's products, one page, with the count of its cart. */
    private Object storeProducts(StandInServer.Call call) {
        Data.Store store = ownStore(call.salesman, call.param("storeId"));
        List<ProductList.Product> rows = new ArrayList<>();
        for (Data.Product product : call.page(products(call, true))) {
            rows.add(row(product));
        }
        return Model.of(ProductList.class, "products", rows,
                "cartNumber", String.valueOf(cartCount(call.salesman, store.id, call.param("source"))));
    }

    /** The catalogue of a channel, one page. */
    private Object commonProducts(StandInServer.Call call) {
        List<ProductList.Product> rows = new ArrayList<>();
        for (Data.Product product : call.page(products(call, false))) {
            rows.add(row(product));
        }
        return Model.of(ProductList.class, "products", rows);
    }

    /** The products the filters sent select, pinned ones first. */
    private List<Data.Product> products(StandInServer.Call call, boolean contractedOnly) {
        List<Data.Product> list = new ArrayList<>();
        for (Data.Product product : mData.products) {
            if ((!contractedOnly || call.salesman.dealerIds.contains(product.dealerId))
                    && matches(call.param("isSelfSupport"), own(product.dealerId) ? YES : "0")
                    && matches(call.param("categoryId"), product.categoryId)
                    && matches(call.param("brandId"), product.brandId)
                    && (!YES.equals(call.param("isShare")) || YES.equals(product.isShare))
                    && (call.param("source").isEmpty() || product.sources.contains(call.param("source")))
                    && product.skuName.contains(call.param("skuName"))) {
                list.add(product);
            }
        }
        list.sort(Comparator.comparing(product -> !YES.equals(product.isStick)));
        return list;
    }

    /** An empty filter lets everything through. */
    private static boolean matches(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals(value);
    }

    private ProductList.Product row(Data.Product product) {
        Data.Promotion promotion = promotionOf(product.skuId);
        return Model.of(ProductList.Product.class, "skuId", product.skuId, "dealerProductId", product.dealerProductId,
                "dealerId", product.dealerId, "dealerName", mData.dealer(product.dealerId).dealerName,
                "skuName", product.skuName, "skuImage", product.skuImage, "productPrice", product.productPrice,
                "sellUnitName", product.sellUnitName, "commission", product.commission, "isStick", product.isStick,
                "promotionType", promotion == null ? "" : promotion.promotionType);
    }

    private Object productInfo(StandInServer.Call call, boolean withCart) {
        Data.Product product = null;
        for (Data.Product candidate : mData.products) {
            if (candidate.dealerProductId.equals(call.param("dealerProductId"))) {
                product = candidate;
            }
        }
        if (product == null) {
            throw new StandInServer.Refusal("商品不存在");
        }
        String cartNumber = null;
        if (withCart) {
            Data.Store store = ownStore(call.salesman, call.param("storeId"));
            cartNumber = String.valueOf(cartCount(call.salesman, store.id, call.param("source")));
        }
        Data.Promotion promotion = promotionOf(product.skuId);
        return Model.of(ProductInfo.class, "skuId", product.skuId, "skuName", product.skuName,
                "skuImageList", product.images, "dealerId", product.dealerId,
                "dealerName", mData.dealer(product.dealerId).dealerName, "productPrice", product.productPrice,
                "commission", product.commission, "sellUnitName", product.sellUnitName,
                "isSelf", own(product.dealerId) ? YES : "0", "normms", product.normms,
                "expirationDays", product.expirationDays,
                "promotionType", promotion == null ? "" : promotion.promotionType,
                "promotionName", promotion == null ? "" : promotion.title, "shoppingCartNumber", cartNumber,
                "productIntro", product.productIntro, "property", product.property, "sellIntr", product.sellIntr);
    }

    /** Adds to the cart: a line of the same dealer and product grows. Answers the cart count. */
    private Object saveShopping(StandInServer.Call call) {
        Data.Store store = ownStore(call.salesman, call.param("storeId"));
        Data.Product product = mData.product(call.param("skuId"));
        if (product == null || !product.dealerId.equals(call.param("dealerId"))
                || !call.salesman.dealerIds.contains(product.dealerId)) {
            throw new StandInServer.Refusal("商品不存在");
        }
        int num = count(call.param("productNum"));
        Data.CartLine line = null;
        for (Data.CartLine candidate : lines(call.salesman, store.id, call.param("source"))) {
            if (candidate.skuId.equals(product.skuId)) {
                line = candidate;
            }
        }
        if (line == null) {
            line = new Data.CartLine();
            line.shoppingId = mData.newId();
            line.salesmanId = call.salesman.id;
            line.storeId = store.id;
            line.source = call.param("source");
            line.dealerId = product.dealerId;
            line.skuId = product.skuId;
            mData.cartLines.add(line);
        }
        line.productNum += num;
        return String.valueOf(cartCount(call.salesman, store.id, line.source));
    }

    private Object cart(StandInServer.Call call) {
        Data.Store store = ownStore(call.salesman, call.param("storeId"));
        List<Cart.CartProduct> rows = new ArrayList<>();
        for (Data.CartLine line : lines(call.salesman, store.id, call.param("source"))) {
            Data.Product product = mData.product(line.skuId);
            rows.add(Model.of(Cart.CartProduct.class, "shoppingId", line.shoppingId, "dealerId", line.dealerId,
                    "dealerName", mData.dealer(line.dealerId).dealerName, "skuName", product.skuName,
                    "skuImage", product.skuImage, "productPrice", product.productPrice,
                    "productNum", String.valueOf(line.productNum)));
        }
        return rows;
    }

    private Object modifyLine(StandInServer.Call call) {
        Data.CartLine line = line(call.salesman, call.param("shoppingId"));
        line.productNum = count(call.param("productNum"));
        return String.valueOf(cartCount(call.salesman, line.storeId, line.source));
    }

    private Object removeLines(StandInServer.Call call) {
        List<Data.CartLine> removed = new ArrayList<>();
        for (String id : call.param("shoppingIds").split(",")) {
            if (!id.isEmpty()) {
                removed.add(line(call.salesman, id));
            }
        }
        if (removed.isEmpty()) {
            throw new StandInServer.Refusal("请选择商品");
        }
        mData.cartLines.removeAll(removed);
        return String.valueOf(cartCount(call.salesman, removed.get(0).storeId, removed.get(0).source));
    }

    /** Prices the chosen cart lines per dealer, with the store's delivery contact and accounts. */
    private Object confirmOrder(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.Store store = ownStore(call.salesman, text(request, "storeId"));
        Data.StoreAccount account = account(store.id);
        List<ConfirmOrderDealer> dealers = new ArrayList<>();
        boolean commission = false;
        for (JsonElement element : shoppingCart(request)) {
            Priced priced = new Priced(call.salesman, store, text(request, "source"), element.getAsJsonObject());
            commission |= !priced.own;
            List<ConfirmOrderProduct> products = new ArrayList<>();
            for (Data.CartLine line : priced.lines) {
                Data.Product product = mData.product(line.skuId);
                products.add(Model.of(ConfirmOrderProduct.class, "skuId", product.skuId, "skuName", product.skuName,
                        "skuImg", product.skuImage, "skuPrice", product.productPrice,
                        "skuAmount", String.valueOf(line.productNum), "commission", product.commission));
            }
            dealers.add(Model.of(ConfirmOrderDealer.class, "dealerId", priced.dealer.id,
                    "dealerName", priced.dealer.dealerName, "ownerStatus", priced.own ? YES : "0",
                    "cartList", priced.cartList, "fullCutMoney", SalesmanHandler.money(priced.fullCut),
                    "commissionMoney", SalesmanHandler.money(priced.commission),
                    "realPayMoney", SalesmanHandler.money(priced.realPay),
                    "productAccount", String.valueOf(priced.units), "sumProductAmount", String.valueOf(priced.units),
                    "allProductAmount", String.valueOf(priced.lines.size()),
                    "hasGiveProduct", giftOptions(priced.items()).isEmpty() ? "0" : YES,
                    "products", products, "giveProductList", new ArrayList<>()));
        }
        return Model.of(ConfirmOrder.class, "storeId", store.id, "storeName", store.storeName,
                "deliverName", store.bossName, "deliverMobile", store.bossMobile,
                "deliverAddress", store.deliveryAddress, "preAccountId", account.preAccountId,
                "preAccountBalance", SalesmanHandler.money(mData.balance(store.id)),
                "creditAccountId", account.creditAccountId, "creditAccount", account.creditAccount,
                "isShowCommission", commission, "dealers", dealers);
    }

    /**
     * One order per dealer entry, all or none: the pay way (balance debited, credit used), keqing
     * money and gifts, the chosen promotion gifts. Keqing and over-credit orders are flagged for
     * approval. The committed lines leave the cart.
     */
    private Object commitOrder(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.Store store = ownStore(call.salesman, text(request, "storeId"));
        Data.StoreAccount account = account(store.id);
        double balance = mData.balance(store.id);
        double credit = Double.parseDouble(account.creditAccount);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        List<Data.Order> orders = new ArrayList<>();
        List<Data.CartLine> committed = new ArrayList<>();
        for (JsonElement element : shoppingCart(request)) {
            JsonObject entry = element.getAsJsonObject();
            Priced priced = new Priced(call.salesman, store, text(request, "source"), entry);
            String payType = text(entry, "payType");
            if (!priced.own && !PAY_LOGISTICS.equals(payType)) {
                throw new StandInServer.Refusal("该经销商的订单只能物流代收");
            }
            boolean keqing = YES.equals(text(entry, "cemotionStatus"));
            double cemotion = keqing ? money(text(entry, "cemotionMoney")) : 0;
            if (cemotion < 0 || cemotion > priced.realPay) {
                throw new StandInServer.Refusal("客情金额不能大于订单金额");
            }
            double pay = priced.realPay - cemotion;
            if (PAY_BALANCE.equals(payType)) {
                if (!account.preAccountId.equals(text(entry, "accountId")) || balance < pay) {
                    throw new StandInServer.Refusal("预存款余额不足");
                }
                balance -= pay;
            }
            boolean over = priced.own && !PAY_BALANCE.equals(payType) && pay > credit;
            if (PAY_CREDIT.equals(payType) && !over) {
                credit -= pay;
            }
            Data.Order order = new Data.Order();
            order.id = mData.newId();
            order.orderCode = "DD" + time.substring(0, 10).replace("-", "") + order.id;
            order.salesmanId = call.salesman.id;
            order.storeId = store.id;
            order.storeName = store.storeName;
            order.dealerId = priced.dealer.id;
            order.orderStatus = "1";
            order.orderTime = time;
            order.realPayMoney = SalesmanHandler.money(priced.realPay);
            order.couponMoney = SalesmanHandler.money(priced.fullCut);
            order.commissionMoney = SalesmanHandler.money(priced.commission);
            order.settled = "0";
            order.source = text(request, "source").isEmpty() ? order.source : text(request, "source");
            for (Data.CartLine line : priced.lines) {
                Data.Product product = mData.product(line.skuId);
                order.lines.add(orderLine(product, product.productPrice, String.valueOf(line.productNum)));
            }
            order.payType = payType;
            order.accountId = text(entry, "accountId");
            order.intro = text(entry, "intro");
            order.cemotionStatus = keqing ? YES : "0";
            order.cemotionMoney = SalesmanHandler.money(cemotion);
            if (keqing) {
                for (JsonElement gift : array(entry, "cemotionProduct")) {
                    Data.Product product = mData.product(text(gift.getAsJsonObject(), "skuId"));
                    if (product == null || product.giftPrice.isEmpty()) {
                        throw new StandInServer.Refusal("该商品不能作为客情赠品");
                    }
                    order.cemotions.add(orderLine(product, product.giftPrice,
                            String.valueOf(count(text(gift.getAsJsonObject(), "skuAmount")))));
                }
            }
            order.gifts.addAll(chosenGifts(priced.items(), array(entry, "selectGiveProduct")));
            order.overAccountStatus = over ? YES : "0";
            orders.add(order);
            committed.addAll(priced.lines);
        }
        account.creditAccount = SalesmanHandler.money(credit);
        for (Data.Order order : orders) {
            if (PAY_BALANCE.equals(order.payType)) {
                mData.payFromBalance(order, pay(order));
            }
        }
        mData.orders.addAll(orders);
        mData.cartLines.removeAll(committed);
        List<CommitOrder> answer = new ArrayList<>();
        for (Data.Order order : orders) {
            boolean keqing = YES.equals(order.cemotionStatus);
            boolean over = YES.equals(order.overAccountStatus);
            int units = 0;
            for (Data.OrderLine line : order.lines) {
                units += Integer.parseInt(line.num);
            }
            answer.add(Model.of(CommitOrder.class, "orderId", order.id, "dealerId", order.dealerId,
                    "dealerName", mData.dealer(order.dealerId).dealerName,
                    "description", keqing && over ? "客情订单且超出信用额度，待审批" : keqing ? "客情订单，待审批"
                            : over ? "超出信用额度，待审批" : "下单成功，待经销商审核",
                    "cemotionStatus", order.cemotionStatus, "overAccountStatus", order.overAccountStatus,
                    "realPayMoney", SalesmanHandler.money(pay(order)), "productAccount", String.valueOf(units)));
        }
        return answer;
    }

    /** What the store pays for the order: its real pay less the keqing money. */
    private static double pay(Data.Order order) {
        return Double.parseDouble(order.realPayMoney) - Double.parseDouble(order.cemotionMoney);
    }

    /** The gift options the items (skuId, amount) qualify for. */
    private Object promotionGifts(StandInServer.Call call) {
        Map<String, Integer> items = new HashMap<>();
        for (JsonElement element : array(call.requestData(), "skuIdList")) {
            JsonObject item = element.getAsJsonObject();
            items.merge(text(item, "skuId"), count(text(item, "amount")), Integer::sum);
        }
        return giftOptions(items);
    }

    /** The products that may be given as keqing gifts, by a part of their name. */
    private Object keqingGifts(StandInServer.Call call) {
        ownStore(call.salesman, call.param("storeId"));
        List<CemotionProduct> list = new ArrayList<>();
        for (Data.Product product : mData.products) {
            if (!product.giftPrice.isEmpty() && product.skuName.contains(call.param("skuName"))) {
                list.add(Model.of(CemotionProduct.class, "skuId", product.skuId, "skuName", product.skuName,
                        "skuImage", product.skuImage, "skuNewPrice", product.giftPrice,
                        "skuOldPrice", product.productPrice));
            }
        }
        return call.page(list);
    }

    /**
     * Every gift of every rule the items reach, a rule's gifts together under its numeric
     * promotionSkuId; selectNum is how many of them one may pick.
     */
    private List<BorrowGoodsGiveProduct> giftOptions(Map<String, Integer> items) {
        List<BorrowGoodsGiveProduct> list = new ArrayList<>();
        for (Data.Promotion promotion : mData.promotions) {
            if (!GIFTS.equals(promotion.kind)) {
                continue;
            }
            int units = 0;
            for (String skuId : promotion.skuIds) {
                units += items.getOrDefault(skuId, 0);
            }
            for (Data.GiveRule rule : promotion.rules) {
                if (units < rule.buyNum) {
                    continue;
                }
                for (Data.Gift gift : rule.gifts) {
                    Data.Product product = mData.product(gift.skuId);
                    list.add(Model.of(BorrowGoodsGiveProduct.class, "promotionId", promotion.id, "ruleId", rule.ruleId,
                            "promotionSkuId", rule.promotionSkuId, "promotionType", promotion.promotionType,
                            "title", promotion.title, "selectNum", rule.selectNum, "skuId", product.skuId,
                            "skuName", product.skuName, "skuImage", product.skuImage, "giveNum", gift.giveNum,
                            "oldPrice", product.productPrice, "nowPrice", gift.nowPrice));
                }
            }
        }
        return list;
    }

    /** The chosen promotion gifts, each one an option the items qualify for, within each group's cap. */
    private List<Data.OrderLine> chosenGifts(Map<String, Integer> items, JsonArray chosen) {
        List<BorrowGoodsGiveProduct> options = giftOptions(items);
        Map<String, Integer> picked = new HashMap<>();
        List<Data.OrderLine> lines = new ArrayList<>();
        for (JsonElement element : chosen) {
            JsonObject choice = element.getAsJsonObject();
            BorrowGoodsGiveProduct option = null;
            for (BorrowGoodsGiveProduct candidate : options) {
                if (candidate.getSkuId().equals(text(choice, "skuId")) && candidate.getRuleId().equals(text(choice, "ruleId"))
                        && candidate.getPromotionSkuId().equals(text(choice, "promotionSkuId"))) {
                    option = candidate;
                }
            }
            if (option == null || picked.merge(option.getPromotionSkuId(), 1, Integer::sum)
                    > Integer.parseInt(option.getSelectNum())) {
                throw new StandInServer.Refusal("所选赠品不符合促销规则");
            }
            lines.add(orderLine(mData.product(option.getSkuId()), option.getNowPrice(), option.getGiveNum()));
        }
        return lines;
    }

    private static Data.OrderLine orderLine(Data.Product product, String price, String num) {
        Data.OrderLine line = new Data.OrderLine();
        line.skuId = product.skuId;
        line.skuName = product.skuName;
        line.skuImage = product.skuImage;
        line.price = price;
        line.num = num;
        return line;
    }

    /** A dealer entry of confirm or commit: its cart lines priced. */
    private class Priced {
        final Data.Dealer dealer;
        final boolean own;
        final String cartList;
        final List<Data.CartLine> lines = new ArrayList<>();
        double fullCut;
        double commission;
        double realPay;
        int units;

        Priced(Data.Salesman salesman, Data.Store store, String source, JsonObject entry) {
            dealer = mData.dealer(text(entry, "dealerId"));
            cartList = text(entry, "cartList");
            for (String id : cartList.split(",")) {
                Data.CartLine line = line(salesman, id);
                if (dealer == null || !line.dealerId.equals(dealer.id) || !line.storeId.equals(store.id)
                        || !line.source.equals(source)) {
                    throw new StandInServer.Refusal("购物车商品已失效，请返回购物车重新结算");
                }
                lines.add(line);
            }
            own = own(dealer.id);
            double amount = 0;
            for (Data.CartLine line : lines) {
                Data.Product product = mData.product(line.skuId);
                amount += Double.parseDouble(product.productPrice) * line.productNum;
                commission += own ? 0 : Double.parseDouble(product.commission) * line.productNum;
                units += line.productNum;
            }
            for (Data.Promotion promotion : mData.promotions) {
                double reached = 0;
                for (Data.CartLine line : lines) {
                    if (promotion.skuIds.contains(line.skuId)) {
                        reached += Double.parseDouble(mData.product(line.skuId).productPrice) * line.productNum;
                    }
                }
                if (FULL_CUT.equals(promotion.kind) && reached > 0 && reached >= Double.parseDouble(promotion.fullMoney)) {
                    fullCut += Double.parseDouble(promotion.cutMoney);
                }
            }
            realPay = amount - fullCut;
        }

        Map<String, Integer> items() {
            Map<String, Integer> items = new LinkedHashMap<>();
            for (Data.CartLine line : lines) {
                items.put(line.skuId, line.productNum);
            }
            return items;
        }
    }

    private boolean own(String dealerId) {
        return mData.ownDealerIds.contains(dealerId);
    }

    /** The promotion a product is tagged with in the lists (its first). */
    private Data.Promotion promotionOf(String skuId) {
        for (Data.Promotion promotion : mData.promotions) {
            if (promotion.skuIds.contains(skuId)) {
                return promotion;
            }
        }
        return null;
    }

    /** A store the salesman serves. */
    private Data.Store ownStore(Data.Salesman salesman, String storeId) {
        Data.Store store = mData.store(storeId);
        if (store == null || !store.salesmanIds.contains(salesman.id)) {
            throw new StandInServer.Refusal("门店不存在");
        }
        return store;
    }

    private Data.StoreAccount account(String storeId) {
        Data.StoreAccount account = mData.storeAccount(storeId);
        if (account == null) {
            throw new StandInServer.Refusal("门店未开通账户");
        }
        return account;
    }

    /** The salesman's cart of the store in the channel. */
    private List<Data.CartLine> lines(Data.Salesman salesman, String storeId, String source) {
        List<Data.CartLine> list = new ArrayList<>();
        for (Data.CartLine line : mData.cartLines) {
            if (line.salesmanId.equals(salesman.id) && line.storeId.equals(storeId) && line.source.equals(source)) {
                list.add(line);
            }
        }
        return list;
    }

    /** The salesman's cart line; one that is gone is refused. */
    private Data.CartLine line(Data.Salesman salesman, String shoppingId) {
        for (Data.CartLine line : mData.cartLines) {
            if (line.shoppingId.equals(shoppingId) && line.salesmanId.equals(salesman.id)) {
                return line;
            }
        }
        throw new StandInServer.Refusal("购物车商品已失效，请返回购物车重新结算");
    }

    /** The cart's count, in products (the unit of a commit's productAccount). */
    private int cartCount(Data.Salesman salesman, String storeId, String source) {
        int count = 0;
        for (Data.CartLine line : lines(salesman, storeId, source)) {
            count += line.productNum;
        }
        return count;
    }

    /** A quantity of at least one. */
    private static int count(String value) {
        try {
            int num = Integer.parseInt(value);
            if (num > 0) {
                return num;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new StandInServer.Refusal("请选择商品数量");
    }

    private static double money(String value) {
        try {
            return value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new StandInServer.Refusal("请输入正确的金额");
        }
    }

    private static JsonArray shoppingCart(JsonObject request) {
        JsonArray carts = array(request, "shoppingCart");
        if (carts.size() == 0) {
            throw new StandInServer.Refusal("请选择商品");
        }
        return carts;
    }
}
