/*
 * Fetches the server's dictionary data in the background, stores it locally through DicsDao, and
 * answers lookups from that local store. GetDics posts the saved dictionary timestamp. loadEnums
 * chains on GetDics and writes both the data and the new timestamp only when the server code is 1
 * and the store update succeeds. getDiscByCode and getPaperType each run loadEnums before
 * querying, so every lookup first tries a refresh. Because continueWith runs its continuation even
 * when the earlier task failed, lookups still read whatever the local store already holds.
 */
package com.obvara.kechengbiao.yimilan.start.task;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.databases.DicsDao;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.UserBaseInfo;
import com.obvara.kechengbiao.yimilan.entity.UserBaseInfoResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class UserInfoTask {

	public Task<UserBaseInfoResult> GetDics() {
		return Task.callInBackground(new Callable<UserBaseInfoResult>() {
			
			@Override
			public UserBaseInfoResult call() throws Exception {
				// A blank saved timestamp is sent as an empty string, so the "lastUpdatedTime"
				// field is always present in the form.
				String lastUpdatedTime = TimeStampUtil.getDicsTimeStamp();
				if (StringUtils.isBlank(lastUpdatedTime)) {
					lastUpdatedTime = "";
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("lastUpdatedTime", lastUpdatedTime);
				return HttpClientUtils.postForm(YMLURL.URLTYPE.PASSPORT, "mapi/common/getDics", params, UserBaseInfoResult.class,
						DefaultHttpErrorHandler.INSTANCE);
			}
		});
	}

	public Task<Void> loadEnums() {
		return GetDics().continueWith(new Continuation<UserBaseInfoResult, Void>() {

			@Override
			public Void then(Task<UserBaseInfoResult> task) throws Exception {
				UserBaseInfoResult result = task.getResult();
				if (result != null && result.code == 1) {
					UserBaseInfo data = result.getData();
					if (data != null) {
						DicsDao dao = new DicsDao();
						// The timestamp moves forward only after the store accepted the data; if
						// the update fails, the old timestamp is kept and the next call asks again
						// from the same point.
						if (dao.updateDataBaseInfo(data)) {
							TimeStampUtil.setDicsTimeStamp(result.timestamp);
						}
					}
				}
				return null;
			}
		});
	}

	public Task<List<EnumItem>> getDiscByCode(final String code) {
		return loadEnums().continueWith(new Continuation<Void, List<EnumItem>>() {

			@Override
			public List<EnumItem> then(Task<Void> task) throws Exception {
				DicsDao dao = new DicsDao();
				return dao.query(code);
			}
		});
	}

	public Task<List<EnumItem>> getPaperType(final String sectionId) {
		return loadEnums().continueWith(new Continuation<Void, List<EnumItem>>() {
			@Override
			public List<EnumItem> then(Task<Void> task) throws Exception {
				List<EnumItem> data = new ArrayList<EnumItem>();
				DicsDao dao = new DicsDao();
				EnumItem Item = dao.queryById(sectionId);
				if (Item != null) {
					// The result lists the section's own paper types first, then those stored
					// under code "0"; an unknown section id gives an empty list, not null.
					List<EnumItem> eis = dao.queryPaperType(Item.getCodeValue());
					if (eis != null && eis.size()>0) {
						data.addAll(eis);
					}
					eis = dao.queryPaperType("0");
					if (eis != null && eis.size()>0) {
						data.addAll(eis);
					}
				}
				return data;
			}
		});
	}
}
