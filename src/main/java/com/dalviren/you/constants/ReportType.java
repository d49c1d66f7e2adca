/*
 * String codes for the two report types: "1" for visit and "2" for direct.
 */
package com.dalviren.you.constants;

public class ReportType {
    public static final String DIRECT_REPORT_TYPE = "2";
    public static final String VISIT_REPORT_TYPE = "1";
}
