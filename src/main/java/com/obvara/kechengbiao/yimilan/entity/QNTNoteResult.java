/*
 * Wraps a list of QNTNote read from the JSON key "data"; each QNTNote pairs a doHomeworkId with
 * its note attachments.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.List;

public class QNTNoteResult extends ResultUtils {
    @SerializedName("data")
	List<QNTNote> data;

    public List<QNTNote> getData() {
		return data;
	}

	public void setData(List<QNTNote> data) {
		this.data = data;
	}

	/**
	 * Non-static inner class. Its accessors are named getDohomeworkId and setDohomeworkId while
	 * the field is doHomeworkId, and Gson maps JSON by the field name.
	 */
	public class QNTNote{
        private long doHomeworkId;

        private List<Attachment> noteAttachmentList;

        public long getDohomeworkId() {
            return doHomeworkId;
        }

        public void setDohomeworkId(long dohomeworkId) {
            this.doHomeworkId = dohomeworkId;
        }

        public List<Attachment> getNoteAttachmentList() {
            return noteAttachmentList;
        }

        public void setNoteAttachmentList(List<Attachment> noteAttachmentList) {
            this.noteAttachmentList = noteAttachmentList;
        }
    }
}
