/*
 * Reports a request code with either its result text or an error message.
 */
package com.fentera.api.request;

public interface RequestSuccessAndFail {

	void requestSuccess(String requestCode, String returnStr);

	void requestFailled(String requestCode, String errorMsg);
}
