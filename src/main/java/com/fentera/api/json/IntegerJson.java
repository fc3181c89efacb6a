/*
 * Response envelope whose payload is a single Integer value.
 */
package com.fentera.api.json;

public class IntegerJson extends BaseJson<Integer>{

}
