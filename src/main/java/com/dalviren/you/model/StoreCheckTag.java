/*
 * Plain holder for one store check tag, pairing a tag id and name with a score grade id and name,
 * all kept as strings; no method does more than read or write one field.
 */
package com.dalviren.you.model;

public class StoreCheckTag {
    private String storeCheckTagId;     //标签ID
    private String storeCheckTagName;   //标签名
    /**
     * Every field starts null, and no setter checks or trims a value or links an id to its
     * matching name.
     */
    private String storeScoreGradeId;
    private String storeScoreGradeName; //标签评分

    public String getStoreCheckTagId() {
        return storeCheckTagId;
    }

    public void setStoreCheckTagId(String storeCheckTagId) {
        this.storeCheckTagId = storeCheckTagId;
    }

    public String getStoreCheckTagName() {
        return storeCheckTagName;
    }

    public void setStoreCheckTagName(String storeCheckTagName) {
        this.storeCheckTagName = storeCheckTagName;
    }

    public String getStoreScoreGradeId() {
        return storeScoreGradeId;
    }

    public void setStoreScoreGradeId(String storeScoreGradeId) {
        this.storeScoreGradeId = storeScoreGradeId;
    }

    public String getStoreScoreGradeName() {
        return storeScoreGradeName;
    }

    public void setStoreScoreGradeName(String storeScoreGradeName) {
        this.storeScoreGradeName = storeScoreGradeName;
    }
}
