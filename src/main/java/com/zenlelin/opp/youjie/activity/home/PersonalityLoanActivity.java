/*
 * Lets the signed-in user fill in and submit a personal loan application, and attach photos of the
 * front and back of their ID card and a life photo. When the screen starts, it loads the user's
 * profile and fills in the name, phone, ID number and any stored images. Tapping a photo slot
 * stores that slot in photoViewId and opens the camera (request 528). A saved shot goes to a crop
 * screen (request 274). The cropped bitmap is uploaded and, if the upload succeeds, shown in the
 * slot that photoViewId names. The commit button runs validationOfDataFormat and then launchLoan,
 * with a loading dialog shown across both steps.
 */
package com.zenlelin.opp.youjie.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.ClippingPicture;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.SdCardUtil;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.User;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 个人借款申请
 */
public class PersonalityLoanActivity extends FrameActivity implements
        View.OnClickListener {
    @ViewInject(id = R.id.titile_view_personality)
    private TitleView mTitleView;

    @ViewInject(id = R.id.borrower_name_tv)
    private TextView mBorrowerName;

    @ViewInject(id = R.id.borrower_phone_tv)
    private TextView mBorrowerPhone;

    @ViewInject(id = R.id.id_number_tv)
    private TextView mIdCardNumber;

    @ViewInject(id = R.id.id_positive_iv)
    private ImageView mIdCardPositive;

    @ViewInject(id = R.id.id_negative_iv)
    private ImageView mIdCardNegative;

    @ViewInject(id = R.id.life_photo_iv)
    private ImageView mLifePhoto;

    @ViewInject(id = R.id.agree_condition_cb)
    private CheckBox mAgreeCondition;

    @ViewInject(id = R.id.commit_btn)
    private Button mCommitBtn;

    @ViewInject(id = R.id.borrow_title_et)
    private EditText mBorrowTitle;

    @ViewInject(id = R.id.borrow_money_et)
    private EditText mBorrowMoney;

    @ViewInject(id = R.id.borrow_deadline_et)
    private EditText mBorrowDeadline;

    @ViewInject(id = R.id.apr_et)
    private EditText mApr;

    @ViewInject(id = R.id.repayment_mode_sp)
    private Spinner mRepaymentMode;

    @ViewInject(id = R.id.borrow_describe_et)
    private EditText mBorrowDescribe;
    
    @ViewInject(id = R.id.web_protocol)
    private TextView mWebProtocol;
    
    @ViewInject(id = R.id.person_protocol)
    private TextView mPersonProtocol;

    /**
     * Holds the view id of the photo slot tapped last, which tells updateUserPic the upload type
     * and the target view. It starts at 0, which matches none of the three slot ids.
     */
    private int photoViewId;
    /**
     * Stays null until a profile response parses into a User.
     */
    private User mUserInfo;
    /**
     * The camera's file, set again by takePhoto(). It is also set here, because the screen may be
     * recreated while the camera is in front, and the 528 result is read through it.
     */
    private File tempFile = new File(SdCardUtil.LOADPIC_PATH+"camera.jpg");
    @Override
    protected void receiveDataFromPreActivity() {
    }

    @Override // 设置布局以及View的显示
    protected void initComponent() {
        setContentView(R.layout.activity_personality_loan);
        mTitleView.setTitleText(R.string.launch_borrow);

        // The borrower fields start blank and are filled only when getPersonInfo's request
        // succeeds and parses.
        mBorrowerName.setText("");
        mBorrowerPhone.setText("");
        mIdCardNumber.setText("");

        getPersonInfo();

    }

    @Override // 加载数据
    protected void initData() {

    }

    @Override // 添加事件监听器
    protected void initListener() {
        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // All six views send their clicks to this class's onClick, which tells them apart by view
        // id.
        mCommitBtn.setOnClickListener(this);
        mIdCardPositive.setOnClickListener(this);
        mIdCardNegative.setOnClickListener(this);
        mLifePhoto.setOnClickListener(this);
        mWebProtocol.setOnClickListener(this);
        mPersonProtocol.setOnClickListener(this);

    }

    /**
     * 数据格式验证
     */
    private boolean validationOfDataFormat() {
        String borrowTitle = mBorrowTitle.getText().toString();
        String borrowMoney = mBorrowMoney.getText().toString();
        String borrowDeadline = mBorrowDeadline.getText().toString();
        String borrowDescribe = mBorrowDescribe.getText().toString();
        String apr = mApr.getText().toString();

        // The checks run in a fixed order, and the first one that fails shows only its own tip and
        // returns false. An empty title is rejected by isNull before the 0–40 length check runs.
        if (CheckUtil.isNull(borrowTitle)
                || !CheckUtil.checkLength(borrowTitle, 0, 40)) {
            showToast(R.string.title_tip);
            return false;
        }
        if (CheckUtil.isNull(borrowMoney)
                || !CheckUtil.checkMoney(borrowMoney, 100)) {
            showToast(R.string.money_tip_100);
            return false;
        }
        // The term must pass checkNum with the bounds 1 and 36, and the rate must pass
        // checkNumWithDecimal with 0.0 and 24.0.
        if (CheckUtil.isNull(borrowDeadline)
                || !CheckUtil.checkNum(borrowDeadline, 1, 36)) {
            showToast(R.string.deadline_tip_1_36);
            return false;
        }

        if (CheckUtil.isNull(apr)
                || !CheckUtil.checkNumWithDecimal(apr, 0.0F, 24.0F)) {
            showToast(R.string.apr_tip_0_24);
            return false;
        }
        // The agreement box is checked only after every numeric field has passed.
        if (!mAgreeCondition.isChecked()) {
            showToast(R.string.agree_tip);
            return false;
        }

        // The description has no isNull check, so an empty description passes, and only the 1000
        // length bound applies to it.
        if (!CheckUtil.checkLength(borrowDescribe, 0, 1000)) {
            showToast(R.string.describe_tip_1000);
            return false;
        }

        return true;

    }
    // 拍照，结果写入 camera.jpg
    private void takePhoto(){
    	tempFile = new File(SdCardUtil.LOADPIC_PATH+"camera.jpg");
		// Any older shot is deleted first, because the 528 branch acts only when this file exists.
		// A cancelled capture then leaves no file and does not start a crop.
		if(tempFile.exists()){
			tempFile.delete();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", false);
		// EXTRA_OUTPUT makes the camera app write the full image to tempFile instead of returning
		// it in the result Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, 528);
    }
    /**
     * 发起借款
     */
    private void launchLoan() {
        String borrowTitle = mBorrowTitle.getText().toString();
        String borrowMoney = mBorrowMoney.getText().toString();
        String borrowDeadline = mBorrowDeadline.getText().toString();
        String apr = mApr.getText().toString();
        // The spinner item's display text is sent as the repayment type.
        String repayType = mRepaymentMode.getSelectedItem().toString();

        String borrowDescribe = mBorrowDescribe.getText().toString();

        // The loading dialog was shown by onClick, and both callbacks hide it. Only success closes
        // the screen; after a failure the form stays filled for another try.
        HomeAPI.LoanRpbReleaseRequest(borrowTitle, borrowMoney, borrowDeadline,
                apr, repayType, borrowDescribe,
                new GsonRequest.GsonListener<Result>() {

                    @Override
                    public void onSuccessResponse(Result result) {
                        hideLoadingDialog();
                        showToast(R.string.lanch_success_tip);
                        LogUtil.i("msg", result.toString());
                        finish();
                    }

                    @Override
                    public void onFailResponse(Result result) {
                        hideLoadingDialog();
                        showToast(R.string.lancu_failure_tip);
                        LogUtil.i("msg", result.toString());
                    }
                });
    }

    // 528：拍照返回；274：裁剪返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 super.onActivityResult(requestCode, resultCode, data);
    	 // resultCode is not checked here. Whether the file exists decides whether cropping
    	 // starts.
    	 if (requestCode == 528) {
 			if(tempFile.exists()){
 				// The crop screen returns on request 274 with the cropped image in the result
 				// extras.
 				YoujieUtils.openClipImageActivity(this, true, SdCardUtil.LOADPIC_PATH+"camera.jpg", 274);
 			}
 		} else if (requestCode == 274) {
 			if (data != null) {
 				// The crop result carries the image as encoded bytes under "photo_result", and
 				// BitmapFactory decodes them back into a Bitmap.
 				byte[] datas = data.getExtras().getByteArray("photo_result");
 				Bitmap mBitmap=BitmapFactory.decodeByteArray(datas, 0, datas.length);
 				updateUserPic(mBitmap);
 			}
 		}

	}

    /**
     * 用户上传图片
     *
     * @param mBitmap 裁剪后的图片
     */
    private void updateUserPic(final Bitmap mBitmap) {
        String type = "";
        String fileName  = "";

        // The bitmap is encoded to Base64 before the slot is checked, so the request can carry the
        // image as text.
        String bitmapBase64 = ClippingPicture.bitmapToBase64(mBitmap);
        // If photoViewId matches none of the three views, type keeps its initial value and no
        // upload starts.
        if (photoViewId == R.id.id_positive_iv) {
            type = HomeAPI.IDPOSITIVE;
            fileName = "id_positive.jpg";
        } else if (photoViewId == R.id.id_negative_iv) {
            type = HomeAPI.IDNEGATIVE;
            fileName = "id_negative.jpg";
        } else if (photoViewId == R.id.life_photo_iv) {
            type = HomeAPI.LIFEPHOTO;
            fileName = "id_lifephoto.jpg";
        }

        // This branch runs only when one of the three slot ids matched above.
        if (type != "") {
            showLoadingDialog();

            HomeAPI.uploadPic(bitmapBase64, fileName, type,
                    new GsonRequest.GsonListener<Result>() {

                        @Override
                        public void onSuccessResponse(Result result) {
                            LogUtil.i("msg", result.toString());
                            hideLoadingDialog();
                            // The bitmap is shown in the slot only after the server accepts it, so
                            // a failed upload leaves the old image in place.
                            if (photoViewId == R.id.id_positive_iv) {
                                mIdCardPositive.setImageBitmap(mBitmap);
                            } else if (photoViewId == R.id.id_negative_iv) {
                                mIdCardNegative.setImageBitmap(mBitmap);
                            } else if (photoViewId == R.id.life_photo_iv) {
                                mLifePhoto.setImageBitmap(mBitmap);
                            }
                        }

                        @Override
                        public void onFailResponse(Result result) {
                            hideLoadingDialog();
                            LogUtil.i("msg", result.toString());
                            // A failed upload shows the message from the server's Result, not a
                            // fixed string.
                            showToast(result.getResultMsg());
                        }
                    });
        }
    }

    /**
     * 获取用户个人信息
     */
    private void getPersonInfo() {
        showLoadingDialog();
        // Network errors only log and hide the dialog, and the borrower fields stay blank.
        UserAPI.getPersonalInfo(new GsonRequest.GsonListener<Result>() {

            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", result.toString());
                User mResult = JsonUtil.fromJson(result.getResult(), User.class);
                // A response that doesn't parse into a User leaves mUserInfo and the fields
                // unchanged, but the dialog is still hidden below.
                if (mResult != null) {
                    mUserInfo = mResult;

                    mBorrowerName.setText(mUserInfo.getRealname());
                    mBorrowerPhone.setText(mUserInfo.getMobileNumber());
                    mIdCardNumber.setText(mUserInfo.getIdCard());
                    if (!CheckUtil.isNull(mUserInfo.getPhoto())) {
                        // Stored image paths are relative, so HomeAPI.APIURL is prepended. An
                        // empty path leaves that slot's default image.
                        ImageLoader.getInstance().displayImage(HomeAPI.APIURL + mUserInfo.getPhoto(),
                                mLifePhoto, UniversalImageLoaderUtil.getInstance());
                    }

                    if (!CheckUtil.isNull(mUserInfo.getIdCardPic())) {
                        ImageLoader.getInstance().displayImage(HomeAPI.APIURL + mUserInfo.getIdCardPic(),
                                mIdCardPositive, UniversalImageLoaderUtil.getInstance());
                    }

                    if (!CheckUtil.isNull(mUserInfo.getIdCardPic2())) {
                        ImageLoader.getInstance().displayImage(HomeAPI.APIURL + mUserInfo.getIdCardPic2(),
                                mIdCardNegative, UniversalImageLoaderUtil.getInstance());
                    }
                }
                // The dialog is hidden on every success path, including when parsing fails.
                hideLoadingDialog();

            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", result.toString());
                hideLoadingDialog();

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_positive_iv :
                // photoViewId must be set before takePhoto, because the whole camera, crop and
                // upload chain reads it only when the results come back.
                photoViewId = R.id.id_positive_iv;
                takePhoto();
                break;
            case R.id.id_negative_iv :
                photoViewId = R.id.id_negative_iv;
                takePhoto();
                break;
            case R.id.life_photo_iv:
                photoViewId = R.id.life_photo_iv;
                takePhoto();
                break;
        case R.id.web_protocol:
        	// The agreement links open a fixed web page through YoujieUtils.goToWeb.
        	YoujieUtils.goToWeb(this, "http://www.lender.example/loanAgreement/networkuseAgreement.xhtml");
        	break;
        case R.id.person_protocol:
        	YoujieUtils.goToWeb(this, "http://www.lender.example/loanAgreement/loanAgreement.htm");
        	break;
            case R.id.commit_btn:
                // The dialog is shown before validation and hidden at once if validation fails. On
                // success, launchLoan's callbacks hide it.
                showLoadingDialog();
                if (validationOfDataFormat()) {
                    launchLoan();
                } else {
                    hideLoadingDialog();
                }
                break;
            default :
                break;
        }

    }

}
