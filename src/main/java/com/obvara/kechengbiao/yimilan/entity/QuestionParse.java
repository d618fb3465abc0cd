/*
 * Pairs one Question with one Answer in a single object; either field is null until its setter is
 * called.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 说明：题目解析
 * 
 */
public class QuestionParse {
	private Question mQ;
	private Answer mA;
	
	public Question getmQ() {
		return mQ;
	}
	public void setmQ(Question mQ) {
		this.mQ = mQ;
	}
	public Answer getmA() {
		return mA;
	}
	public void setmA(Answer mA) {
		this.mA = mA;
	}
	
	
}
