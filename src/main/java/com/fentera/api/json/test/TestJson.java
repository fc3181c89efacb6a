/*
 * Concrete BaseJson subtype with its type argument fixed to TestResult.
 */
package com.fentera.api.json.test;

import com.fentera.api.json.BaseJson;

public class TestJson extends BaseJson<TestResult> {

}
