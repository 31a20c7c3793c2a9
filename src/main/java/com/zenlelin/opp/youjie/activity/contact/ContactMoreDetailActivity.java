/*
 * Shows three swipeable tabs (projects, followers, followed users) for one contact, who is named
 * by the userId extra. The id is made available in two ways before the tabs need it. It is written
 * to the static ContantsUtil.CONTACT_USER_ID, and it is posted as a sticky ContactDetailUserID
 * event, which EventBus also delivers to subscribers that register after the post. MyPagerAdapter
 * creates the fragment for each tab, and PagerSlidingTabStrip shows the ViewPager's pages as
 * titled tabs styled by setTabsValue.
 */
package com.zenlelin.opp.youjie.activity.contact;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.zenlelin.opp.frame.utils.ContantsUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.PagerSlidingTabStrip;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.BaseFragmentActivity;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.fragment.ContactDetailConcernersFragment;
import com.zenlelin.opp.youjie.fragment.ContactDetailFollowersFragment;
import com.zenlelin.opp.youjie.fragment.ContactDetailProjectFragment;

import de.greenrobot.event.EventBus;

/**
 * 更多（他的项目、他的粉丝、他关注的人）
 * 
 * 
 */
public class ContactMoreDetailActivity extends BaseFragmentActivity {

    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;// 标题布局
    @ViewInject(id = R.id.tabs)
    private PagerSlidingTabStrip mTabStrip;// ViewPager切换的标签布局

    @ViewInject(id = R.id.pager)
    private ViewPager mViewPager;

    private MyPagerAdapter adapter;

    private ContactDetailProjectFragment projectFragment;
    private ContactDetailFollowersFragment followersFragment;
    private ContactDetailConcernersFragment concernersFragment;

    private String userId;
    /**
     * Screen metrics, set in initData and used by setTabsValue to turn dp and sp sizes into
     * pixels; they must be set before initComponent calls setTabsValue.
     */
    private DisplayMetrics dm;

    @Override
    protected void receiveDataFromPreActivity() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getString("userId");

            // A static field, so it keeps the id of the contact opened last across the app; if the
            // extras lack "userId", getString returns null and null is stored here and later
            // posted.
            ContantsUtil.CONTACT_USER_ID = userId;
        }
    }

    @Override
    protected void initData() {
        dm = getResources().getDisplayMetrics();
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_contact_more_detail);

        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTitleView.setTitleText("更多");

        if (adapter == null) {
            adapter = new MyPagerAdapter(getSupportFragmentManager());
        }
        mViewPager.setAdapter(adapter);
        // The tab strip reads the page count and titles from the pager's adapter, so the adapter
        // must be set before this call.
        mTabStrip.setViewPager(mViewPager);

        // Posted as sticky so the tab fragments still receive the id even if they subscribe after
        // this point.
        EventBus.getDefault().postSticky(new MessageEvent.ContactDetailUserID(userId));

        setTabsValue();
    }

    @Override
    protected void initListener() {

    }

    /**
     * applyDimension converts to pixels and the int cast truncates: at a density of 2.0, 1dp
     * becomes 2px and 4dp becomes 8px; the 13sp text size uses the font's scaled density instead.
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

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
     * for a position that has no fragment yet, so each tab's fragment is normally built once.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds only the fragment that getItem created most recently.
         */
        private Fragment tempFragment;

        /**
         * This order sets the tab order: position 0 is projects, 1 followers, 2 followed users;
         * getCount and getItem both follow it.
         */
        private final String[] titles = { "他的项目", "他的粉丝", "他的关注" };
        private String tag;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
            case 0: // 他的项目
                tempFragment = new ContactDetailProjectFragment();
                break;
            case 1: // 他的粉丝
                tempFragment = new ContactDetailFollowersFragment();
                break;
            case 2: // 他的关注
                tempFragment = new ContactDetailConcernersFragment();
                break;
            default:
                // The pager never reaches this case, since getCount limits positions to 0–2.
                return null;
            }
            return tempFragment;
        }

    }
}
