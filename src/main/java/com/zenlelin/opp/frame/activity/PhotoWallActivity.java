package com.zenlelin.opp.frame.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.picturewall.PhotoWallType;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.utils.YoujieUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：第一格拍照，其后是手机中的图片（新的在前）。
 * PICK：最多选 max_count 张，点"完成"以 String[] 路径 "photo_result" 返回；
 * CLIP：选一张（或拍一张）后进入 ClipImageActivity，把它返回的 byte[] "photo_result" 原样返回。
 * 返回键不带数据关闭。
 */
public class PhotoWallActivity extends FrameActivity implements AdapterView.OnItemClickListener {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_CLIP = 2;

	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.id_gridView)
	private GridView mGridView;

	// 拍照保存的文件
	private String cameraPath;
	private int maxCount;
	private int photoType;
	private boolean clipScale;
	// 第一项 "" 代表拍照
	private List<String> paths = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private QuickAdapter<String> adapter;

	@Override
	protected void receiveDataFromPreActivity() {
		Bundle bundle = getIntent().getExtras();
		cameraPath = bundle.getString("carema");
		maxCount = bundle.getInt("max_count");
		photoType = bundle.getInt("photo_type");
		clipScale = bundle.getBoolean("photo_clip_scale");
	}

	@Override
	protected void initData() {
		paths.add("");
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_photo_wall);
		mTitleView.setTitleText(R.string.picture);
		if (photoType == PhotoWallType.PICK.getType()) {
			mTitleView.setRightTv(R.string.finish);
		}
		adapter = new QuickAdapter<String>(this, R.layout.grid_item, paths) {
			@Override
			protected void convert(BaseAdapterHelper helper, String path) {
				if (path.length() == 0) {
					// 复用的格子可能还有未完成的加载，先取消，免得盖住拍照图标
					ImageView image = helper.getView(R.id.id_item_image);
					ImageLoader.getInstance().cancelDisplayTask(image);
					image.setImageResource(R.drawable.pictures_take);
					helper.setVisible(R.id.id_item_select, false);
				} else {
					helper.setImageUrl(R.id.id_item_image, "file://" + path)
							.setVisible(R.id.id_item_select, photoType == PhotoWallType.PICK.getType())
							.setImageResource(R.id.id_item_select, selected.contains(path)
									? R.drawable.pictures_selected : R.drawable.picture_unselected);
				}
			}
		};
		mGridView.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleView.setRightTvListener(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View v) {
				if (!selected.isEmpty()) {
					returnPaths(selected.toArray(new String[selected.size()]));
				}
			}
		});
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			takePhoto();
			return;
		}
		String path = paths.get(position);
		if (photoType == PhotoWallType.CLIP.getType()) {
			YoujieUtils.openClipImageActivity(this, clipScale, path, REQUEST_CLIP);
		} else if (selected.contains(path)) {
			selected.remove(path);
			adapter.notifyDataSetChanged();
		} else if (selected.size() < maxCount) {
			selected.add(path);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 先删掉旧文件，相机返回后文件存在即拍照成功
	 */
	private void takePhoto() {
		File file = new File(cameraPath);
		file.getParentFile().mkdirs();
		file.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void returnPaths(String[] result) {
		Intent intent = new Intent();
		intent.putExtra("photo_result", result);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && new File(cameraPath).exists()) {
			if (photoType == PhotoWallType.CLIP.getType()) {
				YoujieUtils.openClipImageActivity(this, clipScale, cameraPath, REQUEST_CLIP);
			} else {
				returnPaths(new String[] { cameraPath });
			}
		} else if (requestCode == REQUEST_CLIP && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
