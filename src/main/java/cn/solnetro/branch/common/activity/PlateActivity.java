/*
 * Provides a licence-plate input screen with an on-screen keyboard made of two grids. The upper
 * grid shows province abbreviations until a first character is entered, then Latin letters; the
 * lower grid shows digits and stays hidden until then. inputPlate builds the text in plateText and
 * deleteLastChar trims it, and both treat empty text or the R.string.plate placeholder as nothing
 * entered. The starting text comes from the PLATE_STR extra or, failing that, from the first
 * character of a stored city short name. Each exit path sets result code 1 with PLATE_STR and also
 * puts the value into resultIntent, which finish() broadcasts locally on every close, including
 * ones where no path has set PLATE_STR.
 */
package cn.solnetro.branch.common.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.base.common.helper.KeyboardUtils;
import cn.solnetro.branch.R;

import cn.callalin.android.core.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlateActivity extends BaseTitleActivity implements View.OnClickListener {
    private String[] plateNumbers = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "J", "K",
            "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private String[] digits = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    /**
     * There are 31 province abbreviations; at 8 columns they take 4 rows, with 7 keys in the last
     * one.
     */
    private String[] provinceNames = new String[]{"京", "津", "冀", "晋", "蒙", "辽", "吉", "黑", "沪", "苏",
            "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "粤", "桂", "琼",
            "渝", "川", "贵", "云", "藏", "陕", "甘", "青", "宁", "新"};
    private TextView plateText;

    private RecyclerView numberRecycler;
    private CityPlateAdapter cityAdapter;
    /**
     * Holds the key set currently chosen for the upper grid; the adapter copies it in setItems
     * rather than sharing it.
     */
    private List<String> cityList;
    private TextView noPlateText;

    private Context context;
    private Intent resultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        FrameLayout container = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View view = View.inflate(this, R.layout.activity_new_plate, null);
        container.addView(view);

        initViews();
    }

    private void initViews() {
        // This must be set before either adapter is built, because both create their
        // LayoutInflater from context at construction.
        context = this;
        cityList = new ArrayList<>();
        List<String> numberList = new ArrayList<>();
        Collections.addAll(cityList, provinceNames);
        Collections.addAll(numberList, digits);

        TextView specPlateText = (TextView) findViewById(R.id.tv_spec_plate);
        noPlateText = (TextView) findViewById(R.id.tv_none_plate);
        TextView deleteText = (TextView) findViewById(R.id.tv_del_plate);

        specPlateText.setOnClickListener(this);
        noPlateText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        plateText = (TextView) findViewById(R.id.tv_plate);
        RecyclerView cityRecycler = (RecyclerView) findViewById(R.id.rv_city_plate);
        cityRecycler.setLayoutManager(new GridLayoutManager(this, 8));
        cityAdapter = new CityPlateAdapter();
        cityAdapter.setItems(cityList);
        cityRecycler.setAdapter(cityAdapter);

        numberRecycler = (RecyclerView) findViewById(R.id.rv_num_plate);
        // Ten columns put all ten digit keys in a single row.
        GridLayoutManager numGridLayoutManager = new GridLayoutManager(this, 10);
        numberRecycler.setLayoutManager(numGridLayoutManager);
        PlateNumberAdapter numberAdapter = new PlateNumberAdapter(numberList);
        numberRecycler.setAdapter(numberAdapter);


        TextView submitText = (TextView) findViewById(R.id.tv_submit);
        submitText.setOnClickListener(this);

        String mPlatStr = getIntent().getStringExtra("PLATE_STR");
        if (mPlatStr == null) {
            // Only the first character of the stored short name is kept, so a stored "XY" starts
            // the plate as "X"; a missing preference gives empty text.
            mPlatStr = PreferenceUtils.getString("cityInfo", "cityShortName", "");
            if (StringUtils.isNotEmpty(mPlatStr)) {
                mPlatStr = "" + mPlatStr.charAt(0);
            }
        }

        plateText.setText(mPlatStr);

        String plate = plateText.getText().toString();
        // With nothing entered the screen starts in province mode with the digits hidden; a preset
        // plate starts in letter mode with the digits visible.
        if (plate.length() == 0 || plate.equals(getString(R.string.plate)) || plate.equals("")) {
            numberRecycler.setVisibility(View.GONE);
        } else {
            cityList.clear();
            Collections.addAll(cityList, plateNumbers);
            cityAdapter.setItems(cityList);
            numberRecycler.setVisibility(View.VISIBLE);
        }
        // The same intent is filled by whichever exit path runs and is then broadcast from
        // finish().
        resultIntent = new Intent("cn.solnetro.branch.GET_PLATE_STR");
    }

    @Override
    protected String getPageTitle() {
        return "";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_spec_plate:// 特殊牌照
                ClickTracker.trackPlateInput(1);
                showEditDialog();

                break;
            case R.id.tv_none_plate:// 暂无牌照
                ClickTracker.trackPlateInput(0);
                // The result is the label's own text, whatever the layout shows on that button.
                setResult(1, new Intent().putExtra("PLATE_STR", noPlateText.getText().toString()));
                resultIntent.putExtra("PLATE_STR", noPlateText.getText().toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;
            case R.id.tv_del_plate:// 删除
                deleteLastChar();
                ClickTracker.trackPlateInput(2);
                break;
            case R.id.tv_submit:
                confirmPlate(view);
                break;
            default:
                break;
        }
    }

    private void showEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        // Colour 0 makes the background transparent, which removes the default edit-text
        // background.
        editText.setBackgroundColor(0);
        String tempStr = plateText.getText().toString();
        // The placeholder is not copied into the editor, so the user starts from empty text
        // instead of having to delete it.
        if (!tempStr.equals(getResources().getString(R.string.plate)) && !tempStr.equals("")) {
            editText.setText(tempStr);
            editText.setSelection(tempStr.length());
        }
        editText.setPadding(DensityUtils.dpToPx(this, 12.0F), DensityUtils.dpToPx(this, 12.0F), DensityUtils.dpToPx(this, 12.0F), DensityUtils.dpToPx(this, 12.0F));
        editText.setGravity(Gravity.TOP);
        // The typed text is returned unchanged, without the 7-character limit that the key grids
        // apply.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlateActivity.this.setResult(1, new Intent().putExtra("PLATE_STR", editText.getText().toString()));
                resultIntent.putExtra("PLATE_STR", editText.getText().toString());
                finish();
            }
        });
        builder.setView(editText).create().show();
        // Show the keyboard once the dialog is on screen
        ToastUtils.postDelayed(new Runnable() {

            @Override
            public void run() {
                editText.requestFocus();
                KeyboardUtils.showKeyboard(editText);
            }
        }, 200L);
    }

    private void confirmPlate(View view) {
        // Whatever plateText shows is returned, including the placeholder text when nothing was
        // entered.
        resultIntent.putExtra("PLATE_STR", plateText.getText().toString());
        setResult(1, new Intent().putExtra("PLATE_STR", plateText.getText().toString()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    private void deleteLastChar() {
        CharSequence temp = plateText.getText().toString();
        if (TextUtils.isEmpty(temp) || temp.equals(getString(R.string.plate))) {
            return;
        } else if (temp.length() == 1) {
            if (null != cityAdapter) {
                cityList.clear();
                Collections.addAll(cityList, provinceNames);
                cityAdapter.setItems(cityList);
                cityAdapter.notifyDataSetChanged();
                numberRecycler.setVisibility(View.GONE);
            }
            plateText.setText(getString(R.string.plate));
            return;
        }
        // For example, "京A1" becomes "京A".
        CharSequence result = temp.subSequence(0, temp.length() - 1);
        plateText.setText(result.toString());
    }

    /**
     * Uses the list it is given directly; each digit key appends its label through inputPlate.
     */
    class PlateNumberAdapter extends RecyclerView.Adapter<PlateNumberAdapter.PlateNumberHolder> {

        private List<String> plates;
        private LayoutInflater inflater;

        PlateNumberAdapter(List<String> plateList) {
            plates = plateList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public PlateNumberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlateNumberHolder(inflater.inflate(R.layout.view_city_plate, parent, false));
        }

        @Override
        public void onBindViewHolder(PlateNumberHolder holder, int position) {
            holder.plateLabel.setText(plates.get(position));
            // Digit keys get the selector background; the upper grid's keys keep the default from
            // the item layout.
            holder.plateLabel.setBackgroundResource(R.drawable.dh__selector_plate_number);
            holder.plateLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputPlate(view);
                }
            });
        }

        @Override
        public int getItemCount() {
            return plates.size();
        }

        class PlateNumberHolder extends RecyclerView.ViewHolder {
            TextView plateLabel;

            PlateNumberHolder(View itemView) {
                super(itemView);
                plateLabel = (TextView) itemView.findViewById(R.id.item_city_plate);
            }
        }
    }

    class CityPlateAdapter extends RecyclerView.Adapter<CityPlateAdapter.CityPlateHolder> {
        private List<String> items = new ArrayList<>();
        private LayoutInflater inflater = LayoutInflater.from(context);

        /**
         * Copies the given list into the adapter's own list, so clearing the caller's list
         * afterwards does not change the keys shown.
         */
        public void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public CityPlateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CityPlateHolder(inflater.inflate(R.layout.view_city_plate, parent, false));
        }

        @Override
        public void onBindViewHolder(CityPlateHolder holder, int position) {
            holder.plateLabel.setText(this.items.get(position));
            holder.plateLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tempStr = plateText.getText().toString();
                    // After the first character is picked, switch the grid to the letter keys and show the digits
                    if (getResources().getString(R.string.plate).equals(tempStr) || "".equals(tempStr) || StringUtils.isEmpty(tempStr)) {
                        // Only the adapter's own list is replaced here, so cityList still holds
                        // the provinces until deleteLastChar or onCreate refills it.
                        CityPlateAdapter.this.items.clear();
                        Collections.addAll(CityPlateAdapter.this.items, plateNumbers);
                        CityPlateAdapter.this.notifyDataSetChanged();
                        numberRecycler.setVisibility(View.VISIBLE);
                    }
                    inputPlate(view);

                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class CityPlateHolder extends RecyclerView.ViewHolder {
            TextView plateLabel;

            CityPlateHolder(View itemView) {
                super(itemView);
                plateLabel = (TextView) itemView.findViewById(R.id.item_city_plate);
            }
        }
    }

    /**
     * Adds a pressed key's label to the plate text. Once the text is 7 characters long, as in
     * "京A12345", further keys are refused with a toast. Placeholder or empty text is replaced by
     * the key instead of extended, so pressing "京" and then "A" gives "京A".
     */
    public void inputPlate(View view) {
        CharSequence tempChar = ((TextView) view).getText().toString();
        String tempStr = plateText.getText().toString();
        if (tempStr.length() == 7) {
            ToastUtils.showToast("");
            return;
        }

        if (!tempStr.equals(getResources().getString(R.string.plate)) && !tempStr.equals("")) {
            tempChar = tempStr + tempChar;
        }
        plateText.setText(tempChar);
    }

    /**
     * Starts the screen from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * added. A screen started this way has no caller waiting for its result, so the broadcast sent
     * from finish() is what carries the plate back.
     */
    public static void start(String plate) {
        Intent intent = new Intent();
        intent.setClass(AppConfig.getApplication(), PlateActivity.class);
        if (StringUtils.isNotEmpty(plate))
            intent.putExtra("PLATE_STR", plate);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    @Override
    public void finish() {
        // Every close goes through here, so the broadcast is sent before the activity finishes.
        LocalBroadcastManager.getInstance(AppConfig.getApplication()).sendBroadcast(resultIntent);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
