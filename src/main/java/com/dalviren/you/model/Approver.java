package com.dalviren.you.model;

/**
 * 审核人
 */
public class Approver {
}
