/*
 * Shows the profile returned by UserAPI.getPersonalInfo as read-only: background image, id,
 * nickname, sex, address, signature and a grid of up to eight photos, with links to editing and to
 * the password flow. initComponent starts two requests. getPersonalInfo fills the text fields,
 * posts the User as a sticky MyProfile event and stores the nickname in preference. getToken
 * fetches a token and passes it to getUserPhoto, whose file names become image URLs for the grid.
 * MyProfile and MyPhotos events that arrive later redraw the fields and the grid, and tapping a
 * photo opens the image viewer on the grid's URL list.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.draggridview.DragGridView;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.auth.RegisterActivity;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.User;
import com.zenlelin.opp.youjie.bean.UserPhotoList;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ResourceType")
public class MineProfileActivity extends FrameActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;


    @ViewInject(id = R.id.background)
    private ImageView mBackgroundIv;
    @ViewInject(id = R.id.userId)
    private TextView mUserId;
    @ViewInject(id = R.id.nickname)
    private TextView mNickname;
    @ViewInject(id = R.id.sex)
    private TextView mSex;
    @ViewInject(id = R.id.address)
    private TextView mAddress;
    @ViewInject(id = R.id.signature)
    private TextView mSignature;
    @ViewInject(id = R.id.modify_pwd)
    private TextView mModifyPwdBtn;
    @ViewInject(id = R.id.tips)
    private TextView mTips;
    @ViewInject(id = R.id.ok)
    private Button mOKBtn;



    @ViewInject(id = R.id.grid_photo_show)
    private GridView mGridView;
    /**
     * URLs for the display grid. The adapter is built in initComponent, and initGridViewData and
     * the MyPhotos handler each replace its whole contents.
     */
    private QuickAdapter<String> adapter;



    /**
     * Edit grid; initComponent hides it and shows only the display grid.
     */
    @ViewInject(id = R.id.grid_photo_edit)
    private DragGridView mDragGridView;




    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_mine_profile);

        // The background URL is API.APIURL followed by the path stored under "background" in
        // preference.
        ImageLoader.getInstance().displayImage(API.APIURL + preference.getString("background"), mBackgroundIv, UniversalImageLoaderUtil.getBackground());

        mDragGridView.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
        // The profile request and the token request are started one after the other without
        // waiting. Each one shows the loading dialog and hides it in its own callbacks.
        getPersonalInfo();

        getToken();

        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mTitleView.setTitleText(R.string.mine_profile);
        mTitleView.setRightTv("编辑");
        // The right title text "编辑" opens EditProfileActivity without closing this screen.
        mTitleView.setRightTvListener(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View view) {
                openActivityNotClose(EditProfileActivity.class, null);
            }
        });

        // The tip text and OK button stay invisible; INVISIBLE still keeps their layout space,
        // unlike GONE.
        mTips.setVisibility(View.INVISIBLE);
        mOKBtn.setVisibility(View.INVISIBLE);

        if (adapter == null) {
            adapter = new QuickAdapter<String>(this,R.layout.item_mine_profile) {
                @Override
                protected void convert(BaseAdapterHelper helper, String item) {
                    helper.setImageUrl(R.id.image, item);
                }
            };
        }

        mGridView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        mModifyPwdBtn.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Redraws the fields when a MyProfile event carrying a user arrives; events with a null user
     * are ignored.
     */
    public void onEventMainThread(MessageEvent.MyProfile profile) {
        if(profile.getUser() != null){
            init(profile.getUser());
        }
    }

    /**
     * Each map is one photo entry. Entries whose "item_text" converts to -2 are skipped, and the
     * rest become API.QINIUURL plus "item_image"; for example, item_text values 0, 1 and -2 give
     * two URLs. The grid is replaced rather than appended, and this path has no eight-photo cap.
     */
    public void onEventMainThread(MessageEvent.MyPhotos photos) {
        if(photos.getList() != null && adapter != null){
            List<HashMap<String, Object>> list =photos.getList();
            List<String> urls = new ArrayList<String>();
            for (HashMap<String, Object> map : list){
                if(StringUtil.toInt(map.get("item_text")) != -2){
                    String fileName =  API.QINIUURL + map.get("item_image");
                    urls.add(fileName);
                }
            }
            adapter.replaceAll(urls);
        }
    }

    /**
     * Copies the User fields into the views. Sex "M" gets the male icon and 男, "F" gets the female
     * icon and 女, and any other value gets a question text with the icon cleared. An empty home
     * address shows the placeholder 暂无地址.
     */
    private void init(User info){
        mUserId.setText(info.getId());
        mNickname.setText(info.getNickname());
        if (info.getSex().equals("M")) {
            Drawable drawable = getResources().getDrawable(R.drawable.male);
            mSex.setText("男");
            mSex.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else if (info.getSex().equals("F")) {
            Drawable drawable = getResources().getDrawable(R.drawable.female);
            mSex.setText("女");
            mSex.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                    null);
        } else {
            mSex.setText("你猜我是什么性别？");
            mSex.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
        }
        if (StringUtil.isEmpty(info.getHomeAddress())) {
            mAddress.setText("暂无地址");
        } else {
            mAddress.setText(info.getHomeAddress());
        }
        mSignature.setText(info.getSignature());
    }

    /**
     * 获取个人信息
     */
    private void getPersonalInfo() {
        showLoadingDialog();
        UserAPI.getPersonalInfo(new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "getPersonalInfo---" + result.toString());
                User info = JsonUtil.fromJson(result.getResult(), User.class);
                // When fromJson gives null, a failure toast is shown instead of the fields; the
                // loading dialog is hidden in both cases.
                if (info != null) {
                    init(info);
                    // Posted sticky so that EventBus keeps holding the latest profile after the
                    // post.
                    EventBus.getDefault().postSticky(new MessageEvent.MyProfile(info));

                    preference.putString("nickname",info.getNickname());
                } else {
                    showToast("获取个人信息失败");
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "getPersonalInfo---" + result.toString());
                hideLoadingDialog();
            }
        });
    }

    private void getToken() {
        showLoadingDialog();
        UserAPI.getToken(new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "getToken---" + result.toString());
                hideLoadingDialog();
                // Only an ok result supplies the token, which becomes the key for the photo
                // request; otherwise no photos are requested.
                if(result.isOk()){
                    String token = result.getResult();
                    getUserPhoto(token);
                }
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "getToken---" + result.toString());
                hideLoadingDialog();
            }
        });
    }

    private void getUserPhoto(String key){
        showLoadingDialog();
        UserAPI.getMyPhoto(key, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg","getUserPhoto---" + result.getResult());
                UserPhotoList userPhotoList = JsonUtil.fromJson(result.getResult(), UserPhotoList.class);
                // 没有照片列表时按没有照片显示
                List<UserPhotoList.UserPhoto> photos = userPhotoList != null && userPhotoList.getData() != null
                        ? userPhotoList.getData() : new ArrayList<UserPhotoList.UserPhoto>();
                // Each file name is prefixed with API.QINIUURL to form its image URL, in server
                // order.
                List<String> list = new ArrayList<String>();
                for (UserPhotoList.UserPhoto item : photos){
                    list.add(API.QINIUURL + item.getFileName());
                }
                initGridViewData(list);
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg","getUserPhoto---" + result.toString());
                hideLoadingDialog();
            }
        });
    }

    private void initGridViewData(List<String> photos){
        // Keeps at most the first eight URLs: 10 photos give 8 cells, 3 give 3, and none gives an
        // empty grid.
        int len = Math.min(photos.size(), 8);
        List<String> urls = new ArrayList<String>();
        for (int i=0; i < len; i++){
            urls.add(photos.get(i));
        }
        adapter.replaceAll(urls);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_pwd:
                // The password change reuses RegisterActivity, opened with key "forget_password"
                // in its bundle.
                Bundle bundle = new Bundle();
                bundle.putString("key","forget_password");
                openActivityNotClose(RegisterActivity.class,bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The viewer gets every URL now in the grid, in grid order, together with the tapped
        // position.
        YoujieUtils.goToImageActivity(this, adapter.getData().toArray(new String[0]),position);
    }
}
