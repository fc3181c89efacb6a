/*
 * Response envelope carrying a TrainingCenterResult payload; serializable, fixed version 1.
 */
package com.fentera.api.json;

import java.io.Serializable;

public class TrainingCenterJson extends BaseJson<TrainingCenterResult> implements Serializable{

	private static final long serialVersionUID = 1L;
}
