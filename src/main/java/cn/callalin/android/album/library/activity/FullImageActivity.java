/*
 * Full-screen pager over the picker's images that lets the user tick or untick each one against a
 * selection limit, then hands the edited selection back. onCreate reads the image list, start
 * index, current selection and limit from the intent, and finishes at once when any of these is
 * missing or out of range. Page changes and check-box toggles both act on currentImage and the
 * shared selectedImages list, matching entries by path, and keep the confirm button's count in
 * step. Back and confirm both return the list, with result code 200 for back and 201 for confirm.
 */
package cn.callalin.android.album.library.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callalin.android.album.library.adapter.PhotoPagerAdapter;
import cn.callalin.android.album.library.model.ImageData;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.framework.core.R;

import java.util.ArrayList;

public class FullImageActivity extends BaseStatusBarActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private ViewPager viewPager;
	private PhotoPagerAdapter adapter;
	private TextView countText;
	private Button confirmButton;
	private ImageButton backButton;
	private CheckBox checkBox;

	/**
	 * Pager items, with any camera entry already removed; page N shows images.get(N).
	 */
	private ArrayList<ImageData> images;
	/**
	 * Edited in place by the check box and sent back whole in the result intent.
	 */
	private ArrayList<ImageData> selectedImages;
	private ImageData currentImage;
	/**
	 * Defaults to 0 when the extra is absent, which makes every attempt to check an image hit the
	 * limit branch.
	 */
	private int selectLimit;
	private Handler handler;
	private PopupWindow tipWindow;
	/**
	 * Number of tip shows whose 3 second dismiss timer is still pending; the window closes only
	 * when the last of them runs.
	 */
	private int tipCount = 0;
	private ImageData firstImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album__activity_full_image);

		Intent intent = getIntent();
		images = intent.getParcelableArrayListExtra("images");
		int defaultIndex = intent.getIntExtra("index", 0);
		// The sender's grid starts with the camera entry when show_camera is on. That entry is
		// dropped, so the pager holds one fewer item, and the index is shifted down by one to
		// match: a grid position of 3 becomes pager page 2.
		if (images != null && !images.isEmpty() && "Camera".equals(images.get(0).getPath())) {
			firstImage = images.remove(0);
			defaultIndex--;
		}
		selectedImages = intent.getParcelableArrayListExtra("image_selected");
		// Leaving here happens before any view or popup is set up, so adapter and tipWindow stay
		// null, which onDestroy allows for.
		if (images == null || images.size() <= 0 || selectedImages == null
				|| defaultIndex < 0 || defaultIndex >= images.size()) {
			finish();
			return;
		}

		handler = new Handler();
		selectLimit = intent.getIntExtra("image_select_count", 0);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);

		checkBox = (CheckBox) findViewById(R.id.check);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		createTipWindow(selectLimit);
		countText = (TextView) findViewById(R.id.tv_image_count);

		confirmButton = (Button) findViewById(R.id.btn_image_select);
		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		adapter = new PhotoPagerAdapter(this);
		adapter.setImages(images);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(defaultIndex);
		currentImage = images.get(defaultIndex);

		// The listener is attached only after the initial state is set, so restoring the check
		// mark does not add the image a second time.
		checkBox.setChecked(isSelected(currentImage));
		checkBox.setOnCheckedChangeListener(this);

		// The count is shown only while below the limit, e.g. 2 of 9 selected gives the label plus
		// "(2/9)", and 9 of 9 gives the bare label.
		if (selectedImages.size() == selectLimit) {
			confirmButton.setText("完成");
		} else {
			confirmButton.setText("完成" + "(" + selectedImages.size() + "/"
					+ selectLimit + ")");
		}

		findViewById(R.id.tv_check_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBox.setChecked(!checkBox.isChecked());
					}
				});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking when the list is already at or above the limit is undone and a tip is shown
		// instead.
		if (isChecked && selectedImages.size() >= selectLimit) {
			// Detaching the listener keeps the revert to unchecked from re-entering this method
			// and removing the image.
			checkBox.setOnCheckedChangeListener(null);
			buttonView.setChecked(false);
			checkBox.setOnCheckedChangeListener(this);
			if (!isFinishing()) {
				tipWindow.showAsDropDown(backButton);
				// Taps at 0 s and 2 s raise the count to 2; the first timer lowers it to 1 and
				// leaves the tip up, the second closes it at 5 s.
				tipCount++;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tipCount--;
						if (tipCount == 0 && tipWindow.isShowing()) {
							tipWindow.dismiss();
						}
					}
				}, 3 * 1000);
			}
		} else {
			if (isChecked) {
				selectedImages.add(currentImage);
			} else {
				// Removal goes by path, since the selected entries can be different objects from
				// the pager's items.
				removeSelected(currentImage);
			}
			if (selectedImages.size() == selectLimit) {
				confirmButton.setText("完成");
			} else {
				confirmButton.setText("完成" + "(" + selectedImages.size() + "/"
						+ selectLimit + ")");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("image_selected", selectedImages);
			// The picker treats 200 as selection changed and 201 as selection complete.
			setResult(200, intent);
			finish();
		} else if (v == confirmButton) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("image_selected", selectedImages);
			setResult(201, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("image_selected", selectedImages);
		setResult(200, intent);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tipWindow != null) {
			tipWindow.dismiss();
		}
		if (adapter != null) {
			adapter.cancel();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		currentImage = images.get(position);
		// Detached while syncing so that showing a page's saved state does not add or remove the
		// image.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(isSelected(currentImage));
		// Position is zero-based, so page 0 of 5 reads "1/5".
		countText.setText((position + 1) + "/" + images.size());
		checkBox.setOnCheckedChangeListener(this);
	}

	private boolean isSelected(ImageData image) {
		for (ImageData data : selectedImages) {
			if (data.getPath().equals(image.getPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns right after the removal, so the loop never steps on over the changed list.
	 */
	private boolean removeSelected(ImageData image) {
		for (ImageData data : selectedImages) {
			if (data.getPath().equals(image.getPath())) {
				selectedImages.remove(data);
				return true;
			}
		}
		return false;
	}

	/**
	 * The limit is baked into the tip text once, when the window is built in onCreate.
	 */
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
	public String getStatName() {
		return "相册 全屏查看图片";
	}
}
