/*
 * Converts server response text using one shared Gson instance. toObject binds a whole body to a
 * class and never returns null, falling back to a new instance. The parseXxx readers go through
 * parseData, which takes the top-level data member out of the body and binds it to one type, or
 * through parseList, which first wraps the element class in a List type. map2json goes the other
 * way and turns a request map into JSON text. The parse readers catch nothing, so malformed bodies
 * reach the caller as Gson exceptions.
 */
package com.dalviren.you.util;

import com.dalviren.you.model.Account;
import com.dalviren.you.model.Approver;
import com.dalviren.you.model.Area;
import com.dalviren.you.model.BindCompany;
import com.dalviren.you.model.BorrowGoodsApplySuccess;
import com.dalviren.you.model.BorrowGoodsGiveProduct;
import com.dalviren.you.model.BorrowProduct;
import com.dalviren.you.model.CarSalesBorrowBillOrder;
import com.dalviren.you.model.CarSalesBorrowBillProduct;
import com.dalviren.you.model.CarSalesBorrowGoodsOrderDetail;
import com.dalviren.you.model.CarSalesCart;
import com.dalviren.you.model.CemotionProduct;
import com.dalviren.you.model.Cart;
import com.dalviren.you.model.CheckTag;
import com.dalviren.you.model.CheckTagByMaterial;
import com.dalviren.you.model.Client;
import com.dalviren.you.model.ClientDetails;
import com.dalviren.you.model.ClientFilter;
import com.dalviren.you.model.ClientInfo;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.CommitOrder;
import com.dalviren.you.model.Company;
import com.dalviren.you.model.ConfirmOrder;
import com.dalviren.you.model.CreateOrderSuccessInfo;
import com.dalviren.you.model.DealerInfo;
import com.dalviren.you.model.DebtListInfo;
import com.dalviren.you.model.DiscountRecordInfo;
import com.dalviren.you.model.DisplayBrandInfo;
import com.dalviren.you.model.DisplayDetail;
import com.dalviren.you.model.DisplayHistory;
import com.dalviren.you.model.DisplayStoreDetail;
import com.dalviren.you.model.DoorHeadApplyStore;
import com.dalviren.you.model.DoorHeadApplyStoreDetail;
import com.dalviren.you.model.DoorHeadStoreDetail;
import com.dalviren.you.model.EventMarketing;
import com.dalviren.you.model.EventMarketingApplyInfo;
import com.dalviren.you.model.EventMarketingApplyOrder;
import com.dalviren.you.model.EventMarketingDetailInfo;
import com.dalviren.you.model.FeastBorrowGoodsOrder;
import com.dalviren.you.model.FeastBorrowGoodsOrderDetails;
import com.dalviren.you.model.FeastOrder;
import com.dalviren.you.model.FeastOrderDetailsInfo;
import com.dalviren.you.model.FeastOrderGift;
import com.dalviren.you.model.ListStore;
import com.dalviren.you.model.MaterialDetail;
import com.dalviren.you.model.MaterielHistory;
import com.dalviren.you.model.Message;
import com.dalviren.you.model.MessageDetail;
import com.dalviren.you.model.MyCommission;
import com.dalviren.you.model.MyOrder;
import com.dalviren.you.model.Order;
import com.dalviren.you.model.OrderDetailsInfo;
import com.dalviren.you.model.OrderFilter;
import com.dalviren.you.model.Plan;
import com.dalviren.you.model.PrepayDetails;
import com.dalviren.you.model.ProductFilter;
import com.dalviren.you.model.ProductInfo;
import com.dalviren.you.model.ProductList;
import com.dalviren.you.model.ProductMessage;
import com.dalviren.you.model.PurchaseDetail;
import com.dalviren.you.model.PurchaseHistory;
import com.dalviren.you.model.ReceivableDebtInfo;
import com.dalviren.you.model.RechargeHistory;
import com.dalviren.you.model.RoadLine;
import com.dalviren.you.model.Salesman;
import com.dalviren.you.model.SalesmanDetails;
import com.dalviren.you.model.SalesmanInfo;
import com.dalviren.you.model.ServiceArea;
import com.dalviren.you.model.SettledCommission;
import com.dalviren.you.model.SettlingCommission;
import com.dalviren.you.model.StockUploadDetail;
import com.dalviren.you.model.StockUploadHistory;
import com.dalviren.you.model.StockUploadProduct;
import com.dalviren.you.model.StoreEvent;
import com.dalviren.you.model.TeamGroup;
import com.dalviren.you.model.TeamGroupDetail;
import com.dalviren.you.model.TerminatorStore;
import com.dalviren.you.model.User;
import com.dalviren.you.model.UserHomeInfo;
import com.dalviren.you.model.VisitClient;
import com.dalviren.you.model.VisitPlan;
import com.dalviren.you.model.VisitPlanDetail;
import com.dalviren.you.model.VisitRecord;
import com.dalviren.you.model.VisitTaskListInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * JSON 解析：服务器的应答为 {"code":"1","message":"…","data":…}，
 * toObject 读取 code 与 message，各 parseXxx 把 data 解析为调用者需要的类型
 */
public class JsonUtil {

    /**
     * Gson instances are thread-safe, so this single instance can be shared by callers on any
     * thread.
     */
    private static final Gson GSON = new Gson();

    /**
     * A body that is not JSON gives an empty object, so its code is not the success code.
     */
    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            // Gson gives null for empty input; that case falls through to a new instance, as a
            // syntax error does.
            T t = GSON.fromJson(json, clazz);
            if (t != null) {
                return t;
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        try {
            // Needs an accessible no-argument constructor; any failure here is rethrown as
            // IllegalArgumentException, so callers never receive null.
            return clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String map2json(Map<String, Object> map) {
        return GSON.toJson(map);
    }

    /** 应答中的 data 解析为 type */
    private static <T> T parseData(String json, Type type) {
        // Parses the whole body to a tree and binds only its data member. A missing or JSON-null
        // data gives null. A body that is not a JSON object throws IllegalStateException, and
        // malformed text throws JsonSyntaxException.
        return GSON.fromJson(JsonParser.parseString(json).getAsJsonObject().get("data"), type);
    }

    /** 应答中的 data 为 clazz 的列表 */
    private static <T> List<T> parseList(String json, Class<T> clazz) {
        // getParameterized builds List<clazz> at runtime because a Class object cannot carry an
        // element type; Gson fills an ArrayList, e.g. data [{…},{…}] gives two elements.
        return parseData(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    /**
     * data must be a JSON array; when data is missing the result is null, not an empty list, so
     * callers should check before iterating.
     */
    public static List<ProductMessage> parseAddProductList(String json) {
        return parseList(json, ProductMessage.class);
    }

    /**
     * Array under data, with each element bound to Approver.
     */
    public static List<Approver> parseApproverList(String json) {
        return parseList(json, Approver.class);
    }

    public static List<Area> parseAreaList(String json) {
        return parseList(json, Area.class);
    }

    /**
     * Binds to ClientMessage, as parseClientGrade, parseDealerList, parseScoreList and several
     * other readers do, so a change to ClientMessage fields affects all of them.
     */
    public static List<ClientMessage> parseAssessList(String json) {
        return parseList(json, ClientMessage.class);
    }

    /**
     * Array of CheckTag objects.
     */
    public static List<CheckTag> parseAssessTag(String json) {
        return parseList(json, CheckTag.class);
    }

    /**
     * Elements are bound to CheckTagByMaterial.
     */
    public static List<CheckTagByMaterial> parseAssessTagByStore(String json) {
        return parseList(json, CheckTagByMaterial.class);
    }

    /**
     * data is read as one Account object, not as an array.
     */
    public static Account parseBalanceList(String json) {
        return parseData(json, Account.class);
    }

    /**
     * data is a single JSON object.
     */
    public static BindCompany parseBindCompanyInfo(String json) {
        return parseData(json, BindCompany.class);
    }

    /**
     * data is a single JSON object.
     */
    public static BorrowGoodsApplySuccess parseBorrowGoodsApplySuccess(String json) {
        return parseData(json, BorrowGoodsApplySuccess.class);
    }

    /**
     * data is an array.
     */
    public static List<BorrowGoodsGiveProduct> parseBorrowGoodsGiveProductList(String json) {
        return parseList(json, BorrowGoodsGiveProduct.class);
    }

    /**
     * data is an array of orders.
     */
    public static List<CarSalesBorrowBillOrder> parseCarSalesBorrowBillOrderList(String json) {
        return parseList(json, CarSalesBorrowBillOrder.class);
    }

    /**
     * data is an array.
     */
    public static List<CarSalesBorrowBillProduct> parseCarSalesBorrowBillProductList(String json) {
        return parseList(json, CarSalesBorrowBillProduct.class);
    }

    /**
     * data is a single object.
     */
    public static CarSalesBorrowGoodsOrderDetail parseCarSalesBorrowGoodsOrderDetail(String json) {
        return parseData(json, CarSalesBorrowGoodsOrderDetail.class);
    }

    /**
     * Elements use the nested CartProduct of CarSalesCart, a different type from the
     * Cart.CartProduct used by parseCartList.
     */
    public static List<CarSalesCart.CartProduct> parseCarSalesCartList(String json) {
        return parseList(json, CarSalesCart.CartProduct.class);
    }

    /**
     * Elements are bound to BorrowProduct.
     */
    public static List<BorrowProduct> parseCarSalesProductList(String json) {
        return parseList(json, BorrowProduct.class);
    }

    /**
     * Uses Cart.CartProduct; parseCarSalesCartList reads the other cart's item type.
     */
    public static List<Cart.CartProduct> parseCartList(String json) {
        return parseList(json, Cart.CartProduct.class);
    }

    /**
     * data is read as text: a JSON string as it stands and a number such as 3 as "3"; an object or
     * array makes Gson throw.
     */
    public static String parseCartNum(String json) {
        return parseData(json, String.class);
    }

    /**
     * Same element type as parseCermotionProList.
     */
    public static List<CemotionProduct> parseCartSalesGiftProList(String json) {
        return parseList(json, CemotionProduct.class);
    }

    /**
     * Same element type as parseCartSalesGiftProList.
     */
    public static List<CemotionProduct> parseCermotionProList(String json) {
        return parseList(json, CemotionProduct.class);
    }

    /**
     * Same ClientFilter binding as parseClientFilterCondition and parseScoreTagByAssess.
     */
    public static ClientFilter parseClientAssessFilterCondition(String json) {
        return parseData(json, ClientFilter.class);
    }

    /**
     * data is a single object.
     */
    public static ClientDetails parseClientDetails(String json) {
        return parseData(json, ClientDetails.class);
    }

    /**
     * Reads data as text, the same way parseCartNum does.
     */
    public static String parseClientExist(String json) {
        return parseData(json, String.class);
    }

    /**
     * data is one ClientFilter object.
     */
    public static ClientFilter parseClientFilterCondition(String json) {
        return parseData(json, ClientFilter.class);
    }

    /**
     * One of the ClientMessage list readers.
     */
    public static List<ClientMessage> parseClientGrade(String json) {
        return parseList(json, ClientMessage.class);
    }

    /**
     * data is a single object.
     */
    public static ClientInfo parseClientInfo(String json) {
        return parseData(json, ClientInfo.class);
    }

    /**
     * Same Client list binding as parseLeaderClientList.
     */
    public static List<Client> parseClientList(String json) {
        return parseList(json, Client.class);
    }

    /**
     * ClientMessage list.
     */
    public static List<ClientMessage> parseClientStoreHeadList(String json) {
        return parseList(json, ClientMessage.class);
    }

    /**
     * ClientMessage list, also used by parseGroupClientTypeAndModel.
     */
    public static List<ClientMessage> parseClientTypeAndModel(String json) {
        return parseList(json, ClientMessage.class);
    }

    /**
     * data is one StoreEvent; parseVisitDynamicList reads a list of the same type.
     */
    public static StoreEvent parseCommentDetailsInfo(String json) {
        return parseData(json, StoreEvent.class);
    }

    /**
     * data is an array.
     */
    public static List<CommitOrder> parseCommitOrderList(String json) {
        return parseList(json, CommitOrder.class);
    }

    /**
     * data is an array of Company.
     */
    public static List<Company> parseCompanyList(String json) {
        return parseList(json, Company.class);
    }

    /**
     * data is a single object.
     */
    public static ConfirmOrder parseConfirmOrder(String json) {
        return parseData(json, ConfirmOrder.class);
    }

    /**
     * Elements are bound to DisplayBrandInfo.
     */
    public static List<DisplayBrandInfo> parseContractBrandList(String json) {
        return parseList(json, DisplayBrandInfo.class);
    }

    /**
     * data is a single object.
     */
    public static CreateOrderSuccessInfo parseCreateOrderSuccessInfo(String json) {
        return parseData(json, CreateOrderSuccessInfo.class);
    }

    /**
     * ClientMessage list.
     */
    public static List<ClientMessage> parseDealerList(String json) {
        return parseList(json, ClientMessage.class);
    }

    /**
     * data is one DebtListInfo object, not an array.
     */
    public static DebtListInfo parseDebtList(String json) {
        return parseData(json, DebtListInfo.class);
    }

    /**
     * data is a single object.
     */
    public static DiscountRecordInfo parseDiscountRecordInfo(String json) {
        return parseData(json, DiscountRecordInfo.class);
    }

    public static DisplayDetail parseDisplayDetail(String json) {
        return parseData(json, DisplayDetail.class);
    }

    /**
     * data is an array.
     */
    public static List<DisplayHistory> parseDisplayHistoryList(String json) {
        return parseList(json, DisplayHistory.class);
    }

    public static DisplayStoreDetail parseDisplayStoreDetail(String json) {
        return parseData(json, DisplayStoreDetail.class);
    }

    /**
     * Elements are DoorHeadApplyStore.
     */
    public static List<DoorHeadApplyStore> parseDoorHeadApplyList(String json) {
        return parseList(json, DoorHeadApplyStore.class);
    }

    public static DoorHeadApplyStoreDetail parseDoorHeadApplyStoreDetail(String json) {
        return parseData(json, DoorHeadApplyStoreDetail.class);
    }

    public static DoorHeadStoreDetail parseDoorHeadStoreDetail(String json) {
        return parseData(json, DoorHeadStoreDetail.class);
    }

    /**
     * data is a single object.
     */
    public static EventMarketingApplyInfo parseEventMarketingApplyInfo(String json) {
        return parseData(json, EventMarketingApplyInfo.class);
    }

    /**
     * data is an array.
     */
    public static List<EventMarketingApplyOrder> parseEventMarketingApplyOrderList(String json) {
        return parseList(json, EventMarketingApplyOrder.class);
    }

    public static EventMarketingDetailInfo parseEventMarketingDetailInfo(String json) {
        return parseData(json, EventMarketingDetailInfo.class);
    }

    /**
     * data is an array.
     */
    public static List<EventMarketing> parseEventMarketingList(String json) {
        return parseList(json, EventMarketing.class);
    }

    /**
     * data is a single object.
     */
    public static FeastBorrowGoodsOrderDetails parseFeastBorrowGoodsOrderDetailsInfo(String json) {
        return parseData(json, FeastBorrowGoodsOrderDetails.class);
    }

    /**
     * data is an array.
     */
    public static List<FeastBorrowGoodsOrder> parseFeastBorrowGoodsOrderList(String json) {
        return parseList(json, FeastBorrowGoodsOrder.class);
    }

    /**
     * Same FeastOrderGift element type as parseProductGiftList.
     */
    public static List<FeastOrderGift> parseFeastGiftList(String json) {
        return parseList(json, FeastOrderGift.class);
    }

    /**
     * data is a single object.
     */
    public static FeastOrderDetailsInfo parseFeastOrderDetails(String json) {
        return parseData(json, FeastOrderDetailsInfo.class);
    }

    /**
     * data is an array.
     */
    public static List<FeastOrder> parseFeastOrderList(String json) {
        return parseList(json, FeastOrder.class);
    }

    /**
     * ClientMessage list, like parseClientTypeAndModel.
     */
    public static List<ClientMessage> parseGroupClientTypeAndModel(String json) {
        return parseList(json, ClientMessage.class);
    }

    /**
     * Same DealerInfo binding as parseLastTime.
     */
    public static DealerInfo parseGroupLastTime(String json) {
        return parseData(json, DealerInfo.class);
    }

    /**
     * Same DealerInfo binding as parseGroupLastTime.
     */
    public static DealerInfo parseLastTime(String json) {
        return parseData(json, DealerInfo.class);
    }

    /**
     * Same Client list binding as parseClientList.
     */
    public static List<Client> parseLeaderClientList(String json) {
        return parseList(json, Client.class);
    }

    public static List<MaterielHistory> parseMarterielHistoryList(String json) {
        return parseList(json, MaterielHistory.class);
    }

    /**
     * data is an array, read as a list of MaterialDetail.
     */
    public static List<MaterialDetail> parseMaterialDetail(String json) {
        return parseList(json, MaterialDetail.class);
    }

    /**
     * data is a single object.
     */
    public static MessageDetail parseMessageDetail(String json) {
        return parseData(json, MessageDetail.class);
    }

    public static List<Message> parseMessageList(String json) {
        return parseList(json, Message.class);
    }

    /**
     * data is one MyCommission object, not an array.
     */
    public static MyCommission parseMyCommissionList(String json) {
        return parseData(json, MyCommission.class);
    }

    public static List<MyOrder> parseMyOrderList(String json) {
        return parseList(json, MyOrder.class);
    }

    /**
     * data is a single object.
     */
    public static OrderDetailsInfo parseOrderDetailsInfo(String json) {
        return parseData(json, OrderDetailsInfo.class);
    }

    /**
     * data is one OrderFilter object.
     */
    public static OrderFilter parseOrderFilterCondition(String json) {
        return parseData(json, OrderFilter.class);
    }

    public static List<Order> parseOrderList(String json) {
        return parseList(json, Order.class);
    }

    /**
     * data is a single object.
     */
    public static PrepayDetails parsePrepayDetails(String json) {
        return parseData(json, PrepayDetails.class);
    }

    /**
     * data is one ProductFilter object.
     */
    public static ProductFilter parseProductFilterCondition(String json) {
        return parseData(json, ProductFilter.class);
    }

    /**
     * Same FeastOrderGift element type as parseFeastGiftList.
     */
    public static List<FeastOrderGift> parseProductGiftList(String json) {
        return parseList(json, FeastOrderGift.class);
    }

    public static ProductInfo parseProductInfo(String json) {
        return parseData(json, ProductInfo.class);
    }

    /**
     * data is one ProductList object, not an array.
     */
    public static ProductList parseProductList(String json) {
        return parseData(json, ProductList.class);
    }

    /**
     * Binds to the StorePurchaseDetail type nested in PurchaseDetail.
     */
    public static PurchaseDetail.StorePurchaseDetail parsePurchaseDetail(String json) {
        return parseData(json, PurchaseDetail.StorePurchaseDetail.class);
    }

    public static List<PurchaseHistory> parsePurchaseHistoryList(String json) {
        return parseList(json, PurchaseHistory.class);
    }

    /**
     * data is one ReceivableDebtInfo object, not an array.
     */
    public static ReceivableDebtInfo parseReceivableDebtList(String json) {
        return parseData(json, ReceivableDebtInfo.class);
    }

    public static List<RechargeHistory> parseRechargeHistoryList(String json) {
        return parseList(json, RechargeHistory.class);
    }

    /** 驳回原因：messgaeId 为原因id，messgaeName 为原因 */
    public static List<ClientMessage> parseRejectReasonList(String json) {
        // ClientMessage list.
        return parseList(json, ClientMessage.class);
    }

    public static List<RoadLine> parseRoadLineList(String json) {
        return parseList(json, RoadLine.class);
    }

    public static SalesmanDetails parseSalesmanDetails(String json) {
        // data is a single object.
        return parseData(json, SalesmanDetails.class);
    }

    /**
     * ClientMessage list.
     */
    public static List<ClientMessage> parseSalesmanGradeList(String json) {
        return parseList(json, ClientMessage.class);
    }

    /**
     * ClientMessage list.
     */
    public static List<ClientMessage> parseSalesmanGroupList(String json) {
        return parseList(json, ClientMessage.class);
    }

    /**
     * data is a single object.
     */
    public static SalesmanInfo parseSalesmanInfo(String json) {
        return parseData(json, SalesmanInfo.class);
    }

    /**
     * data is an array.
     */
    public static List<Salesman> parseSalesmanList(String json) {
        return parseList(json, Salesman.class);
    }

    /**
     * ClientMessage list.
     */
    public static List<ClientMessage> parseScoreClassList(String json) {
        return parseList(json, ClientMessage.class);
    }

    /**
     * ClientMessage list.
     */
    public static List<ClientMessage> parseScoreList(String json) {
        return parseList(json, ClientMessage.class);
    }

    /**
     * Binds to ClientFilter, like the two filter-condition readers.
     */
    public static ClientFilter parseScoreTagByAssess(String json) {
        return parseData(json, ClientFilter.class);
    }

    public static List<ServiceArea> parseServiceAreaList(String json) {
        return parseList(json, ServiceArea.class);
    }

    /**
     * data is a single object.
     */
    public static SettledCommission parseSettledCommission(String json) {
        return parseData(json, SettledCommission.class);
    }

    /**
     * data is a single object.
     */
    public static SettlingCommission parseSettlingCommission(String json) {
        return parseData(json, SettlingCommission.class);
    }

    /**
     * data is a single object.
     */
    public static StockUploadDetail parseStockUploadDetail(String json) {
        return parseData(json, StockUploadDetail.class);
    }

    public static List<StockUploadHistory> parseStockUploadHistoryList(String json) {
        return parseList(json, StockUploadHistory.class);
    }

    public static List<StockUploadProduct> parseStockUploadProductList(String json) {
        return parseList(json, StockUploadProduct.class);
    }

    /**
     * ClientMessage list.
     */
    public static List<ClientMessage> parseStoreAreaGroupList(String json) {
        return parseList(json, ClientMessage.class);
    }

    /**
     * Elements are ListStore.
     */
    public static List<ListStore> parseStoreList(String json) {
        return parseList(json, ListStore.class);
    }

    /**
     * data is one TeamGroupDetail object.
     */
    public static TeamGroupDetail parseTeamDetail(String json) {
        return parseData(json, TeamGroupDetail.class);
    }

    /**
     * Elements are TeamGroup.
     */
    public static List<TeamGroup> parseTeamHistoryList(String json) {
        return parseList(json, TeamGroup.class);
    }

    public static List<TerminatorStore> parseTerminatorStoreList(String json) {
        return parseList(json, TerminatorStore.class);
    }

    /**
     * Elements are VisitPlan, whereas parseVisitPlanList uses Plan.
     */
    public static List<VisitPlan> parseTodayVisitPlanList(String json) {
        return parseList(json, VisitPlan.class);
    }

    /**
     * data is one User object.
     */
    public static User parseUserInfo(String json) {
        return parseData(json, User.class);
    }

    /**
     * data is one UserHomeInfo object.
     */
    public static UserHomeInfo parseUserInfoFromHome(String json) {
        return parseData(json, UserHomeInfo.class);
    }

    public static List<VisitClient> parseVisitClientList(String json) {
        return parseList(json, VisitClient.class);
    }

    /**
     * List of StoreEvent, the type parseCommentDetailsInfo reads as a single object.
     */
    public static List<StoreEvent> parseVisitDynamicList(String json) {
        return parseList(json, StoreEvent.class);
    }

    /**
     * data is a single object.
     */
    public static VisitPlanDetail parseVisitPlanDetail(String json) {
        return parseData(json, VisitPlanDetail.class);
    }

    /**
     * Elements are Plan, not VisitPlan.
     */
    public static List<Plan> parseVisitPlanList(String json) {
        return parseList(json, Plan.class);
    }

    public static List<VisitRecord> parseVisitRecordList(String json) {
        return parseList(json, VisitRecord.class);
    }

    /**
     * data is one VisitTaskListInfo object, not an array.
     */
    public static VisitTaskListInfo parseVisitTaskList(String json) {
        return parseData(json, VisitTaskListInfo.class);
    }

    /**
     * Reads data as text, like parseCartNum.
     */
    public static String parseVisitTaskTime(String json) {
        return parseData(json, String.class);
    }
}
