/*
 * Stores advertisement banners through DatabaseHelperNoUser and reads them back by role type.
 * saveBanners replaces the whole table inside one transaction, so a failed save leaves the old
 * banner set in place.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.entity.Advertisement;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class AdvertisementDao {
	private String tag = this.getClass().getSimpleName();
	private Dao<Advertisement, Long> advertisementDao ; 
    private DatabaseHelperNoUser helper;
    
    
    /**
     * Opens the helper with the App instance; on SQLException the trace is printed and both fields
     * stay null.
     */
    public AdvertisementDao() {
    	try {
    		   helper = DatabaseHelperNoUser.getHelper(App.getInstance());
    		   advertisementDao  = helper.getDao(Advertisement.class);
    		 } catch (SQLException e) {
    		   e.printStackTrace();
    		 }
	}
    
    

	/**
	 * Returns the rows whose roletype column equals roleType, an empty list when none match, or
	 * null when the query throws.
	 */
	public List<Advertisement> getDBBannerByRoleType(int roleType) {
		List<Advertisement> mlist = null;
		try {
    		QueryBuilder<Advertisement,Long> builders = advertisementDao.queryBuilder();
    		builders.where().eq("roletype", roleType);
			mlist = builders.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mlist;
	}



	/**
	 * Deletes every advertisement row, then saves each given banner; a failure rolls the
	 * transaction back, keeping the old rows, and returns false.
	 */
	public boolean saveBanners(final List<Advertisement> mList) {
		try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    advertisementDao.deleteBuilder().delete();
                    for(Advertisement advertisement : mList){
                    	advertisementDao.createOrUpdate(advertisement);
                     }
                    return true;
                }
            });
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
