/*
 * Concrete BaseJson subtype with its type argument fixed to Report.
 */
package com.fentera.api.json.test;

import com.fentera.api.json.BaseJson;

public class ReportJson extends BaseJson<Report>{
}
