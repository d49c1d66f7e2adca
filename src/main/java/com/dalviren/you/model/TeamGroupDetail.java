/*
 * Pairs a dealer name with its list of TagContent entries; both are exposed only through getters.
 */
package com.dalviren.you.model;

import java.util.List;

/**
 * 团队提报详情
 */
public class TeamGroupDetail {

    private String dealerName;
    private List<TagContent> tagList;

    public String getDealerName() {
        return dealerName;
    }

    public List<TagContent> getTagList() {
        return tagList;
    }
}
