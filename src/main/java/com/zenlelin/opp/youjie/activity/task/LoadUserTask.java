/*
 * Reads the saved contact map from the given UserDao on a background thread, then passes it to
 * BaseApplication.getHxSDKHelper().setContactList on the UI thread.
 */
package com.zenlelin.opp.youjie.activity.task;

import android.os.AsyncTask;

import com.easemob.applib.db.UserDao;
import com.easemob.applib.domain.User;
import com.zenlelin.opp.youjie.application.BaseApplication;

import java.util.ArrayList;
import java.util.Map;

public class LoadUserTask extends AsyncTask<Void, Void, Void> {

		Map<String, User> userlist;
		UserDao dao;
		
		public LoadUserTask(UserDao dao){
			this.dao = dao;
		}
		
		 @Override
	    protected Void doInBackground(Void... params) {
	        
	        // Kept in a field because onPostExecute, which runs after this method returns, reads
	        // it from there.
	        userlist = dao.getContactList();
	        return null;
	    }
		 
		 @Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			BaseApplication.getHxSDKHelper().setContactList(userlist);
			new ArrayList<User>(userlist.values());
		}
		 
		 
	}
