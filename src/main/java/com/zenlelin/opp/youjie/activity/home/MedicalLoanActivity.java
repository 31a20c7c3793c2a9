/*
 * Hosts one of two medical-loan forms in a fragment container, with a radio group to switch
 * between them. The MEDICAL_TYPE extra picks the starting form: the matching radio button is
 * checked and its fragment is placed. Later switches go through onCheckedChanged, which reuses a
 * fragment already registered under its tag.
 */
package com.zenlelin.opp.youjie.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.BaseFragmentActivity;
import com.zenlelin.opp.youjie.fragment.MedicalBiddingFragment;
import com.zenlelin.opp.youjie.fragment.MedicalUnBiddingFragment;

public class MedicalLoanActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(id = R.id.title_view_medical)
    private TitleView mTitleView;

    @ViewInject(id = R.id.medical_type_radio)
    private RadioGroup mRadioGroup;

    /**
     * BIDDING and UNBIDDING are the values that initComponent compares the MEDICAL_TYPE extra
     * against.
     */
    public static String BIDDING = "bidding";

    public static String UNBIDDING = "unbidding";

    public static String MEDICAL_TYPE = "medical_type";

    private String tag;

    private Fragment tempFragment;

    private String medical_type;

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {
        Bundle mBundle = getIntent().getExtras();
        // The extras and their MEDICAL_TYPE entry are required. Without them these calls throw
        // before the screen is built.
        medical_type = mBundle.getCharSequence(MEDICAL_TYPE).toString();
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_medical_loan);
        mTitleView.setTitleText(R.string.launch_borrow);

        // Any value other than the two constants leaves no radio button checked and no fragment in
        // the container.
        if (medical_type.equals(BIDDING)) {
            mRadioGroup.check(R.id.medical_type_bidding);
            replaceFragment(R.id.fragment_container, MedicalBiddingFragment.getInstance(), "medical_bidding", false);
        } else if (medical_type.equals(UNBIDDING)) {
            mRadioGroup.check(R.id.medical_type_unbidding);
            replaceFragment(R.id.fragment_container, MedicalUnBiddingFragment.getInstance(), "medical_unbidding", false);
        }

    }

    @Override
    protected void initListener() {

        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The listener is attached here, so a check() made before this call does not reach
        // onCheckedChanged.
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean isAdd = true;
        switch (checkedId) {
            case R.id.medical_type_bidding:
                tag = "medical_bidding";
                tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
                // A fragment found by its tag is passed with isAdd true, and a new instance with
                // isAdd false. The tags match those used in initComponent, so the first fragment
                // placed there is found again.
                if (tempFragment == null) {
                    tempFragment = MedicalBiddingFragment.getInstance();
                    isAdd = false;
                }
                replaceFragment(R.id.fragment_container, tempFragment, tag, isAdd);
                break;
            case R.id.medical_type_unbidding:
                tag = "medical_unbidding";
                tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (tempFragment == null) {
                    tempFragment = MedicalUnBiddingFragment.getInstance();
                    isAdd = false;
                }
                replaceFragment(R.id.fragment_container, tempFragment, tag, isAdd);
                break;
        }
    }
}
