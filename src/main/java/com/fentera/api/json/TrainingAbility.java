package com.fentera.api.json;

import com.fentera.api.json.training.Ability;

/**
 * 游戏所属能力（同 training.Ability）
 */
public class TrainingAbility extends Ability {
}
