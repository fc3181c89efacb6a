/*
 * Concrete BaseJson subtype whose type argument is a List of TestReport.
 */
package com.fentera.api.json.test;

import com.fentera.api.json.BaseJson;

import java.util.List;

public class TestReportListJson extends BaseJson<List<TestReport>> {

}
