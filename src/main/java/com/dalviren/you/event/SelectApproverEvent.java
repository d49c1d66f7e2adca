/*
 * Wraps one chosen Approver in a public field, null until assigned.
 */
package com.dalviren.you.event;

import com.dalviren.you.model.Approver;

/**
 * 选择审核人事件
 */
public class SelectApproverEvent {

    public Approver approver;
}
