/*
 * Holds a product URL in a static field backed by shared preferences, and records the day of the
 * last network refresh. getProductURL reads preferences only while the field is blank.
 * setProductURL writes preferences before the field. resetProductURL fetches the URL, stores it
 * and stamps today's date. needUpdateURL compares that stamp with today, so callers can refresh at
 * most once a day.
 */
package com.obvara.kechengbiao.yimilan.common;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.Date;

public class ProductUtils {
	public static String Product_URL="";
	public static final String KEY_Prodct_URL="product_url";

	public static synchronized String getProductURL() {
		// A blank field triggers a preferences read on every call until a non-blank URL is stored.
		if(StringUtils.isNotBlank(Product_URL)){
			return Product_URL;
		}else{
			Product_URL=SharedPreferencesUtils.getStringPreference(App.getInstance(), KEY_Prodct_URL);
			return Product_URL;
		}
	}
	public static synchronized void  setProductURL(String productURL) {
		SharedPreferencesUtils.setStringPreference(App.getInstance(), KEY_Prodct_URL, productURL);
		Product_URL=productURL;
	}
	public static synchronized void resetProductURL(){

		String product_url=HttpClientUtils.getProductURLFromNet(DefaultHttpErrorHandler.INSTANCE);
		setProductURL(product_url);
		setUpdateTime();
	}

	public static String getTimeStamp(){
		return "product_url_update_time_";
	}
	public static void setUpdateTime(){
		String DateStr=DateUtils.Date2String(DateUtils.getCurrentDate(), "yyyy-MM-dd");
		SharedPreferencesUtils.setStringPreference(App.getInstance(), getTimeStamp(), DateStr);
	}


	//一次更新，一次判断 是否需要更新
	public static boolean needUpdateURL(){
		boolean needResult=true;
		String Old_URL=getProductURL();
		if(!StringUtils.isBlank(Old_URL)){
			String TimeStamp= SharedPreferencesUtils.getStringPreference(App.getInstance(), getTimeStamp());
			if(!StringUtils.isBlank(TimeStamp)){
				Date dateStamp=DateUtils.ConvertStrToDate(TimeStamp,"yyyy-MM-dd");
				// Formatting today and parsing it back drops the time of day, so it compares
				// like-for-like with the day-only stamp.
				Date NowDate=DateUtils.ConvertStrToDate(DateUtils.Date2String(DateUtils.getCurrentDate(), "yyyy-MM-dd"),"yyyy-MM-dd");
				// A stamp equal to today is not before today, so a URL refreshed earlier the same
				// day is kept. A stamp from any earlier day leaves needResult true.
				if(!dateStamp.before(NowDate)){
					needResult=false;
				}
			}
		}
		return needResult;
	}

}
