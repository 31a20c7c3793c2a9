/*
 * Main screen that hosts four tab fragments in one container, switched by a RadioGroup, with home
 * shown first. initComponent sets the layout, stores the instance in a static field and shows
 * home. initData registers a receiver for the chat SDK's new-message broadcast, and initListener
 * attaches the tab listener. tempFragment tracks the fragment from the last tab switch and is the
 * target of chat refreshes and forwarded activity results.
 */
package com.zenlelin.opp.youjie.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.BaseFragmentActivity;
import com.zenlelin.opp.youjie.fragment.ChatFragment;
import com.zenlelin.opp.youjie.fragment.ContactFragment;
import com.zenlelin.opp.youjie.fragment.HomeFragment;
import com.zenlelin.opp.youjie.fragment.MineFragment;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends  BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener{
	public boolean isConflict = false;
	private boolean isCurrentAccountRemoved = false;
	
	@ViewInject(id=R.id.main_radio)
	private RadioGroup mRadioGroup;
	
	public static MainActivity activity;
	
	private Fragment tempFragment;
	
	/**
	 * isExit is static and shared by every instance. A Timer thread resets it, and it is the only
	 * state linking two back presses.
	 */
	private static Boolean isExit = false;
	private String tag;

	@Override
	protected void receiveDataFromPreActivity() {
		
	}

	@Override
	protected void initData() {
		initBroadcastReceiver();
	}

	

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_main);
		// getMainActivity 返回这个打开着的主界面
		activity = this;
		
		// Home is added under the tag "home", so a later switch to the home tab finds it by tag.
		replaceFragment(R.id.fragment_container, HomeFragment.getInstance(), "home",false);
	
	}

	@Override
	protected void initListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
	}
	
	public static MainActivity getMainActivity(){
		if(activity==null){
			
			activity=new MainActivity();
		}
		return activity;
	}
	


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// isAdd stays true when the fragment manager already holds a fragment with this tag. It
		// becomes false when a new instance comes from getInstance, and it is passed as
		// replaceFragment's fourth argument.
		boolean isAdd=true;
		switch(checkedId){
		case R.id.chat:
			tag="chat";
			tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
			
			if(tempFragment==null){
				tempFragment=ChatFragment.getInstance();
				
				isAdd=false;
			}
			replaceFragment(R.id.fragment_container, tempFragment, tag,isAdd);
			
			break;
		case R.id.home:
			
			tag="home";
			tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
			
			if(tempFragment==null){
				tempFragment=HomeFragment.getInstance();
				
				isAdd=false;
			}
			replaceFragment(R.id.fragment_container, tempFragment, tag,isAdd);
			
			break;
		case R.id.contact:
			
			tag="contact";
			tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
			
			if(tempFragment==null){
				tempFragment=ContactFragment.getInstance();
				
				isAdd=false;
			}
			replaceFragment(R.id.fragment_container, tempFragment, tag,isAdd);
		
			
			break;
		case R.id.mine:
			tag="mine";
			tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
			
			if(tempFragment==null){
				tempFragment=MineFragment.getInstance();
				
				isAdd=false;
			}
			replaceFragment(R.id.fragment_container, tempFragment, tag,isAdd);
			
			break;
		
		
		}
	}
	
	@Override
	public void onBackPressed() {
		
		exitBy2Click();			
	}
	
	private void exitBy2Click() {
	    Timer tExit = null;
	    // The first press arms isExit and schedules a reset after 1500 ms; a second press inside
	    // that window reaches the else branch.
	    if (isExit == false) {
	        isExit = true; // 准备退出
	        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	        tExit = new Timer();
	        tExit.schedule(new TimerTask() {
	            @Override
	            public void run() {
	                isExit = false; // 取消退出
	            }
	        }, 1500); 
	 
	    } else {
	        finish();
	        // System.exit(0) ends the whole process after finish, not just this activity.
	        System.exit(0);
	    }
	}
	

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When the message arrives as an ordered broadcast, aborting it keeps receivers with a
			// priority below this one's 3 from getting it.
			abortBroadcast();

			String msgId = intent.getStringExtra("msgid");
			 String username = intent.getStringExtra("from");
			 EMMessage msg = EMChatManager.getInstance().getMessage(msgId);
			 // For group chats, the name is taken from the message's recipient field instead of
			 // the intent's sender.
			 if(msg.getChatType() == EMMessage.ChatType.GroupChat){
				 username = msg.getTo();
			 }
			 if (username.equals(username)){
				 notifyNewMessage(msg);

				// 更新界面
				if (tempFragment instanceof ChatFragment) {
					if(tempFragment != null)((ChatFragment) tempFragment).refresh();
				}
			 }
		}
	};
	
		private void initBroadcastReceiver() {
			IntentFilter intentFilter = new IntentFilter(EMChatManager
					.getInstance().getNewMessageBroadcastAction());
			intentFilter.setPriority(3);
			// The receiver is registered in initData and unregistered in onDestroy, so it lives as
			// long as the activity.
			registerReceiver(msgReceiver, intentFilter);
			EMChat.getInstance().setAppInited();
		}
		
		public boolean getCurrentAccountRemoved() {
			return isCurrentAccountRemoved;
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(msgReceiver);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// no tab has been switched yet, so no fragment is tracked
			if (tempFragment != null) {
				// Results go only to the fragment from the last tab switch; other fragments held
				// by the fragment manager do not get them from here.
				tempFragment.onActivityResult(requestCode, resultCode, data);
			}
		}

}
