package com.dalviren.you.server;

import static com.dalviren.you.server.StandInServer.array;
import static com.dalviren.you.server.StandInServer.now;
import static com.dalviren.you.server.StandInServer.text;

import com.dalviren.you.model.CheckTag;
import com.dalviren.you.model.CheckTagByMaterial;
import com.dalviren.you.model.DealerInfo;
import com.dalviren.you.model.EventMarketing;
import com.dalviren.you.model.EventMarketingApplyInfo;
import com.dalviren.you.model.EventMarketingApplyOrder;
import com.dalviren.you.model.EventMarketingDetailInfo;
import com.dalviren.you.model.MaterialDetail;
import com.dalviren.you.model.MaterielHistory;
import com.dalviren.you.model.TagContent;
import com.dalviren.you.model.TeamGroup;
import com.dalviren.you.model.TeamGroupDetail;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in server: promotional material, team reports and event-marketing costs.
 */
class ReportHandler {

    private static final String TIME = "yyyy-MM-dd HH:mm";
    /** the cost type of a cost registration against an activity application */
    private static final String COST_REGIST = "10";

    private final StandInServer mServer;
    private final Data mData;

    ReportHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
        server.withSession("/inter/advertiseMaterialInter/listAdvertiseMaterialReport", this::materielReports);
        server.withSession("/inter/advertiseMaterialInter/getLastAdvertiseMaterialReport", this::lastMaterielReport);
        server.withSession("/inter/advertiseMaterialInter/getTagComboDataByStoreId", this::materielTags);
        server.withSession("/inter/advertiseMaterialInter/addAdvertiseMaterialReport", this::addMaterielReport);
        server.withSession("/inter/advertiseMaterialInter/getAdvertiseMaterialReportDetail", this::materielReport);
        server.withSession("/inter/groupMember/listGroupMemberReport", this::teamReports);
        server.withSession("/inter/groupMember/getLastGroupMemberReport", this::lastTeamReport);
        server.withSession("/inter/groupMember/getCheckTagByDealerId", this::teamTags);
        server.withSession("/inter/groupMember/addGroupMemberReport", this::addTeamReport);
        server.withSession("/inter/groupMember/getGroupMemberReportDetail", this::teamReport);
        server.withSession("/inter/activeApply/listActiveRegist", this::regists);
        server.withSession("/inter/activeApply/listActiveApply", this::applies);
        server.withSession("/inter/activeApply/toActiveProductsCostAdd", this::openRegist);
        server.withSession("/inter/activeApply/addRegistProductsCost", this::addRegist);
        server.withSession("/inter/activeApply/getActiveProductsCostDetail", this::regist);
    }

    // ---- promotional material ----

    /** The salesman's reports, newest first, by a part of the store's name. */
    private Object materielReports(StandInServer.Call call) {
        List<MaterielHistory> list = new ArrayList<>();
        for (int i = mData.materielReports.size() - 1; i >= 0; i--) {
            Data.MaterielReport report = mData.materielReports.get(i);
            Data.Store store = mData.store(report.storeId);
            if (report.salesmanId.equals(call.salesman.id) && store.storeName.contains(call.param("storeName"))) {
                list.add(Model.of(MaterielHistory.class, "modNumber", report.modNumber, "storeName", store.storeName,
                        "storeAddress", store.storeAddress, "reportTimeStr", report.reportTime));
            }
        }
        list.sort((a, b) -> b.getReportTimeStr().compareTo(a.getReportTimeStr()));
        return call.page(list);
    }

    /** The store and how long ago its material was last reported (under the dealer, when one is sent). */
    private Object lastMaterielReport(StandInServer.Call call) {
        Data.Store store = knownStore(call.param("storeId"));
        String dealerId = call.param("dealerId");
        Data.MaterielReport last = null;
        for (Data.MaterielReport report : mData.materielReports) {
            if (report.storeId.equals(store.id) && (dealerId.isEmpty() || dealerId.equals(report.dealerId))
                    && (last == null || report.reportTime.compareTo(last.reportTime) >= 0)) {
                last = report;
            }
        }
        return Model.of(DealerInfo.class, "storeName", store.storeName, "storeAddress", store.storeAddress,
                "reportTime", last == null ? "" : last.reportTime, "afterLastDate", since(last == null ? null : last.reportTime));
    }

    /** The material tags that apply to the store's type. */
    private Object materielTags(StandInServer.Call call) {
        Data.Store store = knownStore(call.param("storeId"));
        List<CheckTagByMaterial> list = new ArrayList<>();
        for (Data.MaterielTag tag : mData.materielTags) {
            if (tag.storeTypes.contains(store.storeType)) {
                list.add(Model.of(CheckTagByMaterial.class, "tagId", tag.id, "tagName", tag.name));
            }
        }
        return list;
    }

    private Object addMaterielReport(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.Store store = knownStore(text(request, "storeId"));
        Data.MaterielReport report = new Data.MaterielReport();
        for (JsonElement element : array(request, "data")) {
            JsonObject line = element.getAsJsonObject();
            Data.MaterielLine stored = new Data.MaterielLine();
            stored.tagId = text(line, "tagId");
            stored.reportMaterial = text(line, "reportMaterial");
            stored.reportSpecies = text(line, "reportSpecies");
            stored.isPriceCard = "1".equals(text(line, "isPriceCard")) ? "1" : "0";
            stored.intro = text(line, "intro");
            report.lines.add(stored);
        }
        if (report.lines.isEmpty()) {
            throw new StandInServer.Refusal("请至少添加一个物料标签");
        }
        report.modNumber = "WL" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + mData.newId();
        report.salesmanId = call.salesman.id;
        report.storeId = store.id;
        report.dealerId = text(request, "dealerId");
        report.reportTime = now();
        mData.materielReports.add(report);
        return null;
    }

    /** One element per tag line, each repeating the report's header. */
    private Object materielReport(StandInServer.Call call) {
        for (Data.MaterielReport report : mData.materielReports) {
            if (report.modNumber.equals(call.param("modNumber"))) {
                Data.Store store = mData.store(report.storeId);
                Data.Dealer dealer = mData.dealer(report.dealerId);
                List<MaterialDetail> list = new ArrayList<>();
                for (Data.MaterielLine line : report.lines) {
                    list.add(Model.of(MaterialDetail.class, "storeName", store.storeName,
                            "storeAddress", store.storeAddress, "storeMaster", store.bossName, "mobile", store.bossMobile,
                            "dealerName", dealer == null ? "" : dealer.dealerName, "reportTimeStr", report.reportTime,
                            "finalMaterial", line.reportMaterial, "finalSpecies", line.reportSpecies,
                            "isPriceCard", line.isPriceCard, "intro", line.intro));
                }
                return list;
            }
        }
        throw new StandInServer.Refusal("上报记录不存在");
    }

    private Data.Store knownStore(String id) {
        Data.Store store = mData.store(id);
        if (store == null) {
            throw new StandInServer.Refusal("门店不存在");
        }
        return store;
    }

    // ---- team reports ----

    /** The salesman's reports, newest first, by a part of the dealer's name. */
    private Object teamReports(StandInServer.Call call) {
        List<TeamGroup> list = new ArrayList<>();
        for (int i = mData.teamReports.size() - 1; i >= 0; i--) {
            Data.TeamReport report = mData.teamReports.get(i);
            Data.Dealer dealer = mData.dealer(report.dealerId);
            if (report.salesmanId.equals(call.salesman.id) && dealer.dealerName.contains(call.param("dealerName"))) {
                list.add(Model.of(TeamGroup.class, "id", report.id, "dealerName", dealer.dealerName,
                        "reportTime", report.reportTime));
            }
        }
        list.sort((a, b) -> b.getReportTime().compareTo(a.getReportTime()));
        return call.page(list);
    }

    /** The dealer (its name as storeName) and when its team was last reported. */
    private Object lastTeamReport(StandInServer.Call call) {
        Data.Dealer dealer = knownDealer(call.param("dealerId"));
        Data.TeamReport last = null;
        for (Data.TeamReport report : mData.teamReports) {
            if (report.dealerId.equals(dealer.id) && (last == null || report.reportTime.compareTo(last.reportTime) >= 0)) {
                last = report;
            }
        }
        return Model.of(DealerInfo.class, "storeName", dealer.dealerName,
                "reportTime", last == null ? "无" : last.reportTime, "afterLastDate", since(last == null ? null : last.reportTime));
    }

    /** The team tags of the dealer. */
    private Object teamTags(StandInServer.Call call) {
        Data.Dealer dealer = knownDealer(call.param("dealerId"));
        List<CheckTag> list = new ArrayList<>();
        for (Data.TeamTag tag : mData.teamTags) {
            if (tag.dealerIds.contains(dealer.id)) {
                list.add(Model.of(CheckTag.class, "checkTagId", tag.id, "checkTag", tag.name));
            }
        }
        return list;
    }

    private Object addTeamReport(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.Dealer dealer = knownDealer(text(request, "dealerId"));
        Data.TeamReport report = new Data.TeamReport();
        for (JsonElement element : array(request, "groupMemberDetailArray")) {
            JsonObject line = element.getAsJsonObject();
            Data.TeamLine stored = new Data.TeamLine();
            stored.checkTagId = text(line, "checkTagId");
            stored.checkTag = text(line, "checkTag");
            stored.reportMemberNum = line.has("reportMemberNum") ? line.get("reportMemberNum").getAsInt() : 0;
            stored.isPic = line.has("isPic") ? line.get("isPic").getAsInt() : 0;
            stored.intro = text(line, "intro");
            report.lines.add(stored);
        }
        if (report.lines.isEmpty()) {
            throw new StandInServer.Refusal("请至少添加一个标签");
        }
        report.id = mData.newId();
        report.salesmanId = call.salesman.id;
        report.dealerId = dealer.id;
        report.reportTime = now();
        mData.teamReports.add(report);
        return null;
    }

    private Object teamReport(StandInServer.Call call) {
        for (Data.TeamReport report : mData.teamReports) {
            if (report.id.equals(call.param("id"))) {
                List<TagContent> tags = new ArrayList<>();
                for (Data.TeamLine line : report.lines) {
                    tags.add(Model.of(TagContent.class, "checkTagId", line.checkTagId, "checkTag", line.checkTag,
                            "reportMemberNum", line.reportMemberNum, "finalMemberNum", line.reportMemberNum,
                            "isPic", line.isPic, "reportTime", report.reportTime, "intro", line.intro));
                }
                return Model.of(TeamGroupDetail.class, "dealerName", mData.dealer(report.dealerId).dealerName,
                        "tagList", tags);
            }
        }
        throw new StandInServer.Refusal("提报记录不存在");
    }

    private Data.Dealer knownDealer(String id) {
        Data.Dealer dealer = mData.dealer(id);
        if (dealer == null) {
            throw new StandInServer.Refusal("经销商不存在");
        }
        return dealer;
    }

    // ---- event-marketing costs ----

    /** The salesman's registrations of the cost type, newest first. */
    private Object regists(StandInServer.Call call) {
        List<EventMarketing> list = new ArrayList<>();
        for (int i = mData.activeRegists.size() - 1; i >= 0; i--) {
            Data.ActiveRegist regist = mData.activeRegists.get(i);
            if (regist.salesmanId.equals(call.salesman.id) && regist.costType.equals(call.param("costType"))) {
                Data.ActiveApply apply = mData.activeApply(regist.applyId);
                list.add(Model.of(EventMarketing.class, "registId", regist.registId, "applyId", apply.id,
                        "dealerName", mData.dealer(apply.dealerId).dealerName, "registTitle", regist.registTitle,
                        "createTime", regist.createTime, "registMoney", regist.registMoney));
            }
        }
        list.sort((a, b) -> b.getCreateTime().compareTo(a.getCreateTime()));
        return call.page(list);
    }

    /** The salesman's applications of costType that have no registration of registType yet, newest first. */
    private Object applies(StandInServer.Call call) {
        List<Data.ActiveApply> open = new ArrayList<>();
        for (Data.ActiveApply apply : mData.activeApplies) {
            if (apply.salesmanId.equals(call.salesman.id) && apply.costType.equals(call.param("costType"))
                    && registOf(apply.id, call.param("registType")) == null) {
                open.add(apply);
            }
        }
        open.sort((a, b) -> b.applyTime.compareTo(a.applyTime));
        List<EventMarketingApplyOrder> list = new ArrayList<>();
        for (Data.ActiveApply apply : open) {
            list.add(Model.of(EventMarketingApplyOrder.class, "applyId", apply.id, "applyCode", apply.applyCode,
                    "dealerName", mData.dealer(apply.dealerId).dealerName, "applyTime", apply.applyTime,
                    "applyMoney", apply.applyMoney));
        }
        return call.page(list);
    }

    /** Opens a registration for the application: a new registId and code, kept until it is submitted. */
    private Object openRegist(StandInServer.Call call) {
        Data.ActiveApply apply = openApply(call, call.param("applyId"));
        Data.ActiveRegist draft = new Data.ActiveRegist();
        draft.registId = mData.newId();
        draft.registCode = "DJ" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + draft.registId;
        draft.registTitle = apply.title + "费用登记";
        draft.applyId = apply.id;
        mData.registDrafts.put(draft.registId, draft);
        return Model.of(EventMarketingApplyInfo.class, "registId", draft.registId, "registCode", draft.registCode,
                "registTitle", draft.registTitle, "applyId", apply.id, "applyCode", apply.applyCode,
                "dealerName", mData.dealer(apply.dealerId).dealerName, "dealerSalesArea", apply.dealerSalesArea,
                "dealerSalesChannel", apply.dealerSalesChannel, "dealerRegAddress", apply.dealerRegAddress,
                "contactsName", apply.contactsName, "contactsMobile", apply.contactsMobile);
    }

    private Object addRegist(StandInServer.Call call) {
        JsonObject request = call.requestData();
        Data.ActiveApply apply = openApply(call, text(request, "applyId"));
        Data.ActiveRegist regist = mData.registDrafts.get(text(request, "registId"));
        if (regist == null || !regist.applyId.equals(apply.id)) {
            throw new StandInServer.Refusal("登记已失效，请重新填写");
        }
        String activityInfor = text(request, "activityInfor").trim();
        String money = text(request, "registMoney").trim();
        List<String> keys = new ArrayList<>();
        for (JsonElement file : array(request, "fileList")) {
            keys.add(text(file.getAsJsonObject(), "filePathTemp"));
        }
        if (activityInfor.isEmpty() || money.isEmpty() || keys.isEmpty()) {
            throw new StandInServer.Refusal("请完善提交信息");
        }
        for (String key : keys) {
            if (mServer.object(key) == null) {
                throw new StandInServer.Refusal("图片未上传成功，请重新拍照");
            }
        }
        try {
            regist.registMoney = new BigDecimal(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            throw new StandInServer.Refusal("金额格式不正确");
        }
        regist.activityInfor = activityInfor;
        regist.intro = text(request, "intro").trim();
        regist.picUrls = keys;
        regist.costType = COST_REGIST;
        regist.salesmanId = call.salesman.id;
        regist.createTime = now();
        mData.registDrafts.remove(regist.registId);
        mData.activeRegists.add(regist);
        return null;
    }

    private Object regist(StandInServer.Call call) {
        for (Data.ActiveRegist regist : mData.activeRegists) {
            if (regist.registId.equals(call.param("registId"))) {
                Data.ActiveApply apply = mData.activeApply(regist.applyId);
                return Model.of(EventMarketingDetailInfo.class, "registId", regist.registId,
                        "registCode", regist.registCode, "registTitle", regist.registTitle, "applyId", apply.id,
                        "applyCode", apply.applyCode, "dealerName", mData.dealer(apply.dealerId).dealerName,
                        "dealerSalesArea", apply.dealerSalesArea, "dealerSalesChannel", apply.dealerSalesChannel,
                        "dealerRegAddress", apply.dealerRegAddress, "contactsName", apply.contactsName,
                        "contactsMobile", apply.contactsMobile, "registMoney", regist.registMoney,
                        "activityInfor", regist.activityInfor, "intro", regist.intro, "picUrls", regist.picUrls);
            }
        }
        throw new StandInServer.Refusal("登记不存在");
    }

    /** The salesman's application whose costs are not registered yet. */
    private Data.ActiveApply openApply(StandInServer.Call call, String applyId) {
        Data.ActiveApply apply = mData.activeApply(applyId);
        if (apply == null || !apply.salesmanId.equals(call.salesman.id)) {
            throw new StandInServer.Refusal("活动申请不存在");
        }
        if (registOf(apply.id, COST_REGIST) != null) {
            throw new StandInServer.Refusal("该活动申请已登记费用");
        }
        return apply;
    }

    private Data.ActiveRegist registOf(String applyId, String costType) {
        for (Data.ActiveRegist regist : mData.activeRegists) {
            if (regist.applyId.equals(applyId) && regist.costType.equals(costType)) {
                return regist;
            }
        }
        return null;
    }

    // ---- helpers ----

    /** How long ago the time was, in days, as the report screens show it. */
    private static String since(String time) {
        if (time == null) {
            return "从未上报";
        }
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            long days = TimeUnit.MILLISECONDS.toDays(day.parse(day.format(new Date())).getTime()
                    - day.parse(time).getTime());
            return days <= 0 ? "今天" : days + "天前";
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
