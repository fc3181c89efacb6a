/*
 * Serializable bean that pairs two int ids with an Examination, each with a plain getter and
 * setter. Until their setters run, the ints default to 0 and the Examination is null.
 */
package com.fentera.api.json.evaluation;

import java.io.Serializable;

/**
 * 测评解决方案
 */
public class SolutionValue implements Serializable {
	/**
	 * 方案id
	 */
	private int pid;
	/**
	 * 项目id
	 */
	private int subId;

	/**
	 * 测评项目
	 */
	private Examination examination;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getSubId() {
		return subId;
	}

	public void setSubId(int subId) {
		this.subId = subId;
	}

	public Examination getExamination() {
		return examination;
	}

	public void setExamination(Examination examination) {
		this.examination = examination;
	}
}
