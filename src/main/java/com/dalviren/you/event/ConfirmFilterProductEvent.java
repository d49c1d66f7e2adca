package com.dalviren.you.event;

/**
 * 筛选完成触发该事件
 */
public class ConfirmFilterProductEvent {

    /**
     * 品牌ID列表
     */
    public String brandId;

    /**
     * 分类ID列表
     */
    public String categoryId;

    /**
     * 商品是否大自营
     */
    public String isSelfSupport;

    /**
     * 是否分享
     */
    public String isShare;

}
