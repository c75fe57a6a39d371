/*
 * A tappable field for choosing a car model. A tap opens SelectCarBrandActivity, and its callback
 * stores the chosen CarInfo and builds carType from the brand, series and style names. pathMode
 * decides which label shows the result: in mode 2 the goods label holds the text and the series
 * label is cleared, and in any other mode the series label holds it and the goods label is hidden.
 * setPathView sets the mode and resets both labels to the prompt state.
 */
package cn.solnetro.branch.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.activity.SelectCarBrandActivity;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.branch.R;

public class SelectCarBrandView extends FrameLayout {
    private CarInfo carInfo;
    private TextView seriesView;
    private String carType;
    /**
     * 2 selects the goods-label layout; any other value, including the default 0, uses the series
     * label.
     */
    private int pathMode;
    private TextView goodsView;

    public SelectCarBrandView(Context context) {
        super(context);
        initViews();
    }

    public SelectCarBrandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelectCarBrandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.view_select_car_brand, null);
        addView(view);
        // The listener reads seriesView and goodsView only when tapped, after initViews has
        // assigned them below.
        view.findViewById(R.id.fl_series).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.trackChooseCarModel();
                SelectCarBrandActivity.launch(new SelectCarBrandActivity.CarSelectListener() {
                    @Override
                    public void onCarSelected(CarInfo carInfo) {
                        if (carInfo != null){
                            String brandName, seriesName, styleName;
                            brandName = carInfo.getBrandName();
                            seriesName = carInfo.getSeriesName();
                            styleName = carInfo.getStyleName();
                            // Missing names become empty strings, so the concatenation never shows
                            // "null"; for example, brand "A", series "" and style "X" give carType
                            // "AX".
                            if (StringUtils.isEmpty(brandName)) brandName = "";
                            if (StringUtils.isEmpty(seriesName)) seriesName = "";
                            if (StringUtils.isEmpty(styleName)) styleName = "";
                            // A blank CarInfo stands in when nothing was chosen yet, so the car
                            // number lookup has an object to call.
                            if (SelectCarBrandView.this.carInfo == null){
                                SelectCarBrandView.this.carInfo = new CarInfo();
                            }
                            // The picked CarInfo replaces the stored one, but a non-empty car
                            // number from the previous object is copied onto it, so choosing a
                            // model keeps that number.
                            String previousCarNo = SelectCarBrandView.this.carInfo.getCarNo();
                            SelectCarBrandView.this.carInfo = carInfo;
                            if (StringUtils.isNotEmpty(previousCarNo)){
                                SelectCarBrandView.this.carInfo.setCarNo(previousCarNo);
                            }
                            SelectCarBrandView.this.carType = brandName + seriesName + styleName;

                            if (pathMode == 2){
                                goodsView.setText(carType);
                                seriesView.setText("");
                            }else {
                                seriesView.setText(carType);
                                goodsView.setVisibility(GONE);
                            }
                        }
                    }
                });
            }
        });

        seriesView = ((TextView) view.findViewById(R.id.tv_series));
        goodsView = ((TextView) view.findViewById(R.id.tv_goods));
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setGoodsVisible(boolean visible) {
        if (visible) {
            goodsView.setVisibility(VISIBLE);
        } else {
            goodsView.setVisibility(GONE);
        }
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
        // carInfo must not be null. This shows brand plus car description, not series or style,
        // and does not change carType. The prompt beside it is hidden, as the picker's result does.
        seriesView.setText(carInfo.getBrandName() + carInfo.getCarDesc());
        goodsView.setVisibility(GONE);
    }

    public String getCarType() {
        return carType;
    }

    /**
     * In mode 2 the text is only displayed and carType keeps its value; in other modes it is
     * stored but not displayed.
     */
    public void setCarType(String carType) {
        if (pathMode == 2) {
            goodsView.setText(carType);
        } else {
            this.carType = carType;
        }
    }

    /**
     * Any earlier selection text is replaced by the prompt, though carInfo and carType keep their
     * values.
     */
    public void setPathView(int pathMode) {
        this.pathMode = pathMode;
        goodsView.setVisibility(VISIBLE);
        goodsView.setText("请选择品牌车系");
        seriesView.setText("");
        if (pathMode == 2){
            goodsView.setTextColor(0xFF333333);
        }
    }

}
