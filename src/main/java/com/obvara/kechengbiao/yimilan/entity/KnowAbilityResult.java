/*
 * Carries a list of KnowAbilityInfo in data beside the fields ResultUtils holds; data stays null
 * until set.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

public class KnowAbilityResult extends ResultUtils {
	List<KnowAbilityInfo> data;

	public List<KnowAbilityInfo> getData() {
		return data;
	}

	public void setData(List<KnowAbilityInfo> data) {
		this.data = data;
	}
	

}
