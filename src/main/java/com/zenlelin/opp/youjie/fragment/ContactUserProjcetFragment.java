/*
 * A placeholder tab, handed out as a single shared instance, that inflates a layout holding a
 * pull-to-refresh list; every setup hook is empty, so it loads no data and wires no listeners.
 */
package com.zenlelin.opp.youjie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.youjie.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ContactUserProjcetFragment extends BaseFragment {

    private static ContactUserProjcetFragment fragment;

    @ViewInject(id = R.id.list)
    private PullToRefreshListView mListView;

    /**
     * Returns the shared instance, creating it on first call.
     */
    public static ContactUserProjcetFragment getInstance() {
        if (fragment == null) {
            fragment = new ContactUserProjcetFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_contact_user_projcet);
    }

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initComponent() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
