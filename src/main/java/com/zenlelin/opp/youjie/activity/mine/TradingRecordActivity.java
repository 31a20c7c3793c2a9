/*
 * Shows trading records, with a radio group switching fragment_container between an
 * investment-record fragment and a borrowing-record fragment, starting with investment records.
 * isInited makes the first fragment placement and the listener setup happen once. initComponent
 * places the fragment only while the flag is false, and initListener sets it true after wiring.
 * initComponent must therefore run before initListener, or the first fragment is never placed.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.view.View;
import android.widget.RadioGroup;

import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.BaseFragmentActivity;
import com.zenlelin.opp.youjie.fragment.BorrowRecordFragment;
import com.zenlelin.opp.youjie.fragment.InvestRecordFragment;

/**
 * 交易记录
 */
public class TradingRecordActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(id = R.id.title_view)
    private TitleView titleView;
    @ViewInject(id = R.id.record_radio)
    private RadioGroup mRadioGroup;

    /**
     * Guards only the fragment placement and the listener wiring; setContentView and the title
     * text still run on every initComponent call.
     */
    private boolean isInited = false;
    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_trading_record);
        titleView.setTitleText("交易记录");
        if(!isInited){
            replaceFragment(R.id.fragment_container, "investRecord", InvestRecordFragment.getInstance());
        }
    }

    @Override
    protected void initListener() {
        if(!isInited){
            mRadioGroup.setOnCheckedChangeListener(this);
            // 左上角返回按钮监听器
            titleView.setLeftBtn(new TitleView.OnViewClickListener() {
                @Override
                public void onClick(View v) {
                    TradingRecordActivity.this.finish();
                }
            });
            isInited = true;
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            // 我的投资记录
            case R.id.invest_record:
                // Switching replaces the container with the getInstance() result under a fixed
                // tag, "investRecord" or "borrowRecord".
                replaceFragment(R.id.fragment_container, "investRecord", InvestRecordFragment.getInstance());
                break;
            // 我的借款记录
            case R.id.borrow_record:
                replaceFragment(R.id.fragment_container, "borrowRecord", BorrowRecordFragment.getInstance());
                break;
        }
    }
}
