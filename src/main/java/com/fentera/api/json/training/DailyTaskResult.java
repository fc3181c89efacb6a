/*
 * BaseJson subtype fixed to DailyTask, and also declared Serializable directly.
 */
package com.fentera.api.json.training;

import com.fentera.api.json.BaseJson;

import java.io.Serializable;

public class DailyTaskResult extends BaseJson<DailyTask> implements Serializable {

}
