/*
 * Shows the "more" menu: help, update check, about, share and exit. Clicks go through onClick. The
 * update entry sends the installed version name to the server, stores any returned VersionInfo in
 * info and shows a dialog whose OK button opens info's download URL. The exit entry shows a
 * confirmation dialog whose OK button runs logout, which finishes both tracked activity lists,
 * keeps only the stored user id and ends the process. Both dialogs are built in initComponent and
 * wired in initListener, so initListener needs initComponent to have run first.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.BaseFragmentActivity;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.VersionInfo;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.zenlelin.opp.youjie.widgets.DialogMain;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多
 */
public class MoreActivity extends FrameActivity implements View.OnClickListener {

    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;
    @ViewInject(id = R.id.help_ll)
    private LinearLayout mHelpLL;
    @ViewInject(id = R.id.update_ll)
    private LinearLayout mUpdateLL;
    @ViewInject(id = R.id.our_ll)
    private LinearLayout mOurLL;
    @ViewInject(id = R.id.share_ll)
    private LinearLayout mShareLL;
    @ViewInject(id = R.id.exit_btn)
    private Button mExitBtn;

    private DialogMain mUpdateDialog;
    private DialogMain mExitDialog;
    /**
     * Set only by a successful update check; the update dialog is shown only after it is non-null.
     */
    private VersionInfo info;

    private DialogMain.onMainListener updateDialogListener = new DialogMain.onMainListener() {
        @Override
        public void onSelected(int tag) {
            switch (tag) {
                case DialogMain.OK_BTN:
                    // The OK button is reachable only after getNewVersion assigned info and showed
                    // this dialog, so info is non-null here.
                    YoujieUtils.goToWeb(MoreActivity.this, info.getDownload_url());
                    break;
                default:
                    break;
            }
        }
    };

    private DialogMain.onMainListener exitDialogListener = new DialogMain.onMainListener() {
        @Override
        public void onSelected(int tag) {
            switch (tag) {
                case DialogMain.OK_BTN:
                    logout();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_more);
        // The null checks create each dialog only once, even if initComponent runs again.
        if (mUpdateDialog == null) {
            mUpdateDialog = new DialogMain(getActivity());
            mUpdateDialog.setTitleText(getResources().getString(R.string.is_update));

        }
        if (mExitDialog == null) {
            mExitDialog = new DialogMain(getActivity());
            mExitDialog.setTitleText(getResources().getString(R.string.is_exit));

        }
    }

    @Override
    protected void initListener() {
        mHelpLL.setOnClickListener(this);
        mUpdateLL.setOnClickListener(this);
        mOurLL.setOnClickListener(this);
        mShareLL.setOnClickListener(this);
        mExitBtn.setOnClickListener(this);
        // These calls use the dialogs built in initComponent; running them earlier would throw
        // NullPointerException.
        mUpdateDialog.setDialogListener(updateDialogListener);
        mExitDialog.setDialogListener(exitDialogListener);
        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    private void logout() {
        // Activities are tracked in two places: this base class's list and BaseFragmentActivity's
        // list. Finishing both closes every tracked screen before the process exits.
        ArrayList<Activity> activities = getActivities();
        int len = activities.size();
        for (int i = 0; i < len; i++) {
            activities.get(i).finish();
        }
        activities = BaseFragmentActivity.getActivities();
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }
        // The user id is read before clearData and written back afterwards, so "userId" is the
        // only preference that survives logout.
        String userId = preference.getUserId();
        preference.clearData();
        preference.putString("userId", userId);
        // Ends the whole process, so nothing after logout runs.
        System.exit(0);
    }

    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            // Flag 0 asks only for basic package info. A NameNotFoundException is printed and the
            // method returns null.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo == null ? null : packInfo.versionName;
    }

    private void getNewVersion(String nowVersion) {
        // Each callback hides this loading dialog.
        showLoadingDialog();
        MineAPI.getNewVersion(nowVersion, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                hideLoadingDialog();

                LogUtil.i("msg", "getNewVersion---" + result.toString());

                try {
                    // An empty result text means there is no newer version. Otherwise the text
                    // must be a JSON object with a "data" object; if either is missing, a
                    // JSONException is only printed and no dialog appears.
                    if (StringUtil.isEmpty(result.getResult())) {
                        showToast("已是最新版本");
                    } else {
                        JSONObject resultObj = new JSONObject(result.getResult());
                        JSONObject dataObj = resultObj.getJSONObject("data");
                        info = JsonUtil.fromJson(dataObj.toString(), VersionInfo.class);
                        // The dialog opens only when fromJson produced a VersionInfo.
                        if (info != null) {
                            mUpdateDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(Result result) {
                hideLoadingDialog();

                LogUtil.i("msg", "getNewVersion---" + result.toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_ll:
                openActivityNotClose(HelperActivity.class, null);
                break;
            case R.id.update_ll:
                // The version is looked up twice. The request is skipped when StringUtil reports
                // the name empty.
                if (!StringUtil.isEmpty(getVersionName())) {
                    getNewVersion(getVersionName());
                }
                break;
            case R.id.our_ll:
                openActivityNotClose(OurActivity.class, null);
                break;
            case R.id.share_ll:
                YoujieUtils.goToCustomShareApp(this);
                break;
            case R.id.exit_btn:
                // Only asks for confirmation; logout runs from exitDialogListener's OK button.
                mExitDialog.show();
                break;
            default:
                break;
        }
    }
}
