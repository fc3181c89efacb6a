/*
 * Concrete BaseJson subtype with its type argument fixed to TraingGameRecord.
 */
package com.fentera.api.json.training;

import com.fentera.api.json.BaseJson;

public class TrainingGameRecordJson extends BaseJson<TraingGameRecord> {
}
