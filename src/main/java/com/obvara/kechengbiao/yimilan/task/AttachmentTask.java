/*
 * Uploads local attachment files to "mapi/attachment/add", sending each with its voice length, and
 * maps the outcome to code 1 for success or -3 for failure. handAttachment uploads a list one item
 * at a time on the calling thread and gathers the returned data. handSingleAttachmentTask runs the
 * same single upload inside a background Task, and handSingleAttachment runs it synchronously.
 */
package com.obvara.kechengbiao.yimilan.task;

import android.util.Log;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.AttachmentListResult;
import com.obvara.kechengbiao.yimilan.entity.AttachmentResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AttachmentTask {

	public static AttachmentListResult handAttachment(List<Attachment> attachments){
		AttachmentListResult resultList = new AttachmentListResult();
		AttachmentResult result = new AttachmentResult();
		// The list starts as a success, and any failed upload sets its code to -3; the loop keeps
		// going, so three items with the second failing give code -3 and two data entries.
		resultList.code=1;
		resultList.setData(new ArrayList<>());
		for (Attachment item : attachments) {
			// The attachment's URL is treated as a local file path.
			File file = new File(item.getUrl());
			double vioceLength = 0.00f;
			// A null voice length is sent as 0.
			if (item.getVoicelength()!=null) {
				vioceLength = item.getVoicelength();
			}
			result = HttpClientUtils.uploadFile(YMLURL.URLTYPE.YML, "mapi/attachment/add", file, AttachmentResult.class, DefaultHttpErrorHandler.INSTANCE,vioceLength,item);
			if (result!=null&&result.code==1) {
				if (result.code==1) {
					resultList.getData().add(result.getData());
				}
			}else{
				resultList.code=-3;
			}
			Log.e("result", (result != null ? result.msg : null)+"___"+item.getUrl());
		}
		return resultList;
	}
	
	public static Task<AttachmentResult> handSingleAttachmentTask(final Attachment item){
		return Task.callInBackground(new Callable<AttachmentResult>() {

			@Override
			public AttachmentResult call() throws Exception {
				AttachmentResult result = new AttachmentResult();
				result.code=1;
				result.setData(item);
				File file = new File(item.getUrl());
				double vioceLength = 0.00f;
				if (item.getVoicelength()!=null) {
					vioceLength = item.getVoicelength();
				}
				// The pre-filled result above is replaced by whatever uploadFile returns.
				result = HttpClientUtils.uploadFile(YMLURL.URLTYPE.YML, "mapi/attachment/add", file, AttachmentResult.class, DefaultHttpErrorHandler.INSTANCE,vioceLength,item);
				if (result!=null&&result.code==1) {
					if (result.code==1) {
						
					}
				}else{
					// A null response is replaced by a new result carrying the original item, so
					// callers can tell which attachment failed; a non-null failed response keeps
					// the server's message and data, and only its code is forced to -3.
					if (result == null) {
						result = new AttachmentResult();
						result.setData(item);
					}
					result.code=-3;
				}
				Log.e("result", result.msg+"___"+item.getUrl());
				return result;
			}
		});
	}
	
	/**
	 * Performs the same upload and failure mapping as handSingleAttachmentTask, but on the calling
	 * thread.
	 */
	public static AttachmentResult handSingleAttachment(Attachment item){
		AttachmentResult result = new AttachmentResult();
		result.code=1;
		result.setData(item);
		File file = new File(item.getUrl());
		double vioceLength = 0.00f;
		if (item.getVoicelength()!=null) {
			vioceLength = item.getVoicelength();
		}
		result = HttpClientUtils.uploadFile(YMLURL.URLTYPE.YML, "mapi/attachment/add", file, AttachmentResult.class, DefaultHttpErrorHandler.INSTANCE,vioceLength,item);
		if (result!=null&&result.code==1) {
			if (result.code==1) {
			}
		}else{
			if (result == null) {
				result = new AttachmentResult();
				result.setData(item);
			}
			result.code=-3;
		}
		Log.e("result", result.msg+"___"+item.getUrl());
		return result;
	}
	
}
