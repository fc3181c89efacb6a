/*
 * Concrete BaseJson subtype with its type argument fixed to TestPayType.
 */
package com.fentera.api.json.test;

import com.fentera.api.json.BaseJson;

public class TestPayTypeJson extends BaseJson<TestPayType> {
}
