/*
 * Builds the home screen: a three-page pager of child fragments with a tab strip, a collapsible
 * search bar above it, and a title-bar button that starts a loan application. The search bar is
 * hidden by giving home_view a negative top padding equal to the bar's measured height. The
 * title's left button switches that padding between the bar height and zero, and currentState
 * records which is in effect. The outer ScrollableLayout asks the current page's fragment whether
 * it is away from its top. Starting a loan first checks real-name verification, then shows a type
 * dialog whose choice opens a loan screen. Search text goes to SearchActivity under the "content"
 * key.
 */
package com.zenlelin.opp.youjie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.scrollable.ScrollableLayout;
import com.zenlelin.opp.frame.widgets.view.CustomViewPager;
import com.zenlelin.opp.frame.widgets.view.PagerSlidingTabStrip;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.home.MedicalLoanActivity;
import com.zenlelin.opp.youjie.activity.home.PersonalityLoanActivity;
import com.zenlelin.opp.youjie.activity.home.RongyiLoanActivity;
import com.zenlelin.opp.youjie.activity.home.SearchActivity;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.zenlelin.opp.youjie.widgets.DialogLoanType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：首页主fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Holds the one instance that getInstance hands out; it is created on the first call and
     * reused after that.
     */
    private static HomeFragment fragment;
    @ViewInject(id = R.id.pager)
    private CustomViewPager mViewPager;
    @ViewInject(id = R.id.tabs)
    private PagerSlidingTabStrip mTabStrip;

    @ViewInject(id = R.id.tips)
    private ImageView mTips;
    @ViewInject(id = R.id.my_tips)
    private ImageView myTips;

    @ViewInject(id = R.id.home_view)
    private LinearLayout home_view;
    @ViewInject(id = R.id.search_icon)
    private ImageView search_icon;
    @ViewInject(id = R.id.search_tool)
    private LinearLayout search_tool;


    private MyPagerAdapter mAdapter;
    private Fragment curFragment;
    @ViewInject(id = R.id.search_et)
    private EditText search_et;
    @ViewInject(id = R.id.header_iv)
    private ImageView header_iv;
    /**
     * Measured pixel height of search_tool, set by widgetHeightInit; moveToTopPadding uses it as
     * the amount by which home_view is pulled up.
     */
    private int search_tool_height;

    @ViewInject(id = R.id.scrollable_layout)
    private ScrollableLayout scrollable_layout;
    @ViewInject(id = R.id.home_titile_view)
    private TitleView mTitleView;
    private int currentState = 0;//0为搜索栏收起,1为搜索栏展开


    private DialogLoanType mDialogLoanType;

    public static HomeFragment getInstance() {
        if (null == fragment) {
            fragment = new HomeFragment();
        }
        return fragment;
    }

    /**
     * 获取当前fragment标记
     */
    public int getCurFragmentSign() {
        // Returns the pager index: 0 is the all-loans page, 1 friend trends and 2 my projects, in
        // the order of the adapter's titles.
        return mViewPager.getCurrentItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The server is asked for new friend trends only when the fragment is marked visible to
        // the user at the time its view is created.
        if (getUserVisibleHint()) {
            checkNewFriendTrends();
        }
        return setContentView(inflater, R.layout.fragment_home);
    }

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initComponent() {
        mTitleView.setRightTv(R.string.lauch_loan);
        mTitleView.setLeftImage(R.drawable.homepage_search_icon);
        mDialogLoanType = new DialogLoanType(getActivity());
        // The height must be measured before moveToTopPadding uses it, or search_tool_height would
        // still be 0 and the bar would start out showing.
        widgetHeightInit();
        // Starts with the bar collapsed, which matches currentState 0.
        moveToTopPadding(search_tool_height);
        // The adapter survives view recreation, because the fragment itself is kept as a single
        // instance.
        if (null == mAdapter) {
            mAdapter = new MyPagerAdapter(getChildFragmentManager());
        }
        mViewPager.setAdapter(mAdapter);
        // ViewPager treats a limit below 1 as 1, so the pages next to the current one are still
        // kept.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setPagingEnabled(false);
        mTabStrip.setViewPager(mViewPager);
    }


    /**
     * Measures search_tool before layout, so its natural height is known before the view is first
     * drawn.
     */
    private void widgetHeightInit() {
        measureView(search_tool);
        search_tool_height = search_tool.getMeasuredHeight();
    }

    @Override
    protected void initListener() {
        search_icon.setOnClickListener(this);
        mDialogLoanType.setDialogListener(mLoanTypeListener);
        search_et.setOnEditorActionListener(this);
        // The direction argument is ignored. The answer comes from the current page's singleton,
        // and any index past 2 reports that it cannot scroll.
        scrollable_layout.setCanScrollVerticallyDelegate(new ScrollableLayout.CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                if (mViewPager.getCurrentItem() == 0) {
                    return AllBorrowFragment.getInstance().isAwayFromTop();
                } else if (mViewPager.getCurrentItem() == 1) {
                    return FriendsTrendsFragment.getInstance().isAwayFromTop();
                } else if (mViewPager.getCurrentItem() == 2) {
                    return MyTrendsFragment.getInstance().isAwayFromTop();
                }else {
                    return false;
                }
            }
        });
        scrollable_layout.setOnScrollChangedListener(new ScrollableLayout.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
            }
        });
        // The left image toggles the bar: from state 0 a padding of 0 reveals it, and from state 1
        // the full bar height hides it again.
        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View view) {
                if (currentState == 0) {
                    moveToTopPadding(0);
                    currentState = 1;
                } else if (currentState == 1) {
                    moveToTopPadding(search_tool_height);
                    currentState = 0;
                }
            }
        });
        mTitleView.setRightTvListener(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                toLaunchLoan();
            }
        });
    }

    @Override
    protected void initData() {

    }

    public void hideTips() {
        mTips.setVisibility(View.INVISIBLE);
    }

    public void hideMyTips() {
        myTips.setVisibility(View.INVISIBLE);
    }

    /**
     * This is true for both VISIBLE and GONE, because only INVISIBLE counts as hidden.
     */
    public boolean getTipVisible() {
        return mTips.getVisibility() != View.INVISIBLE;
    }

    public boolean getMyTipVisible() {
        return myTips.getVisibility() != View.INVISIBLE;
    }

    private DialogLoanType.onLoanTypeListener mLoanTypeListener = new DialogLoanType.onLoanTypeListener() {

        @Override
        public void onTypeSelected(int type) {
            // Types 1 to 4 each open a loan screen, and any other type does nothing. Types 3 and 4
            // open the same activity and differ only in the BIDDING or UNBIDDING extra.
            switch (type) {
                case DialogLoanType.PERSONALITY:
                    openActivityNotClose(PersonalityLoanActivity.class, null);
                    break;
                case DialogLoanType.RONGYI:
                    openActivityNotClose(RongyiLoanActivity.class, null);
                    break;
                case DialogLoanType.MEDICAL_BIDDING:
                    Bundle mBundle = new Bundle();
                    mBundle.putCharSequence(MedicalLoanActivity.MEDICAL_TYPE, MedicalLoanActivity.BIDDING);
                    openActivityNotClose(MedicalLoanActivity.class, mBundle);
                    break;
                case DialogLoanType.MEDICAL_UNBIDDING:
                    Bundle mBundle1 = new Bundle();
                    mBundle1.putCharSequence(MedicalLoanActivity.MEDICAL_TYPE, MedicalLoanActivity.UNBIDDING);
                    openActivityNotClose(MedicalLoanActivity.class, mBundle1);
                    break;
            }
        }
    };

    /**
     * A cached verified flag skips the network check. On success the flag is stored, so later
     * calls show the loan-type dialog directly.
     */
    private void toLaunchLoan() {
        if (preference.isVerified()) {
            mDialogLoanType.show();
        } else {
            showLoadingDialog();
            HomeAPI.checkRealName(new GsonRequest.GsonListener<Result>() {
                @Override
                public void onSuccessResponse(Result result) {
                    LogUtil.i("msg", result.toString());
                    hideLoadingDialog();
                    // Stores the verified flag after a successful check, so the next launch can
                    // skip the request.
                    preference.putBoolean("isVerifyed", true);
                    mDialogLoanType.show();
                }

                @Override
                public void onFailResponse(Result result) {
                    LogUtil.i("msg", result.toString());
                    hideLoadingDialog();
                    // A failed check sends the user to real-name certification instead of showing
                    // the dialog.
                    YoujieUtils.goToRealNameCertification(getActivity());
                }
            });
        }
    }

    /**
     * Asks whether friend trends are newer than a stored timestamp in milliseconds and shows the
     * mTips marker if so.
     */
    private void checkNewFriendTrends() {
        // On the first run no time is stored yet, so the current time becomes the baseline and the
        // request always has a timestamp to send.
        if (preference.getFriendTrendTime() == 0) {
            preference.putLong("friendTrend_time", System.currentTimeMillis());
        }
        HomeAPI.getNewTrends(String.valueOf(preference.getFriendTrendTime()), new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", result.toString());
                try {
                    JSONObject object = new JSONObject(result.getResult());
                    // The result body is parsed as JSON, and the tip is shown only when its "data"
                    // field equals the string "true".
                    if ("true".equals(object.getString("data"))) {
                        mTips.setVisibility(View.VISIBLE);
                        // When the friend-trends page already reports itself visible, setting its
                        // visible hint to true again re-runs its own visibility handling.
                        if (FriendsTrendsFragment.getInstance().getUserVisibleHint()) {
                            FriendsTrendsFragment.getInstance().setUserVisibleHint(true);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing "data" key is only logged, and the tip stays
                    // as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", result.toString());
            }
        });
    }

    /**
     * Measures a view that may not have been laid out yet. With no layout params, MATCH_PARENT
     * width and WRAP_CONTENT height are assumed.
     */
    private void measureView(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A fixed p.width gives an EXACTLY spec. MATCH_PARENT or WRAP_CONTENT against the zero
        // parent spec gives an UNSPECIFIED spec.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        // A fixed height such as 120 is measured exactly as 120. Otherwise the spec is
        // UNSPECIFIED, so the view reports its natural content height.
        if (tempHeight > 0) {
            height = View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.EXACTLY);
        } else {
            height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        v.measure(width, height);
    }

    /**
     * With a bar height of 96, the top padding becomes -96 and the bar is shifted out of view.
     * Passing 0 brings it back. The other three paddings are kept.
     */
    private void moveToTopPadding(int topPadding) {
        home_view.setPadding(home_view.getPaddingLeft(), -topPadding, home_view.getPaddingRight(), home_view.getPaddingBottom());
        home_view.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Only search_icon is registered with this listener, so any click here opens search, even
        // with empty text.
        String search_content = search_et.getText().toString();
        Bundle mBundle = new Bundle();
        mBundle.putString("content", search_content);
        openActivityNotClose(SearchActivity.class, mBundle);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String content = v.getText().toString();
        // Search opens only for non-empty text on the keyboard's search action. Returning false
        // leaves the event to the default handling.
        if (!StringUtil.isEmpty(content) && actionId == EditorInfo.IME_ACTION_SEARCH) {
            Bundle mBundle = new Bundle();
            mBundle.putString("content", content);
            openActivityNotClose(SearchActivity.class, mBundle);
        }
        return false;
    }

    /**
     * The three titles fix the page count at 3. Each getItem first looks for a tagged fragment in
     * the child manager and otherwise falls back to that page's singleton.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"全部", "朋友动态", "我的项目"};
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
                case 0:
                    tag = "borrow_all";
                    // tag and curFragment are overwritten on every call, so they hold the last
                    // page created, not necessarily the page on screen.
                    curFragment = getChildFragmentManager().findFragmentByTag(tag);
                    if (null == curFragment) {
                        curFragment = AllBorrowFragment.getInstance();
                    }
                    return curFragment;
                case 1:
                    tag = "trends_friends";
                    curFragment = getChildFragmentManager().findFragmentByTag(tag);
                    if (null == curFragment) {
                        curFragment = FriendsTrendsFragment.getInstance();
                    }
                    return curFragment;
                case 2:
                    tag = "borrow_my";
                    curFragment = getChildFragmentManager().findFragmentByTag(tag);
                    if (null == curFragment) {
                        curFragment = MyTrendsFragment.getInstance();
                    }
                    return curFragment;
                default:
                    // Positions outside 0..2 return null.
                    return null;
            }
        }
    }
}
