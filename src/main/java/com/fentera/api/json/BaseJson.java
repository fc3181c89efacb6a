/*
 * Generic reply envelope: the status code and message sit beside a payload whose type T is chosen
 * per endpoint, so one class can wrap any result type.
 */
package com.fentera.api.json;

import java.io.Serializable;

/**
 * 服务器应答：{"code":0,"msg":...,"result":...}，code 为 0 表示成功
 */
public class BaseJson<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Integer, so it is null when no code was set; compare with equals or check for null
     * before unboxing.
     */
    private Integer code;
    private String msg;
    private T result;

    public Integer getCode() { return code; }
    public void setCode(Integer code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public T getResult() { return result; }
    public void setResult(T result) { this.result = result; }
}
