/*
 * Shows the signed-in user's profile and photo grid for editing, then saves both through a chain
 * of asynchronous server calls. On open, getPersonalInfo fills the text views. getToken then
 * fetches an upload token and, because type is 0, getUserPhoto builds the drag grid from the
 * server's photo list. Saving runs checkRequire, modifyPersonalInfo, deleteRemovedPhotos and
 * getToken again with type 1; updatePhoto then walks the grid uploading new pictures one at a
 * time, and orderPhoto(int) sends each photo's position before the activity finishes. Each step
 * starts the next from its success callback, while the list, num, type and deletePhotos fields
 * carry state between them.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelin.opp.frame.activity.EditContentActivity;
import com.zenlelin.opp.frame.picturewall.PhotoWallType;
import com.zenlelin.opp.frame.utils.ClippingPicture;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.dialog.DialogAddress;
import com.zenlelin.opp.frame.widgets.draggridview.DragAdapter;
import com.zenlelin.opp.frame.widgets.draggridview.DragGridView;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.auth.RegisterActivity;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.application.BaseApplication;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.User;
import com.zenlelin.opp.youjie.bean.UserPhotoList;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  修改个人信息
 */
public class EditProfileActivity extends FrameActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // 标题栏
    private @ViewInject(id = R.id.title_view) TitleView mTitleView;
    // 保存
    private @ViewInject(id = R.id.ok) Button mOKBtn;

    // 忘记密码
    private @ViewInject(id = R.id.modify_pwd) TextView mModifyPwdBtn;
    // 背景图片
    private @ViewInject(id = R.id.background) ImageView mBackgroundIv;

    // 可拖拽的照片列表
    private @ViewInject(id = R.id.grid_photo_edit) DragGridView mDragGridView;
    // 不可拖拽的照片列表
    private @ViewInject(id = R.id.grid_photo_show) GridView mGridView;

    // 照片适配器
    private DragAdapter adapter;
    // 用户id
    private @ViewInject(id = R.id.userId) TextView mUserId;
    // 用户昵称
    private @ViewInject(id = R.id.nickname) TextView mNickname;
    // 用户性别
    private @ViewInject(id = R.id.sex) TextView mSex;
    // 用户地区
    private @ViewInject(id = R.id.address) TextView mAddress;
    // 个人签名
    private @ViewInject(id = R.id.signature) TextView mSignature;

    // 线程
    private Thread thread;

    /**
     * Grid items shared with the DragAdapter. Each map holds "item_image", "isLocal" and
     * "item_text". "item_image" is a server file name String, or a Bitmap for a newly picked photo
     * or the add button. "item_text" is the position as a string, "" for a picked photo not yet
     * uploaded, or "-2" for the add-photo placeholder.
     */
    private LinkedList<HashMap<String, Object>> list;
    // 被删除的照片列表
    private List<String> deletePhotos;
    // 照片列表
    private List<UserPhotoList.UserPhoto> photos;

    /**
     * User loaded by getPersonalInfo; modifyPersonalInfo updates its address and signature and
     * posts it after a successful save.
     */
    private User info;
    // 标记，1代表完成资料操作，0代表获取数据操作
    private int type;
    /**
     * Cursor into list for the upload loop; updateAllPhoto resets it to 0 and each handled item
     * advances it by one.
     */
    private int num;

    /**
     * "M" or "F", taken from the loaded user; it stays null for any other value, and checkRequire
     * then refuses to save.
     */
    private String sex;

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {
        // Load mode: the first getToken result is used to fetch the existing photos rather than to
        // upload.
        type = 0;

        deletePhotos = new ArrayList<>();

    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_mine_profile);

        // Only the draggable grid is shown on this screen.
        mDragGridView.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);

        // The background path comes from a saved preference and is resolved against the API base
        // URL.
        ImageLoader.getInstance().displayImage(API.APIURL + preference.getString("background"), mBackgroundIv, UniversalImageLoaderUtil.getBackground());

        // Starts the load chain; the loading dialog opened there stays up until getUserPhoto
        // finishes or a step fails.
        getPersonalInfo();

        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleView.setTitleText(R.string.mine_profile);
        mTitleView.setRightImage(R.drawable.save);
        mTitleView.setRightBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                checkRequire();
            }
        });

        // The title-bar save button takes the OK button's place, so the OK button and the password
        // link are hidden.
        mOKBtn.setVisibility(View.INVISIBLE);
        mModifyPwdBtn.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        mAddress.setOnClickListener(this);
        mModifyPwdBtn.setOnClickListener(this);
        mDragGridView.setOnItemClickListener(this);
        mSignature.setOnClickListener(this);
        mOKBtn.setOnClickListener(this);
    }

    private void init(User info) {

        mUserId.setText(info.getId());
        mNickname.setText(info.getNickname());
        // Only "M" and "F" set sex, the label and the icon; any other value leaves all three
        // untouched.
        if (info.getSex().equals("M")) {
            sex = "M";
            Drawable drawable = getResources().getDrawable(R.drawable.male);
            mSex.setText("男");
            mSex.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else if (info.getSex().equals("F")) {
            sex = "F";
            Drawable drawable = getResources().getDrawable(R.drawable.female);
            mSex.setText("女");
            mSex.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // An empty home address is shown as the default region "北京市", which checkRequire will then
        // accept and send as the address.
        if (StringUtil.isEmpty(info.getHomeAddress())) {
            mAddress.setText("北京市");
        } else {
            mAddress.setText(info.getHomeAddress());
        }
        mSignature.setText(info.getSignature());
    }

    public void onEventMainThread(MessageEvent.MyProfile info) {
        // 获取刷新对象
        info.getUser();
    }

    public void onEventMainThread(MessageEvent.MyPhotos info) {
    }

    private void getPersonalInfo() {
        showLoadingDialog();
        UserAPI.getPersonalInfo(new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "getPersonalInfo---" + result.toString());
                info = JsonUtil.fromJson(result.getResult(), User.class);
                if (info != null) {
                    init(info);

                    // type is still 0 here, so getToken leads on to loading the photo grid.
                    getToken();

                    preference.putString("nickname", info.getNickname());
                } else {
                    showToast("获取个人信息失败");
                }
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "getPersonalInfo---" + result.toString());
                hideLoadingDialog();
            }
        });
    }

    /**
     * Sends the text fields; on success it continues the save chain with photo deletion rather
     * than finishing, so the dialog stays up.
     */
    private void modifyPersonalInfo(final String nickname, final String sex, final String homeAddress, final String signature) {
        showLoadingDialog();
        UserAPI.completePersonalInfo(nickname, sex, homeAddress, signature, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "modifyPersonalInfo---" + result.toString());

                // Only address and signature are copied into info before the MyProfile event is
                // posted; nickname and sex are sent to the server but not written back here.
                info.setHomeAddress(homeAddress);
                info.setSignature(signature);
                EventBus.getDefault().post(new MessageEvent.MyProfile(info));

                // 判断是否有照片需要删除
                deleteRemovedPhotos();
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "modifyPersonalInfo---" + result.toString());
                showToast(result.getResultMsg());
                hideLoadingDialog();
            }
        });
    }

    /**
     * 判断是否有照片需要删除
     */
    private void deleteRemovedPhotos() {
        // Joins the pending deletions with commas, e.g. ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg",
        // and sends them in one request. Both branches end in getToken, so the upload step follows
        // either way.
        int len = deletePhotos.size();
        if (len != 0) {
            StringBuffer deletes = new StringBuffer();
            for (int i = 0; i < len; i++) {
                deletes.append(deletePhotos.get(i));
                if (i != len - 1) {
                    deletes.append(",");
                }
            }
            LogUtil.i("msg", "deletes---" + deletes);
            deletePhoto(deletes.toString());
        } else {
            getToken();
        }
    }

    /**
     * 检测信息是否完善
     */
    private void checkRequire() {
        // Reads the values as currently displayed, so edits from the address dialog and the
        // signature editor are included.
        String nickname = mNickname.getText().toString();
        String homeAddress = mAddress.getText().toString();
        String signature = mSignature.getText().toString();

        if (StringUtil.isEmpty(nickname)) {
            showToast("昵称不能为空");
            return;
        }
        if (StringUtil.isEmpty(sex)) {
            showToast("性别不能为空");
            return;
        }
        if (StringUtil.isEmpty(homeAddress)) {
            showToast("地区不能为空");
            return;
        }
        // An empty signature is allowed and is sent as an empty string.
        if (StringUtil.isEmpty(signature)) {
            signature = "";
        }

        // Must be set before the request so that the later getToken call takes the upload branch
        // instead of reloading photos.
        type = 1;
        modifyPersonalInfo(nickname, sex, homeAddress, signature);
    }

    /**
     * Branches on type: 1 uploads the grid with the token and 0 loads photos with it. A non-ok
     * result only hides the dialog and ends the chain.
     */
    private void getToken() {
        UserAPI.getToken(new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "getToken---" + result.toString());
                if (result.isOk() && type == 1) {
                    String token = result.getResult();

                    updateAllPhoto(token);

                } else if (result.isOk() && type == 0) {
                    String token = result.getResult();

                    getUserPhoto(token);

                } else {
                    hideLoadingDialog();
                }
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "getToken---" + result.toString());
                hideLoadingDialog();
            }
        });
    }

    /**
     * 更新照片
     */
    private void updatePhoto(final String token) {
        // Handles one item per call and recurses. The last index visited is list.size()-1, capped
        // at 7, so at most eight items are handled. Example: two server photos, one picked photo
        // and the placeholder give size 4 and len 3. Indices 0 and 1 are renumbered, index 2 is
        // uploaded, and index 3, the placeholder, hands off to orderPhoto(0).
        int len = Math.min(list.size() - 1, 7);

        if (num > len) {
            orderPhoto(0);
        } else {
            final HashMap<String, Object> map = list.get(num);
            boolean isLocal = (boolean)map.get("isLocal");
            // Server photos need no upload; they just take their current index as their new order,
            // and the loop moves on without waiting.
            if (!isLocal) {
                map.put("item_text", String.valueOf(num));
                num++;
                updatePhoto(token);
            } else if ((boolean) map.get("isLocal") && StringUtil.toInt(map.get("item_text")) != -2) {
                final Bitmap bitmap = (Bitmap)map.get("item_image");
                // 将图片转成byte数组
                byte[] data = ClippingPicture.bitmapToBytes(bitmap);
                // 上传照片
                ServiceAddress up = new ServiceAddress(BaseApplication.getServerUrl() + "/qiniu/upload");
                UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(up, up)).build());
                // With a null key, the stored name is decided on the upload side and comes back in
                // the response's "key" field.
                uploadManager.put(data, null, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // A failed upload stops the chain; items saved before it keep their new
                        // file names.
                        if (info.isOK()) {
                            try {
                                LogUtil.i("msg", "updatePhoto key---" + response.getString("key"));
                                // 保存照片；位图在保存成功、换成文件名后才回收
                                savePhoto(response.getString("key"), num, token);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast("上传照片失败");
                            hideLoadingDialog();
                        }
                    }
                }, null);
            } else {
                // Reaching the add-photo placeholder ends the upload pass and starts ordering from
                // index 0.
                orderPhoto(0);
            }

        }

    }

    /**
     * Sends a single order request and only hides the dialog afterward; it does not move on to
     * other items.
     */
    private void orderPhoto(String fileName, String order) {
        showLoadingDialog();
        UserAPI.orderPhoto(fileName, order, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "orderPhoto---" + result.toString());
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "orderPhoto---" + result.toString());
                hideLoadingDialog();
            }
        });
    }

    /**
     * Walks list from index num, sending each photo's file name and its item_text as its order. It
     * calls itself with num+1 only after the server accepts the previous item. It ends at the
     * list's end or at the placeholder, in both cases posting the list in a MyPhotos event and
     * finishing. With eight real photos it sends orders for indices 0 to 7 and ends when num is 8.
     */
    private void orderPhoto(final int num) {
        showLoadingDialog();
        if (num > list.size() - 1) {
            showToast("资料更新成功");
            EventBus.getDefault().post(new MessageEvent.MyPhotos(list));
            finish();
            hideLoadingDialog();
        } else {

            HashMap<String, Object> map = list.get(num);
            if (StringUtil.toInt(map.get("item_text")) != -2) {
                // By now updatePhoto has replaced each uploaded Bitmap before the placeholder with
                // its file name, so every item reaching this cast holds a String.
                String fileName = (String)map.get("item_image");
                final String order = (String)map.get("item_text");

                UserAPI.orderPhoto(fileName, order, new GsonRequest.GsonListener<Result>() {
                    @Override
                    public void onSuccessResponse(Result result) {
                        LogUtil.i("msg", "orderPhoto---" + result.toString());
                        orderPhoto(num + 1);
                    }

                    @Override
                    public void onFailResponse(Result result) {
                        LogUtil.i("msg", "orderPhoto---" + result.toString());
                        hideLoadingDialog();
                    }
                });
            } else {
                showToast("资料更新成功");

                EventBus.getDefault().post(new MessageEvent.MyPhotos(list));

                finish();
                hideLoadingDialog();
            }

        }

    }

    /**
     * 更新照片
     */
    private void updateAllPhoto(final String token) {
        // Uses the adapter's items as the upload list and restarts the cursor at 0.
        if (adapter != null) {
            list = adapter.getData();
            num = 0;
            updatePhoto(token);
        }

    }

    /**
     * Registers the uploaded key with the server; num is the index the upload came from.
     */
    private void savePhoto(final String key, final int num, final String token) {
        UserAPI.savePhoto(key, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "savePhoto---" + result.toString());
                HashMap<String, Object> map = list.get(num);
                ((Bitmap) map.get("item_image")).recycle();
                // The entry now holds the stored file name and its index, so orderPhoto sends it
                // just like a server photo.
                map.put("item_image", key);
                map.put("item_text", String.valueOf(num));
                // Advances the activity's cursor, not the parameter of the same name.
                EditProfileActivity.this.num++;
                updatePhoto(token);
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "savePhoto---" + result.toString());
                hideLoadingDialog();
            }
        });
    }

    private void getUserPhoto(String token) {
        UserAPI.getMyPhoto(token, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "getUserPhoto---" + result.getResult());
                UserPhotoList list = JsonUtil.fromJson(result.getResult(), UserPhotoList.class);
                // 没有照片列表时按没有照片显示
                photos = list != null && list.getData() != null ? list.getData() : new ArrayList<UserPhotoList.UserPhoto>();
                // Builds the grid, and hiding the dialog ends the load chain.
                initGridViewData();
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "getUserPhoto---" + result.toString());
                showToast("获取照片信息失败");
                hideLoadingDialog();
            }
        });
    }

    /**
     * fileName is the comma-joined list from deleteRemovedPhotos. Success continues to getToken;
     * failure stops the save before any upload or reorder.
     */
    private void deletePhoto(String fileName) {
        UserAPI.deletePhoto(fileName, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "deletePhoto---" + result.toString());
                getToken();
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "deletePhoto---" + result.toString());
                showToast("删除失败");
                hideLoadingDialog();
            }
        });
    }

    private void initGridViewData() {
        // Rebuilds list from the server photos, keeping at most eight with item_text set to their
        // index, and appends the add-photo placeholder when there is room. Example: three photos
        // give "0" to "2" plus the placeholder, four items; eight or more photos give eight items
        // and no placeholder.
        list = new LinkedList<>();

        int len = Math.min(photos.size(), 8);

        for (int i = 0; i < len; i++) {
            HashMap<String, Object> item_hashMap = new HashMap<>();
            item_hashMap.put("item_image", photos.get(i).getFileName());
            item_hashMap.put("isLocal", false);
            item_hashMap.put("item_text", String.valueOf(i));
            list.add(item_hashMap);
        }

        if (list.size() < 8) {
            HashMap<String, Object> item_hashMap = new HashMap<>();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mine_profile_add_photo);
            item_hashMap.put("item_image", bitmap);
            item_hashMap.put("isLocal", true);
            item_hashMap.put("item_text", "-2");
            list.add(item_hashMap);
        }

        // An existing adapter is kept as it is rather than rebuilt around the new list.
        if (adapter == null) {
            adapter = new DragAdapter(this, list);
            adapter.setVisibility(View.GONE);
        }

        // 添加并且显示
        mDragGridView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 272 is the request code passed to the photo wall from onItemClick.
        if (requestCode == 272 && data != null) {
            // 添加照片
            String[] picturePaths = data.getStringArrayExtra("photo_result");
            // Only the first returned path is used, decoded with 640 and 960 passed as the size
            // arguments.
            Bitmap bitmap = ClippingPicture.decodeResizeBitmapSd(picturePaths[0], 640, 960);
            HashMap<String, Object> item_hashMap = new HashMap<>();
            item_hashMap.put("item_image", bitmap);
            item_hashMap.put("isLocal", true);
            // An empty item_text marks a picked photo that updatePhoto must upload; it is neither
            // a position nor the "-2" placeholder.
            item_hashMap.put("item_text", "");
            adapter.addAvatar(item_hashMap);
        } else if (requestCode == 277 && data != null) {
            // 修改个性签名
            String content = data.getExtras().getString("content");
            mSignature.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                checkRequire();
                break;
            case R.id.address:
                DialogAddress dialog = new DialogAddress(this);
                dialog.show();
                dialog.setCityListener(new DialogAddress.OnAddressListener() {
                    @Override
                    public void onSelectedAddress(long cityId, String province, String city) {
                        // The picked province and city are shown joined by "-", and checkRequire
                        // sends that text as the home address.
                        mAddress.setText(province + "-" + city);
                    }
                });
                break;
            case R.id.modify_pwd:
                // Opens the register screen with key "forget_password"; the link itself is hidden
                // in initComponent.
                Bundle bundle = new Bundle();
                bundle.putString("key", "forget_password");
                openActivityNotClose(RegisterActivity.class, bundle);
                break;
            case R.id.signature:
                // Passes a maximum length of 15 and the current text to the editor; the result
                // returns through onActivityResult with code 277.
                bundle = new Bundle();
                bundle.putString("title", "修改个性签名");
                bundle.putInt("maxLength", 15);
                bundle.putString("content", mSignature.getText().toString());
                bundle.putString("hint", "");
                startForResult(bundle, 277, EditContentActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Tapping the placeholder opens the photo picker; tapping any other item removes it from
        // the grid.
        final HashMap<String, Object> map = list.get(position);
        if (map.get("item_text").equals("-2")) {
            // 添加照片
            YoujieUtils.openPhotoWallActivity(this, 1, PhotoWallType.PICK.getType(), false, 272);
        } else {
            boolean isLocal = (boolean)map.get("isLocal");
            if (isLocal) {
                list.get(position).get("item_image");
            } else {
                String fileName = (String)map.get("item_image");
                // Server photos are queued by file name for deletion, which is sent to the server
                // only when the user saves.
                deletePhotos.add(fileName);
            }
            // When the grid is full and has no placeholder, removing a photo appends a new
            // placeholder at the end. For example, tapping index 2 of eight photos leaves seven
            // photos plus the add button, again eight items. Otherwise the item is simply removed.
            if (list.size() == 8 && !list.get(7).get("item_text").equals("-2")) {
                // 如果照片已满，未添加+号，移除当前元素，添加+号
                list.remove(position);
                HashMap<String, Object> item_hashMap = new HashMap<>();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mine_profile_add_photo);
                item_hashMap.put("item_image", bitmap);
                item_hashMap.put("isLocal", true);
                item_hashMap.put("item_text", "-2");
                list.add(item_hashMap);
                adapter.refresh(list);
            } else {
                // 移除当前元素
                list.remove(position);
                adapter.refresh(list);
            }

            mGridView.setAdapter(adapter);
        }
    }
}
