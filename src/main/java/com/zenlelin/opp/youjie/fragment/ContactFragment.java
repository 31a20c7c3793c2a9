/*
 * Runs the contacts screen: a title bar with a search toggle and a popup menu, and a tab strip
 * over a four-page ViewPager whose pages are the shared child fragments for address book, friends,
 * followers and following. On setup it asks the server whether there are new followers and newly
 * registered friends. A positive total shows a tip icon and, if that tab is current, reloads that
 * tab's list. Selecting the friends or followers tab tells the server to clear the new status and
 * hides the matching tip. The page field tracks the selected tab, so a search opens the
 * address-book search on tab 0 and the contact search on any other tab, whether it comes from the
 * keyboard action, the icon or the search bar.
 */
package com.zenlelin.opp.youjie.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zenlelin.opp.frame.utils.GsonRequest.GsonListener;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.PagerSlidingTabStrip;
import com.zenlelin.opp.frame.widgets.view.QuickAlphabeticBar;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.contact.ContactAddFriendsActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactAddressSearchActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactAroundActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactSearchActivity;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.widgets.PopupWindowView;

import org.json.JSONException;
import org.json.JSONObject;

/**通讯录模块fragment*/
public class ContactFragment extends BaseFragment implements OnEditorActionListener, OnClickListener{
	/**
	 * Shared instance returned by getInstance.
	 */
	private static ContactFragment fragment;
	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.tabs)
	private PagerSlidingTabStrip mTabStrip;
	@ViewInject(id = R.id.pager)
	private ViewPager mViewPager;
	@ViewInject(id = R.id.search_tool)
	private LinearLayout mSearchToolLayout;
	@ViewInject(id = R.id.search_et)
	private EditText mSearchEt;
	@ViewInject(id = R.id.search_icon)
	private ImageView mSearchIcon;
	@ViewInject(id = R.id.follower_tips)
	private ImageView mFollowerTipsIv;
	@ViewInject(id = R.id.friend_tips)
	private ImageView mFriendTipsIv;
	
	/**
	 * Created in initComponent; onStop dismisses it when showing, so initComponent must have run
	 * before onStop.
	 */
	private PopupWindow popup;
	private MyPagerAdapter adapter;
	/**
	 * Set in initData and read by setTabsValue, which initComponent calls; initData must therefore
	 * run before initComponent.
	 */
	private DisplayMetrics dm;
	/**
	 * Selected tab index, updated in onPageSelected; it starts at 0 to match the pager's first
	 * page, and both search paths send it to the search activity.
	 */
	private int page = 0;
	
	public static ContactFragment getInstance(){
		if (fragment == null){
			fragment = new ContactFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return setContentView(inflater, R.layout.fragment_contact2);
	}

	@Override
	protected void receiveDataFromPreActivity() {
		
	}

	@Override
	protected void initComponent() {
		mTitleView.setLeftImage(R.drawable.homepage_search_icon);
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
			
			@Override
			public void onClick(View view) {
				// Shows or hides the search bar; the text is cleared when it is shown, so an
				// earlier query doesn't stay in the field.
				if (mSearchToolLayout.getVisibility() == View.GONE) {
					mSearchToolLayout.setVisibility(View.VISIBLE);
					mSearchEt.setText("");
				} else if (mSearchToolLayout.getVisibility() == View.VISIBLE){
					mSearchToolLayout.setVisibility(View.GONE);
				}
			}
		});
		mTitleView.setTitleText(R.string.contact);
		mTitleView.setRightImage(R.drawable.contact_add);
		popup = getPopupWindow();
		mTitleView.setRightBtn(new TitleView.OnViewClickListener() {
			
			@Override
			public void onClick(View view) {
				if (popup.isShowing() && popup != null) {
					 popup.dismiss();
				 } else {
					 popup.showAsDropDown(mTitleView);
				 }
			}
		});	
		// The pager adapter is kept across view recreation, while the ViewPager is new each time
		// and is bound again.
		if (adapter == null){
			adapter = new MyPagerAdapter(getChildFragmentManager());
		}
		mViewPager.setAdapter(adapter);
		// ViewPager raises a limit below 1 to 1, so the pages next to the current one are still
		// created.
		mViewPager.setOffscreenPageLimit(0);
		mTabStrip.setViewPager(mViewPager);
		//监听	OnPageChangeListener
		mTabStrip.setOnPageChangeListener(new OnPageChangeListener(){
			
			@Override
			public void onPageSelected(int arg0) {
				page = arg0;
				mSearchToolLayout.setVisibility(View.GONE);
				// Indexes follow the titles order: 2 is followers and 1 is friends, and selecting
				// either clears that tab's tip.
				if (arg0 == 2) {
					changeStatus();
				} else if (arg0 == 1) {
					changeNewRegFriendStatus();
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Hides the letter popup of the address book's alphabetic bar during any swipe, so
				// it isn't left showing over another tab.
				QuickAlphabeticBar bar = ContactAddressFragment.getInstance().getAlphabeticBar();
				TextView dialogText = bar.getDialogText();
				if (dialogText != null) {
					dialogText.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		//设置TabStrip的样式和属性
		setTabsValue();
		// Both checks run on every initComponent, so the tips are refreshed whenever the view is
		// rebuilt.
		newAttentionUser();
		getNewRegFriends();
	}

	@Override
	protected void initListener() {
		mSearchEt.setOnEditorActionListener(this);
		mSearchIcon.setOnClickListener(this);
		mSearchToolLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		dm = getResources().getDisplayMetrics();
	}
	
	private PopupWindow getPopupWindow() {
		PopupWindowView view = new PopupWindowView(getActivity());
		// Labels and icons are parallel arrays; in onSelected position 0 opens the nearby screen
		// and any other position opens add friends.
		String[] label = new String[]{getResources().getString(R.string.contact_around), getResources().getString(R.string.contact_add)};
		int[] icon = new int[]{ R.drawable.contact_popup_around, R.drawable.contact_popup_add };
		PopupWindow popup = view.getPopupWindow(icon, label);
		view.setOnPopupWindowSelectedListener(new PopupWindowView.OnSelectedListener() {
			@Override
			public void onSelected(int position) {
				if (position == 0) {
					openActivityNotClose(ContactAroundActivity.class, null);
				} else {
					openActivityNotClose(ContactAddFriendsActivity.class, null);
				}
			}
		});
		return popup;
	}
	
	/**
	 * 获取是否有新的关注粉丝
	 */
	private void newAttentionUser() {
		UserAPI.newAttentionUser(new GsonListener<Result>() {
			
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "newAttentionUser---" + result.toString());
				try {
					JSONObject json = new JSONObject(result.getResult());
					// getLong throws JSONException if "total" is missing, which the catch only
					// logs, leaving the tip icon as it was.
					if (json.getLong("total") > 0) {
						mFollowerTipsIv.setVisibility(View.VISIBLE);
						// 粉丝页正在显示时才刷新（未显示的页可能还没创建）
						if (mViewPager.getCurrentItem() == 2) {
							ContactFollowerFragment.getInstance().getMyFollowerList(0);
						}
					} else {
						mFollowerTipsIv.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "newAttentionUser---" + result.toString());
			}
		});
	}
	
	/**
	 * 单击粉丝列表时，取消tips
	 */
	private void changeStatus() {
		// Tells the server the new followers have been seen; the tip is hidden only after a
		// success.
		UserAPI.changeStatus(new GsonListener<Result>() {
			
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "changeStatus---" + result.toString());
				mFollowerTipsIv.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "changeStatus---" + result.toString());
			}
		});
	}
	
	/**
	 * 获取是否有新的新注册的好友
	 */
	private void getNewRegFriends() {
		UserAPI.getNewRegFriends(new GsonListener<Result>() {
			
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "getNewRegFriends---" + result.toString());
				try {
					JSONObject json = new JSONObject(result.getResult());
					if (json.getLong("total") > 0) {
						mFriendTipsIv.setVisibility(View.VISIBLE);
						// Same rule as for followers: the friends list reloads only when tab 1 is
						// the current page.
						if (mViewPager.getCurrentItem() == 1) {
							ContactFriendsFragment.getInstance().getAppRegFriends(0);
						}
					} else {
						mFriendTipsIv.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "getNewRegFriends---" + result.toString());
			}
		});
	}
	
	/**
	 * 单击好友列表时，取消tips
	 */
	private void changeNewRegFriendStatus() {
		UserAPI.changeNewRegFriendStatus(new GsonListener<Result>() {
			
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "changeNewRegFriendStatus---" + result.toString());
				mFriendTipsIv.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "changeNewRegFriendStatus---" + result.toString());
			}
		});
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Dismissing on stop keeps the popup from staying open while the screen is not shown.
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	/**
	 * Sizes are converted with dm and cast to int, which truncates; e.g. at density 2 the 4 dp
	 * indicator is 8 px and the 1 dp underline is 2 px.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		mTabStrip.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		mTabStrip.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		mTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		mTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		mTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, dm));
		// 设置Tab Indicator的颜色
		mTabStrip.setIndicatorColor(getResources().getColor(R.color.bg_title));
		// 设置选中Tab文字的颜色
		mTabStrip.setSelectedTextColor(getResources().getColor(R.color.text_color_main));
		// 取消点击Tab时的背景色
		mTabStrip.setTabBackground(0);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String content = v.getText().toString();
		// Empty text returns false, so the editor handles the action itself; any other action with
		// text returns true and is consumed even if it is not a search.
		if (StringUtil.isEmpty(content)){
			return false;
		}
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			Bundle bundle = new Bundle();
			bundle.putInt("page", page);
			bundle.putString("key", content);
			// The bundle carries the tab and the query; tab 0 opens the address-book search and
			// the other tabs share the contact search.
			if (page == 0) {
				openActivityNotClose(ContactAddressSearchActivity.class, bundle);
			} else {
				openActivityNotClose(ContactSearchActivity.class, bundle);
			}
		}
		return true;
	}
	
	/**
	 * FragmentPagerAdapter keeps the fragments it has added and calls getItem only for a position
	 * it has no fragment for.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter{
		private final String[] titles = { "通讯录", "我的好友", "我的粉丝", "我的关注" };
		private Fragment tempFragment;
		private String tag;
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The titles array also sets getCount, so its order must match the cases in getItem.
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				tag = "contact_address";
				// A fragment already held under this tag by the child manager is reused; otherwise
				// the shared singleton is returned.
				tempFragment = getChildFragmentManager().findFragmentByTag(tag);
				if(tempFragment == null){
					tempFragment = ContactAddressFragment.getInstance();
				}
				return tempFragment;
			case 1:
				tag = "contact_friends";
				tempFragment = getChildFragmentManager().findFragmentByTag(tag);
				if(tempFragment == null){
					tempFragment = ContactFriendsFragment.getInstance();
				}
				return tempFragment;
			case 2:
				tag = "contact_follower";
				tempFragment = getChildFragmentManager().findFragmentByTag(tag);
				if(tempFragment == null){
					tempFragment = ContactFollowerFragment.getInstance();
				}
				return tempFragment;
			case 3:
				tag = "contact_concerner";
				tempFragment = getChildFragmentManager().findFragmentByTag(tag);
				if(tempFragment == null){
					tempFragment = ContactConcernerFragment.getInstance();
				}
				return tempFragment;
			default:
				break;
			}
			// Positions outside 0 to 3 get null; getCount keeps the pager within that range.
			return null;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the bar or the icon runs the same search as the keyboard action, and empty text
		// does nothing.
		switch (v.getId()) {
		case R.id.search_tool:
		case R.id.search_icon:
			String content = mSearchEt.getText().toString();
			if (!StringUtil.isEmpty(content)) {
				Bundle bundle = new Bundle();
				bundle.putInt("page", page);
				bundle.putString("key", content);
				if (page == 0) {
					openActivityNotClose(ContactAddressSearchActivity.class, bundle);
				} else {
					openActivityNotClose(ContactSearchActivity.class, bundle);
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Same four pages and lookups as MyPagerAdapter, built on FragmentStatePagerAdapter, which
	 * saves and destroys a page's fragment when it leaves the pager and restores it later.
	 */
	private class MyStatePagerAdapter extends FragmentStatePagerAdapter{
		private final String[] titles = { "通讯录", "我的好友", "我的粉丝", "我的关注" };
		private Fragment tempFragment;
		private String tag;

		public MyStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				tag = "contact_address";
				tempFragment = getChildFragmentManager().findFragmentByTag(tag);
				if(tempFragment == null){
					tempFragment = ContactAddressFragment.getInstance();
				}
				return tempFragment;
			case 1:
				tag = "contact_friends";
				tempFragment = getChildFragmentManager().findFragmentByTag(tag);
				if(tempFragment == null){
					tempFragment = ContactFriendsFragment.getInstance();
				}
				return tempFragment;
			case 2:
				tag = "contact_follower";
				tempFragment = getChildFragmentManager().findFragmentByTag(tag);
				if(tempFragment == null){
					tempFragment = ContactFollowerFragment.getInstance();
				}
				return tempFragment;
			case 3:
				tag = "contact_concerner";
				tempFragment = getChildFragmentManager().findFragmentByTag(tag);
				if(tempFragment == null){
					tempFragment = ContactConcernerFragment.getInstance();
				}
				return tempFragment;
			default:
				break;
			}
			return null;
		}

		@Override
		public int getCount() {
			return titles.length;
		}
	}
}
