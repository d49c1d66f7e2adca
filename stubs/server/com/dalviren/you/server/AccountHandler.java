package com.dalviren.you.server;

import com.dalviren.you.model.BindCompany;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.Commission;
import com.dalviren.you.model.CommissionOrder;
import com.dalviren.you.model.Company;
import com.dalviren.you.model.Message;
import com.dalviren.you.model.MessageDetail;
import com.dalviren.you.model.MyCommission;
import com.dalviren.you.model.MyOrder;
import com.dalviren.you.model.Product;
import com.dalviren.you.model.SalesmanDetails;
import com.dalviren.you.model.ServiceArea;
import com.dalviren.you.model.SettledCommission;
import com.dalviren.you.model.SettlingCommission;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in server: the salesman's settings, personal data, service areas, company, messages and commission.
 */
class AccountHandler {

    private final StandInServer mServer;
    /**
     * The server's data, taken once here; every handler reads and changes this same object, so
     * changes last from one call to the next.
     */
    private final Data mData;

    /**
     * Registers each path with its handler through withSession; each handler is then called with a
     * Call that carries the salesman.
     */
    AccountHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
        server.withSession("/inter/salesman/getSalesmanDetails", this::details);
        server.withSession("/inter/user/modifyUserInformation", this::modifyInformation);
        server.withSession("/inter/user/modifyUserCertification", this::modifyCertification);
        server.withSession("/inter/user/modifyUserCompanyInfo", this::modifyCompanyInfo);
        server.withSession("/inter/user/modifyUserPayInformation", this::modifyPayInformation);
        server.withSession("/inter/user/modifyUserServiceArea", this::modifyServiceArea);
        server.withSession("/inter/salesman/deleteSalesmanServiceArea", this::deleteServiceArea);
        server.withSession("/inter/user/modifyUserDetails", this::modifyDetails);
        server.withSession("/inter/salesman/getSalesmanGroups", this::groups);
        server.withSession("/inter/salesman/getSalesmanGrades", this::grades);
        server.withSession("/inter/salesman/getBindDealer", this::bindDealer);
        server.withSession("/inter/dealer/getDealerList", this::dealerList);
        server.withSession("/inter/salesman/salesmanBindDealer", this::bind);
        server.withSession("/inter/salesman/salesmanUnbindDealer", this::unbind);
        server.withSession("/inter/message/getMessageList.do", this::messages);
        server.withSession("/inter/message/getMessageDetail.do", this::messageDetail);
        server.withSession("/inter/message/listVistContentMsg", this::commentMessages);
        server.withSession("/inter/salesman/getMyCommissionList", this::myCommission);
        server.withSession("/inter/salesman/getSettlingCommissionList", this::settlingCommission);
        server.withSession("/inter/salesman/getSettledCommissionList", this::settledCommission);
        server.withSession("/inter/salesman/getOrderProductList", this::salesOrders);
    }

    // ---- personal data ----

    private Object details(StandInServer.Call call) {
        Data.Salesman salesman = call.salesman;
        Data.Profile profile = mData.profile(salesman);
        // The group is looked up only among the groups of the salesman's own dealer, so a stored
        // groupId of another dealer comes back as empty groupId and groupName.
        Data.SalesmanGroup group = group(salesman, profile.groupId);
        Data.Named grade = grade(profile.gradeId);
        StringBuilder home = new StringBuilder();
        // The four home codes are turned into area names and joined with no separator; a null or
        // unknown code adds nothing, so a known province and city with null district and street
        // give just the two names.
        for (String code : new String[]{profile.homeProvinceCode, profile.homeCityCode, profile.homeAreaCode, profile.homeStreetCode}) {
            Data.Area area = code == null ? null : mData.area(code);
            home.append(area == null ? "" : area.name);
        }
        // text turns null into "", so unset fields arrive as empty strings; idImages is passed as
        // it is.
        return Model.of(SalesmanDetails.class, "salesManName", text(salesman.salesmanName), "gender", text(salesman.gender),
                "emergencyMobile", text(profile.emergencyMobile), "empNo", text(profile.empNo),
                "groupId", group == null ? "" : group.id, "groupName", group == null ? "" : group.name,
                "grade", grade == null ? "" : grade.id, "gradeName", grade == null ? "" : grade.name,
                "homeProvinceCode", text(profile.homeProvinceCode), "homeCityCode", text(profile.homeCityCode),
                "homeAreaCode", text(profile.homeAreaCode), "homeStreetCode", text(profile.homeStreetCode),
                "homeAreaAddress", home.toString(), "homeAddress", text(profile.homeAddress),
                "openBank", text(profile.openBank), "openAcount", text(profile.openAcount),
                "alipayId", text(salesman.alipayId), "idCode", text(salesman.idCode), "salesmanImg", text(salesman.userImage),
                "idFrontImage", text(profile.idFrontImage), "idBehindImage", text(profile.idBehindImage),
                "idImages", profile.idImages, "serviceAreaCode", serviceAreas(profile));
    }

    /**
     * Overwrites the three fields with the given parameters, with no check; the answer is null.
     */
    private Object modifyInformation(StandInServer.Call call) {
        call.salesman.userImage = call.param("salesmanImg");
        call.salesman.salesmanName = call.param("salesmanName");
        call.salesman.gender = call.param("gender");
        return null;
    }

    private Object modifyCertification(StandInServer.Call call) {
        // The ID number is checked first, then both ID photos; only when both checks pass is any
        // field written.
        checkIdCode(call.param("idCode"));
        if (call.param("idFrontImage").isEmpty() || call.param("idBehindImage").isEmpty()) {
            throw new StandInServer.Refusal("请上传身份证正反面照片");
        }
        Data.Profile profile = mData.profile(call.salesman);
        call.salesman.idCode = call.param("idCode");
        profile.idFrontImage = call.param("idFrontImage");
        profile.idBehindImage = call.param("idBehindImage");
        return null;
    }

    private Object modifyCompanyInfo(StandInServer.Call call) {
        String groupId = call.param("groupId");
        // An empty groupId is accepted and clears the group; any other must be a group of the
        // salesman's own dealer.
        if (!groupId.isEmpty() && group(call.salesman, groupId) == null) {
            throw new StandInServer.Refusal("分组不存在");
        }
        // The same rule for the grade, except that grades are not tied to a dealer.
        if (!call.param("gradeId").isEmpty() && grade(call.param("gradeId")) == null) {
            throw new StandInServer.Refusal("职位不存在");
        }
        Data.Profile profile = mData.profile(call.salesman);
        // All three fields are written only after both lookups have passed.
        profile.empNo = call.param("empNo");
        profile.groupId = groupId;
        profile.gradeId = call.param("gradeId");
        return null;
    }

    private Object modifyPayInformation(StandInServer.Call call) {
        Data.Profile profile = mData.profile(call.salesman);
        call.salesman.alipayId = call.param("alipayId");
        profile.openBank = call.param("openBank");
        profile.openAcount = call.param("openAcount");
        return null;
    }

    /** The districts chosen replace the salesman's service areas; answers the new list. */
    private Object modifyServiceArea(StandInServer.Call call) {
        // districts refuses on the first unknown code before the assignment, so a bad list leaves
        // the old areas in place; a missing or empty list clears them.
        Data.Profile profile = mData.profile(call.salesman);
        profile.serviceAreaCodes = districts(call.requestData());
        return serviceAreas(profile);
    }

    /** Drops every district of the city; answers what is left. */
    private Object deleteServiceArea(StandInServer.Call call) {
        // Relies on every stored code being a known area, since its parentCode is read without a
        // null check.
        Data.Profile profile = mData.profile(call.salesman);
        List<String> left = new ArrayList<>();
        for (String code : profile.serviceAreaCodes) {
            if (!mData.area(code).parentCode.equals(call.param("cityCode"))) {
                left.add(code);
            }
        }
        // A new list replaces the field rather than having codes removed in place.
        profile.serviceAreaCodes = left;
        return serviceAreas(profile);
    }

    /** Completing the personal info (with a dealer also the company, home and bank parts). */
    private Object modifyDetails(StandInServer.Call call) {
        JsonObject json = call.requestData();
        List<String> images = new ArrayList<>();
        if (json.has("idImages")) {
            for (JsonElement image : json.getAsJsonArray("idImages")) {
                images.add(image.getAsString());
            }
        }
        // The district codes are checked here, before the required fields, so an unknown code is
        // refused with the area message even when other parts are missing.
        List<String> areas = districts(json);
        // Required: a name, an Alipay id, at least one district and exactly two ID images; one
        // image or three are both refused.
        if (string(json, "salesmanName").isEmpty() || string(json, "alipayId").isEmpty() || areas.isEmpty() || images.size() != 2) {
            throw new StandInServer.Refusal("请完善个人信息");
        }
        // The ID number is checked last, still before any write.
        checkIdCode(string(json, "idCode"));
        Data.Salesman salesman = call.salesman;
        Data.Profile profile = mData.profile(salesman);
        salesman.salesmanName = string(json, "salesmanName");
        salesman.gender = string(json, "gender");
        salesman.alipayId = string(json, "alipayId");
        salesman.idCode = string(json, "idCode");
        profile.idImages = images;
        profile.serviceAreaCodes = areas;
        // The presence of openAcount selects the longer form; string gives "" for a missing or
        // JSON null key, so any of these fields left out is cleared.
        if (json.has("openAcount")) {
            profile.emergencyMobile = string(json, "emergencyMobile");
            profile.empNo = string(json, "empNo");
            profile.groupId = string(json, "groupId");
            profile.gradeId = string(json, "gradeId");
            profile.homeAddress = string(json, "homeAddress");
            profile.openBank = string(json, "openBank");
            profile.openAcount = string(json, "openAcount");
            profile.homeProvinceCode = string(json, "homeProvinceCode");
            profile.homeCityCode = string(json, "homeCityCode");
            profile.homeAreaCode = string(json, "homeAreaCode");
            profile.homeStreetCode = string(json, "homeStreetCode");
        }
        return null;
    }

    /** The teams of the salesman's dealer. */
    private Object groups(StandInServer.Call call) {
        List<ClientMessage> list = new ArrayList<>();
        for (Data.SalesmanGroup group : mData.salesmanGroups) {
            // A salesman without a dealer has a null dealerId, which equals never matches, so he
            // gets an empty list.
            if (group.dealerId.equals(call.salesman.dealerId)) {
                list.add(Model.of(ClientMessage.class, "messgaeId", group.id, "messgaeName", group.name));
            }
        }
        return list;
    }

    private Object grades(StandInServer.Call call) {
        List<ClientMessage> list = new ArrayList<>();
        for (Data.Named grade : mData.salesmanGrades) {
            list.add(Model.of(ClientMessage.class, "messgaeId", grade.id, "messgaeName", grade.name));
        }
        return list;
    }

    private Data.SalesmanGroup group(Data.Salesman salesman, String id) {
        for (Data.SalesmanGroup group : mData.salesmanGroups) {
            // Both the id and the dealer must match; a null id matches nothing.
            if (group.id.equals(id) && group.dealerId.equals(salesman.dealerId)) {
                return group;
            }
        }
        return null;
    }

    private Data.Named grade(String id) {
        for (Data.Named grade : mData.salesmanGrades) {
            if (grade.id.equals(id)) {
                return grade;
            }
        }
        return null;
    }

    /** The "serviceAreaCodes" of a requestData: known districts only. */
    private List<String> districts(JsonObject json) {
        List<String> codes = new ArrayList<>();
        if (json.has("serviceAreaCodes")) {
            for (JsonElement code : json.getAsJsonArray("serviceAreaCodes")) {
                Data.Area area = mData.area(code.getAsString());
                if (area == null || area.rank != 3) {
                    throw new StandInServer.Refusal("服务区域不存在");
                }
                codes.add(area.code);
            }
        }
        return codes;
    }

    /**
     * Climbs from each district through parentCode to its city and then its province; each level
     * must exist, or the lookup of the next one fails.
     */
    private List<ServiceArea> serviceAreas(Data.Profile profile) {
        List<ServiceArea> list = new ArrayList<>();
        for (String code : profile.serviceAreaCodes) {
            Data.Area district = mData.area(code);
            Data.Area city = mData.area(district.parentCode);
            Data.Area province = mData.area(city.parentCode);
            list.add(Model.of(ServiceArea.class, "provinceCode", province.code, "provinceName", province.name,
                    "cityCode", city.code, "cityName", city.name, "areaCode", district.code, "areaName", district.name));
        }
        return list;
    }

    /**
     * The whole string must be 17 digits followed by a digit, X or x, so 18 characters in all.
     */
    private static void checkIdCode(String idCode) {
        if (!idCode.matches("\\d{17}[0-9Xx]")) {
            throw new StandInServer.Refusal("身份证号码格式不正确");
        }
    }

    // ---- company ----

    /** The salesman's latest application; a dealer he joined at registration counts as certified. */
    private Data.DealerApply latestApply(Data.Salesman salesman) {
        // newApply appends, so the last matching entry in list order is the latest application.
        Data.DealerApply latest = null;
        for (Data.DealerApply apply : mData.dealerApplies) {
            if (apply.salesmanId.equals(salesman.id)) {
                latest = apply;
            }
        }
        // A salesman with a dealer but no application gets one stored with status "2"; even a read
        // such as bindDealer can add this record.
        if (latest == null && salesman.dealerId != null) {
            latest = newApply(salesman, salesman.dealerId, "2");
        }
        return latest;
    }

    private Data.DealerApply newApply(Data.Salesman salesman, String dealerId, String status) {
        Data.DealerApply apply = new Data.DealerApply();
        apply.id = mData.newId();
        apply.salesmanId = salesman.id;
        apply.dealerId = dealerId;
        apply.applyStatus = status;
        mData.dealerApplies.add(apply);
        return apply;
    }

    /**
     * No application gives isApplyDealerSign "0" with every other field empty.
     */
    private Object bindDealer(StandInServer.Call call) {
        Data.DealerApply apply = latestApply(call.salesman);
        if (apply == null) {
            return Model.of(BindCompany.class, "isApplyDealerSign", "0", "dealerName", "", "contact", "", "mobile", "",
                    "address", "", "applyStatus", "", "dealerId", "", "salesmanApplyDealerId", "");
        }
        // The dealer of an application is assumed to exist, as its fields are read without a null
        // check.
        Data.Dealer dealer = mData.dealer(apply.dealerId);
        return Model.of(BindCompany.class, "isApplyDealerSign", "1", "dealerName", dealer.dealerName,
                "contact", text(dealer.contactName), "mobile", text(dealer.contactPhone), "address", text(dealer.address),
                "applyStatus", apply.applyStatus, "dealerId", dealer.id, "salesmanApplyDealerId", apply.id);
    }

    private Object dealerList(StandInServer.Call call) {
        List<Company> list = new ArrayList<>();
        for (Data.Dealer dealer : mData.dealers) {
            // String.contains("") is true, so an empty dealerName lists every dealer before
            // paging.
            if (dealer.dealerName.contains(call.param("dealerName"))) {
                list.add(Model.of(Company.class, "id", dealer.id, "companyName", dealer.dealerName, "contactName", text(dealer.contactName),
                        "contactPhone", text(dealer.contactPhone), "companyAddr", text(dealer.address)));
            }
        }
        return call.page(list);
    }

    /** An application waiting for the dealer's certification. */
    private Object bind(StandInServer.Call call) {
        // A new application is refused while the latest one is pending ("1") or certified ("2");
        // after an unbind the latest is "4", so a new "1" can be appended and becomes the latest.
        Data.Dealer dealer = mData.dealer(call.param("dealerId"));
        if (dealer == null) {
            throw new StandInServer.Refusal("请选择公司");
        }
        Data.DealerApply latest = latestApply(call.salesman);
        if (latest != null && ("1".equals(latest.applyStatus) || "2".equals(latest.applyStatus))) {
            throw new StandInServer.Refusal("已有关联的公司");
        }
        newApply(call.salesman, dealer.id, "1");
        return null;
    }

    /** Leaves the certified dealer: the salesman works without one from now on. */
    private Object unbind(StandInServer.Call call) {
        // The ids sent must name the salesman's latest application and its dealer, and that
        // application must be certified ("2").
        Data.DealerApply apply = latestApply(call.salesman);
        if (apply == null || !apply.id.equals(call.param("salesmanApplyDealerId"))
                || !apply.dealerId.equals(call.param("dealerId")) || !"2".equals(apply.applyStatus)) {
            throw new StandInServer.Refusal("没有可解除的关联");
        }
        // Marking the application "4" and clearing dealerId together keep latestApply from
        // creating a new certified record on the next call.
        apply.applyStatus = "4";
        call.salesman.dealerId = null;
        call.salesman.salesmanType = "2";
        return null;
    }

    // ---- messages ----

    /** The salesman's messages of a type: pinned first, then the newest. */
    private List<Data.Notice> noticesOf(Data.Salesman salesman, String type) {
        // Only notices of the given type addressed to this salesman are kept.
        List<Data.Notice> list = new ArrayList<>();
        for (Data.Notice notice : mData.notices) {
            if (notice.messageType.equals(type) && notice.salesmanIds.contains(salesman.id)) {
                list.add(notice);
            }
        }
        // Pinned notices (topFlag "1") get key 0 and come first; within each part the greatest
        // sendTime comes first.
        list.sort(Comparator.comparing((Data.Notice notice) -> "1".equals(notice.topFlag) ? 0 : 1)
                .thenComparing(notice -> notice.sendTime, Comparator.reverseOrder()));
        return list;
    }

    private List<Message> messageRows(Data.Salesman salesman, List<Data.Notice> notices, boolean byVisit) {
        List<Message> rows = new ArrayList<>();
        for (Data.Notice notice : notices) {
            // For visit comments the row id is the visit's id rather than the notice's; isRead is
            // "2" once this salesman has opened the notice, otherwise "1".
            rows.add(Model.of(Message.class, "id", byVisit ? notice.visitId : notice.id, "title", notice.title,
                    "content", notice.content, "sender", notice.sender, "sendTime", notice.sendTime,
                    "topFlag", text(notice.topFlag), "isRead", notice.readBy.contains(salesman.id) ? "2" : "1"));
        }
        return rows;
    }

    private Object messages(StandInServer.Call call) {
        // The notices are paged before being turned into rows, so only one page is converted.
        return messageRows(call.salesman, call.page(noticesOf(call.salesman, call.param("messageType"))), false);
    }

    /** The comments on the salesman's visits; a row is the visit the comment is on. */
    private Object commentMessages(StandInServer.Call call) {
        // Comments on visits are the notices of type "3".
        return messageRows(call.salesman, call.page(noticesOf(call.salesman, "3")), true);
    }

    /** Opening a message marks it read for this salesman. */
    private Object messageDetail(StandInServer.Call call) {
        // A notice that exists but is not addressed to this salesman is refused just like a
        // missing one.
        for (Data.Notice notice : mData.notices) {
            if (notice.id.equals(call.param("id")) && notice.salesmanIds.contains(call.salesman.id)) {
                // The check keeps the salesman's id from being added twice when a message is
                // opened again.
                if (!notice.readBy.contains(call.salesman.id)) {
                    notice.readBy.add(call.salesman.id);
                }
                return Model.of(MessageDetail.class, "content", notice.content);
            }
        }
        throw new StandInServer.Refusal("消息不存在");
    }

    // ---- commission and sales orders ----

    /** Orders whose commission is still to be paid: not settled, not refused. */
    private List<Data.Order> settling(Data.Salesman salesman) {
        // Unsettled orders, newest first, without the refused ones that SalesmanHandler.rejected
        // picks out.
        List<Data.Order> list = new ArrayList<>();
        for (Data.Order order : newestFirst(mData.ordersOf(salesman))) {
            if (!"1".equals(order.settled) && !SalesmanHandler.rejected(order)) {
                list.add(order);
            }
        }
        return list;
    }

    private List<Data.Order> settled(Data.Salesman salesman) {
        List<Data.Order> list = new ArrayList<>();
        for (Data.Order order : newestFirst(mData.ordersOf(salesman))) {
            if ("1".equals(order.settled)) {
                list.add(order);
            }
        }
        return list;
    }

    /**
     * Sorts the given list in place by orderTime, descending, and returns the same list.
     */
    private static List<Data.Order> newestFirst(List<Data.Order> orders) {
        orders.sort(Comparator.comparing((Data.Order order) -> order.orderTime).reversed());
        return orders;
    }

    /**
     * Each commissionMoney is parsed as a double; a value that is not a number throws
     * NumberFormatException.
     */
    private static double sum(List<Data.Order> orders) {
        double sum = 0;
        for (Data.Order order : orders) {
            sum += Double.parseDouble(order.commissionMoney);
        }
        return sum;
    }

    /** Commission per day of ordering, the newest day first, with yesterday's and the two totals. */
    private Object myCommission(StandInServer.Call call) {
        // Keys are the first ten characters of orderTime and are held in reverse order, so the
        // lexically greatest day comes first; refused orders are left out, settled ones are kept.
        Map<String, List<Data.Order>> days = new TreeMap<>(Comparator.reverseOrder());
        for (Data.Order order : newestFirst(mData.ordersOf(call.salesman))) {
            if (!SalesmanHandler.rejected(order)) {
                days.computeIfAbsent(order.orderTime.substring(0, 10), day -> new ArrayList<>()).add(order);
            }
        }
        List<Commission> rows = new ArrayList<>();
        for (Map.Entry<String, List<Data.Order>> day : days.entrySet()) {
            rows.add(Model.of(Commission.class, "date", day.getKey(), "orderNum", String.valueOf(day.getValue().size()),
                    "commission", SalesmanHandler.money(sum(day.getValue()))));
        }
        // Yesterday follows the device clock and default time zone, formatted as yyyy-MM-dd; it
        // finds a day only when orderTime starts in that same format, and no orders give 0.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        List<Data.Order> ofYesterday = days.get(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime()));
        // Only the day rows are paged; the three totals cover all the salesman's orders.
        return Model.of(MyCommission.class, "yesterdayCommission", SalesmanHandler.money(ofYesterday == null ? 0 : sum(ofYesterday)),
                "waitGiveCommission", SalesmanHandler.money(sum(settling(call.salesman))),
                "settledCommission", SalesmanHandler.money(sum(settled(call.salesman))), "commissionList", call.page(rows));
    }

    /** Unsettled orders grouped by month; a page is pageNumber months. */
    private Object settlingCommission(StandInServer.Call call) {
        // The orders come newest first, so the LinkedHashMap keeps the months in first-seen order,
        // the newest month first.
        List<Data.Order> orders = settling(call.salesman);
        Map<String, List<Data.Order>> months = new LinkedHashMap<>();
        for (Data.Order order : orders) {
            months.computeIfAbsent(order.orderTime.substring(0, 7), month -> new ArrayList<>()).add(order);
        }
        // The page is taken over months, not orders, so a page holds every order of each month on
        // it, and groupCount counts those months.
        List<String> page = call.page(new ArrayList<>(months.keySet()));
        List<CommissionOrder> rows = new ArrayList<>();
        for (String month : page) {
            for (Data.Order order : months.get(month)) {
                // headerId is the month with its dash removed read as a number, so YYYY-MM becomes
                // YYYYMM.
                rows.add(Model.of(CommissionOrder.class, "orderCode", order.orderCode, "orderTime", order.orderTime,
                        "salesmanCommission", order.commissionMoney, "month", month, "headerId", Long.parseLong(month.replace("-", ""))));
            }
        }
        return Model.of(SettlingCommission.class, "groupCount", page.size(),
                "settlingCommission", SalesmanHandler.money(sum(orders)), "list", rows);
    }

    /** Settled orders grouped by the payment that settled them, the latest first; a page is pageNumber payments. */
    private Object settledCommission(StandInServer.Call call) {
        List<Data.Order> orders = settled(call.salesman);
        // Keys sort in reverse string order, so the greatest closing time comes first, and orders
        // found in no settlement share the key "", which comes last.
        Map<String, List<Data.Order>> payments = new TreeMap<>(Comparator.reverseOrder());
        for (Data.Order order : orders) {
            payments.computeIfAbsent(closingTime(call.salesman, order), time -> new ArrayList<>()).add(order);
        }
        List<String> page = call.page(new ArrayList<>(payments.keySet()));
        List<CommissionOrder> rows = new ArrayList<>();
        for (String time : page) {
            List<Data.Order> group = payments.get(time);
            for (Data.Order order : group) {
                rows.add(Model.of(CommissionOrder.class, "orderCode", order.orderCode, "orderTime", order.orderTime,
                        "salesmanCommission", order.commissionMoney, "closingTime", time,
                        "closingMoney", SalesmanHandler.money(sum(group)), "headerId", Long.parseLong("0" + time.replaceAll("\\D", ""))));
            }
        }
        return Model.of(SettledCommission.class, "groupCount", page.size(),
                "settledCommission", SalesmanHandler.money(sum(orders)), "list", rows);
    }

    /**
     * The first settlement of this salesman that lists the order's code decides the time; none
     * gives "".
     */
    private String closingTime(Data.Salesman salesman, Data.Order order) {
        for (Data.Settlement settlement : mData.settlements) {
            if (settlement.salesmanId.equals(salesman.id) && settlement.orderCodes.contains(order.orderCode)) {
                return settlement.closingTime;
            }
        }
        return "";
    }

    /** The salesman's orders with their products, by status ("" all) or by a part of the code. */
    private Object salesOrders(StandInServer.Call call) {
        List<MyOrder> rows = new ArrayList<>();
        for (Data.Order order : newestFirst(mData.ordersOf(call.salesman))) {
            String status = call.param("orderStatus");
            // An empty orderStatus matches every status; the code filter is a substring match, so
            // an empty orderCode matches every order.
            if ((status.isEmpty() || status.equals(order.orderStatus)) && order.orderCode.contains(call.param("orderCode"))) {
                List<Product> products = new ArrayList<>();
                int count = 0;
                for (Data.OrderLine line : order.lines) {
                    // totalProductNum sums the quantities of all lines, so two lines of 2 and 3
                    // give 5.
                    count += Integer.parseInt(line.num);
                    // Each line's amount is price times quantity, so a price of 2.5 and a quantity
                    // of 3 give 7.5, formatted by SalesmanHandler.money.
                    products.add(Model.of(Product.class, "skuName", line.skuName, "skuImage", line.skuImage, "buyNum", line.num,
                            "buyMoney", SalesmanHandler.money(Double.parseDouble(line.price) * Integer.parseInt(line.num))));
                }
                rows.add(Model.of(MyOrder.class, "orderId", order.id, "orderCode", order.orderCode, "storeName", order.storeName,
                        "orderStatusName", mData.orderStatusName(order.orderStatus), "productList", products,
                        "totalProductNum", String.valueOf(count), "orderCommissionMoney", order.commissionMoney,
                        "realPayMoney", order.realPayMoney));
            }
        }
        // Filtering happens before paging, so the page numbers count matching orders only.
        return call.page(rows);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * A missing key and a JSON null both give "", the same as text gives for a null field.
     */
    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }
}
