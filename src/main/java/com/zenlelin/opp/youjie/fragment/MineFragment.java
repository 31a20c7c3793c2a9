/*
 * Shows the signed-in user's profile screen: avatar, background, nickname, follower and concerner
 * counts, a new-message marker and menu rows that open other screens. Values cached in Preference
 * fill the header at once. Counts cached as zero are fetched through UserAPI, and each reply
 * updates the text view and the cache and posts the user list on EventBus. Tapping the avatar or
 * background opens a photo wall for a result; onActivityResult decodes the picked image into the
 * shared bitmap field and uploads it as Base64, and the upload callback shows that same bitmap
 * once the server accepts it. One instance is kept in a static field and handed out by
 * getInstance.
 */
package com.zenlelin.opp.youjie.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.zenlelin.opp.frame.picturewall.PhotoWallType;
import com.zenlelin.opp.frame.utils.ClippingPicture;
import com.zenlelin.opp.frame.utils.GsonRequest.GsonListener;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.LineMenuView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.mine.MessageActivity;
import com.zenlelin.opp.youjie.activity.mine.MineProfileActivity;
import com.zenlelin.opp.youjie.activity.mine.MoreActivity;
import com.zenlelin.opp.youjie.activity.mine.MyWalletActivity;
import com.zenlelin.opp.youjie.activity.mine.ProjectActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.ContactUserList;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the instance that getInstance creates on its first call and returns on every later
     * call, so fields such as the counts and the bitmap outlive any single view built from it.
     */
    private static MineFragment fragment;

    @ViewInject(id = R.id.my_profile)
    private LineMenuView mMyProfileView;

    @ViewInject(id = R.id.my_project)
    private LineMenuView mMyProjectView;

    @ViewInject(id = R.id.my_wallet)
    private LineMenuView mMyWalletView;

    @ViewInject(id = R.id.message)
    private LineMenuView mMessageView;

    @ViewInject(id = R.id.my_photo)
    private LineMenuView mMyPhotoView;

    @ViewInject(id = R.id.more)
    private LineMenuView mMoreView;

    @ViewInject(id = R.id.avatar)
    private ImageView mAvatar;

    @ViewInject(id = R.id.background)
    private ImageView mBackgroundIv;

    @ViewInject(id = R.id.nickname)
    private TextView mNickname;

    @ViewInject(id = R.id.follower)
    private TextView mFollowerTv;

    @ViewInject(id = R.id.concerner)
    private TextView mConcernerTv;

    @ViewInject(id = R.id.tips)
    private ImageView mTips;

    /**
     * Follower and concerner counts; initData fills them from Preference, and the network
     * callbacks overwrite them with the server totals.
     */
    long followers;
    long concerners;

    /**
     * Last image picked in onActivityResult; the upload callbacks display it, so it must be
     * assigned before updateAvatar or updateBackground is called, and a newer pick replaces it
     * before an older upload's reply arrives.
     */
    private Bitmap bitmap;

    public static MineFragment getInstance() {

        if (fragment == null) {
            fragment = new MineFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The message query runs only when the fragment is flagged visible to the user at the
        // moment its view is built; otherwise the tips marker keeps its layout state.
        if (getUserVisibleHint()) {
            checkNewMessage();
        }
        return setContentView(inflater, R.layout.fragment_mine);
    }

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initComponent() {

        mMyProfileView.setMenuContent(R.string.mine_profile,
                R.drawable.mine_profile);
        mMyProjectView.setMenuContent(R.string.mine_project,
                R.drawable.mine_project);
        mMyWalletView
                .setMenuContent(R.string.mine_wallet, R.drawable.mine_wallet);
        mMessageView.setMenuContent(R.string.mine_message,
                R.drawable.mine_message);
        mMyPhotoView
                .setMenuContent(R.string.mine_photo, R.drawable.mine_photo);
        mMoreView.setMenuContent(R.string.mine_more, R.drawable.mine_more);

        // Both images load from API.APIURL joined with the path stored in Preference, which is the
        // same form the upload callbacks store under "avatar" and "background".
        ImageLoader.getInstance().displayImage(
                API.APIURL + Preference.getInstance().getAvatar(),
                mAvatar, UniversalImageLoaderUtil.getInstance());
        
        ImageLoader.getInstance().displayImage(API.APIURL + preference.getString("background"),
                mBackgroundIv, UniversalImageLoaderUtil.getBackground());
        mNickname.setText(preference.getString("nickname"));

        // These show the cached counts; a count fetched later is shown when it arrives.
        mFollowerTv.setText(String.valueOf(followers));
        mConcernerTv.setText(String.valueOf(concerners));
    }

    @Override
    protected void initListener() {

        mBackgroundIv.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mMyProfileView.setOnClickListener(this);
        mMyProjectView.setOnClickListener(this);
        mMyWalletView.setOnClickListener(this);
        mMessageView.setOnClickListener(this);
        mMyPhotoView.setOnClickListener(this);
        mMoreView.setOnClickListener(this);

    }

    @Override
    protected void initData() {

        followers = Preference.getInstance().getLong("follower_count");
        // A cached count of zero is treated as unknown, so a user with no followers is refetched
        // each time initData runs, while a non-zero value is shown without any request.
        if (followers == 0) {
            getMyFollowerList();
        }

        concerners = Preference.getInstance().getLong("concerner_count");
        if (concerners == 0) {
            getConcernerList();
        }
    }
    
    /**
     * Runs on the main thread when EventBus delivers a MyPhotos event and reloads the avatar from
     * the stored path; it skips the reload when the avatar view is not injected yet or the host
     * activity is finishing.
     */
    public void onEventMainThread(MessageEvent.MyPhotos event) {
        if (mAvatar != null && !getActivity().isFinishing()) {
            ImageLoader.getInstance().displayImage(
                    API.APIURL + Preference.getInstance().getAvatar(),
                    mAvatar, UniversalImageLoaderUtil.getInstance());
        }
    }

    /**
     * Fetches the concerner list, stores its total in the field and under concerner_count so later
     * initData calls skip the request, and posts the user list for other subscribers; a failure is
     * only logged and the cached count stays as it was.
     */
    private void getConcernerList() {
        UserAPI.getMyConcernerList(new GsonListener<Result>() {

            @Override
            public void onSuccessResponse(Result result) {

                LogUtil.i("msg", "getConcernerList---" + result.toString());
                ContactUserList concerner = JsonUtil.fromJson(
                        result.getResult(), ContactUserList.class);
                concerners = concerner.getTotal();
                mConcernerTv.setText(String.valueOf(concerners));
                Preference.getInstance().putLong("concerner_count", concerners);
                EventBus.getDefault().post(
                        new MessageEvent.ContactConcernerEvent(concerner
                                .getData()));

                // Closes a loading dialog on success; the failure branch leaves any dialog as it
                // is.
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(Result result) {

                LogUtil.i("msg", "getConcernerList---" + result.toString());
            }
        });
    }

    /**
     * Same flow as getConcernerList for followers, except that the list is posted only when its
     * data is non-null and no loading dialog is hidden.
     */
    private void getMyFollowerList() {
        UserAPI.getMyFollowerList(new GsonListener<Result>() {

            @Override
            public void onSuccessResponse(Result result) {

                LogUtil.i("msg", "getMyFollowerList---" + result.toString());
                ContactUserList followerList = JsonUtil.fromJson(
                        result.getResult(), ContactUserList.class);
                followers = followerList.getTotal();
                mFollowerTv.setText(String.valueOf(followers));
                Preference.getInstance().putLong("follower_count", followers);
                if (followerList.getData() != null) {
                    EventBus.getDefault().post(
                            new MessageEvent.ContactFollowerEvent(followerList
                                    .getData()));
                }
            }

            @Override
            public void onFailResponse(Result result) {

                LogUtil.i("msg", "getMyFollowerList---" + result.toString());
            }
        });
    }

    /**
     * Opens the wallet directly when Preference reports the user as verified; otherwise it asks
     * the server to check real-name status under a loading dialog, opening the wallet on success
     * and sending the user to the certification flow on failure.
     */
    private void toMyWallet() {

        if (preference.isVerified()) {
            openActivityNotClose(MyWalletActivity.class, null);
        } else {
            showLoadingDialog();
            HomeAPI.checkRealName(new GsonListener<Result>() {

                @Override
                public void onSuccessResponse(Result result) {
                    hideLoadingDialog();

                    // 设置为已认证
                    preference.putBoolean("isVerifyed", true);
                    openActivityNotClose(MyWalletActivity.class, null);
                }

                @Override
                public void onFailResponse(Result result) {
                    hideLoadingDialog();
                    YoujieUtils.goToRealNameCertification(getActivity());
                }
            });
        }
    }

    /**
     * Uploads the Base64 avatar under the given file name; on success it shows the locally decoded
     * bitmap instead of reloading from the server, and stores the result string as the avatar path
     * that initComponent and the MyPhotos handler read.
     */
    private void updateAvatar(String image, String fileName) {

        showLoadingDialog();
        UserAPI.updateAvatar(image, fileName, new GsonListener<Result>() {

            @Override
            public void onSuccessResponse(Result result) {

                LogUtil.i("msg", "updateAvatar---" + result.toString());
                mAvatar.setImageBitmap(bitmap);
                preference.putString("avatar", result.getResult());
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "updateAvatar---" + result.toString());
                showToast("更新头像失败");
                hideLoadingDialog();
            }

        });
    }

    /**
     * Same as updateAvatar for the background image, and it also switches the view to CENTER_CROP
     * so the local bitmap is scaled to fill the header.
     */
    private void updateBackground(String image, String fileName) {

        showLoadingDialog();
        UserAPI.updateBackground(image, fileName, new GsonListener<Result>() {

            @Override
            public void onSuccessResponse(Result result) {

                LogUtil.i("msg", "updateBakcground---" + result.toString());
                mBackgroundIv.setImageBitmap(bitmap);
                mBackgroundIv.setScaleType(ScaleType.CENTER_CROP);
                preference.putString("background", result.getResult());
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(Result result) {
                showToast("更新失败");
                LogUtil.i("msg", "updateBakcground---" + result.toString());
                hideLoadingDialog();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 274 comes from the avatar click and 275 from the background click; both return the
        // clipped image as bytes under photo_result, which are decoded into the bitmap and encoded
        // again as Base64 for upload. A null data intent skips every branch and only reaches
        // super.
        if (requestCode == 274 && data != null) { // 更新头像
            byte[] datas = data.getExtras().getByteArray("photo_result");
            bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
            String image = ClippingPicture.bitmapToBase64(bitmap);
            String fileName = "avatar.jpg";
            updateAvatar(image, fileName);

        } else if (requestCode == 272 && data != null) {
            // For code 272 the extra is a file path instead of bytes: the bitmap for display is
            // decoded from that path, and the Base64 is built from the path, not from the decoded
            // bitmap.
            Bundle bundle = data.getExtras();
            String url = bundle.getString("photo_result");
            LogUtil.i("msg", "bundle---" + bundle.getString("photo_result"));
            bitmap = ClippingPicture.decodeBitmapSd(url);
            String image = ClippingPicture.bitmapToBase64(url);
            String fileName = "background.jpg";
            updateBackground(image, fileName);
        } else if (requestCode == 275 && data != null) {
            byte[] datas = data.getExtras().getByteArray("photo_result");
            bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
            String image = ClippingPicture.bitmapToBase64(bitmap);
            String fileName = "background.jpg";
            updateBackground(image, fileName);
        }
        // The superclass is called for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server for unread assistant messages; the result is parsed as JSON and the tips
     * marker is shown only when its data field is the string "true". Nothing here hides the
     * marker; tapping the message row does that.
     */
    private void checkNewMessage() {
        MineAPI.queryNewAssistantMessage(new GsonListener<Result>() {

            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", result.toString());

                try {
                    if ("true".equals(new JSONObject(result.getResult())
                            .getString("data"))) {
                        mTips.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", result.toString());

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.avatar:

            // Opens the photo wall with the arguments 1, clip mode and false, asking for result
            // code 274, which onActivityResult routes to updateAvatar.
            YoujieUtils.openPhotoWallActivity(getActivity(), 1,
                    PhotoWallType.CLIP.getType(), false, 274);
            break;

        case R.id.background:
            // Same picker with result code 275, which onActivityResult handles as a background
            // upload.
            YoujieUtils.openPhotoWallActivity(getActivity(), 1,
                    PhotoWallType.CLIP.getType(), false,
                    275);
            break;

        case R.id.more:

            openActivityNotClose(MoreActivity.class, null);

            break;
        case R.id.my_profile:

            openActivityNotClose(MineProfileActivity.class, null);
            break;
        case R.id.my_project:

            // The project screen receives the current user's id under the key userId.
            Bundle bundle = new Bundle();
            bundle.putString("userId", preference.getUserId());
            openActivityNotClose(ProjectActivity.class, bundle);

            break;
        case R.id.my_wallet:
            toMyWallet();
            break;
        case R.id.message:
            // Hides the new-message marker before opening the message list, so it shows again only
            // when checkNewMessage next gets "true".
            mTips.setVisibility(View.INVISIBLE);
            openActivityNotClose(MessageActivity.class, null);
            break;
        case R.id.my_photo:
            // This row only shows a toast with a fixed text and opens no screen.
            showToast("my_photo");
            break;

        default:
            break;
        }

    }
}
