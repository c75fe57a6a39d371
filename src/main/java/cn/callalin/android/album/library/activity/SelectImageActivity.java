/*
 * Grid picker for device images, with an album popup to filter by bucket, a camera tile to take a
 * new photo, and a full-screen preview in FullImageActivity. Albums and images are queried on a
 * background thread and handed to the grid and album adapters on the UI thread. Tapping an image
 * opens the preview with the current selection, and its result either replaces the selection or
 * ends the picker. Confirming returns RESULT_OK with the selected paths as a string list under
 * "image_selected". The capture path is kept in preferences so that a recreated instance can still
 * find the photo when the camera returns.
 */
package cn.callalin.android.album.library.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.callalin.android.album.library.adapter.AlbumListAdapter;
import cn.callalin.android.album.library.adapter.ImageGridAdapter;
import cn.callalin.android.album.library.utils.MediaStoreHelper;
import cn.callalin.android.album.library.model.AlbumInfo;
import cn.callalin.android.album.library.model.ImageData;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectImageActivity extends BaseStatusBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ImageGridAdapter.SelectionListener {
	/**
	 * 0xC9 is 201 and 0xC8 is 200, the result codes FullImageActivity sends for confirm and for
	 * back.
	 */
	private static final int RESULT_COMPLETE = 0xC9;
	private static final int RESULT_DATA_CHANGED = 0xC8;
	/**
	 * Request codes for the preview and the camera; only the camera one is tested in
	 * onActivityResult.
	 */
	private static final int RESULT_FULL_IMAGE = 0x1B54;
	private static final int RESULT_CAMERA = 0x1B39;

	private GridView imageGrid;
	private FrameLayout albumPanel;
	private ListView albumList;
	private Button albumButton;
	private Button confirmButton;
	private ImageButton backButton;
	private TextView countText;
	private PopupWindow albumWindow;
	private PopupWindow tipWindow;
	private ImageGridAdapter imageAdapter;
	private AlbumListAdapter albumAdapter;

	/**
	 * Replaced by the "image_select_count" extra when it is present.
	 */
	private int selectLimit = 1;
	private boolean showCamera = true;
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album__activity_select_image);

		imageGrid = (GridView) findViewById(R.id.gridview);
		albumPanel = (FrameLayout) View.inflate(this,
				R.layout.album__view_photo_album, null);
		albumPanel.setOnClickListener(this);
		albumList = (ListView) albumPanel.findViewById(R.id.list_view);
		albumButton = (Button) findViewById(R.id.btn_photo_album);
		albumButton.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.btn_determine);
		confirmButton.setOnClickListener(this);

		countText = (TextView) findViewById(R.id.tv_title_count);

		selectLimit = getIntent().getIntExtra("image_select_count", selectLimit);
		// Callers pass plain path strings; toImageData wraps them so the adapter can compare them
		// with loaded images.
		List<String> selectedImages = getIntent().getStringArrayListExtra(
				"image_selected");
		imageAdapter = new ImageGridAdapter(this);
		imageAdapter.setMaxSelectable(selectLimit);
		if (selectedImages != null) {
			imageAdapter.setSelectedItems(toImageData(selectedImages));
		}
		imageAdapter.setSelectionListener(this);

		albumAdapter = new AlbumListAdapter(this);
		imageGrid.setAdapter(imageAdapter);
		albumList.setAdapter(albumAdapter);
		imageGrid.setOnItemClickListener(this);
		albumList.setOnItemClickListener(this);

		createAlbumWindow();
		createTipWindow(selectLimit);

		countText.setText((selectedImages == null ? 0 : selectedImages.size())
				+ "/" + selectLimit);

		imageGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The check-box flag is turned on during a fling and off at idle, where the grid
				// is redrawn so the rows pick up the change.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					imageAdapter.setCheckBoxVisible(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					imageAdapter.setCheckBoxVisible(false);
					imageAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		showCamera = getIntent().getBooleanExtra("show_camera", true);
		// When the activity is recreated while a capture path is still stored, albums are not
		// loaded here. The camera branch of onActivityResult loads them, once the photo has been
		// scanned after a successful capture.
		if (savedInstanceState == null || StringUtils.isEmpty(getCameraPath())) {
			loadAlbums(false);
		}
	}

	@Override
	public void onSelectionChanged(int count) {
		countText.setText(count + "/" + selectLimit);
	}

	/**
	 * Same pending-timer count as in FullImageActivity: the tip closes only when the last 3 second
	 * timer runs.
	 */
	private int tipCount = 0;

	@Override
	public void onMaxReached() {
		tipCount++;
		tipWindow.showAsDropDown(backButton);
		// A new Handler on the UI thread for each show; each runnable lowers the count once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tipCount--;
				if (tipCount == 0 && tipWindow.isShowing()) {
					tipWindow.dismiss();
				}
			}
		}, 3 * 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == imageGrid) {// 选择图片
			// The camera tile is the entry whose path is the literal "Camera".
			if ("Camera".equals(imageAdapter.getImage(position).getPath())) {// 点击相机
				// The limit is checked before launching the camera, so a new photo can't push the
				// selection past it.
				if (imageAdapter.getSelectedItems() != null
						&& imageAdapter.getSelectedItems().size() >= selectLimit) {
					onMaxReached();
					return;
				}
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// The photo goes into the public DCIM folder named by the current time in
					// milliseconds, e.g. DCIM/<millis>.jpg.
					String file = Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM).getPath()
							+ File.separator
							+ System.currentTimeMillis()
							+ ".jpg";
					cameraFile = new File(file);
					// Stored before launching, since the activity may be recreated while the
					// camera runs and lose the cameraFile field.
					saveCameraPath(file);
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri = Uri.fromFile(cameraFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, RESULT_CAMERA);
				} else {
					Toast.makeText(this, "未检测到存储卡!", Toast.LENGTH_LONG).show();
				}
			} else {
				// The grid position is sent as is; FullImageActivity drops the camera entry and
				// shifts the index itself.
				Intent intent = new Intent(this, FullImageActivity.class);
				intent.putParcelableArrayListExtra("images",
						imageAdapter.getItems());
				intent.putExtra("index", position);
				intent.putExtra("image_select_count", selectLimit);
				intent.putParcelableArrayListExtra("image_selected",
						imageAdapter.getSelectedItems());
				startActivityForResult(intent, RESULT_FULL_IMAGE);
			}
		} else if (parent == albumList) {// 选中相册
			AlbumInfo albumInfo = (AlbumInfo) parent.getItemAtPosition(position);
			// Id -1 is the synthetic album for all images built in loadAlbums; any other album is
			// queried by its bucket id.
			List<ImageData> newItems = (albumInfo.getId() == -1 ? MediaStoreHelper
					.getAllImages(SelectImageActivity.this) : MediaStoreHelper
					.getAlbumImages(SelectImageActivity.this, albumInfo.getBucketId()));
			imageAdapter.refreshItems(newItems, showCamera, false);
			albumWindow.dismiss();
		}
	}

	private void saveCameraPath(String path) {
		PreferenceUtils.putString("album", "camera_file_path", path);
	}

	private String getCameraPath() {
		return PreferenceUtils.getString("album", "camera_file_path", null);
	}

	private void clearCameraPath() {
		// Writes an empty string rather than removing the key; onCreate and onActivityResult both
		// test the stored path for emptiness.
		PreferenceUtils.putString("album", "camera_file_path", "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Result codes are checked before the request code, so the preview's 200 and 201 are
		// handled whatever request produced them.
		if (resultCode == RESULT_DATA_CHANGED) {// 修改选择的图片列表
			ArrayList<ImageData> changedData = intent
					.getParcelableArrayListExtra("image_selected");
			imageAdapter.setSelectedItems(changedData);
			imageAdapter.notifyDataSetChanged();
			// The counter is set from the returned list, since selection edits in the preview do
			// not go through the adapter's selection callback.
			countText.setText(changedData.size() + "/" + selectLimit);
		} else if (resultCode == RESULT_COMPLETE) {
			ArrayList<ImageData> changedData = intent
					.getParcelableArrayListExtra("image_selected");
			Intent completeIntent = new Intent();
			completeIntent.putStringArrayListExtra("image_selected",
					toPathList(changedData));
			setResult(RESULT_OK, completeIntent);
			finish();
		} else if (requestCode == RESULT_CAMERA) {
			boolean scanning = false;
			if (resultCode == RESULT_OK) {
				// After recreation the field is null, so the file is rebuilt from the path saved
				// before launch.
				if (cameraFile == null) {
					String file = getCameraPath();
					if (StringUtils.isNotEmpty(file)) {
						cameraFile = new File(file);
					}
				}
				// A file of 10 bytes or less is treated as no photo taken.
				if (cameraFile != null && cameraFile.exists()
						&& cameraFile.length() > 10) {
					scanning = true;
					// Albums are reloaded only when the scan completes, so the new photo is
					// already in the media store when it is queried.
					MediaScannerConnection.scanFile(this,
							new String[] { cameraFile.getPath() },
							new String[] { "image/*" },

							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
									loadAlbums(true);
								}
							});
				}
			}
			// Cancelled or failed captures still reload, which matters after recreation because
			// onCreate skipped loading.
			if (!scanning) {
				loadAlbums(false);
			}
			// Cleared on every camera result so a later restart does not wait for a capture that
			// already returned.
			clearCameraPath();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == albumButton) {
			// The window is sized to the screen height minus the button's height and shifted up by
			// the full screen height; e.g. a 1920 px screen and 144 px button give a 1776 px
			// window offset by -1920 px.
			int heightOffset = -getResources().getDisplayMetrics().heightPixels;
			albumWindow.setHeight(-heightOffset - v.getHeight());
			albumWindow.showAsDropDown(v, 0, heightOffset);
		} else if (v == backButton) {
			finish();
		} else if (v == confirmButton) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("image_selected",
					toPathList(imageAdapter.getSelectedItems()));
			setResult(RESULT_OK, intent);
			finish();
		} else if (v == albumPanel) {
			albumWindow.dismiss();
		}
	}

	private void loadAlbums(final boolean checkBoxVisible) {
		// Media store queries run off the UI thread; adapter and view updates are posted back with
		// runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				final List<AlbumInfo> albums = MediaStoreHelper
						.getAlbums(SelectImageActivity.this);
				final List<ImageData> images = MediaStoreHelper
						.getAllImages(SelectImageActivity.this);
				// The all-images entry gets id -1 and uses the newest-listed image as its cover,
				// or the text "All" when there are no images.
				AlbumInfo allAlbum = new AlbumInfo(-1, "全部", 0,
						images.size() > 0 ? images.get(0).getPath()
								: "All");
				allAlbum.setImageCount(images.size());
				// Put first so the all-images entry heads the album list.
				albums.add(0, allAlbum);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						albumAdapter.setAlbums(albums);
						imageAdapter.refreshItems(images, showCamera,
								checkBoxVisible);
						countText.setText(imageAdapter.getSelectedItems()
								.size() + "/" + selectLimit);
					}
				});
			}
		}.start();
	}

	private void createAlbumWindow() {
		albumWindow = new PopupWindow(this);
		albumWindow.setContentView(albumPanel);
		albumWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		albumWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		albumWindow.setTouchable(true);
		albumWindow.setOutsideTouchable(true);
		// Focusable and outside-touchable with a background set, so the back key and touches
		// outside the window dismiss it.
		albumWindow.setFocusable(true);
		albumWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#80000000")));
	}

	private void createTipWindow(int max) {
		tipWindow = new PopupWindow(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundColor(Color.parseColor("#FFF0CF"));

		TextView textView = new TextView(this);
		textView.setText("目前支持最多" + max + "张图片");
		textView.setTextColor(Color.parseColor("#AD9155"));
		textView.setGravity(Gravity.CENTER);
		textView.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.album__select_window_tip), null, null,
				null);
		textView.setCompoundDrawablePadding((int) getResources().getDimension(
				R.dimen.album__tip_padind));
		linearLayout.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, (int) getResources()
						.getDimension(R.dimen.album__tip_height)));
		tipWindow.setContentView(linearLayout);
		tipWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		tipWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		tipWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets adapter state and dismisses both popups so no window stays attached to the
		// destroyed activity.
		imageAdapter.clearCheckStates();
		albumAdapter.clearCache();
		tipWindow.dismiss();
		albumWindow.dismiss();
	}

	private ArrayList<ImageData> toImageData(List<String> selectedImage) {
		ArrayList<ImageData> result = new ArrayList<ImageData>();
		for (String image : selectedImage) {
			// Only the path is real; the other fields are zero, which works because selected
			// images are matched by path.
			result.add(new ImageData(0, image, 0, 0, 0, 0l));
		}
		return result;
	}

	private ArrayList<String> toPathList(ArrayList<ImageData> images) {
		// Inverse of toImageData: keeps only each image's path, in list order.
		ArrayList<String> pathList = new ArrayList<String>();
		for (ImageData data : images) {
			pathList.add(data.getPath());
		}
		return pathList;
	}

	@Override
	public String getStatName() {
		return "相册 查看相册图片";
	}
}
