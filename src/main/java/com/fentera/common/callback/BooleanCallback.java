package com.fentera.common.callback;

/**
 * Callback that receives a yes/no outcome along with the string data that decided it.
 */
public abstract class BooleanCallback {
 
 /**
  * 布尔型回掉
  * @param value	布尔值
  * @param data	带影响布尔值的数据
  */
 public abstract void is(Boolean value, String data);
 
}
