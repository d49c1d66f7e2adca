package com.dalviren.you.server;

import static com.dalviren.you.server.StandInServer.now;
import static com.dalviren.you.server.StandInServer.text;

import com.dalviren.you.model.DisplayBrandInfo;
import com.dalviren.you.model.DisplayDetail;
import com.dalviren.you.model.DisplayHistory;
import com.dalviren.you.model.DisplayStoreDetail;
import com.dalviren.you.model.DoorHeadApplyStore;
import com.dalviren.you.model.DoorHeadApplyStoreDetail;
import com.dalviren.you.model.DoorHeadStoreDetail;
import com.dalviren.you.model.ListStore;
import com.dalviren.you.model.ProductListInfo;
import com.dalviren.you.model.PurchaseDetail;
import com.dalviren.you.model.PurchaseHistory;
import com.dalviren.you.model.StockUploadDetail;
import com.dalviren.you.model.StockUploadHistory;
import com.dalviren.you.model.StockUploadProduct;
import com.dalviren.you.model.TerminatorStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Part of the stand-in server: displays, door-head signs, stock reports and store purchases.
 */
class FieldHandler {

    private static final String TIME = "yyyy-MM-dd HH:mm";

    private final StandInServer mServer;
    private final Data mData;

    FieldHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
        server.withSession("/inter/purchase/listStore", this::dealerStores);
        server.withSession("/inter/purchase/listDealerCDSProduct", this::dealerProducts);
        server.withSession("/inter/purchase/addStorePurchase", this::addPurchase);
        server.withSession("/inter/purchase/listStorePurchase", this::purchases);
        server.withSession("/inter/purchase/getPurchaseDetail", this::purchaseDetail);
        server.withSession("/inter/storeDoorHead/getSalesmanStoreList", this::salesmanStores);
        server.withSession("/inter/storeDoorHead/getStoreDetail", this::doorHeadStore);
        server.withSession("/inter/storeDoorHead/addStoreDoorHeadApply", this::addDoorHeadApply);
        server.withSession("/inter/storeDoorHead/updateStoreDoorHeadApply", this::updateDoorHeadApply);
        server.withSession("/inter/storeDoorHead/getStoreDoorHeadApplyList", this::doorHeadApplies);
        server.withSession("/inter/storeDoorHead/getStoreDoorHeadApplyDetail", this::doorHeadApplyDetail);
        server.withSession("/inter/visitDisplay/getStoreDetail", this::displayStore);
        server.withSession("/inter/visitDisplay/listDealerContractBrand", this::dealerBrands);
        server.withSession("/inter/visitDisplay/saveVisitDisplay", this::saveDisplay);
        server.withSession("/inter/visitDisplay/finishVisitDisplay", this::finishDisplay);
        server.withSession("/inter/visitDisplay/getDisPlayVisitList", this::displays);
        server.withSession("/inter/visitDisplay/getDisPlayVisitDetail", this::displayDetail);
        server.withSession("/inter/storeStockReport/getProductListOfDealer", this::contractedProducts);
        server.withSession("/inter/storeStockReport/addStoreStockReport", this::addStockReport);
        server.withSession("/inter/storeStockReport/getStoreStockReportList", this::stockReports);
        server.withSession("/inter/storeStockReport/getStoreStockReportDetail", this::stockReportDetail);
    }

    // ---- stores and products ----

    /** The salesman's stores that the dealer serves, by a part of their name. */
    private Object dealerStores(StandInServer.Call call) {
        return stores(call, ListStore.class, store -> store.dealerId.equals(call.param("dealerId")));
    }

    /** The salesman's stores, by a part of their name. */
    private Object salesmanStores(StandInServer.Call call) {
        return stores(call, TerminatorStore.class, store -> true);
    }

    /** A page of the salesman's stores that match and whose name holds storeName, as rows of the type. */
    private <T> List<T> stores(StandInServer.Call call, Class<T> type, Predicate<Data.Store> match) {
        List<T> list = new ArrayList<>();
        for (Data.Store store : mData.stores) {
            if (store.salesmanIds.contains(call.salesman.id) && match.test(store)
                    && store.storeName.contains(call.param("storeName"))) {
                list.add(Model.of(type, "storeId", store.id, "storeName", store.storeName,
                        "storeAddress", store.storeAddress));
            }
        }
        return call.page(list);
    }

    /** The dealer's products in its stock system, of one brand when a brandId is given, by a part of their name. */
    private Object dealerProducts(StandInServer.Call call) {
        List<StockUploadProduct> list = new ArrayList<>();
        for (Data.Product product : mData.products) {
            if (product.dealerId.equals(call.param("dealerId"))
                    && (call.param("brandId").isEmpty() || product.brandId.equals(call.param("brandId")))
                    && product.skuName.contains(call.param("skuName"))) {
                list.add(cdsProduct(product));
            }
        }
        return call.page(list);
    }

    /** The products of every dealer the salesman has a contract with, by a part of their name. */
    private Object contractedProducts(StandInServer.Call call) {
        List<StockUploadProduct> list = new ArrayList<>();
        for (Data.Product product : mData.products) {
            if (call.salesman.dealerIds.contains(product.dealerId) && product.skuName.contains(call.param("skuName"))) {
                list.add(cdsProduct(product));
            }
        }
        return call.page(list);
    }

    private StockUploadProduct cdsProduct(Data.Product product) {
        Data.CdsProduct cds = mData.cdsProduct(product.skuId);
        return Model.of(StockUploadProduct.class, "skuId", product.skuId, "skuName", product.skuName,
                "skuImage", product.skuImage, "productPrice", product.productPrice, "normms", cds.normms,
                "editionName", cds.editionName, "skuStock", String.valueOf(cds.stock), "cdsProductId", cds.cdsProductId);
    }

    /** The lines as the detail screens show them: the product's name, image, price, spec and the quantity. */
    private List<StockUploadProduct> shown(List<Data.ProductLine> lines) {
        List<StockUploadProduct> list = new ArrayList<>();
        for (Data.ProductLine line : lines) {
            Data.Product product = mData.product(line.skuId);
            Data.CdsProduct cds = mData.cdsProduct(line.skuId);
            list.add(Model.of(StockUploadProduct.class, "skuId", product.skuId, "skuName", product.skuName,
                    "skuImage", product.skuImage, "productPrice", product.productPrice, "skuNum", line.num,
                    "normms", cds.normms, "editionName", cds.editionName));
        }
        return list;
    }

    // ---- displays ----

    /** The store, its last reported display and the salesman's open display of it with the brands saved so far. */
    private Object displayStore(StandInServer.Call call) {
        Data.Store store = store(call, call.param("storeId"));
        Data.Display last = null;
        for (Data.Display display : mData.displays) {
            if (display.finished && display.storeId.equals(store.id)
                    && (last == null || display.reportTime.compareTo(last.reportTime) >= 0)) {
                last = display;
            }
        }
        Data.Display open = openDisplay(call.salesman, store.id);
        return Model.of(DisplayStoreDetail.class, "displayId", open == null ? "" : open.id,
                "storeName", store.storeName, "storeAddress", store.storeAddress,
                "lastDisplayVisitTime", last == null ? "" : last.reportTime,
                "dayNum", last == null ? "" : String.valueOf(daysSince(last.reportTime)),
                "brandList", open == null ? new ArrayList<>() : brands(open));
    }

    /** The brands of the dealer's products, in the order they first appear. */
    private Object dealerBrands(StandInServer.Call call) {
        Set<String> brandIds = new LinkedHashSet<>();
        for (Data.Product product : mData.products) {
            if (product.dealerId.equals(call.param("dealerId"))) {
                brandIds.add(product.brandId);
            }
        }
        List<DisplayBrandInfo> list = new ArrayList<>();
        for (String brandId : brandIds) {
            list.add(Model.of(DisplayBrandInfo.class, "dealerId", call.param("dealerId"), "brandId", brandId,
                    "brandName", brandName(brandId)));
        }
        return list;
    }

    /**
     * Saves one brand's photos of a kind (flag 1 before arranging, 2 after, 3 public) into the
     * salesman's open display of the store, which the first save opens; the products sent replace
     * the display's products.
     */
    private Object saveDisplay(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.Store store = store(call, text(request, "storeId"));
        List<String> images = strings(request.getAsJsonArray("displayImages"));
        if (images.isEmpty()) {
            throw new StandInServer.Refusal("请拍摄陈列照片");
        }
        String flag = text(request, "flag");
        if (!flag.matches("[123]")) {
            throw new StandInServer.Refusal("未知的照片类型");
        }
        List<Data.ProductLine> products = request.has("displayProductList")
                ? lines(request.getAsJsonArray("displayProductList"), "reportNum") : null;
        Data.Display display = openDisplay(call.salesman, store.id);
        if (!text(request, "displayId").isEmpty() && (display == null || !display.id.equals(text(request, "displayId")))) {
            throw new StandInServer.Refusal("陈列已提交");
        }
        if (display == null) {
            display = new Data.Display();
            display.id = mData.newId();
            display.salesmanId = call.salesman.id;
            display.storeId = store.id;
            mData.displays.add(display);
        }
        display.dealerId = text(request, "dealerId");
        String brandId = text(request, "brandId");
        Data.DisplayBrand brand = null;
        for (Data.DisplayBrand saved : display.brands) {
            if (saved.brandId.equals(brandId)) {
                brand = saved;
            }
        }
        if (brand == null) {
            brand = new Data.DisplayBrand();
            brand.brandId = brandId;
            brand.brandName = brandName(brandId);
            display.brands.add(brand);
        }
        if (flag.equals("1")) {
            brand.frontImages = images;
        } else if (flag.equals("2")) {
            brand.backImages = images;
        } else {
            brand.publicImages = images;
        }
        if (!text(request, "remark").isEmpty()) {
            brand.remark = text(request, "remark");
        }
        if (products != null) {
            display.products = products;
        }
        return new StandInServer.TopLevel("displayId", display.id);
    }

    /** Reports the salesman's open display: it gets its time and remark and leaves the open ones. */
    private Object finishDisplay(StandInServer.Call call) {
        Data.Display display = mine(call, mData.displays, call.param("displayId"), open -> !open.finished, "请先上传陈列照片");
        display.finished = true;
        display.remark = call.param("remark");
        display.reportType = call.param("reportType");
        display.planId = call.param("planId");
        display.reportTime = now();
        visitTask(call, display.storeId, display.planId, display.reportType, "CLZS");
        return new StandInServer.TopLevel("displayId", display.id);
    }

    /** The salesman's reported displays, newest first, by a part of the store's name. */
    private Object displays(StandInServer.Call call) {
        return history(call, mData.displays, display -> display.reportTime, display -> display.finished,
                (display, store) -> Model.of(DisplayHistory.class, "displayId", display.id, "storeName", store.storeName,
                        "storeAddress", store.storeAddress, "reportTime", display.reportTime));
    }

    private Object displayDetail(StandInServer.Call call) {
        Data.Display display = mine(call, mData.displays, call.param("displayId"), reported -> reported.finished, "陈列记录不存在");
        Data.Store store = mData.store(display.storeId);
        return Model.of(DisplayDetail.class, "storeName", store.storeName, "storeAddress", store.storeAddress,
                "storeContact", store.bossName, "storeMobile", store.bossMobile, "dealerName", dealerName(display.dealerId),
                "reportTime", display.reportTime, "remark", display.remark, "displayBrandInfoList", brands(display),
                "displayProductList", shown(display.products));
    }

    private Data.Display openDisplay(Data.Salesman salesman, String storeId) {
        for (Data.Display display : mData.displays) {
            if (!display.finished && display.salesmanId.equals(salesman.id) && display.storeId.equals(storeId)) {
                return display;
            }
        }
        return null;
    }

    private List<DisplayBrandInfo> brands(Data.Display display) {
        List<DisplayBrandInfo> list = new ArrayList<>();
        for (Data.DisplayBrand brand : display.brands) {
            list.add(Model.of(DisplayBrandInfo.class, "dealerId", display.dealerId, "brandId", brand.brandId,
                    "brandName", brand.brandName, "remark", brand.remark, "displayFrontImages", brand.frontImages,
                    "displayBackImages", brand.backImages, "publicImages", brand.publicImages));
        }
        return list;
    }

    // ---- stock reports ----

    /** Stores a report of the store's stock of the dealer's products and gives it a code. */
    private Object addStockReport(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.Store store = store(call, text(request, "storeId"));
        List<Data.ProductLine> lines = lines(request.getAsJsonArray("productList"), "skuNum");
        if (lines.isEmpty()) {
            throw new StandInServer.Refusal("请选择上报的商品");
        }
        Data.StockReport report = new Data.StockReport();
        report.id = mData.newId();
        report.reportTime = now();
        report.reportStockCode = "KC" + report.reportTime.substring(0, 10).replace("-", "") + report.id;
        report.salesmanId = call.salesman.id;
        report.storeId = store.id;
        report.dealerId = text(request, "dealerId");
        report.reportType = text(request, "reportType");
        report.planId = text(request, "planId");
        report.remark = text(request, "remark");
        report.lines = lines;
        mData.stockReports.add(report);
        visitTask(call, store.id, report.planId, report.reportType, "KCSC");
        return new StandInServer.TopLevel("id", report.id, "reportStockCode", report.reportStockCode);
    }

    /** The salesman's stock reports, newest first, by a part of the store's name; reportNum counts the products. */
    private Object stockReports(StandInServer.Call call) {
        return history(call, mData.stockReports, report -> report.reportTime, report -> true,
                (report, store) -> Model.of(StockUploadHistory.class, "id", report.id, "storeName", store.storeName,
                        "storeAddress", store.storeAddress, "reportStockCode", report.reportStockCode,
                        "reportNum", String.valueOf(report.lines.size()), "reportTime", report.reportTime));
    }

    private Object stockReportDetail(StandInServer.Call call) {
        Data.StockReport report = mine(call, mData.stockReports, call.param("id"), stored -> true, "上报记录不存在");
        Data.Store store = mData.store(report.storeId);
        return Model.of(StockUploadDetail.class, "storeName", store.storeName, "storeAddress", store.storeAddress,
                "bossName", store.bossName, "bossMobile", store.bossMobile, "dealerName", dealerName(report.dealerId),
                "reportStockCode", report.reportStockCode, "reportTime", report.reportTime, "remark", report.remark,
                "productList", shown(report.lines));
    }

    // ---- door-head signs ----

    /** The store with its current door-head photo (its first picture, if it has one). */
    private Object doorHeadStore(StandInServer.Call call) {
        Data.Store store = store(call, call.param("storeId"));
        return Model.of(DoorHeadStoreDetail.class, "storeName", store.storeName, "storeAddress", store.storeAddress,
                "bossName", store.bossName, "bossMobile", store.bossMobile, "oldDoorheadImg", doorHead(store));
    }

    private Object addDoorHeadApply(StandInServer.Call call) {
        Data.Store store = store(call, call.param("storeId"));
        if (call.param("newDoorheadImg").isEmpty()) {
            throw new StandInServer.Refusal("请拍摄新门头照片");
        }
        Data.DoorHeadApply apply = new Data.DoorHeadApply();
        apply.id = mData.newId();
        apply.salesmanId = call.salesman.id;
        apply.storeId = store.id;
        apply.applyStatus = "1";
        apply.oldDoorheadImg = doorHead(store);
        apply.newDoorheadImg = call.param("newDoorheadImg");
        apply.remark = call.param("remark");
        apply.applyTime = now();
        mData.doorHeadApplies.add(apply);
        return new StandInServer.TopLevel("id", apply.id);
    }

    /** Sends a rejected application again with a new photo and remark: it is pending once more. */
    private Object updateDoorHeadApply(StandInServer.Call call) {
        Data.DoorHeadApply apply = doorHeadApply(call);
        if (!"3".equals(apply.applyStatus)) {
            throw new StandInServer.Refusal("只有被驳回的申请可以修改");
        }
        if (call.param("newDoorheadImg").isEmpty()) {
            throw new StandInServer.Refusal("请拍摄新门头照片");
        }
        apply.newDoorheadImg = call.param("newDoorheadImg");
        apply.remark = call.param("remark");
        apply.applyStatus = "1";
        apply.applyTime = now();
        apply.reason = "";
        apply.verifyTime = "";
        return null;
    }

    /** The salesman's applications, newest first, by a part of the store's name. */
    private Object doorHeadApplies(StandInServer.Call call) {
        return history(call, mData.doorHeadApplies, apply -> apply.applyTime, apply -> true,
                (apply, store) -> Model.of(DoorHeadApplyStore.class, "id", apply.id, "storeImg", apply.newDoorheadImg,
                        "storeName", store.storeName, "storeTypeName", name(mData.storeTypes, store.storeType),
                        "storeGradeName", name(mData.storeGrades, store.storeGrade), "storeAddress", store.storeAddress,
                        "applyStatus", apply.applyStatus));
    }

    private Object doorHeadApplyDetail(StandInServer.Call call) {
        Data.DoorHeadApply apply = doorHeadApply(call);
        Data.Store store = mData.store(apply.storeId);
        return Model.of(DoorHeadApplyStoreDetail.class, "storeId", store.id, "storeName", store.storeName,
                "storeAddress", store.storeAddress, "bossName", store.bossName, "bossMobile", store.bossMobile,
                "dealerName", dealerName(store.dealerId), "storeTypeName", name(mData.storeTypes, store.storeType),
                "storeGradeName", name(mData.storeGrades, store.storeGrade), "applyTime", apply.applyTime,
                "remark", apply.remark, "applyStatus", apply.applyStatus, "reason", apply.reason,
                "verifyTime", apply.verifyTime, "oldDoorheadImg", apply.oldDoorheadImg,
                "newDoorheadImg", apply.newDoorheadImg);
    }

    private Data.DoorHeadApply doorHeadApply(StandInServer.Call call) {
        return mine(call, mData.doorHeadApplies, call.param("id"), apply -> true, "门头申请不存在");
    }

    private static String doorHead(Data.Store store) {
        return store.images.isEmpty() ? "" : store.images.get(0);
    }

    // ---- purchase orders ----

    /**
     * Stores each purchase order of the request (code, date, remark, products and photos) for the
     * store; an order lacking any of code, date, products or photos, or asking more than the
     * dealer's stock, refuses the whole request.
     */
    private Object addPurchase(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.Store store = store(call, text(request, "storeId"));
        JsonArray orders = request.getAsJsonArray("purchaseList");
        if (orders == null || orders.size() == 0) {
            throw new StandInServer.Refusal("请完善提交信息");
        }
        List<Data.Purchase> purchases = new ArrayList<>();
        for (JsonElement element : orders) {
            JsonObject order = element.getAsJsonObject();
            Data.Purchase purchase = new Data.Purchase();
            purchase.purchaseCode = text(order, "purchaseCode");
            purchase.purchaseTime = text(order, "purchaseTime");
            purchase.lines = lines(order.getAsJsonArray("productList"), "purchaseQuantity");
            purchase.images = strings(order.getAsJsonArray("imgPathList"));
            if (purchase.purchaseCode.isEmpty() || purchase.purchaseTime.isEmpty() || purchase.lines.isEmpty()
                    || purchase.images.isEmpty()) {
                throw new StandInServer.Refusal("请完善提交信息");
            }
            for (Data.ProductLine line : purchase.lines) {
                if (line.num > mData.cdsProduct(line.skuId).stock) {
                    throw new StandInServer.Refusal("数量不能超过库存");
                }
            }
            purchase.intro = text(order, "intro");
            purchases.add(purchase);
        }
        for (Data.Purchase purchase : purchases) {
            purchase.id = mData.newId();
            purchase.salesmanId = call.salesman.id;
            purchase.storeId = store.id;
            purchase.dealerId = text(request, "dealerId");
            purchase.reportType = text(request, "reportType");
            purchase.planId = text(request, "planId");
            purchase.reportTime = now();
            mData.purchases.add(purchase);
        }
        visitTask(call, store.id, text(request, "planId"), text(request, "reportType"), "JHD");
        return null;
    }

    /** The salesman's purchase orders, newest first, by a part of the store's name. */
    private Object purchases(StandInServer.Call call) {
        return history(call, mData.purchases, purchase -> purchase.reportTime, purchase -> true,
                (purchase, store) -> Model.of(PurchaseHistory.class, "purchaseId", purchase.id, "storeName", store.storeName,
                        "storeAddress", store.storeAddress, "purchaseCode", purchase.purchaseCode,
                        "purchaseTime", purchase.purchaseTime, "reportTime", purchase.reportTime));
    }

    private Object purchaseDetail(StandInServer.Call call) {
        Data.Purchase purchase = mine(call, mData.purchases, call.param("purchaseId"), stored -> true, "进货单不存在");
        Data.Store store = mData.store(purchase.storeId);
        List<ProductListInfo> products = new ArrayList<>();
        for (Data.ProductLine line : purchase.lines) {
            Data.Product product = mData.product(line.skuId);
            products.add(Model.of(ProductListInfo.class, "skuImage", product.skuImage, "skuName", product.skuName,
                    "productPrice", product.productPrice, "purchaseQuantity", String.valueOf(line.num)));
        }
        return Model.of(PurchaseDetail.StorePurchaseDetail.class, "storeName", store.storeName,
                "storeAddress", store.storeAddress, "name", store.bossName, "mobile", store.bossMobile,
                "purchaseCode", purchase.purchaseCode, "purchaseTime", purchase.purchaseTime,
                "reportTime", purchase.reportTime, "intro", purchase.intro, "productList", products);
    }

    // ---- helpers ----

    /** A report sent from a store visit (reportType "1") marks its task done in the salesman's visit there. */
    private void visitTask(StandInServer.Call call, String storeId, String planId, String reportType, String code) {
        Data.Visit visit = mData.visit(call.salesman, storeId, planId);
        if ("1".equals(reportType) && visit != null && visit.event(code) == null) {
            VisitHandler.addEvent(visit, code, "", new ArrayList<>());
        }
    }

    /** One of the salesman's stores; any other is refused. */
    private Data.Store store(StandInServer.Call call, String id) {
        Data.Store store = mData.store(id);
        if (store == null || !store.salesmanIds.contains(call.salesman.id)) {
            throw new StandInServer.Refusal("门店不存在");
        }
        return store;
    }

    /** The product lines sent, each {skuId, <quantity>}; a negative quantity or an unknown product is refused. */
    private List<Data.ProductLine> lines(JsonArray products, String quantity) {
        List<Data.ProductLine> lines = new ArrayList<>();
        if (products == null) {
            return lines;
        }
        for (JsonElement element : products) {
            JsonObject product = element.getAsJsonObject();
            String skuId = text(product, "skuId");
            int num = Integer.parseInt(text(product, quantity));
            if (mData.product(skuId) == null || mData.cdsProduct(skuId) == null) {
                throw new StandInServer.Refusal("商品不存在");
            }
            if (num < 0) {
                throw new StandInServer.Refusal("数量不能为负数");
            }
            lines.add(new Data.ProductLine(skuId, num));
        }
        return lines;
    }

    /** The salesman's record of that id, if it matches; else refused with the message. */
    private static <R extends Data.StoreRecord> R mine(StandInServer.Call call, List<R> records, String id,
            Predicate<R> match, String refusal) {
        for (R record : records) {
            if (record.id.equals(id) && record.salesmanId.equals(call.salesman.id) && match.test(record)) {
                return record;
            }
        }
        throw new StandInServer.Refusal(refusal);
    }

    /** A page of the salesman's records that match, newest first, whose store's name holds storeName, as rows. */
    private <R extends Data.StoreRecord> List<Object> history(StandInServer.Call call, List<R> records,
            Function<R, String> time, Predicate<R> match, BiFunction<R, Data.Store, Object> row) {
        List<R> sorted = new ArrayList<>(records);
        // newest first; of equal times the later stored comes first
        Collections.reverse(sorted);
        sorted.sort(Comparator.comparing(time, Comparator.nullsFirst(Comparator.<String>naturalOrder())).reversed());
        List<Object> list = new ArrayList<>();
        for (R record : sorted) {
            Data.Store store = mData.store(record.storeId);
            if (record.salesmanId.equals(call.salesman.id) && match.test(record)
                    && store.storeName.contains(call.param("storeName"))) {
                list.add(row.apply(record, store));
            }
        }
        return call.page(list);
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                list.add(element.getAsString());
            }
        }
        return list;
    }

    private String brandName(String brandId) {
        return name(mData.brands, brandId);
    }

    private String dealerName(String dealerId) {
        Data.Dealer dealer = mData.dealer(dealerId);
        return dealer == null ? "" : dealer.dealerName;
    }

    private static String name(List<Data.Named> names, String id) {
        for (Data.Named named : names) {
            if (named.id.equals(id)) {
                return named.name;
            }
        }
        return "";
    }

    /** Whole days from the time to now. */
    private static long daysSince(String time) {
        try {
            Date then = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time.substring(0, 10));
            Date today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(now().substring(0, 10));
            return TimeUnit.MILLISECONDS.toDays(today.getTime() - then.getTime());
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
