/*
 * Callback contract: error code plus message, or the parsed result.
 */
package com.fentera.api;

import com.fentera.api.json.BaseJson;

public abstract class AsyncRequestCallback<T extends BaseJson>
{
	public abstract void onError(Integer code, String msg);
	public abstract void onSuccess(T result);
}
