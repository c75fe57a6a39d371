/*
 * Shows one order flow record, with a title, target address, time, remark and a grid of photos,
 * all passed through the intent that start builds. Tapping a photo opens the photo gallery at that
 * photo's position.
 */
package cn.solnetro.base.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import cn.callalin.android.album.library.activity.PhotoGalleryActivity;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.image.view.CallalinImageView;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;

import com.sawa.module.R;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单流转信息详情(照片)
 */
public class OrderFlowInfoActivity extends BaseTitleActivity {
    private TextView targetText;
    private TextView timeText;
    private TextView descText;
    private GridView imageGrid;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        FrameLayout layout = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        contentView = View.inflate(this, R.layout.activity_order_folw_info, null);
        layout.addView(contentView);

        initViews();
        final Intent intent = getIntent();
        targetText.setText(intent.getStringExtra("address"));

        // A missing time extra is formatted from -1.
        timeText.setText("时间：" + DateUtils.formatFullDateTime(intent.getLongExtra("time", -1)));
        // An empty or absent remark shows the placeholder text instead.
        descText.setText(StringUtils.isEmpty(intent.getStringExtra("remark")) ? "暂无" : intent.getStringExtra("remark"));

        // Rows come straight from the "imageList" extra, which start always fills, with an empty
        // list when no images were given.
        CommonAdapter<String> adapter = new CommonAdapter<String>(AppConfig.getApplication(), R.layout.dh__mucangimageview, intent.getStringArrayListExtra("imageList")) {
            @Override
            protected void convert(ViewHolder holder, final String s, final int position) {
                CallalinImageView imageView = (CallalinImageView) holder.getView(R.id.iv_content);
                    imageView.loadFromUrl(s, R.mipmap.dh__image_load_default);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery gets a fresh copy of the list together with the tapped
                        // position.
                        ArrayList<String> imageList = new ArrayList<>();
                        imageList.addAll(intent.getStringArrayListExtra("imageList"));
                        PhotoGalleryActivity.start(AppConfig.getApplication(), position, imageList);
                    }
                });
            }
        };

        imageGrid.setAdapter(adapter);
    }


    @Override
    protected String getPageTitle() {
        // The page title is whatever title start was given.
        return getIntent().getStringExtra("title");
    }


    /**
     * Must run after the layout is added in onCreate, since the views are looked up from it.
     */
    private void initViews() {
        targetText = (TextView) findViewById(R.id.tv_target);
        timeText = (TextView) findViewById(R.id.tv_time);
        descText = (TextView) findViewById(R.id.tv_desc);
        imageGrid = (GridView) findViewById(R.id.gv_content);
    }

    /**
     * Starts from the application context, so it can be called without an activity; that is why
     * FLAG_ACTIVITY_NEW_TASK is added, which Android requires when starting an activity from a
     * non-activity context.
     */
    public static void start(String title, Long time, String address, String remark, List<String> imageList) {
        Intent intent = new Intent(AppConfig.getApplication(), OrderFlowInfoActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("time", time);
        intent.putExtra("address", address);
        intent.putExtra("remark", remark);
        ArrayList<String> arrayList = new ArrayList<>();
        // Only a non-empty list is copied; otherwise an empty list is still stored under the
        // extra.
        if (ListUtils.isNotEmpty(imageList)) {
            arrayList.addAll(imageList);
        }
        intent.putStringArrayListExtra("imageList", arrayList);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

}
