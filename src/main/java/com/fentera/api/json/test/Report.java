/*
 * Full test report: every TestReport field plus overPercent and pdfUrl; overPercent is settable,
 * like the inherited nick, taskName and score.
 */
package com.fentera.api.json.test;

import java.io.Serializable;

/**
 * 测评报告
 */
public class Report extends TestReport implements Serializable {
    private static final long serialVersionUID = 1L;
    private float overPercent;
    private String pdfUrl;

    public float getOverPercent() { return overPercent; }
    public void setOverPercent(float overPercent) { this.overPercent = overPercent; }
    public String getPdfUrl() { return pdfUrl; }
}
