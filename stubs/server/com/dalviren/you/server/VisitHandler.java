/*
 * Registers session-bound handlers with the server for visit plans, store visits, visit records
 * and leader comments. Each handler reads the call's parameters or requestData, checks them
 * against the shared Data held by the server, and either answers model objects built with Model.of
 * or throws a Refusal. Plans are saved with auditStatus "0"; only plans whose status reads "1" and
 * whose visitTime is today are listed as today's plans, and a plan can be edited only while its
 * status is "2". A visit starts at sign-in and needs its location event before any other task.
 * Each task is taken once, and the visit can be left only after every task with requiredFlag "1"
 * has an event. Leaders, found through visitLeaders, see their members' visits and add comments,
 * and each comment is also stored as a notice for that member.
 */
package com.dalviren.you.server;

import com.dalviren.you.model.Comment;
import com.dalviren.you.model.Event;
import com.dalviren.you.model.Plan;
import com.dalviren.you.model.RoadLine;
import com.dalviren.you.model.Salesman;
import com.dalviren.you.model.Store;
import com.dalviren.you.model.StoreEvent;
import com.dalviren.you.model.VisitClient;
import com.dalviren.you.model.VisitPlan;
import com.dalviren.you.model.VisitPlanDetail;
import com.dalviren.you.model.VisitRecord;
import com.dalviren.you.model.VisitTaskListInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Part of the stand-in server: visits, visit plans, visit records and comments.
 * A plan is made waiting for approval ("0"); the back office's decision is the plan's
 * auditStatus in the server's state ("1" approved, "2" rejected). A visit is signed in (QD),
 * located with photos (DWPZ), its tasks done, then left (LD).
 */
class VisitHandler {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String APPROVED = "1";
    private static final String REJECTED = "2";
    private static final String SIGN_IN = "QD";
    private static final String LEAVE = "LD";
    private static final String LOCATION = "DWPZ";
    private static final String SUMMARY = "BFZJ";

    private final StandInServer mServer;
    private final Data mData;

    VisitHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
        server.withSession("/inter/visitPlan/getTodayVisitPlanList", this::todayPlans);
        server.withSession("/inter/visitPlan/getVisitPlanList", this::plans);
        server.withSession("/inter/visitPlan/getVisitPlanDetail", this::planDetail);
        server.withSession("/inter/visitPlan/addVisitPlan", this::addPlan);
        server.withSession("/inter/visitPlan/updateVisitPlan", this::updatePlan);
        server.withSession("/inter/visitPlan/getVisitPlanStoreList", this::planStores);
        server.withSession("/inter/planRoad/getPlanRoadTem", this::roadLines);
        server.withSession("/inter/visitPlan/getVisitRecordList", this::visitRecord);
        server.withSession("/inter/visit/getVisitTaskList", this::taskList);
        server.withSession("/inter/visit/submitVisitTask", this::submitTask);
        server.withSession("/inter/visit/submitVisitProductInfo", this::productInfo);
        server.withSession("/inter/visit/submitRivalryProduct", this::rivalryProducts);
        server.withSession("/inter/visit/submitVisitRivalryMerit", call -> textTask(call, "JPLD",
                "displayMerit", "陈列亮点", "policyMerit", "政策亮点", "schemeMerit", "方案亮点"));
        server.withSession("/inter/visit/submitVisitSuggest", call -> textTask(call, "WTJY",
                "problem", "问题", "suggest", "建议"));
        server.withSession("/inter/visit/submitVisitEstimate", call -> textTask(call, "ZHPJ",
                "terminalSales", "终端动销", "cooperateDegree", "配合度", "cemotion", "客情"));
        server.withSession("/inter/salesmanComment/listSalesman", this::teamMembers);
        server.withSession("/inter/salesman/adpSalesmanStoreEvents", this::memberEvents);
        server.withSession("/inter/salesman/adpCommetSalesmanVisit", this::comment);
        server.withSession("/inter/message/getVisitCommentDetail", this::commentDetail);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    // ---- plans ----

    /** Today's approved plans with their stores' visit status, then the day's temporary visits. */
    private Object todayPlans(StandInServer.Call call) {
        List<VisitPlan> list = new ArrayList<>();
        for (Data.VisitPlan plan : mData.visitPlans) {
            if (plan.salesmanId.equals(call.salesman.id) && APPROVED.equals(plan.auditStatus)
                    && today().equals(plan.visitTime)) {
                list.add(Model.of(VisitPlan.class, "planId", plan.id, "planName", plan.planName,
                        "storeList", planStores(call.salesman, plan)));
            }
        }
        List<Store> temporary = new ArrayList<>();
        for (Data.Visit visit : mData.visits) {
            if (visit.salesmanId.equals(call.salesman.id) && planOf(visit).isEmpty()
                    && visit.signTime.startsWith(today())) {
                temporary.add(store(mData.store(visit.storeId), status(visit), "0"));
            }
        }
        if (!temporary.isEmpty()) {
            list.add(Model.of(VisitPlan.class, "planId", "", "planName", "临时拜访", "storeList", temporary));
        }
        return list;
    }

    private List<Store> planStores(Data.Salesman salesman, Data.VisitPlan plan) {
        List<Store> stores = new ArrayList<>();
        for (String storeId : plan.storeIds) {
            stores.add(store(mData.store(storeId), status(mData.visit(salesman, storeId, plan.id)), "1"));
        }
        return stores;
    }

    /** isValid "1": approved plans; otherwise those waiting or rejected. Newest first. */
    private Object plans(StandInServer.Call call) {
        boolean valid = APPROVED.equals(call.param("isValid"));
        List<Plan> list = new ArrayList<>();
        for (int i = mData.visitPlans.size() - 1; i >= 0; i--) {
            Data.VisitPlan plan = mData.visitPlans.get(i);
            if (plan.salesmanId.equals(call.salesman.id) && valid == APPROVED.equals(plan.auditStatus)) {
                list.add(Model.of(Plan.class, "planId", plan.id, "planName", plan.planName, "visitTime", plan.visitTime,
                        "auditStatus", plan.auditStatus, "auditStatusName", statusName(plan.auditStatus)));
            }
        }
        return call.page(list);
    }

    private Object planDetail(StandInServer.Call call) {
        Data.VisitPlan plan = ownPlan(call);
        List<Store> stores = planStores(call.salesman, plan);
        int visited = 0;
        for (Store store : stores) {
            if ("2".equals(store.getVisitStatus())) {
                visited++;
            }
        }
        return Model.of(VisitPlanDetail.class, "planId", plan.id, "visitTime", plan.visitTime, "planName", plan.planName,
                "remark", plan.remark, "auditStatus", plan.auditStatus, "auditStatusName", statusName(plan.auditStatus),
                "planStoreNum", String.valueOf(stores.size()), "visitStoreNum", String.valueOf(visited),
                "storeList", stores);
    }

    private Object addPlan(StandInServer.Call call) {
        Data.VisitPlan plan = new Data.VisitPlan();
        plan.id = mData.newId();
        plan.salesmanId = call.salesman.id;
        fillPlan(call, plan);
        mData.visitPlans.add(plan);
        return null;
    }

    /** Only a rejected plan is edited; it then waits for approval again. */
    private Object updatePlan(StandInServer.Call call) {
        Data.VisitPlan plan = mData.visitPlan(string(call.requestData(), "planId"));
        if (plan == null || !plan.salesmanId.equals(call.salesman.id)) {
            throw new StandInServer.Refusal("计划不存在");
        }
        if (!REJECTED.equals(plan.auditStatus)) {
            throw new StandInServer.Refusal("只有被驳回的计划可以修改");
        }
        fillPlan(call, plan);
        return null;
    }

    /** requestData: planName, visitTime (yyyy-MM-dd, from today on), remark, storeIdArray. */
    private void fillPlan(StandInServer.Call call, Data.VisitPlan plan) {
        JsonObject request = call.requestData();
        String name = string(request, "planName").trim();
        String time = string(request, "visitTime");
        if (name.isEmpty()) {
            throw new StandInServer.Refusal("请输入计划名称");
        }
        try {
            if (LocalDate.parse(time).isBefore(LocalDate.now())) {
                throw new StandInServer.Refusal("拜访时间不能早于今天");
            }
        } catch (DateTimeParseException e) {
            throw new StandInServer.Refusal("请选择拜访时间");
        }
        LinkedHashSet<String> storeIds = new LinkedHashSet<>(strings(request, "storeIdArray"));
        if (storeIds.isEmpty()) {
            throw new StandInServer.Refusal("请添加拜访客户");
        }
        for (String storeId : storeIds) {
            Data.Store store = mData.store(storeId);
            if (store == null || !store.salesmanIds.contains(call.salesman.id)) {
                throw new StandInServer.Refusal("客户不存在");
            }
        }
        plan.planName = name;
        plan.visitTime = time;
        plan.remark = string(request, "remark");
        plan.storeIds = new ArrayList<>(storeIds);
        plan.auditStatus = "0";
    }

    /** The salesman's stores by area (any level's code), client types and a part of name, contact or phone. */
    private Object planStores(StandInServer.Call call) {
        JsonObject request = call.requestData();
        String areaCode = string(request, "streetCode");
        List<String> types = strings(request, "storeTypes");
        String key = string(request, "searchKey");
        List<VisitClient> list = new ArrayList<>();
        for (Data.Store store : mData.stores) {
            if (store.salesmanIds.contains(call.salesman.id)
                    && (areaCode.isEmpty() || Arrays.asList(store.provinceCode, store.cityCode, store.areaCode,
                    store.streetCode).contains(areaCode))
                    && (types.isEmpty() || types.contains(store.storeType))
                    && (key.isEmpty() || contains(store.storeName, key) || contains(store.bossName, key)
                    || contains(store.bossMobile, key))) {
                list.add(client(store));
            }
        }
        return StandInServer.Call.page(list, string(request, "pageOffset"), string(request, "pageNumber"));
    }

    private Object roadLines(StandInServer.Call call) {
        List<RoadLine> list = new ArrayList<>();
        for (Data.PlanRoadLine line : mData.planRoadLines) {
            if (line.salesmanId.equals(call.salesman.id)) {
                List<VisitClient> clients = new ArrayList<>();
                for (String storeId : line.storeIds) {
                    clients.add(client(mData.store(storeId)));
                }
                list.add(Model.of(RoadLine.class, "planRoadLineName", line.name, "planRemark", line.remark,
                        "list", clients));
            }
        }
        return call.page(list);
    }

    // ---- visit record ----

    /** Seven days: ending today, or centred on visitTime (yyyy-MM-dd); counts are the day's sign-ins. */
    private Object visitRecord(StandInServer.Call call) {
        LocalDate first;
        try {
            first = call.param("visitTime").isEmpty() ? LocalDate.now().minusDays(6)
                    : LocalDate.parse(call.param("visitTime")).minusDays(3);
        } catch (DateTimeParseException e) {
            throw new StandInServer.Refusal("日期格式错误");
        }
        List<Data.Visit> visits = new ArrayList<>(mData.visits);
        visits.sort(Comparator.comparing(visit -> visit.signTime));
        List<VisitRecord> list = new ArrayList<>();
        for (LocalDate day = first; list.size() < 7; day = day.plusDays(1)) {
            List<Store> stores = new ArrayList<>();
            for (Data.Visit visit : visits) {
                if (visit.salesmanId.equals(call.salesman.id) && visit.signTime.startsWith(day.toString())) {
                    Data.Store store = mData.store(visit.storeId);
                    stores.add(Model.of(Store.class, "storeId", store.id, "storeName", store.storeName,
                            "storeAddr", store.storeAddress, "signTime", visit.signTime.substring(11)));
                }
            }
            list.add(Model.of(VisitRecord.class, "visitDate", day.toString().substring(5),
                    "visitStoreNum", String.valueOf(stores.size()), "storeList", stores));
        }
        return list;
    }

    // ---- a store visit ----

    private Object taskList(StandInServer.Call call) {
        Data.Store store = mData.store(call.param("storeId"));
        if (store == null) {
            throw new StandInServer.Refusal("门店不存在");
        }
        Data.Visit visit = mData.visit(call.salesman, store.id, call.param("planId"));
        Data.Visit last = null;
        for (Data.Visit other : mData.visits) {
            if (other != visit && other.salesmanId.equals(call.salesman.id) && other.storeId.equals(store.id)
                    && (last == null || other.signTime.compareTo(last.signTime) > 0)) {
                last = other;
            }
        }
        VisitTaskListInfo.StroreInfo info = Model.of(VisitTaskListInfo.StroreInfo.class,
                "storeName", store.storeName, "storeAddress", store.storeAddress,
                "isSigned", flag(visit != null), "beginVisitTime", visit == null ? "" : visit.signTime,
                "isLocation", flag(visit != null && visit.event(LOCATION) != null),
                "isLeave", flag(visit != null && visit.leaveTime != null),
                "endVisitTime", visit == null || visit.leaveTime == null ? "" : visit.leaveTime,
                "lastTime", last == null ? "无" : last.signTime,
                "noVisitDays", last == null ? "0" : String.valueOf(ChronoUnit.DAYS.between(
                        LocalDate.parse(last.signTime.substring(0, 10)), LocalDate.now())));
        List<VisitTaskListInfo.Task> tasks = new ArrayList<>();
        for (Data.VisitTask task : mData.visitTasks) {
            tasks.add(Model.of(VisitTaskListInfo.Task.class, "taskCode", task.taskCode, "taskName", task.taskName,
                    "requiredFlag", task.requiredFlag, "isVisit", flag(visit != null && visit.event(task.taskCode) != null)));
        }
        return Model.of(VisitTaskListInfo.class, "stroreInfo", info, "taskList", tasks);
    }

    /**
     * Form {storeId, type QD|LD, planId} from the task screen, or requestData {storeId, type DWPZ|a
     * task code, longitude, latitude, remark, imageUrlArray, planId} from the photo screen. Answers
     * the time it was done.
     */
    private Object submitTask(StandInServer.Call call) {
        JsonObject request = call.params.containsKey("requestData") ? call.requestData() : null;
        String storeId = request == null ? call.param("storeId") : string(request, "storeId");
        String planId = request == null ? call.param("planId") : string(request, "planId");
        String type = request == null ? call.param("type") : string(request, "type");
        if (SIGN_IN.equals(type)) {
            return signIn(call.salesman, storeId, planId);
        }
        Data.Visit visit = mData.visit(call.salesman, storeId, planId);
        if (LEAVE.equals(type)) {
            return leave(visit);
        }
        if (request == null) {
            throw new StandInServer.Refusal("参数错误");
        }
        String remark = string(request, "remark").trim();
        List<String> images = strings(request, "imageUrlArray");
        if (LOCATION.equals(type)) {
            if (string(request, "longitude").isEmpty() || string(request, "latitude").isEmpty()) {
                throw new StandInServer.Refusal("定位失败，请重新定位");
            }
            if (images.isEmpty()) {
                throw new StandInServer.Refusal("请选择照片");
            }
            openVisit(visit);
            if (visit.event(LOCATION) != null) {
                throw new StandInServer.Refusal("已完成定位拍照");
            }
            visit.longitude = string(request, "longitude");
            visit.latitude = string(request, "latitude");
            return addEvent(visit, LOCATION, remark, images).time;
        }
        if (SUMMARY.equals(type) && remark.isEmpty()) {
            throw new StandInServer.Refusal("请填写备注");
        }
        return addEvent(taskVisit(visit, type), type, remark, images).time;
    }

    private String signIn(Data.Salesman salesman, String storeId, String planId) {
        Data.Store store = mData.store(storeId);
        if (store == null) {
            throw new StandInServer.Refusal("门店不存在");
        }
        if (!planId.isEmpty()) {
            Data.VisitPlan plan = mData.visitPlan(planId);
            if (plan == null || !plan.salesmanId.equals(salesman.id) || !APPROVED.equals(plan.auditStatus)
                    || !plan.storeIds.contains(storeId)) {
                throw new StandInServer.Refusal("该计划未生效");
            }
        }
        if (mData.visit(salesman, storeId, planId) != null) {
            throw new StandInServer.Refusal("已签到");
        }
        Data.Visit visit = new Data.Visit();
        visit.id = mData.newId();
        visit.salesmanId = salesman.id;
        visit.storeId = storeId;
        visit.planId = planId;
        visit.signTime = now();
        mData.visits.add(visit);
        return visit.signTime;
    }

    /** Leaving needs every required task done. */
    private String leave(Data.Visit visit) {
        openVisit(visit);
        for (Data.VisitTask task : mData.visitTasks) {
            if ("1".equals(task.requiredFlag) && visit.event(task.taskCode) == null) {
                throw new StandInServer.Refusal("请先完成必做任务：" + task.taskName);
            }
        }
        visit.leaveTime = now();
        return visit.leaveTime;
    }

    /** requestData: storeId, planId, productInfoArray [{productName, price, salesPrice, productStock}]. */
    private Object productInfo(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.Visit visit = taskVisit(mData.visit(call.salesman, string(request, "storeId"), string(request, "planId")), "CPXX");
        StringBuilder content = new StringBuilder();
        for (JsonObject row : rows(request, "productInfoArray", "productName", "price", "salesPrice", "productStock")) {
            line(content, string(row, "productName") + "：进价" + string(row, "price") + "元，售价"
                    + string(row, "salesPrice") + "元，库存" + string(row, "productStock"));
        }
        addEvent(visit, "CPXX", content.toString(), new ArrayList<>());
        return null;
    }

    /** requestData: storeId, planId, rivalryProductArray [{productName, price, salesPrice, monthlySales, imagePathArray}]. */
    private Object rivalryProducts(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.Visit visit = taskVisit(mData.visit(call.salesman, string(request, "storeId"), string(request, "planId")), "JPTB");
        StringBuilder content = new StringBuilder();
        List<String> images = new ArrayList<>();
        for (JsonObject row : rows(request, "rivalryProductArray", "productName", "price", "salesPrice", "monthlySales")) {
            if (strings(row, "imagePathArray").isEmpty()) {
                throw new StandInServer.Refusal("请完善提交信息");
            }
            images.addAll(strings(row, "imagePathArray"));
            line(content, string(row, "productName") + "：进价" + string(row, "price") + "元，售价"
                    + string(row, "salesPrice") + "元，月销量" + string(row, "monthlySales"));
        }
        addEvent(visit, "JPTB", content.toString(), images);
        return null;
    }

    /** A task of text fields (form: storeId, planId, then name, label, name, label…), one of them filled. */
    private Object textTask(StandInServer.Call call, String code, String... namesAndLabels) {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < namesAndLabels.length; i += 2) {
            String value = call.param(namesAndLabels[i]).trim();
            if (!value.isEmpty()) {
                line(content, namesAndLabels[i + 1] + "：" + value);
            }
        }
        if (content.length() == 0) {
            throw new StandInServer.Refusal("请至少填写一项");
        }
        Data.Visit visit = taskVisit(mData.visit(call.salesman, call.param("storeId"), call.param("planId")), code);
        addEvent(visit, code, content.toString(), new ArrayList<>());
        return null;
    }

    /** The visit as a task needs it: signed in, located, not left, the task not done yet. */
    private Data.Visit taskVisit(Data.Visit visit, String code) {
        openVisit(visit);
        if (visit.event(LOCATION) == null) {
            throw new StandInServer.Refusal("请先定位拍照");
        }
        if (taskName(code) == null) {
            throw new StandInServer.Refusal("未知的拜访任务");
        }
        if (visit.event(code) != null) {
            throw new StandInServer.Refusal("该任务已完成");
        }
        return visit;
    }

    private static void openVisit(Data.Visit visit) {
        if (visit == null) {
            throw new StandInServer.Refusal("请先签到");
        }
        if (visit.leaveTime != null) {
            throw new StandInServer.Refusal("已签离");
        }
    }

    static Data.VisitEvent addEvent(Data.Visit visit, String code, String content, List<String> images) {
        Data.VisitEvent event = new Data.VisitEvent();
        event.code = code;
        event.time = now();
        event.content = content;
        event.images = images;
        visit.events.add(event);
        return event;
    }

    /** The rows of an array in requestData, each with every named field filled. */
    private static List<JsonObject> rows(JsonObject request, String array, String... fields) {
        List<JsonObject> rows = new ArrayList<>();
        JsonElement element = request.get(array);
        if (element != null && element.isJsonArray()) {
            for (JsonElement row : element.getAsJsonArray()) {
                for (String field : fields) {
                    if (string(row.getAsJsonObject(), field).trim().isEmpty()) {
                        throw new StandInServer.Refusal("请完善提交信息");
                    }
                }
                rows.add(row.getAsJsonObject());
            }
        }
        if (rows.isEmpty()) {
            throw new StandInServer.Refusal("请完善提交信息");
        }
        return rows;
    }

    // ---- comments ----

    private Object teamMembers(StandInServer.Call call) {
        List<Salesman> list = new ArrayList<>();
        for (String id : members(call.salesman)) {
            Data.Salesman member = mData.salesman(id);
            int today = 0;
            for (Data.Visit visit : mData.visits) {
                if (visit.salesmanId.equals(id) && visit.signTime.startsWith(today())) {
                    today++;
                }
            }
            list.add(Model.of(Salesman.class, "salesmanId", member.id, "salesmanName", member.salesmanName,
                    "mobile", member.phoneNumber, "visitTimes", String.valueOf(today)));
        }
        return list;
    }

    /** A member's visits, newest first (of two at one time, the later made), each with its events and comments. */
    private Object memberEvents(StandInServer.Call call) {
        String memberId = member(call);
        List<Data.Visit> visits = new ArrayList<>();
        for (Data.Visit visit : mData.visits) {
            if (visit.salesmanId.equals(memberId)) {
                visits.add(0, visit);
            }
        }
        visits.sort(Comparator.comparing((Data.Visit visit) -> visit.signTime).reversed());
        List<StoreEvent> list = new ArrayList<>();
        for (Data.Visit visit : visits) {
            list.add(storeEvent(visit));
        }
        return list;
    }

    /**
     * The comment goes on the member's newest visit to the store (as the events list it first), and
     * to the member as a comment message on that visit.
     */
    private Object comment(StandInServer.Call call) {
        String memberId = member(call);
        String content = call.param("commentContent").trim();
        if (content.isEmpty()) {
            throw new StandInServer.Refusal("请输入点评内容");
        }
        Data.Visit newest = null;
        for (Data.Visit visit : mData.visits) {
            if (visit.salesmanId.equals(memberId) && visit.storeId.equals(call.param("storeId"))
                    && (newest == null || visit.signTime.compareTo(newest.signTime) >= 0)) {
                newest = visit;
            }
        }
        if (newest == null) {
            throw new StandInServer.Refusal("该门店没有拜访记录");
        }
        Data.VisitComment comment = new Data.VisitComment();
        comment.id = mData.newId();
        comment.visitId = newest.id;
        comment.salesmanId = call.salesman.id;
        comment.content = content;
        comment.time = now();
        mData.visitComments.add(comment);
        Data.Notice message = new Data.Notice();
        message.id = mData.newId();
        message.messageType = "3";
        message.title = "主管点评了您的拜访";
        message.content = content;
        message.sender = call.salesman.salesmanName;
        message.sendTime = comment.time + ":00";
        message.visitId = newest.id;
        message.salesmanIds.add(memberId);
        mData.notices.add(message);
        return null;
    }

    /** One visit with its events and comments, for the salesman who made it or their leader. */
    private Object commentDetail(StandInServer.Call call) {
        Data.Visit visit = mData.visit(call.param("visitId"));
        if (visit == null || !visit.salesmanId.equals(call.salesman.id) && !members(call.salesman).contains(visit.salesmanId)) {
            throw new StandInServer.Refusal("拜访记录不存在");
        }
        return storeEvent(visit);
    }

    private List<String> members(Data.Salesman leader) {
        for (Data.VisitLeader team : mData.visitLeaders) {
            if (team.salesmanId.equals(leader.id)) {
                return team.memberIds;
            }
        }
        return new ArrayList<>();
    }

    private String member(StandInServer.Call call) {
        String id = call.param("eventSalesmanId");
        if (!members(call.salesman).contains(id)) {
            throw new StandInServer.Refusal("无权查看该业务员的拜访");
        }
        return id;
    }

    /** Sign-in, the located photos and tasks in order, leave; and the visit's comments. */
    private StoreEvent storeEvent(Data.Visit visit) {
        Data.Store store = mData.store(visit.storeId);
        List<Event> events = new ArrayList<>();
        events.add(event("签到", visit.signTime, "", new ArrayList<>()));
        for (Data.VisitEvent step : visit.events) {
            events.add(event(LOCATION.equals(step.code) ? "定位拍照" : taskName(step.code), step.time, step.content,
                    step.images));
        }
        if (visit.leaveTime != null) {
            events.add(event("签离", visit.leaveTime, "", new ArrayList<>()));
        }
        List<Comment> comments = new ArrayList<>();
        for (Data.VisitComment comment : mData.visitComments) {
            if (comment.visitId.equals(visit.id)) {
                comments.add(Model.of(Comment.class, "commentUserName", mData.salesman(comment.salesmanId).salesmanName,
                        "commentContent", comment.content));
            }
        }
        return Model.of(StoreEvent.class, "storeId", store.id, "storeName", store.storeName,
                "eventArray", events, "commentArray", comments);
    }

    private static Event event(String title, String time, String content, List<String> images) {
        return Model.of(Event.class, "eventTitle", title, "eventTime", time, "eventContent", content,
                "eventImageList", images);
    }

    // ---- helpers ----

    private static String planOf(Data.Visit visit) {
        return visit.planId == null ? "" : visit.planId;
    }

    /** "0" not visited, "1" signed in, "2" left. */
    private static String status(Data.Visit visit) {
        return visit == null ? "0" : visit.leaveTime == null ? "1" : "2";
    }

    private String taskName(String code) {
        for (Data.VisitTask task : mData.visitTasks) {
            if (task.taskCode.equals(code)) {
                return task.taskName;
            }
        }
        return null;
    }

    private Data.VisitPlan ownPlan(StandInServer.Call call) {
        Data.VisitPlan plan = mData.visitPlan(call.param("planId"));
        if (plan == null || !plan.salesmanId.equals(call.salesman.id)) {
            throw new StandInServer.Refusal("计划不存在");
        }
        return plan;
    }

    private static String statusName(String auditStatus) {
        return APPROVED.equals(auditStatus) ? "已通过" : REJECTED.equals(auditStatus) ? "已驳回" : "待审核";
    }

    private static Store store(Data.Store store, String visitStatus, String isPlan) {
        return Model.of(Store.class, "storeId", store.id, "storeName", store.storeName, "storeAddr", store.storeAddress,
                "storeImage", store.images.isEmpty() ? "" : store.images.get(0), "bossName", store.bossName,
                "mobile", store.bossMobile, "visitStatus", visitStatus, "isPlan", isPlan,
                "lat", store.latitude, "lng", store.longitude);
    }

    private static VisitClient client(Data.Store store) {
        return Model.of(VisitClient.class, "storeId", store.id, "storeName", store.storeName,
                "storeAddr", store.storeAddress, "bossName", store.bossName, "mobile", store.bossMobile);
    }

    private static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }

    private static String flag(boolean yes) {
        return yes ? "1" : "0";
    }

    private static void line(StringBuilder text, String line) {
        text.append(text.length() == 0 ? "" : "\n").append(line);
    }

    /** A string member of a JSON object; "" when missing or null. */
    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static List<String> strings(JsonObject object, String name) {
        List<String> list = new ArrayList<>();
        JsonElement element = object.get(name);
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : (JsonArray) element) {
                list.add(item.getAsString());
            }
        }
        return list;
    }
}
