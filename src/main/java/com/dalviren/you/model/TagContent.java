/*
 * Plain holder for one check tag entry with its counts, a picture flag, the last report time and
 * an intro text; the class has no logic beyond getters and setters.
 */
package com.dalviren.you.model;

public class TagContent {
    /**
     * The three int fields read as 0 when never set, while the String fields read as null.
     */
    private int finalMemberNum;
    private String checkTagId;
    private String checkTag;     	//标签内容
    private int reportMemberNum;	//举报人数
    /**
     * Held as an int, not a boolean; nothing here gives its values a meaning or limits their
     * range.
     */
    private int isPic;
    private String reportTime;    	//上次举报时间
    private String intro;

    public int getFinalMemberNum() {
        return finalMemberNum;
    }

    public void setFinalMemberNum(int finalMemberNum) {
        this.finalMemberNum = finalMemberNum;
    }

    public String getCheckTagId() {
        return checkTagId;
    }

    public void setCheckTagId(String checkTagId) {
        this.checkTagId = checkTagId;
    }

    public String getCheckTag() {
        return checkTag;
    }

    public void setCheckTag(String checkTag) {
        this.checkTag = checkTag;
    }

    public int getReportMemberNum() {
        return reportMemberNum;
    }

    public void setReportMemberNum(int reportMemberNum) {
        this.reportMemberNum = reportMemberNum;
    }

    public int getIsPic() {
        return isPic;
    }

    public void setIsPic(int isPic) {
        this.isPic = isPic;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
