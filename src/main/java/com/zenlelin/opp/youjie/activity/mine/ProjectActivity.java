/*
 * Shows a user's projects, with a radio group switching fragment_container between a borrowing
 * fragment and an investing fragment. The target userId comes from the launching intent's extras
 * and is posted as a sticky LoanUserIdEvent on the default EventBus, so subscribers that register
 * later still receive it. Titles and button labels read "我的" when userId equals the stored
 * preference id and "他的" otherwise. onNewIntent repeats this for a new userId and selects the
 * borrow tab again.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.BaseFragmentActivity;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.fragment.BorrowMineFragment;
import com.zenlelin.opp.youjie.fragment.InvestMineFragment;

import de.greenrobot.event.EventBus;

/**
 * 我的项目
 */
public class ProjectActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;

    @ViewInject(id = R.id.record_radio)
    private RadioGroup mRadioGroup;
    @ViewInject(id = R.id.my_borrow)
    private RadioButton mBorrowBtn;
    @ViewInject(id = R.id.my_invest)
    private RadioButton mInvestBtn;
    /**
     * Set from the "userId" extra and left null when the intent has no extras. initComponent
     * compares it with the stored id to choose the labels.
     */
    private String userId;
    @Override
    protected void onNewIntent(Intent intent) {
        Bundle mBundle = intent.getExtras();
        if(mBundle!=null){
             userId = mBundle.getString("userId");
            // Labels are redone for the new userId in the same way as in initComponent.
            if (preference.getUserId().equals(userId)){
                mTitleView.setTitleText("我的项目");
                mBorrowBtn.setText("我的借款");
                mInvestBtn.setText("我的投资");
            }else{
                mTitleView.setTitleText("他的项目");
                mBorrowBtn.setText("他的借款");
                mInvestBtn.setText("他的投资");
            }
            // Reposting the sticky event replaces the previously kept userId before the borrow tab
            // is selected.
            EventBus.getDefault().postSticky(new MessageEvent.LoanUserIdEvent(userId));
            // RadioGroup.check fires onCheckedChanged only when the checked id changes, so if
            // borrow is already selected the current fragment stays in place.
            mRadioGroup.check(R.id.my_borrow);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void receiveDataFromPreActivity() {
        Bundle mBundle = getIntent().getExtras();
        if(mBundle!=null){
            userId = mBundle.getString("userId");
            // Posted sticky so the id is kept for subscribers that register after this call.
            EventBus.getDefault().postSticky(new MessageEvent.LoanUserIdEvent(userId));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_my_loan);
        if (preference.getUserId().equals(userId)){
            mTitleView.setTitleText("我的项目");
            mBorrowBtn.setText("我的借款");
            mInvestBtn.setText("我的投资");
        }else{
            mTitleView.setTitleText("他的项目");
            mBorrowBtn.setText("他的借款");
            mInvestBtn.setText("他的投资");
        }
        // If the change listener is not yet registered, this check switches no fragment, so the
        // borrow fragment is placed explicitly on the next line.
        mRadioGroup.check(R.id.my_borrow);
        replaceFragment(R.id.fragment_container, "myBorrow", BorrowMineFragment.getInstance());
    }

    @Override
    protected void initListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
        // 左上角返回按钮监听器
        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                ProjectActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly instead of using the default back handling.
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            // 我的借款
            case R.id.my_borrow:
                replaceFragment(R.id.fragment_container, "myBorrow", BorrowMineFragment.getInstance());
                break;
            // 我的投资
            case R.id.my_invest:
                // Each switch replaces the container content with the getInstance() result under a
                // fixed tag, "myBorrow" or "myInvest".
                replaceFragment(R.id.fragment_container, "myInvest", InvestMineFragment.getInstance());
                break;
        }
    }

    @Override
    protected void onStop() {
        LogUtil.i("msg","onStop");
        super.onStop();
    }

    @Override
    protected void onPause() {
        LogUtil.i("msg","onPause");
        super.onPause();
    }
}
