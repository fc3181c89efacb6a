/*
 * Sign-in response type: a serializable BaseJson whose result payload is a SigninResult, with no
 * members of its own.
 */
package com.fentera.dto.account;

import com.fentera.api.json.BaseJson;
import com.fentera.api.json.SigninResult;

import java.io.Serializable;

public class SigninJson extends BaseJson<SigninResult> implements Serializable {

	private static final long serialVersionUID = 1L;

}
