/*
 * Static screen that inflates activity_our and wires the title's back button; it reads no intent
 * data and loads nothing.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.view.View;

import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;

/**
 * 我们
 */
public class OurActivity extends FrameActivity {

    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_our);
    }

    @Override
    protected void initListener() {
        // 左上角返回按钮监听器
        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed rather than finish(), unlike the project and record
                // screens.
                OurActivity.this.onBackPressed();
            }
        });
    }
}
