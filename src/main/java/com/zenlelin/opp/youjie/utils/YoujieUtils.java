/*
 * Static helpers shared by many screens, with no state of their own. Three methods choose a
 * display name from remarks, address, nickname and mobile in a fixed priority; getUserName masks
 * the chosen name with stars. Most of the others pack extras into a Bundle or Intent and start a
 * target activity, some for a result. goToRealNameCertification first requests HTML from HomeAPI
 * and then opens the web page helper. The two share methods build a OnekeyShare sheet with an
 * extra "信息" entry and per-platform content.
 */
package com.zenlelin.opp.youjie.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlelin.opp.frame.activity.ClipImageActivity;
import com.zenlelin.opp.frame.activity.PhotoWallActivity;
import com.zenlelin.opp.frame.activity.WebViewActivity;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.SdCardUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.widgets.dialog.DialogLoading;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.contact.AssistantDetailActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactAddressActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactDetailActivity;
import com.zenlelin.opp.youjie.activity.home.ProjectDetailsActivity;
import com.zenlelin.opp.youjie.activity.mine.MyLoanDetailsActivity;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.HtmlResult;

/**
 * 优界工具类
 */
public class YoujieUtils {

	/**
	 * Picks the first that applies: "我" when mobile equals the id from Preference's getUserId,
	 * then remarks, address and nickName if not empty per StringUtil.isEmpty. An 11-character
	 * mobile is masked, for example "13812345678" becomes "138****5678". Any other mobile is shown
	 * in full.
	 */
	public static void setUserName(TextView textView, String remarks,
			String address, String nickName, String mobile) {
		String name;
		if (Preference.getInstance().getUserId().equals(mobile)) {
			name = "我";
		} else if (!StringUtil.isEmpty(remarks)) {
			name = remarks;
		} else if (!StringUtil.isEmpty(address)) {
			name = address;
		} else if (!StringUtil.isEmpty(nickName)) {
			name = nickName;
		} else if (mobile.length() == 11) {
			name = new StringBuilder(mobile.substring(0, 3)).append("****")
					.append(mobile.substring(mobile.length() - 4)).toString();
		} else {
			name = mobile;
		}
		textView.setText(name);
	}
	
	/**
	 * 用*号替代后面的姓名
	 * @param remarks
	 * @param address
	 * @param nickName
	 * @param mobile
	 * @return
	 */
	public static String getUserName(String remarks,
			String address, String nickName, String mobile) {
		// The literal string "null" is returned when the mobile is not the user id and all four
		// inputs are empty.
		String name = "null";
		if (Preference.getInstance().getUserId().equals(mobile)) {
			name = "我";
		} else if (!StringUtil.isEmpty(remarks)) {
			// Only the first character is kept, so remarks "张三丰" becomes "张**" whatever the name's
			// length.
			name = new StringBuilder(remarks.substring(0,1)).append("**").toString();
		} else if (!StringUtil.isEmpty(address)) {
			name = new StringBuilder(address.substring(0,1)).append("**").toString();
		} else if (!StringUtil.isEmpty(nickName)) {
			name = new StringBuilder(nickName.substring(0,1)).append("**").toString();
		} else if (!StringUtil.isEmpty(mobile)) {
			// Only 11-character mobiles are masked: the first three and last four characters stay.
			// Other lengths are returned unmasked.
			if(mobile.length() == 11){
				name = new StringBuilder(mobile.substring(0, 3)).append("****")
						.append(mobile.substring(mobile.length() - 4, mobile.length())).toString();
			}else{
				name = mobile;
			}
		}
		return name;
	}
	/**
	 * 得到不用*号的姓名
	 * @param remarks
	 * @param address
	 * @param nickName
	 * @param mobile
	 * @return
	 */
	public static String getUserNameWithoutStar(String remarks, String address,
			String nickName, String mobile) {
		// Same priority and mobile masking as getUserName, but remarks, address and nickName are
		// returned whole. The "null" default applies in the same case.
		String name = "null";
		if (Preference.getInstance().getUserId().equals(mobile)) {
			name = "我";
		} else if (!StringUtil.isEmpty(remarks)) {
			name = remarks;
		} else if (!StringUtil.isEmpty(address)) {
			name = address;
		} else if (!StringUtil.isEmpty(nickName)) {
			name = nickName;
		} else if (!StringUtil.isEmpty(mobile)) {
			if(mobile.length() == 11){
				name = new StringBuilder(mobile.substring(0, 3)).append("****")
						.append(mobile.substring(mobile.length() - 4, mobile.length()))
						.toString();
			}else{
				name = mobile;
			}
		}
		return name;
	}

	/**
	 * 跳转到实名认证
	 */
	public static void goToRealNameCertification(final Context context) {
		// The dialog is shown before the request and hidden first thing in the response, so it
		// closes whether or not HTML comes back; a network or server error hides it too.
		final DialogLoading mLoading = new DialogLoading(context);
		mLoading.show();
		// Four empty strings are sent as the request arguments. The response body is parsed by
		// HtmlResult.
		HomeAPI.realNameCertification("", "", "", "",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.i("msg", response);
						mLoading.hide();
						HtmlResult mResult = new HtmlResult(response);
						// With HTML, the web view gets the localized title, an empty url and the
						// HTML as content. Without it, the server's result message is shown as a
						// toast.
						if (mResult.isHasHtml()) {
							goToWebView(context, context.getResources()
									.getString(R.string.realname_certification),
									"", mResult.getHtml());
						} else {
							Toast.makeText(context,
									mResult.getResult().getResultMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.i("msg", error.toString());
						mLoading.hide();
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 跳转到查看用户详情页面
	 */
	public static void goToContactDetail(Context context, String userId,
			boolean isAttention, boolean canChat) {
		Bundle bundle = new Bundle();
		Intent intent;
		// "admin".equals is safe on a null userId. For that id only userId is passed to the
		// assistant page, and isAttention and canChat are dropped.
		if("admin".equals(userId)){
			bundle.putString("userId", userId);
			intent = new Intent(context, AssistantDetailActivity.class);
		}else{
			bundle.putString("userId", userId);
			bundle.putBoolean("isAttention", isAttention);
			bundle.putBoolean("canChat", canChat);
			intent = new Intent(context, ContactDetailActivity.class);
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 跳转到项目详情
	 */
	public static void goToProjectDetails(Context context, String loanId) {
		// goToProjectDetails and goToMyLoanDetails put the same "loanId" extra and differ only in
		// the target activity.
		Intent intent = new Intent(context, ProjectDetailsActivity.class);
		intent.putExtra("loanId", loanId);
		context.startActivity(intent);
	}

	/**
	 * 跳转到我的借款详情
	 */
	public static void goToMyLoanDetails(Context context, String loanId) {
		Intent intent = new Intent(context, MyLoanDetailsActivity.class);
		intent.putExtra("loanId", loanId);
		context.startActivity(intent);
	}

	/**
	 * 跳转到网页内容页面
	 */
	public static void goToWebView(Context context, String title, String url,
			String content) {
		// All three values are passed as given, so callers choose between a url and inline
		// content. goToRealNameCertification passes an empty url with HTML content.
		Bundle mBundle = new Bundle();
		mBundle.putString("title", title);
		mBundle.putString("url", url);
		mBundle.putString("content", content);
		Intent intent = new Intent(context,
				WebViewActivity.class);
		intent.putExtras(mBundle);
		context.startActivity(intent);
	}

	/**
	 * 查看大图
	 */
	public static void goToBigImage(Context context, String url) {
		Bundle mBundle = new Bundle();
		// The key "url" is the one BigImageActivity reads; an empty value leaves that viewer
		// blank.
		mBundle.putString("url", url);
		Intent intent = new Intent(context,
				BigImageActivity.class);
		intent.putExtras(mBundle);
		context.startActivity(intent);
	}

	/**
	 * 跳转到网页
	 * 
	 * @param context
	 * @param website
	 *            ：网址
	 */
	public static void goToWeb(Context context, String website) {
		Intent intent = new Intent();
		// website needs a scheme some installed app can open;
		// otherwise startActivity throws ActivityNotFoundException.
		intent.setAction(Intent.ACTION_VIEW);
		Uri url = Uri.parse(website);
		intent.setData(url);
		context.startActivity(intent);
	}

	/**
	 * 跳转到查看图片页面
	 */
	public static void goToImageActivity(Context context, String[] urls,
			int position) {
		Intent intent = new Intent(context, ImageShowerActivity.class);
		Bundle mBundle = new Bundle();
		// position is passed without a check against the length of urls.
		mBundle.putInt("position", position);
		mBundle.putStringArray("images", urls);
		intent.putExtras(mBundle);
		context.startActivity(intent);
	}

	/**
	 * 设置编辑内容页面bundle
	 * 
	 * @param title
	 *            标题
	 * @param maxLength
	 *            最大长度
	 * @param content
	 *            内容
	 * @param hint
	 *            提示
	 * @return
	 */
	public static Bundle setEditContentBundle(String title, int maxLength,
			String content, String hint) {
		// Only builds the bundle; the caller attaches it to its own intent for the edit page.
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putInt("maxLength", maxLength);
		bundle.putString("content", content);
		bundle.putString("hint", hint);
		return bundle;
	}

	/**
	 * 打开带相机的相册
	 */
	public static void openPhotoWallActivity(Activity activity, int max_count,
			int photo_type, boolean scale, int requestCode) {
		Intent photoWallIntent = new Intent(activity, PhotoWallActivity.class);
		Bundle bundle = new Bundle();
		// The key is spelled "carema" as written. The fixed camera.jpg path under
		// SdCardUtil.LOADPIC_PATH is the same one openClipImageActivity passes, so both screens
		// point at one file.
		bundle.putString("carema", SdCardUtil.LOADPIC_PATH + "camera.jpg");// 照片保存地址
		bundle.putInt("max_count", max_count);// 照片最大张数
		bundle.putInt("photo_type", photo_type);// 照片选取方式
		bundle.putBoolean("photo_clip_scale", scale);
		photoWallIntent.putExtras(bundle);
		// The picked photos come back through the calling activity's onActivityResult under
		// requestCode.
		activity.startActivityForResult(photoWallIntent, requestCode);
	}

	/**
	 * 打开裁剪图片
	 */
	public static void openClipImageActivity(Activity activity,
			boolean canScale, String url, int requestCode) {
		Intent openCameraIntent = new Intent(activity, ClipImageActivity.class);
		Bundle bundle = new Bundle();
		// The same "photo_clip_scale" key as in openPhotoWallActivity; url is passed unchanged.
		bundle.putBoolean("photo_clip_scale", canScale);
		bundle.putString("carema", SdCardUtil.LOADPIC_PATH + "camera.jpg");// 照片保存地址
		bundle.putString("url", url);
		openCameraIntent.putExtras(bundle);
		activity.startActivityForResult(openCameraIntent, requestCode);
	}
	/**
	 * 自定义分享项目
	 * */
	public static void goToCustomShareById(final Context context,final String loanId){
		// The sheet gets an extra entry built from one bitmap and the "信息" label. Tapping it opens
		// the contact address page with op "shareLoan" and the loan id as value.
		OnekeyShare oks = new OnekeyShare();
		Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_shortmessage);
		String label = "信息";
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ContactAddressActivity.class);
				intent.putExtra("op", "shareLoan");
				intent.putExtra("value",loanId);
				context.startActivity(intent);
			}
		};
		// The same bitmap is passed for both logo arguments.
		oks.setCustomerLogo(enableLogo, enableLogo, label, listener);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Only these two platform names are customized; content for any other platform is
				// left untouched by this callback. Both use share type 4, and the link ends in
				// loanId. The banner bitmap is decoded again on each share call.
				if (platform.getName().equals("Wechat")) {
					paramsToShare.setTitle(context
							.getString(R.string.share_project_title));
					paramsToShare.setText(context
							.getString(R.string.share_project_text));
					paramsToShare.setShareType(4);
					paramsToShare.setUrl("http://www.share-site.example/invest_detail_rpb/" + loanId);
					paramsToShare.setImageData(BitmapFactory.decodeResource(
							context.getResources(), R.drawable.homepage_banner));
				} else if (platform.getName().equals("WechatMoments")) {
					paramsToShare.setText(context
							.getString(R.string.share_project_text));
					paramsToShare.setTitle(context
							.getString(R.string.share_project_title));
					paramsToShare.setUrl("http://www.share-site.example/invest_detail_rpb/" + loanId);
					paramsToShare.setShareType(4);
					paramsToShare.setImageData(BitmapFactory.decodeResource(
							context.getResources(), R.drawable.homepage_banner));
				}
			}
		});
		oks.show(context);
	}
	/**
	 * 通讯录分享APP
	 */
	public static void goToCustomShareApp(final Context context){
		// Built the same way as goToCustomShareById, but with op "shareAPP" and a fixed download
		// page as both the entry's value and the shared link, so no loan id is needed.
		OnekeyShare oks = new OnekeyShare();
		Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_shortmessage);
		String label = "信息";
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ContactAddressActivity.class);
				intent.putExtra("op", "shareAPP");
				intent.putExtra("value","http://www.share-site.example/download/index.html");
				context.startActivity(intent);
			}
		};
		oks.setCustomerLogo(enableLogo, enableLogo, label, listener);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// The same two platforms as the project share, filled with the app title and text
				// strings instead of the project ones.
				if (platform.getName().equals("Wechat")) {
					paramsToShare.setTitle(context
							.getString(R.string.share_app_title));
					paramsToShare.setText(context
							.getString(R.string.share_app_text));
					paramsToShare.setShareType(4);
					paramsToShare.setUrl("http://www.share-site.example/download/index.html");
					paramsToShare.setImageData(BitmapFactory.decodeResource(
							context.getResources(), R.drawable.homepage_banner));
				} else if (platform.getName().equals("WechatMoments")) {
					paramsToShare.setText(context
							.getString(R.string.share_app_text));
					paramsToShare.setTitle(context
							.getString(R.string.share_app_title));
					paramsToShare.setUrl("http://www.share-site.example/download/index.html");
					paramsToShare.setShareType(4);
					paramsToShare.setImageData(BitmapFactory.decodeResource(
							context.getResources(), R.drawable.homepage_banner));
				}
			}
		});
		oks.show(context);
	}
}
