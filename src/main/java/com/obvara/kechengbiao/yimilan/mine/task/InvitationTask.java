/*
 * Wraps the invitation and bonus endpoints as static Bolts tasks. Each method builds its form
 * parameters, then posts them on a background thread through HttpClientUtils to a path under the
 * YML base URL. The reply is parsed into the given result type, with DefaultHttpErrorHandler
 * handling HTTP errors. Callers chain on the returned Task and choose the executor for their
 * continuation.
 */
package com.obvara.kechengbiao.yimilan.mine.task;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.entity.BonusResult;
import com.obvara.kechengbiao.yimilan.entity.ContactListResult;
import com.obvara.kechengbiao.yimilan.entity.InvitationInfoGroupResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class InvitationTask {

	public static Task<StringResult> bindingInvitationCode(final String code) {
		return Task.callInBackground(new Callable<StringResult>()
		{
			@Override
			public StringResult call() throws Exception
			{
				Map<String, String> params = new HashMap<>();
				// The code is sent as given; no trimming or null check happens here.
				params.put("inviteCode", code);
				return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/invite/addRecord", params, StringResult.class,
						DefaultHttpErrorHandler.INSTANCE);
			}
		});
	}

	public static Task<ContactListResult> getInvitedFriends(final int pageIndex,final int pageSize) {
		return Task.callInBackground(new Callable<ContactListResult>()
		{
			@Override
			public ContactListResult call() throws Exception
			{
				Map<String, String> params = new HashMap<>();
				// Integers are sent as strings, e.g. page 2 with size 20 sends pageIndex "2" and
				// pageSize "20".
				params.put("pageIndex", ""+pageIndex);
				params.put("pageSize", ""+pageSize);
				return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/invite/getMyRecords", params, ContactListResult.class,
						DefaultHttpErrorHandler.INSTANCE);
			}
		});
	}

	/**
	 * 获得分享信息
	 */
	public static Task<InvitationInfoGroupResult> getInvitationInfoList() {
		return Task.callInBackground(new Callable<InvitationInfoGroupResult>()
		{
			@Override
			public InvitationInfoGroupResult call() throws Exception
			{
				// No form parameters are sent with this request.
				return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/invite/getShareInfo", null, InvitationInfoGroupResult.class,
						DefaultHttpErrorHandler.INSTANCE);
			}
		});
	}
	/**
	 * 获取红包数量
	 */
	public static Task<BonusResult> getBonusNumber(final String userId) {
		return Task.callInBackground(new Callable<BonusResult>()
		{
			@Override
			public BonusResult call() throws Exception
			{
				Map<String, String> params = new HashMap<>();
				// The caller supplies the user id; MineFragment calls this only when that id is
				// non-empty.
				params.put("userId",userId);
				return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/userinfo/getUserExInfo",params, BonusResult.class,
						DefaultHttpErrorHandler.INSTANCE);
			}
		});
	}
}
