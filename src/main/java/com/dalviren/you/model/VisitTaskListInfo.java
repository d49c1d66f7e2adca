/*
 * Pairs a list of visit tasks with the status and details of one store, using two static nested
 * holder classes so that either can be built without an outer instance. Every field in Task and
 * StroreInfo is a String, including the yes/no flags, times and day counts, and no method does
 * more than read or write one field.
 */
package com.dalviren.you.model;

import java.util.List;

public class VisitTaskListInfo {
    /**
     * The getter returns and the setter keeps the same list reference, so edits made through it
     * change this object; it is null until set.
     */
    private List<Task> taskList;
    private StroreInfo stroreInfo;

    public List<Task> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<Task> taskList) {
        this.taskList = taskList;
    }

    public StroreInfo getStroreInfo() {
        return stroreInfo;
    }

    public void setStroreInfo(StroreInfo stroreInfo) {
        this.stroreInfo = stroreInfo;
    }

    public static class Task {
        /**
         * Both flags are text, so test them with equals, since == compares String references.
         */
        private String isVisit; //是否已做
        private String requiredFlag;    //0 非必做， 1 必做
        private String taskCode;    //任务编码
        private String taskName;    //任务名字

        public String getRequiredFlag() {
            return requiredFlag;
        }

        public void setRequiredFlag(String requiredFlag) {
            this.requiredFlag = requiredFlag;
        }

        public String getTaskCode() {
            return taskCode;
        }

        public void setTaskCode(String taskCode) {
            this.taskCode = taskCode;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public String getIsVisit() {
            return isVisit;
        }

        public void setIsVisit(String isVisit) {
            this.isVisit = isVisit;
        }
    }

    public static class StroreInfo {
        /**
         * The three status flags are independent strings, and nothing here ties one flag to
         * another.
         */
        private String isSigned;	//是否签到
        private String isLeave;	//是否签离
        private String isLocation;	//是否检测通过
        private String storeName;	//门店名称
        private String storeAddress;    //门店地址
        /**
         * Times are kept as text with no parsing, so no check here keeps the end after the
         * beginning.
         */
        private String beginVisitTime;    //拜访开始时间
        private String endVisitTime;    //拜访结束时间
        /**
         * noVisitDays is stored separately and is not computed from this time.
         */
        private String lastTime;    //上次拜访时间
        /**
         * A day count held as text; parse it before any comparison, because string order puts "9"
         * after "10".
         */
        private String noVisitDays;   //未到访天数

        public String getIsSigned() {
            return isSigned;
        }

        public void setIsSigned(String isSigned) {
            this.isSigned = isSigned;
        }

        public String getIsLeave() {
            return isLeave;
        }

        public void setIsLeave(String isLeave) {
            this.isLeave = isLeave;
        }

        public String getIsLocation() {
            return isLocation;
        }

        public void setIsLocation(String isLocation) {
            this.isLocation = isLocation;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public String getStoreAddress() {
            return storeAddress;
        }

        public void setStoreAddress(String storeAddress) {
            this.storeAddress = storeAddress;
        }

        public String getBeginVisitTime() {
            return beginVisitTime;
        }

        public void setBeginVisitTime(String beginVisitTime) {
            this.beginVisitTime = beginVisitTime;
        }

        public String getEndVisitTime() {
            return endVisitTime;
        }

        public void setEndVisitTime(String endVisitTime) {
            this.endVisitTime = endVisitTime;
        }

        public String getLastTime() {
            return lastTime;
        }

        public void setLastTime(String lastTime) {
            this.lastTime = lastTime;
        }

        public String getNoVisitDays() {
            return noVisitDays;
        }

        public void setNoVisitDays(String noVisitDays) {
            this.noVisitDays = noVisitDays;
        }
    }
}
