/*
 * Holds the server base address and the relative request paths the sales app uses. The only
 * mutable value is HTTP_URL: it starts at the test host, and initHost overwrites it from an
 * environment name. The nested interfaces group the endpoint paths by feature and the status codes
 * by meaning. Interface fields are implicitly public, static and final, so they are fixed at
 * compile time. Only the base changes between environments. Every path in the groups begins with
 * "/inter/", while each base ends without a slash, so plain string joining gives exactly one
 * separator.
 */
package com.dalviren.you.constants;

public class HttpHelper {

    /**
     * Not final, so any code may reassign it. Reads made before initHost runs get the test address
     * set here.
     */
    public static String HTTP_URL = "https://test.api.example/sales-web";

    /**
     * Selects the base address by exact, case-sensitive match on the name. For example, "Release"
     * gives the bare host, while "release" falls to the default test host. Passing null throws a
     * NullPointerException, because switching on a String calls hashCode on it.
     */
    public static void initHost(String version){
        // The "Test" case and the default branch store the same address, so only "Preview" and
        // "Release" move the app off the test host.
        switch (version){
            case "Test":
                HTTP_URL = "https://test.api.example/sales-web";
                break;
            case "Preview":
                HTTP_URL = "https://preview.api.example/sales-web";
                break;
            case "Release":
                // Unlike the test and preview addresses, this base has no "/sales-web" segment, so
                // a given relative path resolves under a different prefix in release.
                HTTP_URL = "https://api.example";
                break;
            // The final branch needs no break because nothing follows it.
            default:
                HTTP_URL = "https://test.api.example/sales-web";

        }
    }

    /**
     * The codes are Strings, so compare them with equals rather than ==. A numeric comparison
     * would not work here, since "other" and "notUpdateVersion" are not numbers.
     */
    public interface HttpStatus {

        String SUCCESS_CODE = "1";

        String NO_DATA = "other";

        /**
         * A negative value kept as text; compare it against the string "-100", not the integer.
         */
        String LOGIN_CODE = "-100";

        String NOT_UPDATE_VERSION = "notUpdateVersion";
    }

    /**
     * The paths are matched literally, so keep each one exactly as spelled here. Several live
     * under "/inter/salesman/" and others under "/inter/user/", so there is no single shared
     * prefix for this group.
     */
    public interface UserUrl {

        String LOGIN = "/inter/salesman/salesmanLoginInfo";

        String REGISTER = "/inter/salesman/register";

        String FORGET_PASSWORD = "/inter/salesman/getFowgetPwd";

        String GET_VERIFY_CODE = "/inter/salesman/getVerifyCode";

        String UPDATE_PASSWORD = "/inter/salesman/getModifyPwd";

        String UPDATE_PERSON_INFO = "/inter/user/modifyUserInformation";

        String DELETE_USER_SERVICE_AREA = "/inter/salesman/deleteSalesmanServiceArea";

        String MODIFY_USER_PAY_INFORMATION = "/inter/user/modifyUserPayInformation";

        String MODIFY_USER_CERTIFICATION = "/inter/user/modifyUserCertification";

        String MODIFY_USER_PHONE_NUMBER = "/inter/user/modifyUserPhoneNumber";

        String MODIFY_USER_COMPANY_INFO = "/inter/user/modifyUserCompanyInfo";

        String MODIFY_USER_SERVICE_AREA = "/inter/user/modifyUserServiceArea";

        String GET_USER_INFO = "/inter/salesman/getSalesmanInfoModule";

        /**
         * This path lives under "/inter/appVersionInter/" even though it sits among the user
         * paths.
         */
        String GET_APP_VERSION = "/inter/appVersionInter/getLatestVersion";

        String GET_SALESMAN_INFO = "/inter/salesman/getSalesmanInfo";

        String GET_REAL_TIME_SALESMAN_LOCATION = "/inter/locationTime/getTimeSalesmanLocation";

    }

    /**
     * Product and Order both declare FILTER_CONDITION, and so does Client, each with a different
     * path. Always qualify it with the interface name.
     */
    public interface Product {

        String GET_PRODUCT_LIST = "/inter/product/getProductList";

        String GET_PRODUCT_INFO = "/inter/product/getProductInfo";

        String FILTER_CONDITION = "/inter/product/getProductFilterCondition";

        String GET_GIFT_PRODUCT = "/inter/product/getGiveProductList";

        String COMMON_PRODUCT_INFO = "/inter/product/getCommonProductInfo";

        String COMMON_PRODUCT_LIST = "/inter/product/getCommonProductList";

        /**
         * This path is under "/inter/promotion/", not "/inter/product/".
         */
        String CAR_FAMILY_GIVE_PRODUCT = "/inter/promotion/getCarFamilyPromotionGiveProduct";

    }

    /**
     * These paths address the ordinary shopping cart under "/inter/shopping/". CAR_SALES has its
     * own cart paths under "/inter/carShopping/", so the two are not interchangeable.
     */
    public interface Cart {

        String DELETE_CART_PRODUCT = "/inter/shopping/removeShoppingByIds";

        String UPDATE_CART_NUMBER = "/inter/shopping/modifyShoppingById";

        String ADD_PRODUCT_TO_CART = "/inter/shopping/saveShopping";

        String GET_SHOPPING_CART = "/inter/shopping/getShoppingListByStoreId";
    }

    /**
     * COMMIT_ORDER and CONFIRM_ORDER share the "/inter/dealerOrde/" prefix with the feast and car
     * order paths further down.
     */
    public interface Order {

        String APPLY_DISCOUNT = "/inter/discount/confirmDiscount";

        String QUERY_DISCOUNT = "/inter/discount/queryDiscountRecord";

        String FILTER_CONDITION = "/inter/order/getOrderCondition";

        String CANCEL_ORDER = "/inter/order/cancelOrder";

        /**
         * Holds the same string as ReceivableDebt.DEBT_DETAILS, so both names reach one endpoint.
         */
        String GET_ORDER_DETAILS = "/inter/credit/getCreditDetail";

        String GET_ORDER_LIST = "/inter/order/getOrderQuery";

        String COMMIT_ORDER = "/inter/dealerOrde/commitOrder";

        String CONFIRM_ORDER = "/inter/dealerOrde/confirmOrder";

        String GET_MY_ORDER_LIST = "/inter/salesman/getOrderProductList";
        
        String ORDER_GIVE_PRODUCT = "/inter/promotion/getCommonPromotionGiveProduct";
    }

    /**
     * This is the largest group. Some of its paths end in ".do" and others do not, and the suffix
     * is part of the constant, so append nothing more.
     */
    public interface Client {

        /**
         * Same name as PurchaseOrder.GET_STORE_LIST but a different path, so an unqualified import
         * of both would clash.
         */
        String GET_STORE_LIST = "/inter/salesman/getStoreList";

        String GET_SALESMAN_DETAILS = "/inter/salesman/getSalesmanDetails";

        String GET_PRODUCT_LIST_STORE_BIND = "/inter/product/getProductList4StoreBind";

        String FIND_NEW_CLIENT_LIST = "/inter/store/getStoreListByArea";

        String GET_CLIENT_INFO = "/inter/store/getStoreDetail";

        /**
         * The ".do" suffix is part of this path, as it is for GET_STORE_HEAD through
         * GET_PREPAY_DETAILS and EDIT_CLIENT_INFO.
         */
        String GET_CLIENT_TYPE = "/inter/store/getKeyMapList.do";

        String GET_STORE_HEAD = "/inter/store/getStoreTitleList.do";

        String GET_AREA_GROUP = "/inter/store/getStoreAreaGroupList.do";

        String GET_ACCOUNT_BALANCE = "/inter/storeAccount/getStoreAccountBalance.do";

        String GET_PREPAY_DETAILS = "/inter/storeAccount/getStoreAccountLog.do";

        String CHECK_STORE_MOBILE = "/inter/store/checkStoreMobile";

        String ADD_CLIENT = "/inter/store/addedStore";

        String EDIT_CLIENT_INFO = "/inter/store/editStore.do";

        String GET_DEALER_TYPE_LIST = "/inter/store/listSalesmanContractDealer";

        /**
         * This path lies under "/inter/user/" like the profile paths in UserUrl, though it is
         * grouped here.
         */
        String MODIFY_USER_DETAILS = "/inter/user/modifyUserDetails";

        String RECHARGE_LIST = "/inter/rechargeApply/getRechargeApplyList";

        String RECHARGE_APPLY = "/inter/rechargeApply/saveRechargeApply";

        String GET_CLIENT_DETAILS = "/inter/salesman/adpCustomerStoreInfo";

        String FILTER_CONDITION = "/inter/salesman/adpCustomerFilterCondition";

        String CLIENT_LIST = "/inter/salesman/adpCustomerStoreList";

        String GROUP_CLIENT_LIST = "/inter/salesman/groupCustomerStoreList";

        String SALESMAN_BIND_CLIENT = "/inter/salesman/salesmanBindCustomer";

        String GET_SALESMAN_GROUP = "/inter/salesman/getSalesmanGroups";

        String GET_SALESMAN_GRADE = "/inter/salesman/getSalesmanGrades";

        String GET_LEADER_STORE_LIST = "/inter/visit/getLeaderSalesmanStoreList";

        String GET_CLIENT_GRADE_LIST = "/inter/store/getStoreGradeList";

        String GET_SCORE_GRADE_LIST = "/inter/store/listDefaultStoreScoreGrandArray";

        String GET_SCORE_TAG_BY_ASSESS = "/inter/store/listStoreCheckTagSelectArray";

        String GET_SCORE = "/inter/store/getStoreScoreArray";

        String GET_ASSESS_TAG_ARRAY = "/inter/store/getStoreCheckTagSeletArray";

        String GET_ASSESS_TAG_BY_DEALER = "/inter/store/getStoreCheckTagArray";
    }

    /**
     * The four paths sit under three different prefixes, "/inter/salesmanComment/",
     * "/inter/salesman/" and "/inter/message/".
     */
    public interface Comment {

        String SALESMAN_LIST = "/inter/salesmanComment/listSalesman";

        String COMMENT_SALESMAN = "/inter/salesman/adpCommetSalesmanVisit";

        String VISIT_DETAILS = "/inter/message/getVisitCommentDetail";

        String VISIT_DYNAMIC = "/inter/salesman/adpSalesmanStoreEvents";
    }

    /**
     * DEBT_DETAILS repeats Order.GET_ORDER_DETAILS, while the two list paths are unique to this
     * group.
     */
    public interface ReceivableDebt {

        String RECEIVABLE_DEBT_LIST = "/inter/credit/getCreditList";

        String CLIENT_DEBT_LIST = "/inter/credit/getCreditStoreList";

        String DEBT_DETAILS = "/inter/credit/getCreditDetail";
    }

    /**
     * The first four paths carry the ".do" suffix and GET_COMMENT_MESSAGE_LIST does not.
     */
    public interface Message {

        String GET_MESSAGE_LIST = "/inter/message/getMessageList.do";

        String GET_MESSAGE_HOME_PAGE = "/inter/message/getMessageHomePage.do";

        String GET_MESSAGE_DETAILS = "/inter/message/getMessageDetail.do";

        String GET_MESSAGE_COUNT = "/inter/message/getMessageCount.do";

        String GET_COMMENT_MESSAGE_LIST = "/inter/message/listVistContentMsg";

    }

    /**
     * The order entries and the discount entries come in threes: add, pass and reject (the path
     * says "Back"). The two approval entries serve as lookup lists.
     */
    public interface WorkRead {

        String GET_ORDER_APPROVE_LIST = "/inter/message/getOrderApproveList.do";

        String ORDER_ADD = "/inter/order/auditOrderAdd";

        String ORDER_PASS = "/inter/order/auditOrderPass";

        String ORDER_REJECT = "/inter/order/auditOrderBack";

        String APPLY_DISCOUNT_ADD = "/inter/discount/auditDiscountAdd";

        String APPLY_DISCOUNT_PASS = "/inter/discount/auditDiscountPass";

        String APPLY_DISCOUNT_REJECT = "/inter/discount/auditDiscountBack";

        String REJECT_RESON_LIST = "/inter/approval/listRejectReson";

        String APPROVAL_CANDIDATE_LIST = "/inter/approval/listApprovalCandidate";
    }

    /**
     * This is a single path that reuses the "/inter/store/" prefix and its ".do" suffix.
     */
    public interface Address {

        String GET_CHILD_AREA_FOR_APP = "/inter/store/getAreaList.do";

    }

    /**
     * Each path is under "/inter/storeDoorHead/", so the whole group can be moved by editing one
     * prefix.
     */
    public interface DoorHeader {

        String ADD_DOOR_HEAD_APPLY = "/inter/storeDoorHead/addStoreDoorHeadApply";

        String UPDATE_DOOR_HEAD_APPLY = "/inter/storeDoorHead/updateStoreDoorHeadApply";

        String GET_DOOR_HEAD_STORE_DETAIL = "/inter/storeDoorHead/getStoreDetail";

        String GET_DOOR_HEAD_STORE_LIST = "/inter/storeDoorHead/getSalesmanStoreList";

        String GET_DOOR_HEAD_APPLY_LIST = "/inter/storeDoorHead/getStoreDoorHeadApplyList";

        String GET_DOOR_HEAD_APPLY_DETAIL = "/inter/storeDoorHead/getStoreDoorHeadApplyDetail";

    }

    /**
     * Apart from GET_CDS_PRODUCTS, which is under "/inter/purchase/", the paths share
     * "/inter/storeStockReport/".
     */
    public interface StockUpload {

        String ADD_STOCK_REPORT = "/inter/storeStockReport/addStoreStockReport";

        String GET_CDS_PRODUCTS = "/inter/purchase/listDealerCDSProduct";

        String GET_PRODUCT_LIST_DEALER = "/inter/storeStockReport/getProductListOfDealer";

        String GET_STOCK_UPLOAD_DETAIL = "/inter/storeStockReport/getStoreStockReportDetail";

        String GET_STOCK_UPLOAD_LIST = "/inter/storeStockReport/getStoreStockReportList";

        String GET_STOCK_LAST_REPORT_TIME = "/inter/storeStockReport/getStoreLastReportTime";

    }

    /**
     * Each path is under "/inter/visitDisplay/". GET_STORE_DETAIL here differs from the same-named
     * constant in PurchaseOrder.
     */
    public interface Display {

        String GET_VISIT_DISPLAY_LIST = "/inter/visitDisplay/getDisPlayVisitList";

        String SAVE_VISIT_DISPLAY = "/inter/visitDisplay/saveVisitDisplay";

        String FINISH_VISIT_DISPLAY = "/inter/visitDisplay/finishVisitDisplay";

        String GET_VISIT_DISPLAY_DETAIL = "/inter/visitDisplay/getDisPlayVisitDetail";

        String GET_STORE_DETAIL = "/inter/visitDisplay/getStoreDetail";

        String GET_SIGN_BRAND = "/inter/visitDisplay/listDealerContractBrand";

    }

    /**
     * Each path is under "/inter/activeApply/".
     */
    public interface EventMarketing {

        String GET_EVENT_MARKETING_APPLY_ORDER_LIST = "/inter/activeApply/listActiveApply";

        String GET_EVENT_MARKETING_APPLY_BASE_INFO = "/inter/activeApply/toActiveProductsCostAdd";

        String GET_EVENT_MARKETING_LIST = "/inter/activeApply/listActiveRegist";

        String ADD_EVENT_MARKETING_APPLY_BASE_INFO = "/inter/activeApply/addRegistProductsCost";

        String EVENT_MARKETING_APPLY_DETAIL_INFO = "/inter/activeApply/getActiveProductsCostDetail";

    }

    /**
     * Each path is under "/inter/purchase/". GET_STORE_LIST and GET_STORE_DETAIL repeat names
     * found in other groups, but with different strings.
     */
    public interface PurchaseOrder {

        String GET_STORE_LIST = "/inter/purchase/listStore";

        String GET_PURCHASE_ORDER_LIST = "/inter/purchase/listStorePurchase";

        String GET_PURCHASE_ORDER_DETAIL = "/inter/purchase/getPurchaseDetail";

        String UPLOAD_PURCHASE_ORDER = "/inter/purchase/addStorePurchase";

        String GET_STORE_DETAIL = "/inter/purchase/getStoreDetail";

    }

    /**
     * Each path is under "/inter/advertiseMaterialInter/".
     */
    public interface Materiel {

        String GET_MATERIEL_HISTORY_LIST = "/inter/advertiseMaterialInter/listAdvertiseMaterialReport";

        String GET_LAST_TIME = "/inter/advertiseMaterialInter/getLastAdvertiseMaterialReport";

        String GET_TAG_BY_STORE = "/inter/advertiseMaterialInter/getTagComboDataByStoreId";

        String ADD_MATERIAL_REPORT = "/inter/advertiseMaterialInter/addAdvertiseMaterialReport";

        String GET_MATERIAL_DETAIL = "/inter/advertiseMaterialInter/getAdvertiseMaterialReportDetail";

    }

    /**
     * Each path is under "/inter/groupMember/".
     */
    public interface Team {

        String GET_LAST_REPORT_TIME = "/inter/groupMember/getLastGroupMemberReport";

        String ADD_GROUP_MEMBER_REPORT = "/inter/groupMember/addGroupMemberReport";

        String GET_ASSESS_TAG = "/inter/groupMember/getCheckTagByDealerId";

        String GET_TEAM_GROUP_HISTORY_LIST = "/inter/groupMember/listGroupMemberReport";

        String GET_TEAM_REPORT_DETAIL = "/inter/groupMember/getGroupMemberReportDetail";
    }

    /**
     * All three paths are under "/inter/salesman/".
     */
    public interface Commission {

        String GET_SETTLED_COMMISSION = "/inter/salesman/getSettledCommissionList";

        String GET_MY_COMMISSION_LIST = "/inter/salesman/getMyCommissionList";

        String GET_SETTLING_COMMISSION = "/inter/salesman/getSettlingCommissionList";

    }

    /**
     * CHOOSE_COMPANY is under "/inter/dealer/", while the other three are under
     * "/inter/salesman/".
     */
    public interface Company {

        String GET_BIND_COMPANY_INFO = "/inter/salesman/getBindDealer";

        String BIND_COMPANY = "/inter/salesman/salesmanBindDealer";

        String CHOOSE_COMPANY = "/inter/dealer/getDealerList";

        String UNBIND_COMPANY = "/inter/salesman/salesmanUnbindDealer";
    }

    /**
     * The first eight paths are for visit plans and routes, under "/inter/visitPlan/" and
     * "/inter/planRoad/". The rest submit visit results, under "/inter/visit/".
     */
    public interface Visit {

        String ADD_VISIT_PLAN = "/inter/visitPlan/addVisitPlan";

        String EDIT_VISIT_PLAN = "/inter/visitPlan/updateVisitPlan";

        String GET_VISIT_PLAN_LIST = "/inter/visitPlan/getVisitPlanList";

        String GET_TODAY_VISIT_PLAN_LIST = "/inter/visitPlan/getTodayVisitPlanList";

        String GET_VISIT_PLAN_STORELIST = "/inter/visitPlan/getVisitPlanStoreList";

        String GET_VISIT_PLAN_DETAIL = "/inter/visitPlan/getVisitPlanDetail";

        String GET_VISIT_RECORD_LIST = "/inter/visitPlan/getVisitRecordList";

        String GET_VISIT_ROAD_LINE = "/inter/planRoad/getPlanRoadTem";

        String VISIT_TASK_LIST = "/inter/visit/getVisitTaskList";

        String SUBMIT_VISIT_TASK = "/inter/visit/submitVisitTask";

        String COMMIT_PRODUCT_INFO = "/inter/visit/submitVisitProductInfo";

        String COMMIT_OVER_VIEW = "/inter/visit/submitVisitEstimate";

        String COMMIT_QUESTION_SUGGESTION = "/inter/visit/submitVisitSuggest";

        String COMPETING_PRODUCT_REPORT = "/inter/visit/submitRivalryProduct";

        String COMMIT_COMPETING_PRODUCT_HIGHLIGHT = "/inter/visit/submitVisitRivalryMerit";

    }

    /**
     * The paths mix three prefixes: "/inter/product/", "/inter/borrowBillInter/" and
     * "/inter/dealerOrde/". The last three mirror the pass, add and reject trio in WorkRead.
     */
    public interface FamilyFeast {

        String PRODUCT_LIST = "/inter/product/getProductListForFamilyBorrow";

        String PRODUCT_GIFT_LIST = "/inter/borrowBillInter/getPromotionGiveProductList";

        String COMMIT_BORROW_GOODS_APPLY = "/inter/borrowBillInter/saveFamilyBorrowBill";

        String COMMIT_FEAST_ORDER = "/inter/dealerOrde/commitFeastOrder";

        String FEAST_ORDER_LIST = "/inter/dealerOrde/getFeastOrderList";

        String FEAST_ORDER_DETAILS = "/inter/dealerOrde/getFeastOrderDetail";

        String BORROW_GOODS_ORDER_LIST = "/inter/borrowBillInter/getFamilyBorrowBillList";

        String BORROW_GOODS_ORDER_DETAILS = "/inter/borrowBillInter/getFamilyBorrowBillDetails";

        String CANCEL_FEAST_ORDER = "/inter/borrowBillInter/cancelFamilyBorrow";

        String BORROW_GOODS_ORDER_RELATION = "/inter/dealerOrde/getFeastRelationOrderList";

        String FEAST_WORK_READ_PASS = "/inter/borrowBillInter/auditBillPass";

        String FEAST_WORK_READ_ENDORSE = "/inter/borrowBillInter/auditBillAdd";

        String FEAST_WORK_READ_REJECT = "/inter/borrowBillInter/auditBillBack";

    }

    /**
     * Unlike the other groups, this interface is named in upper case with an underscore, so refer
     * to it as written. It covers borrowing, a separate cart, and car orders.
     */
    public interface CAR_SALES {

        String SEARCH_PRODUCT_LIST = "/inter/product/getProductListForCarBorrow";

        String ADD_PRODUCT = "/inter/borrowShoppingInter/saveBorrowShopping";

        String BORROW_GOODS_APPLY = "/inter/borrowShoppingInter/listBorrowShopping";

        String BORROW_GOODS_DELETE_PRODUCT = "/inter/borrowShoppingInter/removeBorrowShoppingById";

        String BORROW_GOODS_MODIFY_PRODUCT_NUM = "/inter/borrowShoppingInter/modifyBorrowShopping";

        String COMMIT_BORROW_APPLY = "/inter/borrowBillInter/saveCarBorrowBill";

        String BORROW_GOODS_ORDER_LIST = "/inter/borrowBillInter/getCarBorrowBillList";

        String BORROW_GOODS_ORDER_DETAIL = "/inter/borrowBillInter/getCarBorrowBillDetails";

        String CAR_BORROW_BILL_PRODUCT_LIST = "/inter/carBorrowBillProduct/getCarBorrowBillProductList";

        String BORROW_GOODS_ORDER_BACK_APPLY = "/inter/borrowBillInter/billBackApply";

        String BORROW_GOODS_ORDER_RELATION = "/inter/dealerOrde/getCarRelationOrderList";

        /**
         * These cart paths parallel Cart.ADD_PRODUCT_TO_CART and its siblings, but they point to
         * the car cart endpoints.
         */
        String ADD_PRODUCT_TO_CART = "/inter/carShopping/saveCarShopping";

        String MODIFY_CART_NUMBER = "/inter/carShopping/modifyCarShoppingById";

        String DELETE_CART_PRODUCT = "/inter/carShopping/removeCarShoppingByIds";

        String CAR_SALES_CART_LIST = "/inter/carShopping/getCarShoppingListByStoreId";

        String COMMIT_CAR_ORDER = "/inter/dealerOrde/commitCarOrder";

        String CONFIRM_CAR_ORDER = "/inter/dealerOrde/confirmCarOrder";

        String CAR_ORDER_LIST = "/inter/carOrder/getCarOrderList";

        String CAR_ORDER_DETAIL = "/inter/carOrder/getCarOrderDetail";

    }
}
