/*
 * Lets the user edit one diagnosis question: pick its type from labels fetched with RushApi, write
 * a description, attach up to eight photos and describe one or more solutions, each with a price
 * range and a duration. Choosing a type fills two phrase lists. An insert button, shown only while
 * the keyboard seems open, puts a phrase at the cursor of whichever editor last had focus;
 * focusMode and insertListener track that editor. Photos live in photoPaths, whose last entry is a
 * placeholder drawn as the add button. Solutions live in one list shared by the activity and
 * SolutionAdapter, whose rows edit the beans in place. Saving checks every field, uploads only
 * local photos, and returns the rebuilt QuestionBean with result code 98 before finishing.
 */
package cn.solnetro.branch.rush.NewTestReport.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.album.library.activity.PhotoGalleryActivity;
import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.common.view.WheelView;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.bean.QuestionBean;
import cn.solnetro.branch.rush.bean.SectionBean;
import cn.solnetro.branch.rush.bean.SolutionBean;
import cn.solnetro.branch.rush.bean.TestLabel;
import cn.solnetro.branch.util.DialogHelper;

import com.sawa.module.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiagnosisDetailActivity extends CommonBaseActivity {


    /**
     * Shown only while the soft keyboard appears to be open; updateInsertVisibility toggles it
     * from the global layout listeners.
     */
    private TextView insertSentenceView;
    private LinearLayout rootView;
    private int panelHeight = 0;
    private int screenHeight = 0;
    /**
     * Replaced by whichever solution editor last gained focus; the insert dialog calls it when
     * focusMode is 2.
     */
    private InsertTextListener insertListener;
    private TextView questionTypeView;
    private EditText questionDescEdit;
    /**
     * Invariant: the last entry is always a placeholder, so real photos are size - 1 and the list
     * holds at most 9 entries (8 photos plus placeholder).
     */
    private List<String> photoPaths;
    private NoScrollGridView photoGrid;
    private CommonAdapter<String> photoAdapter;
    private RecyclerView solutionList;
    private SolutionAdapter solutionAdapter;
    /**
     * The same list object is handed to SolutionAdapter, so adding, removing or setSolutions in
     * the adapter changes this list too.
     */
    private List<SolutionBean> solutions;
    /**
     * Both phrase lists stay empty until a question type is picked in the type-0 dialog, which
     * clears and refills them.
     */
    private List<String> commonLanguages;
    private List<String> solutionLanguages;
    /**
     * The only assignments in this class are 1 (question description focused) and 2 (a solution
     * editor focused), so after the first focus it never returns to 0.
     */
    private int focusMode = 0;//0:disable 1:common use 2:solution

    /**
     * Each SolutionViewHolder adds its description editor here when it is created; this class only
     * adds to the list.
     */
    private List<EditText> solutionEdits = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_detail);
        rootView = (LinearLayout) findView(R.id.root_view);
        photoPaths = new ArrayList<>();
        commonLanguages = new ArrayList<>();
        solutionLanguages = new ArrayList<>();
        // The empty string is the add-photo placeholder; the grid draws the last position as the
        // add button and saveQuestion strips it before uploading.
        photoPaths.add("");

        // Start with one blank solution so the list is never empty; the delete handler refuses to
        // remove the last row.
        solutions = new ArrayList<>();
        solutions.add(new SolutionBean());


        // Goes through onBackPressed so the unsaved-changes confirmation is shown here as well.
        findView(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        findView(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(DiagnosisDetailActivity.this, "ClickKeep", "点击保存（诊断详情）", 1);
                saveQuestion();

            }
        });

        findView(R.id.fl_question_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label list is fetched again on every tap; the picker dialog opens from
                // QuestionLabelTask.onSuccess.
                AsyncExecutor.execute(new QuestionLabelTask(DiagnosisDetailActivity.this));
            }

        });


        findView(R.id.tv_add_solution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a row is blocked until every existing row has content, time, minimum and
                // maximum price, the same check saveQuestion uses; the toast names the first
                // incomplete row counting from 1.
                List<SolutionBean> origin = solutionAdapter.getSolutions();

                EventTracker.track(DiagnosisDetailActivity.this, "ClickProject", "点击添加方案（诊断详情）", 1);


                for (int i = 0; i < origin.size(); i++) {
                    SolutionBean solutionBean = origin.get(i);
                    if (StringUtils.isEmpty(solutionBean.getContent()) || StringUtils.isEmpty(solutionBean.getEstimateTime())
                            || StringUtils.isEmpty(solutionBean.getMinPrice()) || StringUtils.isEmpty(solutionBean.getMaxPrice())) {
                        DialogUtils.postToast(DiagnosisDetailActivity.this, "第" + (i + 1) + "条解决方案未填写完整");
                        return;
                    }
                }
                solutionAdapter.addSolution(new SolutionBean());


            }
        });

        // Views must be looked up and both adapters built before fillQuestion, which writes into
        // questionTypeView, photoAdapter and solutionAdapter.
        bindClickListeners();
        // The extra may be absent; fillQuestion then keeps the blank defaults built above.
        QuestionBean bean = (QuestionBean) getIntent().getSerializableExtra("question");
        fillQuestion(bean);

        insertSentenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Phrases exist only after a type is chosen, so an empty type field blocks the
                // dialog; the current focusMode decides which phrase list it shows.
                if (StringUtils.isEmpty(questionTypeView.getText().toString().trim())) {
                    DialogUtils.postToast(DiagnosisDetailActivity.this, "请先选择问题类型");
                } else {
                    showInsertDialog(null, focusMode);
                }
            }
        });

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        panelHeight = screenHeight / 3;
    }

    /**
     * Besides listeners, this looks up the main views and builds both adapters, so it must run
     * before anything that touches them.
     */
    @SuppressWarnings("ClickableViewAccessibility")
    private void bindClickListeners() {
        insertSentenceView = (TextView) findView(R.id.tv_insert_common_use_sentence);
        questionTypeView = (TextView) findView(R.id.tv_question_type);
        questionDescEdit = (EditText) findView(R.id.et_question_desc);
        photoGrid = (NoScrollGridView) findView(R.id.rv_question_photo);
        solutionList = (RecyclerView) findView(R.id.rv_solution);
        solutionAdapter = new SolutionAdapter(solutions, this);
        solutionList.setHasFixedSize(true);
        solutionList.setNestedScrollingEnabled(false);
        solutionList.setLayoutManager(new LinearLayoutManager(this));
        solutionList.setAdapter(solutionAdapter);


        //解决ScrollView嵌套EditText上下滑动时冲突的问题
        questionDescEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down on the description box the parent is told not to
                // intercept, so the box can scroll its own text; ACTION_UP hands interception
                // back. Returning false lets the EditText still handle the event normally.
                if ((v.getId() == R.id.et_question_desc)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);//通知父控件，子控件自己处理点击事件
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        questionDescEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keyboard check: the bottom of the visible window frame is subtracted from the
                // full root height; any positive gap, for example 1920 - 1100 = 820 px, is taken
                // to mean the keyboard covers part of the screen.
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;

                updateInsertVisibility(heightDifference);
            }
        });


        questionDescEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Losing focus does not reset the mode, so it keeps pointing at the last
                    // focused editor.
                    focusMode = 1;
                }
            }
        });


        // Every position before the last shows a photo with a delete icon; the last position is
        // always treated as the add cell, whatever string it holds.
        photoAdapter = new CommonAdapter<String>(this, R.layout.item_photo, photoPaths) {
            @Override
            protected void convert(ViewHolder viewHolder, final String item, final int position) {
                CallalinImageView photoView = viewHolder.getView(R.id.mc_photo);
                ImageView delIcon = viewHolder.getView(R.id.im_del);
                FrameLayout flItem = viewHolder.getView(R.id.fl_item);
                if (position == (photoPaths.size() - 1)) {
                    // Nine entries means eight photos plus placeholder; getCount also drops to 8
                    // in that case, so the add cell is not shown.
                    if (photoPaths.size() == 9) {//隐藏添加按钮
                        flItem.setVisibility(View.GONE);
                    }
                    photoView.loadFromResource(R.mipmap.add_photo, R.mipmap.dh__image_load_default);
                    delIcon.setVisibility(View.GONE);
                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DiagnosisDetailActivity.this, SelectImageActivity.class);
                            // Remaining allowance is 8 minus the real photos: with 3 photos (size
                            // 4) the picker may return up to 5 more.
                            intent.putExtra("image_select_count", 8 - (photoPaths.size() - 1));
                            startActivityForResult(intent, 120);
                        }
                    });
                } else {
                    delIcon.setVisibility(View.VISIBLE);
                    // Strings starting with http are already uploaded; anything else is read as a
                    // local file path.
                    if (item.startsWith("http")) {
                        photoView.loadFromUrl(item, R.mipmap.dh__image_load_default);
                    } else {
                        photoView.loadFromFile(new File(item), R.mipmap.dh__image_load_default);
                    }
                    delIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the position captured at bind time; notifyDataSetChanged
                            // rebinds every cell, so later taps get fresh positions.
                            photoPaths.remove(position);
                            notifyDataSetChanged();
                        }
                    });

                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> result = new ArrayList<>();
                            for (String photoPath : photoPaths) {
                                if (!photoPath.startsWith("http")) {
                                    result.add("file://" + photoPath);
                                } else {
                                    result.add(photoPath);
                                }
                            }
                            result.remove(result.size() - 1);
                            PhotoGalleryActivity.start(AppConfig.getApplication(), position, result);
                        }
                    });
                }

            }

            @Override
            public int getCount() {
                int count = super.getCount();
                // With 8 photos plus placeholder the grid reports 8 cells, so only the photos are
                // drawn; with 3 photos it reports all 4 entries.
                if (photoPaths.size() == 9) {
                    count = 8;
                }
                return count;
            }
        };

        photoGrid.setAdapter(photoAdapter);
    }

    /**
     * The gap is the height hidden below the visible window frame; zero or less hides the insert
     * button.
     */
    private void updateInsertVisibility(int heightDifference) {
        if (heightDifference > 0) {
            insertSentenceView.setVisibility(View.VISIBLE);

        } else {
            insertSentenceView.setVisibility(View.GONE);
        }
    }

    /**
     * Null leaves the defaults. Otherwise the saved question replaces the type, description,
     * photos and solutions shown.
     */
    private void fillQuestion(QuestionBean bean) {
        if (bean != null) {
            questionTypeView.setText(bean.getQuestionType());
            questionDescEdit.setText(bean.getQuestionDesc());
            List<String> photos = bean.getPhotos();
            // Appending to the bean's own photo list restores the placeholder-last rule before the
            // list is copied into photoPaths.
            photos.add("add");
            photoPaths.clear();
            photoPaths.addAll(photos);
            photoAdapter.notifyDataSetChanged();
            // Solutions are copied into the shared list, so the single blank default row is
            // replaced.
            solutionAdapter.setSolutions(bean.getSolutions());
        }

    }

    public void setInsertListener(InsertTextListener insertListener) {
        this.insertListener = insertListener;
    }

    public interface InsertTextListener {
        void insertText(String text);
    }


    /**
     * One bottom dialog serves three lists chosen by type: 0 lists type names from labels, 1 the
     * description phrases and 2 the solution phrases. For types 1 and 2, labels is unused and the
     * insert button passes null.
     */
    private void showInsertDialog(final List<TestLabel> labels, final int type) {

        final List<String> labelTexts = new ArrayList<>();
        if (labels != null) {
            for (TestLabel label : labels) {
                labelTexts.add(label.getType());
            }
        }

        if (type == 1) {
            EventTracker.track(this, "ClickCommonLanguage", "点击问题常用语", 1);


            // For type 1 or 2 labelTexts is replaced wholesale, so any label names gathered above
            // are discarded.
            labelTexts.clear();
            labelTexts.addAll(commonLanguages);
        }

        if (type == 2) {

            EventTracker.track(this, "ClickSolution", "点击问题常用语", 1);

            labelTexts.clear();
            labelTexts.addAll(solutionLanguages);
        }

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.BottomDialog).create();
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_history_used_car, null);
        ListView listView = (ListView) inflate.findViewById(R.id.lv_history_car);

        if (type != 0) {
            TextView title = (TextView) inflate.findViewById(R.id.title);
            title.setText("插入常用语");
        }

        inflate.findViewById(R.id.tv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {

                // Picking a type clears both phrase lists first. If either of the label's lists is
                // null both stay empty, and the return skips dismiss, so the dialog stays open.
                if (type == 0) {
                    questionTypeView.setText(labelTexts.get(mPosition));
                    commonLanguages.clear();
                    solutionLanguages.clear();
                    if (labels.get(mPosition).getLabelList() == null || labels.get(mPosition).getSchemeLabels() == null) {
                        return;
                    }
                    commonLanguages.addAll(labels.get(mPosition).getLabelList());
                    solutionLanguages.addAll(labels.get(mPosition).getSchemeLabels());
                } else {
                    // Insertion follows focusMode, which matches type when the insert button
                    // opened the dialog; the phrase goes in at the caret position from
                    // getSelectionStart.
                    if (focusMode == 1) {
                        int index = questionDescEdit.getSelectionStart();
                        questionDescEdit.getText().insert(index, commonLanguages.get(mPosition));
                    } else if (focusMode == 2) {
                        // insertListener points at the solution editor that most recently gained
                        // focus.
                        insertListener.insertText(solutionLanguages.get(mPosition));
                    }


                }

                dialog.dismiss();
            }
        });

        // Checked after the listeners are set but before the dialog is shown, so an empty phrase
        // list produces only a toast; an empty type list (type 0) still opens an empty dialog.
        if (type != 0 && labelTexts.size() == 0) {
            DialogUtils.postToast(DiagnosisDetailActivity.this, "暂无常用语");
            return;
        }

        listView.setAdapter(new CommonAdapter<String>(this, R.layout.item_history_used_car_info, labelTexts) {
            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {
                viewHolder.setText(R.id.tv_item, item);
                // The check mark flags the entry equal to the current question type; in phrase
                // mode it shows only if a phrase happens to equal that text.
                if (questionTypeView.getText().toString().equals(item)) {
                    viewHolder.setVisible(R.id.im_has_check, true);
                } else {
                    viewHolder.setVisible(R.id.im_has_check, false);
                }
            }
        });

        dialog.setContentView(inflate);
        // Over nine rows the dialog is capped at 60% of the display height, e.g. 0.6 * 1920 = 1152
        // px; with nine or fewer it keeps its default height.
        if (labelTexts.size() > 9) {
            Display d = getWindowManager().getDefaultDisplay();
            android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            p.height = (int) (d.getHeight() * 0.6);
            dialog.getWindow().setAttributes(p);
        }

        // A very large minimum width makes the content stretch across the bottom-anchored dialog.
        inflate.setMinimumWidth(10000);
        dialog.setView(inflate);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

    }


    /**
     * Validation order is type, description, then each solution in list order; the first failure
     * shows a toast and nothing is uploaded.
     */
    private void saveQuestion() {

        final String questionType = questionTypeView.getText().toString().trim();
        final String questionDesc = questionDescEdit.getText().toString().trim();
        // This is the adapter's live list, not a copy, and the returned bean carries that same
        // list object.
        final List<SolutionBean> solutionItems = solutionAdapter.getSolutions();
        if (StringUtils.isEmpty(questionType)) {
            DialogUtils.postToast(DiagnosisDetailActivity.this, "请先选择问题类型");
            return;
        }

        if (StringUtils.isEmpty(questionDesc)) {
            DialogUtils.postToast(this, "请填写问题说明");
            return;
        }
        for (int i = 0; i < solutionItems.size(); i++) {
            SolutionBean solutionItem = solutionItems.get(i);
            if (StringUtils.isEmpty(solutionItem.getContent()) || StringUtils.isEmpty(solutionItem.getEstimateTime())
                    || StringUtils.isEmpty(solutionItem.getMinPrice()) || StringUtils.isEmpty(solutionItem.getMaxPrice())) {
                DialogUtils.postToast(DiagnosisDetailActivity.this, "第" + (i + 1) + "条解决方案未填写完整");
                return;
            }
        }


        // The placeholder is left out before sorting. Otherwise its non-http value would be treated
        // as a local file and uploaded.
        List<String> savedPaths = new ArrayList<>(photoPaths.subList(0, photoPaths.size() - 1));
        List<String> local = new ArrayList<>();
        final List<String> url = new ArrayList<>();

        // Paths already on the server are kept as URLs; only the rest are handed to the upload
        // task.
        for (String originPath : savedPaths) {
            if (originPath.startsWith("http")) {
                url.add(originPath);
            } else {
                local.add(originPath);
            }
        }


        AsyncExecutor.execute(new ImageUploadTask<Activity>(DiagnosisDetailActivity.this, local) {
            @Override
            public void onUploaded(List<String> paths) {
                QuestionBean bean = new QuestionBean();
                bean.setQuestionType(questionType);
                bean.setQuestionDesc(questionDesc);
                bean.setSolutions(solutionItems);
                List<String> result = new ArrayList<>();
                // Existing URLs go first and newly uploaded ones after, so with mixed photos the
                // saved order can differ from the order shown in the grid.
                result.addAll(url);
                result.addAll(paths);
                bean.setPhotos(result);

                Intent intent = new Intent();
                intent.putExtra("question", bean);
                // Echoes the caller's position, or -1 when none was passed, so the caller can tell
                // which entry the result belongs to; 98 is the result code set on save.
                intent.putExtra("position", getIntent().getIntExtra("position", -1));
                setResult(98, intent);
                finish();
                // Hides the keyboard from the window after finish so it does not stay up over the
                // screen below.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });


    }

    /**
     * onStart shows a loading indicator, call fetches the labels through RushApi, and onSuccess or
     * onError hides the indicator; the activity is reached only through getTarget.
     */
    private static final class QuestionLabelTask extends WeakTask<DiagnosisDetailActivity, List<TestLabel>> {

        public QuestionLabelTask(DiagnosisDetailActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showLoading(getTarget());
        }

        @Override
        public List<TestLabel> call() {
            return new RushApi().listTestLabels();
        }

        @Override
        public void onSuccess(List<TestLabel> labels) {
            // Opens the picker in type-0 mode so a label can be chosen as the question type.
            getTarget().showInsertDialog(labels, 0);
            DialogHelper.hideLoading(getTarget());
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogUtils.postToast(getTarget(), "获取诊断问题失败：" + e.getMessage());
            DialogHelper.hideLoading(getTarget());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 120 is the request code used when SelectImageActivity is started from the add cell. New
        // paths go in at index 0 so the placeholder stays last. The cap counts the placeholder:
        // size 4 (3 photos) plus 6 new gives 10 > 9 and is rejected whole, while plus 5 gives 9,
        // i.e. 8 photos.
        if (requestCode == 120) {
            if (data == null) {
                return;
            }
            ArrayList<String> photos = data.getStringArrayListExtra("image_selected");
            if ((photoPaths.size() + photos.size()) > 9) {
                DialogUtils.postToast(this, "照片上传数量不能大于8张");
            } else {
                photoPaths.addAll(0, photos);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press opens this confirmation; finish runs only from the dialog's confirm
        // button.
        DialogHelper.showDialog(this,"关闭诊断详情","信息尚未保存，您要关闭吗?","关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page-time statistics need a matching onResume and onPause call for each visit.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Inner (non-static) class so its listeners can reach focusMode, setInsertListener, getWindow
     * and updateInsertVisibility of the enclosing activity.
     */
    public class SolutionAdapter extends RecyclerView.Adapter {

        private List<SolutionBean> solutions;

        private final boolean editable = true;

        private Activity activity;

        private SparseArray<String> contents = new SparseArray<>();

        /**
         * Gives every starting solution a fresh SectionBean; showPicker stores wheel positions in
         * it.
         */
        public SolutionAdapter(List<SolutionBean> solutions, Activity activity) {
            this.solutions = solutions;
            this.activity = activity;
            for (SolutionBean solutionBean : solutions) {
                solutionBean.setSection(new SectionBean());
            }

        }

        /**
         * Clears and refills the list it already holds instead of swapping the reference, so the
         * activity's solutions field stays the same list. Incoming beans keep whatever SectionBean
         * they carry.
         */
        public void setSolutions(List<SolutionBean> solutions) {
            this.solutions.clear();
            this.solutions.addAll(solutions);
            for (int i = 0; i < solutions.size(); i++) {
                contents.put(i, solutions.get(i).getContent());
            }
            notifyDataSetChanged();
        }

        public SolutionViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // Inflated with the application context from AppConfig; the parent is passed with
            // attachToRoot false so the row gets RecyclerView layout params without being added
            // twice.
            View itemView = LayoutInflater.from(AppConfig.getApplication()).inflate(R.layout.item_solution, parent, false);
            return new SolutionViewHolder(itemView);

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SolutionViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }


        public void bindHolder(final SolutionViewHolder holder, final int flag) {
            // The row is read through holder.getAdapterPosition rather than the flag argument;
            // flag only drives the visible number.
            final SolutionBean solution = solutions.get(holder.getAdapterPosition());
            // Holders are kept out of the recycled pool, so a view that scrolls away is not handed
            // to another row.
            holder.setIsRecyclable(false);
            // The watcher writes into the SolutionBean captured on this bind, trimming the text on
            // every edit.
            final TextWatcher textWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    solution.setContent(s.toString().trim());
                }

            };

            // Numbering appears only with several rows, e.g. the third row reads 解决方案3; a single
            // row keeps its existing title text.
            if (solutions.size() > 1) {
                holder.titleView.setText("解决方案" + (flag + 1));
            }


            // Both prices must be set to show a range such as 500元~1000元; otherwise the prompt
            // text is shown.
            if (StringUtils.isEmpty(solution.getMinPrice()) || StringUtils.isEmpty(solution.getMaxPrice())) {
                holder.priceView.setText("请添加预计费用");
            } else {
                holder.priceView.setText(solution.getMinPrice() + "~" + solution.getMaxPrice());
            }

            if (StringUtils.isEmpty(solution.getEstimateTime())) {
                holder.timeView.setText("请添加预计时间");
            } else {
                holder.timeView.setText(solution.getEstimateTime());
            }


            // On a holder's first bind this runs before the watcher is attached, so it does not
            // pass through it; on later binds the attached watcher stores the text back.
            holder.descEdit.setText(TextUtils.isEmpty(solution.getContent()) ? "" : solution.getContent());


            // The true tag marks that listeners were already attached to this editor, preventing a
            // second watcher and duplicate listeners on rebinds; everything in this block runs
            // once per holder.
            if (holder.descEdit.getTag() == null || !(Boolean) holder.descEdit.getTag()) {
                holder.descEdit.addTextChangedListener(textWatcher);
                holder.descEdit.setTag(true);
                holder.descEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Focus switches insert mode to solution phrases and points
                            // insertListener at this editor, so a chosen phrase goes in at its
                            // cursor.
                            focusMode = 2;
                            ((DiagnosisDetailActivity) activity).setInsertListener(new InsertTextListener() {
                                @Override
                                public void insertText(String text) {
                                    int index = holder.descEdit.getSelectionStart();
                                    holder.descEdit.getText().insert(index, text);
                                }
                            });
                        }
                    }
                });

                // Same keyboard-gap check as the question description, so the insert button also
                // follows the keyboard while a solution is edited.
                final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                        int heightDifference = screenHeight - r.bottom;
                        updateInsertVisibility(heightDifference);
                    }
                };
                holder.descEdit.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                // On attach the listener is removed before being added again so it is never
                // registered twice on the observer; on detach it is removed.
                holder.descEdit.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                        v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        v.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                    }
                });

                holder.pricePanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is read at click time so the picker writes to the row this
                        // holder shows now.
                        showPicker(1, holder.priceView, holder.getAdapterPosition(), solutions.get(holder.getAdapterPosition()).getSection());
                    }
                });

                holder.timePanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPicker(2, holder.timeView, holder.getAdapterPosition(), solutions.get(holder.getAdapterPosition()).getSection());
                    }
                });

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showConfirmDialog(activity, "确认删除?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // At least one solution must remain.
                                if (solutions.size() == 1) {
                                    DialogUtils.postToast(activity, "已经是最后一条了,不能再删了");
                                } else {
                                    solutions.remove(holder.getAdapterPosition());
                                    if (solutions.size() == 1) {
                                        // bindHolder leaves the title untouched for a single row,
                                        // so it is reset here explicitly.
                                        holder.titleView.setText("解决方案");
                                    }
                                    notifyDataSetChanged();
                                }

                            }


                        });
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return solutions.size();
        }

        public void addSolution(SolutionBean solution) {
            // Every added row gets its own SectionBean before it is shown; notifyDataSetChanged
            // rebinds all rows so the numbering updates.
            solution.setSection(new SectionBean());
            solutions.add(solution);
            notifyDataSetChanged();
        }

        public List<SolutionBean> getSolutions() {
            // Returns the live list; callers that change it change the adapter's data.
            return solutions;
        }


        public class SolutionViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private TextView priceView;
            private TextView timeView;
            private EditText descEdit;
            private FrameLayout pricePanel;
            private FrameLayout timePanel;
            private ImageView deleteButton;


            public SolutionViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                priceView = (TextView) itemView.findViewById(R.id.tv_estimate_price);
                timeView = (TextView) itemView.findViewById(R.id.tv_estimate_time);
                descEdit = (EditText) itemView.findViewById(R.id.et_solution_desc);
                pricePanel = (FrameLayout) itemView.findViewById(R.id.fl_estimate_price);
                timePanel = (FrameLayout) itemView.findViewById(R.id.fl_estimate_time);
                deleteButton = (ImageView) itemView.findViewById(R.id.im_solution_del);


                // Registers the editor in the activity's solutionEdits list each time a holder is
                // created.
                solutionEdits.add(descEdit);
            }

        }


        /**
         * type 1 picks a price range with two wheels; type 2 picks a duration with the first wheel
         * only, and priceView is then the time view. Confirming writes into the solution at
         * position and stores the wheel indexes in section, so the next opening starts from the
         * same choice.
         */
        private void showPicker(final int type, final TextView priceView, final int position, final SectionBean section) {
            final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.BottomDialog).create();
            final View inflate = LayoutInflater.from(activity).inflate(R.layout.bottom_dialog_choose_price, null);
            final WheelView wheelMin = (WheelView) inflate.findViewById(R.id.min);
            final WheelView wheelMax = (WheelView) inflate.findViewById(R.id.max);
            // The second wheel and the separator between the wheels are hidden for durations.
            if (type == 2) {
                inflate.findViewById(R.id.ll_max).setVisibility(View.GONE);
                inflate.findViewById(R.id.middle).setVisibility(View.GONE);
            }

            inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            inflate.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        // The two end entries replace the range text, but both raw items are still
                        // saved as minimum and maximum price, so the completeness check sees both
                        // set.
                        if (wheelMin.getSeletedItem().equals("未知")) {
                            priceView.setText("未知");
                        } else if (wheelMin.getSeletedItem().equals("50000元以上")) {
                            priceView.setText("50000元以上");
                        } else {
                            priceView.setText(wheelMin.getSeletedItem() + "~" + wheelMax.getSeletedItem());
                        }
                        solutions.get(position).setMinPrice(wheelMin.getSeletedItem());
                        solutions.get(position).setMaxPrice(wheelMax.getSeletedItem());
                        section.setMinPriceSection(wheelMin.getSeletedIndex());
                        section.setMaxPriceSection(wheelMax.getSeletedIndex());
                    } else {
                        String estimateTime = wheelMin.getSeletedItem();
                        priceView.setText(estimateTime);
                        solutions.get(position).setEstimateTime(estimateTime);
                        // predictDay encodes the choice: 未知 gives -1, 一个月以上 gives -2, otherwise
                        // the trailing 天 is cut, so 1.5天 gives 1.5 and 3天 gives 3.
                        String predictDay = "-1";
                        if (estimateTime.equals("未知")) {
                            predictDay = "-1";
                        } else if (estimateTime.equals("一个月以上")) {
                            predictDay = "-2";
                        } else {
                            predictDay = estimateTime.substring(0, estimateTime.length() - 1);
                        }

                        solutions.get(position).setPredictDay(predictDay);
                        section.setTimeSection(wheelMin.getSeletedIndex());
                    }
                    dialog.dismiss();
                }
            });

            // Price minimum list, 78 entries: 未知, 0元, then 100 to 2000 in steps of 100 (20), 2500
            // to 10000 in steps of 500 (16), 11000 to 49000 in steps of 1000 (39), then 50000元以上.
            List<String> minList = new ArrayList<>();
            if (type == 1) {
                minList.add("未知");
                minList.add("0元");
                int base = 0;
                for (int i = 0; i < 75; i++) {
                    if (i < 20) {
                        base = base + 100;
                        minList.add(base + "元");
                    } else if (i >= 20 && i < 36) {
                        base = base + 500;
                        minList.add(base + "元");
                    } else if (i >= 36 && i < 75) {
                        base = base + 1000;
                        minList.add(base + "元");
                    }
                }
                minList.add("50000元以上");
            } else {
                minList.add("未知");
                // Duration list, 62 entries: 未知, then 0.5天 to 30天 in half days, then 一个月以上. Even i
                // lands on a half and prints the double (0.5天, 1.5天); odd i is whole and is cast
                // to int so it prints 1天, not 1.0天.
                double base = 0;
                for (int i = 0; i < 60; i++) {
                    base = base + 0.5;
                    if (i % 2 == 0) {
                        minList.add(base + "天");
                    } else {
                        minList.add((int) base + "天");
                    }
                }
                minList.add("一个月以上");
            }


            // Maximum list, also 78 entries: 未知, 100元, then 200 to 2000 (19), 2500 to 10000 (16),
            // 11000 to 50000 (40), then --. From 100元 to 49000元 the value at index k here equals
            // the value at index k+1 in the price minimum list, e.g. 100元 sits at 1 here and at 2
            // there.
            List<String> maxList = new ArrayList<>();
            maxList.add("未知");
            maxList.add("100元");
            int base = 100;
            for (int i = 0; i < 75; i++) {
                if (i < 19) {
                    base = base + 100;
                    maxList.add(base + "元");
                } else if (i >= 19 && i < 35) {
                    base = base + 500;
                    maxList.add(base + "元");
                } else if (i >= 35 && i < 75) {
                    base = base + 1000;
                    maxList.add(base + "元");
                }
            }
            maxList.add("--");

            wheelMin.setItems(minList);
            wheelMax.setItems(maxList);
            wheelMin.setOffset(1);
            wheelMax.setOffset(1);

            // Time and price keep separate stored indexes in section, so reopening either picker
            // restores its own last choice.
            if (type == 2) {
                wheelMin.setSeletion(section.getTimeSection());
            } else {
                wheelMin.setSeletion(section.getMinPriceSection());
            }
            wheelMax.setSeletion(section.getMaxPriceSection());

            inflate.setMinimumWidth(10000);
            dialog.setView(inflate);
            wheelMin.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

                @Override
                public void onSelected(int selectedIndex, String item) {
                    super.onSelected(selectedIndex, item);
                    // Moves the maximum wheel when the minimum changes to keep the range ordered;
                    // it compares against fixed indexes near the end of the 78-entry lists (76,
                    // 77, 78), so these numbers must change if the list lengths do.
                    if (selectedIndex < 78 && wheelMax.getSeletedIndex() == 77) {
                        wheelMax.setSeletion(76);
                    }
                    if (selectedIndex == 1) {
                        wheelMax.setSeletion(0);
                    } else if (selectedIndex == 78) {
                        wheelMax.setSeletion(77);
                    } else if (selectedIndex > wheelMax.getSeletedIndex()) {
                        wheelMax.setSeletion(selectedIndex - 1);
                    }
                }
            });


            wheelMax.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

                @Override
                public void onSelected(int selectedIndex, String item) {
                    super.onSelected(selectedIndex, item);
                    // Mirror rule for the maximum wheel: it moves the minimum wheel to follow,
                    // using the same fixed end indexes.
                    if (selectedIndex > 1 && wheelMin.getSeletedIndex() == 0) {
                        wheelMin.setSeletion(1);
                    }
                    if (selectedIndex == 78) {
                        wheelMin.setSeletion(77);
                    } else if (selectedIndex <= wheelMin.getSeletedIndex()) {
                        wheelMin.setSeletion(selectedIndex - 1);
                    }
                }
            });
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.show();

        }

    }
}
