/*
 * Response envelope with an untyped payload, serializable with fixed version 1.
 */
package com.fentera.api.json;

import java.io.Serializable;

public class ChangePasswordJson extends BaseJson<Object> implements Serializable{

	private static final long serialVersionUID = 1L;
}
