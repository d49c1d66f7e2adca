/*
 * Checks that JsonUtil reads the server's JSON envelope (code, message, data) into model objects.
 * The envelope goes into BaseResponseData, a data array into a list of Client, and a data object
 * with nested arrays into OrderDetailsInfo and its inner classes. Every expected value is one
 * written in the literal JSON.
 */
package com.dalviren.you.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Client;
import com.dalviren.you.model.OrderDetailsInfo;

import org.junit.Test;

import java.util.List;

public class JsonUtilTest {

    @Test
    public void theEnvelopeGivesTheCodeAndTheServersMessageAndANonJsonBodyIsNoSuccess() {
        // The assertion needs HttpStatus.SUCCESS_CODE to equal the "1" in this body; the extra
        // data object is not read here.
        BaseResponseData ok = JsonUtil.toObject("{\"code\":\"1\",\"message\":\"操作成功\",\"data\":{\"a\":1}}", BaseResponseData.class);
        assertEquals(HttpHelper.HttpStatus.SUCCESS_CODE, ok.getCode());

        BaseResponseData refused = JsonUtil.toObject("{\"code\":\"0\",\"message\":\"验证码错误\"}", BaseResponseData.class);
        assertEquals("0", refused.getCode());
        assertEquals("验证码错误", refused.getMessage());

        // A body that is not JSON must still yield an object, since getCode is called on it
        // unchecked, with a code other than success and a null message.
        BaseResponseData notJson = JsonUtil.toObject("<html>502 Bad Gateway</html>", BaseResponseData.class);
        assertNotEquals(HttpHelper.HttpStatus.SUCCESS_CODE, notJson.getCode());
        assertNull(notJson.getMessage());
    }

    @Test
    public void aListIsReadFromTheData() {
        // Order is kept: the second array element, id "8", comes back at index 1.
        List<Client> clients = JsonUtil.parseClientList("{\"code\":\"1\",\"data\":["
                + "{\"id\":\"7\",\"storeName\":\"好又多便利店\",\"storeAddress\":\"人民路1号\"},"
                + "{\"id\":\"8\",\"storeName\":\"福满楼\",\"storeAddress\":\"解放路9号\"}]}");
        assertEquals(2, clients.size());
        assertEquals("8", clients.get(1).getId());
        assertEquals("好又多便利店", clients.get(0).getStoreName());
    }

    @Test
    public void nestedObjectsAreReadIntoTheirModelClasses() {
        OrderDetailsInfo info = JsonUtil.parseOrderDetailsInfo("{\"code\":\"1\",\"data\":{\"orderCode\":\"DD001\","
                + "\"productList\":[{\"productName\":\"清香白酒\",\"productAmount\":\"2\"}],"
                + "\"productDonateList\":[],"
                + "\"orderLogList\":[{\"operateMsg\":\"订单已提交\"}]}}");
        assertEquals("DD001", info.getOrderCode());
        OrderDetailsInfo.Product product = info.getProductList().get(0);
        assertEquals("清香白酒", product.getProductName());
        assertEquals("2", product.getProductAmount());
        assertEquals("订单已提交", info.getOrderLogList().get(0).getOperateMsg());
        // An empty JSON array gives an empty list, not null.
        assertEquals(0, info.getProductDonateList().size());
    }
}
