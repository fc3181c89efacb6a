/*
 * Wraps a server result in a holder that starts with an empty Result, so getResult returns a
 * usable object until setResult replaces it. The Result carries a code, a description and a value,
 * and its setters return the same instance so calls can be chained.
 */
package com.fentera.api.request;

/**
 * 网络请求结果返回编码
 */
public class ResponseResult<V> {

	//成功code
	final public static int SUCCESS =1;
	//成功玩游戏
	final public static int SUCCESS_GAME = 0;
	//失败code
	final public static int ERROR = -1;
	
	//结果
	private Result<V> result = new Result<V>();

	public Result<V> getResult() {
		return result;
	}

	public void setResult(Result<V> result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "ResponseResult [result=" + result + "]";
	}
	
	/**
	 * Result is a non-static inner class, so each Result belongs to an enclosing ResponseResult
	 * instance. Its V is its own type parameter and is separate from the outer V.
	 */
	public final class Result<V>{
		//结果编码
		private int code;
		//描述
		private String desc;
		//值
		private V value;

		public Result<V> setCode(int code) {
			this.code = code;
			return this;
		}

		public V getValue() {
			return value;
		}

		public Result<V> setValue(V value) {
			this.value = value;
			return this;
		}
		

		public String getDesc() {
			return desc;
		}

		public Result<V> setDesc(String desc) {
			this.desc = desc;
			return this;
		}

		@Override
		public String toString() {
			return "Result [code=" + code + ", desc=" + desc + ", value="
					+ value + "]";
		}
		
	}
}
