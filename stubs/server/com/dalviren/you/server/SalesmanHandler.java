package com.dalviren.you.server;

import com.dalviren.you.model.Approver;
import com.dalviren.you.model.ClientMessage;
import com.dalviren.you.model.SalesmanInfo;
import com.dalviren.you.model.User;
import com.dalviren.you.model.UserHomeInfo;
import com.dalviren.you.model.UserModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Part of the stand-in server: the salesman's account (verification codes, registration,
 * password reset and change, phone change, login), the figures of the two home tabs, and the choices of an approval
 * (approvers to forward to, reasons to reject), which orders and borrow bills share.
 */
class SalesmanHandler {

    /** getVerifyCode's types */
    private static final String CODE_REGISTER = "1";
    private static final String CODE_FORGET_PASSWORD = "2";
    private static final String CODE_MODIFY_PASSWORD = "3";
    private static final String CODE_NEW_PHONE = "4";

    private final StandInServer mServer;
    private final Data mData;
    private final Random mRandom = new Random();

    SalesmanHandler(StandInServer server) {
        mServer = server;
        mData = server.data;
        server.open("/inter/salesman/getVerifyCode", this::verifyCode);
        server.open("/inter/salesman/register", this::register);
        server.open("/inter/salesman/getFowgetPwd", this::forgetPassword);
        server.open("/inter/salesman/salesmanLoginInfo", this::login);
        server.withSession("/inter/salesman/getModifyPwd", this::modifyPassword);
        server.withSession("/inter/user/modifyUserPhoneNumber", this::modifyPhone);
        server.withSession("/inter/salesman/getSalesmanInfoModule", this::homeInfo);
        server.withSession("/inter/salesman/getSalesmanInfo", this::salesmanInfo);
        server.withSession("/inter/approval/listApprovalCandidate", this::approvers);
        server.withSession("/inter/approval/listRejectReson", this::rejectReasons);
    }

    private Object verifyCode(StandInServer.Call call) {
        String phone = call.param("phoneNumber");
        String type = call.param("type");
        boolean known = mData.salesmanByPhone(phone) != null;
        boolean forNewPhone = CODE_REGISTER.equals(type) || CODE_NEW_PHONE.equals(type);
        if (forNewPhone && known) {
            throw new StandInServer.Refusal("该手机号已注册");
        }
        if (!forNewPhone && !known) {
            throw new StandInServer.Refusal("该手机号未注册");
        }
        // a logged-in salesman changes only his own password
        if (CODE_MODIFY_PASSWORD.equals(type) && call.salesman != null && !call.salesman.phoneNumber.equals(phone)) {
            throw new StandInServer.Refusal("请使用当前登录的手机号");
        }
        mData.smsCodes.put(phone, new Data.SmsCode(type, String.format("%06d", mRandom.nextInt(1000000))));
        return null;
    }

    /** Uses up the code sent to the phone for that type; refuses a wrong one. */
    private void checkCode(String phone, String type, String code) {
        Data.SmsCode sent = mData.smsCodes.get(phone);
        if (sent == null || !sent.type.equals(type) || !sent.code.equals(code)) {
            throw new StandInServer.Refusal("验证码错误");
        }
        mData.smsCodes.remove(phone);
    }

    private Object register(StandInServer.Call call) {
        String phone = call.param("phoneNumber");
        if (call.param("salesmanName").isEmpty() || call.param("password").isEmpty()) {
            throw new StandInServer.Refusal("请填写完整的注册信息");
        }
        if (!call.param("password").equals(call.param("repassword"))) {
            throw new StandInServer.Refusal("两次输入的密码不一致");
        }
        Data.Dealer dealer = null;
        if ("1".equals(call.param("salesmanType"))) {
            dealer = mData.dealerByCode(call.param("dealerCode"));
            if (dealer == null) {
                throw new StandInServer.Refusal("经销商编码不存在");
            }
        }
        if (mData.salesmanByPhone(phone) != null) {
            throw new StandInServer.Refusal("该手机号已注册");
        }
        checkCode(phone, CODE_REGISTER, call.param("verificationCode"));
        Data.Salesman salesman = new Data.Salesman();
        salesman.id = mData.newId();
        salesman.phoneNumber = phone;
        salesman.password = call.param("password");
        salesman.salesmanName = call.param("salesmanName");
        salesman.salesmanType = dealer == null ? "2" : "1";
        salesman.dealerId = dealer == null ? null : dealer.id;
        mData.salesmen.add(salesman);
        return null;
    }

    private Object forgetPassword(StandInServer.Call call) {
        String phone = call.param("phoneNumber");
        Data.Salesman salesman = mData.salesmanByPhone(phone);
        if (salesman == null) {
            throw new StandInServer.Refusal("该手机号未注册");
        }
        if (call.param("password").isEmpty()) {
            throw new StandInServer.Refusal("请输入新密码");
        }
        checkCode(phone, CODE_FORGET_PASSWORD, call.param("verificationCode"));
        salesman.password = call.param("password");
        return null;
    }

    private Object modifyPassword(StandInServer.Call call) {
        String phone = call.param("phoneNumber");
        if (!call.salesman.phoneNumber.equals(phone)) {
            throw new StandInServer.Refusal("请使用当前登录的手机号");
        }
        if (call.param("password").isEmpty()) {
            throw new StandInServer.Refusal("请输入新密码");
        }
        checkCode(phone, CODE_MODIFY_PASSWORD, call.param("verificationCode"));
        call.salesman.password = call.param("password");
        return null;
    }

    /** The salesman logs in with the new number from now on. */
    private Object modifyPhone(StandInServer.Call call) {
        String phone = call.param("newUserMobile");
        if (mData.salesmanByPhone(phone) != null) {
            throw new StandInServer.Refusal("该手机号已注册");
        }
        checkCode(phone, CODE_NEW_PHONE, call.param("verifyCode"));
        call.salesman.phoneNumber = phone;
        return null;
    }

    private Object login(StandInServer.Call call) {
        Data.Salesman salesman = mData.salesmanByPhone(call.param("phoneNumber"));
        if (salesman == null || !salesman.password.equals(call.param("password"))) {
            throw new StandInServer.Refusal("手机号或密码错误");
        }
        Figures figures = new Figures(salesman);
        User user = new User();
        user.setCookie(mServer.newSession(salesman));
        user.setUserImage(salesman.userImage);
        user.setUserName(salesman.salesmanName);
        user.setGender(salesman.gender);
        user.setUserSlogan(salesman.userSlogan);
        user.setUserVisitingClientsNumber(figures.visits);
        user.setUserSale(figures.sale);
        user.setUserCreditUsedNumber(figures.creditUsed);
        user.setUserCreditNumber(salesman.creditNumber);
        user.setUserCreditBalance(salesman.creditBalance);
        user.setMonthOrderNum(figures.monthOrders);
        user.setIsComplate(figures.complete);
        user.setSalesmanType(salesman.salesmanType);
        user.setIsMonitor("0");
        // no newer app version is published here
        user.setIsUpdate("0");
        user.setIsCompulsoryUpdate("0");
        List<UserModel> modules = new ArrayList<>();
        for (String key : salesman.modules) {
            Data.Module module = mData.module(key);
            modules.add(new UserModel(null, key, module.moduleName, module.moduleImage));
        }
        user.setUserModuleArray(modules);
        return user;
    }

    private Object homeInfo(StandInServer.Call call) {
        Data.Salesman salesman = call.salesman;
        Figures figures = new Figures(salesman);
        UserHomeInfo info = new UserHomeInfo();
        info.setUserImage(salesman.userImage);
        info.setUserName(salesman.salesmanName);
        info.setGender(salesman.gender);
        info.setUserSlogan(salesman.userSlogan);
        info.setUserVisitingClientsNumber(figures.visits);
        info.setUserSale(figures.sale);
        info.setUserCreditUsedNumber(figures.creditUsed);
        info.setUserCreditNumber(salesman.creditNumber);
        info.setUserCreditBalance(salesman.creditBalance);
        info.setMonthOrderNum(figures.monthOrders);
        info.setIsComplate(figures.complete);
        return info;
    }

    private Object salesmanInfo(StandInServer.Call call) {
        Data.Salesman salesman = call.salesman;
        Data.Dealer dealer = salesman.dealerId == null ? null : mData.dealer(salesman.dealerId);
        double settled = 0;
        double settling = 0;
        int[] byStatus = new int[9];
        for (Data.Order order : mData.ordersOf(salesman)) {
            int status = Integer.parseInt(order.orderStatus);
            byStatus[status]++;
            if ("1".equals(order.settled)) {
                settled += Double.parseDouble(order.commissionMoney);
            } else if (!rejected(order)) {
                settling += Double.parseDouble(order.commissionMoney);
            }
        }
        SalesmanInfo info = new SalesmanInfo();
        info.setSalesmanName(salesman.salesmanName);
        info.setGender(salesman.gender);
        info.setSalesmanImg(salesman.userImage);
        info.setMobile(salesman.phoneNumber);
        info.setOrgName(dealer == null ? "" : dealer.dealerName);
        info.setSettledCommission(money(settled));
        info.setSettlingCommission(money(settling));
        info.setNoAuditNum(String.valueOf(byStatus[1]));
        info.setNoDeliveryNum(String.valueOf(byStatus[2]));
        info.setNoReceiptNum(String.valueOf(byStatus[3]));
        // in delivery: received once signed for
        info.setNoSignNum(String.valueOf(byStatus[3]));
        info.setRejectNum(String.valueOf(byStatus[5] + byStatus[6]));
        return info;
    }

    /** Everyone else may be asked to approve next. */
    private Object approvers(StandInServer.Call call) {
        List<Approver> list = new ArrayList<>();
        for (Data.Salesman salesman : mData.salesmen) {
            if (salesman != call.salesman) {
                list.add(Model.of(Approver.class, "approverId", salesman.id, "approverName", salesman.salesmanName));
            }
        }
        return list;
    }

    private Object rejectReasons(StandInServer.Call call) {
        List<ClientMessage> list = new ArrayList<>();
        for (Data.Named reason : mData.rejectReasons) {
            list.add(Model.of(ClientMessage.class, "messgaeId", reason.id, "messgaeName", reason.name));
        }
        return list;
    }

    /** Refused by the dealer, or by its timeout. */
    static boolean rejected(Data.Order order) {
        return "5".equals(order.orderStatus) || "6".equals(order.orderStatus);
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The salesman's figures on the workbench header. */
    private class Figures {
        final String visits;
        final String sale;
        final String creditUsed;
        final String monthOrders;
        /** "1" once the profile holds an ID number and an Alipay account */
        final String complete;

        Figures(Data.Salesman salesman) {
            int visitCount = 0;
            for (Data.Visit visit : mData.visits) {
                if (visit.salesmanId.equals(salesman.id) && visit.signTime.startsWith(StandInServer.now().substring(0, 10))) {
                    visitCount++;
                }
            }
            String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
            double saleSum = 0;
            int monthCount = 0;
            for (Data.Order order : mData.ordersOf(salesman)) {
                if (!rejected(order)) {
                    saleSum += Double.parseDouble(order.realPayMoney);
                }
                if (order.orderTime.startsWith(month)) {
                    monthCount++;
                }
            }
            visits = String.valueOf(visitCount);
            sale = money(saleSum);
            creditUsed = money(parse(salesman.creditNumber) - parse(salesman.creditBalance));
            monthOrders = String.valueOf(monthCount);
            complete = salesman.idCode != null && !salesman.idCode.isEmpty()
                    && salesman.alipayId != null && !salesman.alipayId.isEmpty() ? "1" : "0";
        }

        private double parse(String value) {
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
        }
    }
}
