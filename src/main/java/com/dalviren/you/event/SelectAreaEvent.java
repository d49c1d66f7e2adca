/*
 * Wraps one SelectArea result in a public field, null until assigned.
 */
package com.dalviren.you.event;

import com.dalviren.you.model.SelectArea;

public class SelectAreaEvent {

    /**
     * 选择所得的地区
     */
    public SelectArea selectArea;

}
