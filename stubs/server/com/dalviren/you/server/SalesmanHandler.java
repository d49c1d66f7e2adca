package com.dalviren.you.server;

import java.util.Random;

/**
 * Part of the stand-in server: the salesman's account (verification codes, registration,
 * password reset).
 */
class SalesmanHandler {

    /** getVerifyCode's types */
    private static final String CODE_REGISTER = "1";
    private static final String CODE_FORGET_PASSWORD = "2";

    private final Data mData;
    private final Random mRandom = new Random();

    SalesmanHandler(StandInServer server) {
        mData = server.data;
        server.open("/inter/salesman/getVerifyCode", this::verifyCode);
        server.open("/inter/salesman/register", this::register);
        server.open("/inter/salesman/getFowgetPwd", this::forgetPassword);
    }

    private Object verifyCode(StandInServer.Call call) {
        String phone = call.param("phoneNumber");
        String type = call.param("type");
        boolean known = mData.salesmanByPhone(phone) != null;
        if (CODE_REGISTER.equals(type) && known) {
            throw new StandInServer.Refusal("该手机号已注册");
        }
        if (!CODE_REGISTER.equals(type) && !known) {
            throw new StandInServer.Refusal("该手机号未注册");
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
}
