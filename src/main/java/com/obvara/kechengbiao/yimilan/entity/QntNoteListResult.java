/*
 * Wraps a private list of QntNoteList entries, each exposing a knowId and its attachmentList as
 * public fields with no accessors.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

public class QntNoteListResult extends ResultUtils {
	private List<QntNoteList> data;

	public List<QntNoteList> getData() {
		return data;
	}

	public void setData(List<QntNoteList> data) {
		this.data = data;
	}

	public class QntNoteList{
		public long knowId;

		public List<Attachment> attachmentList;
	}
}
