/*
 * Keeps only the tag name and score name that StoreCheckTag also carries, without either id, as
 * two strings with plain getters and setters; both start null.
 */
package com.dalviren.you.model;

public class StoreCheckTagArray {
    private String storeCheckTagName;   //存店验标签名
    private String storeScoreGradeName; //分数

    public String getStoreCheckTagName() {
        return storeCheckTagName;
    }

    public void setStoreCheckTagName(String storeCheckTagName) {
        this.storeCheckTagName = storeCheckTagName;
    }

    public String getStoreScoreGradeName() {
        return storeScoreGradeName;
    }

    public void setStoreScoreGradeName(String storeScoreGradeName) {
        this.storeScoreGradeName = storeScoreGradeName;
    }
}
