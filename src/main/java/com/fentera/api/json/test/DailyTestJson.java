/*
 * Concrete BaseJson subtype with its type argument fixed to DailyTest.
 */
package com.fentera.api.json.test;

import com.fentera.api.json.BaseJson;

public class DailyTestJson extends BaseJson<DailyTest> {}
