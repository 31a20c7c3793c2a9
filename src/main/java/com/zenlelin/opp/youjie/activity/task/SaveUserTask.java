/*
 * Turns contact records from the server into User objects on a background thread, then on the UI
 * thread saves each one through the UserDao and adds the whole list to the helper's contact list.
 * The status given to the constructor decides which user id in each record becomes the username.
 */
package com.zenlelin.opp.youjie.activity.task;

import android.os.AsyncTask;

import com.easemob.applib.db.UserDao;
import com.easemob.applib.domain.User;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.youjie.application.BaseApplication;
import com.zenlelin.opp.youjie.bean.ContactUserList;
import com.zenlelin.opp.youjie.utils.YoujieUtils;

import java.util.ArrayList;
import java.util.List;

public class SaveUserTask extends AsyncTask<Void, Void, List<User>> {

		UserDao dao;
		List<ContactUserList.ContactUser> users;
		private int status;
		
		public SaveUserTask(UserDao dao,
				List<ContactUserList.ContactUser> users, int status){
			this.dao = dao;
			this.users = users;
			this.status = status;
		}
		
		 @Override
	    protected List<User> doInBackground(Void... params) {
	        List<User> contactList = new ArrayList<User>();
	        for(int i=0;i<users.size();i++){
	        	User user = new User();
	        	ContactUserList.ContactUser info = users.get(i);
	        	user.setAvatar(info.getPortrait());
	        	// A status of 0 takes the attention-user id; any other value takes the
	        	// be-attention-user id.
	        	if(status == 0){
	        		user.setUsername(info.getAttentionUser());
	        	}else{
	        		user.setUsername(info.getBeAttentionUser());
	        	}
	        	// The nickname is trimmed before the call, so each record needs a non-null
	        	// nickname; the username chosen above goes in as the last argument.
	        	String nick = YoujieUtils.getUserNameWithoutStar(info
	        				.getRemarks(), info
							.getAddressBookUser(), info
							.getNickname().trim(), user
							.getUsername());
	        	user.setNick(nick);
	        	contactList.add(user);
	        }
	        return contactList;
	    }
		 
		 @Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			for(User user:result){
				dao.saveContact(user);
			}
			
			BaseApplication.getHxSDKHelper().addContactList(result);
			// Reads the whole table back through the DAO, so the logged size counts all stored
			// contacts, not just this batch.
			LogUtil.i("msg", "size--------"+dao.getContactList().size());
		}
		 
		 
	}
