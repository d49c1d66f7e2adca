/*
 * Holds a store's scoring standard (id and name) and its grade (id and name) as four strings, and
 * renders them as a JSON-like object through toString.
 */
package com.dalviren.you.model;

public class AssessInfo {

    /**
     * 注释：	评分标准ID
     */
    private String storeCheckTagId;

    /**
     * 注释：	评分标准名称
     */
    private String storeCheckTagName;

    /**
     * 注释：	门店评级ID
     */
    private String storeScoreGradeId;

    /**
     * 注释：	门店评级名称
     */
    private String storeScoreGradeName;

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


    /**
     * Builds the text by plain concatenation with each value set between quotes as is, and a null
     * field is written as the quoted text null. Example: ids and names "1", "A", "2", "B" give
     * {"storeCheckTagId":"1", "storeCheckTagName":"A", "storeScoreGradeId":"2",
     * "storeScoreGradeName":"B"}, with a space after each comma.
     */
    @Override
    public String toString() {
        return "{" +
                "\"storeCheckTagId\":\"" + storeCheckTagId +
                "\", \"storeCheckTagName\":\"" + storeCheckTagName +
                "\", \"storeScoreGradeId\":\"" + storeScoreGradeId +
                "\", \"storeScoreGradeName\":\"" + storeScoreGradeName +
                "\"}";
    }
}
