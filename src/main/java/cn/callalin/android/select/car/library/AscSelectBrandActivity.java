/*
 * Shows car brands in letter groups, with an optional hot-brand strip and an optional "all brands"
 * row, and hands the chosen brand back to the caller or passes it on to the car screen.
 * parseExtras reads the AscSelectCarParam and isArgsValid rejects a null one. initViews builds the
 * headers, listeners, adapter and presenter, and loadData needs that presenter. The presenter
 * answers through showBrandGroups and showHotBrands. A pick goes through selectBrand, and the
 * field selectedBrand carries it across the child screen so onActivityResult can merge it into the
 * returned result.
 */
package cn.callalin.android.select.car.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.utils.ImageLoaderHelper;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.select.car.library.adapter.BrandListAdapter;
import cn.callalin.android.select.car.library.base.BaseActivity;
import cn.callalin.android.select.car.library.model.entity.AscBrandEntity;
import cn.callalin.android.select.car.library.model.entity.AscBrandGroupEntity;
import cn.callalin.android.select.car.library.presenter.BrandPresenter;
import cn.callalin.android.select.car.library.view.BrandView;
import cn.callalin.android.select.car.library.widget.AscHorizontalElementView;
import cn.callalin.android.select.car.library.widget.LetterIndexBar;
import cn.callalin.android.select.car.library.widget.LetterIndexFloat;
import cn.callalin.android.select.car.library.widget.PinnedHeaderListView;
import cn.callalin.android.select.car.library.widget.loadview.LoadView;

import java.util.ArrayList;
import java.util.List;

public class AscSelectBrandActivity extends BaseActivity implements BrandView {

    PinnedHeaderListView brandListView;
    LetterIndexBar letterIndexBar;
    LetterIndexFloat letterIndexFloat;
    View hotBrandHeader;
    AscHorizontalElementView hotBrandView;

    BrandListAdapter brandAdapter;
    BrandPresenter brandPresenter;

    /**
     * Brand picked last, from a hot-brand item or a list row; onActivityResult reads it after the
     * child screen returns and clears it when no result comes back.
     */
    AscBrandEntity selectedBrand;
    /**
     * Parsed from the extras and changed in place: its show flags may be cleared in parseExtras,
     * and selectBrand sets its brandId before passing the same object to the next screen.
     */
    AscSelectCarParam carParam;

    @Override
    protected int getLayoutId() {
        return R.layout.asc__select_brand_activity;
    }

    @Override
    protected void parseExtras(Bundle db) {
        carParam = AscSelectNavigator.getCarParam(db);
        // brand-only selection
        if (carParam != null && carParam.getMode() == 0)
            carParam.setShowAllCarOption(false).setShowAllOther(false);
    }

    @Override
    protected boolean isArgsValid() {
        // Only a null param is rejected; no brand or serial id is required on this screen.
        return carParam != null;
    }

    @Override
    protected void initViews(Bundle db) {
        brandListView = (PinnedHeaderListView) findViewById(R.id.list_select_brand_list);


        letterIndexBar = (LetterIndexBar) findViewById(R.id.select_brand_letter_index_bar);
        letterIndexFloat = (LetterIndexFloat) findViewById(R.id.select_brand_letter_index_float);

        // hot brands
        if (carParam.getShowHotBrand()) {

            // Inflated against the list but not attached, so the list's layout params apply; it is
            // then added with null data and isSelectable false, so tapping it does not select a
            // list row.
            hotBrandHeader = LayoutInflater.from(this).inflate(R.layout.asc_hot_brand_header, brandListView, false);
            View hotBrandHeaderTitle = hotBrandHeader.findViewById(R.id.hot_brand_header_title);
            hotBrandView = (AscHorizontalElementView) hotBrandHeader.findViewById(R.id.hot_brand_header_items);
            brandListView.addHeaderView(hotBrandHeader, null, false);
            hotBrandHeaderTitle.setVisibility(carParam.getShowHotBrandTitle() ? View.VISIBLE : View.GONE);
            // Kept hidden until showHotBrands delivers data, so an empty strip never shows while
            // loading.
            hotBrandHeader.setVisibility(View.GONE);
            hotBrandView.setAdapter(new AscHorizontalElementView.ItemBinder<AscBrandEntity>() {

                @Override
                public void bindHotBrandItem(View view, AscBrandEntity brandEntity, int index) {

                    ImageView image = (ImageView) view.findViewById(R.id.hot_brand_header_item_image);
                    TextView title = (TextView) view.findViewById(R.id.hot_brand_header_item_title);

                    // A null entry leaves the item's title and image unchanged.
                    if (brandEntity != null) {
                        title.setText(brandEntity.getName());
                        ImageLoaderHelper.getImageLoader().displayImage(brandEntity.getLogoUrl(), image);
                    }
                }
            });
            hotBrandView.setOnItemClickListener(new AscHorizontalElementView.ItemClickListener<AscBrandEntity>() {

                @Override
                public void onHotBrandClick(View v, List<AscBrandEntity> data, AscBrandEntity entity, int index) {
                    // Hot-brand taps go through the same selectBrand path as list rows.
                    selectedBrand = entity;
                    selectBrand();
                }
            });
        }

        // header

        if (carParam.getShowAllBrand()) {
            View headerView = LayoutInflater.from(this).inflate(R.layout.asc__brand_list_item, brandListView, false);
            ImageView headerIv = (ImageView) headerView.findViewById(R.id.iv_brand_list_item_image);
            TextView headerTv = (TextView) headerView.findViewById(R.id.tv_brand_list_item_title);
            View headerAd = headerView.findViewById(R.id.iv_brand_list_item_ad);
            View dividerView = headerView.findViewById(R.id.v_brand_list_divider);

            headerIv.setImageResource(R.drawable.asc__jiangjia_quanbupinpai);
            headerTv.setText(AscBrandEntity.ALL.getName());
            headerAd.setVisibility(View.GONE);
            // Shown when either the all-car option or the all-other option is on; in mode 0 both
            // are off, so it stays hidden.
            dividerView.setVisibility(carParam.getShowAllCarOption() || carParam.getShowAllOther() ? View.VISIBLE : View.GONE);

            // onHeaderClick uses this tag to tell this row apart from the hot-brand header.
            headerView.setTag("all");
            brandListView.addHeaderView(headerView);
        }


        brandListView.setOnItemClickListener(new PinnedHeaderListView.HeaderItemClickListener() {
            @Override
            public void onHeaderClick(AdapterView<?> parent, View view, int position, long id) {
                // The "all" row returns AscBrandEntity.ALL at once, in any mode, without opening
                // the car screen.
                if ("all".equals(view.getTag())) {
                    Intent intent = new Intent();
                    AscSelectCarResult carResult = new AscSelectCarResult();
                    carResult.setBrandEntity(AscBrandEntity.ALL);
                    AscSelectNavigator.putResult(intent, carResult);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onGroupClick(AdapterView<?> parent, View view, int groupPosition, int position, long id) {
            }

            @Override
            public void onChildClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, int position, long identity) {
                // The pinned list reports the group and child indexes, and the adapter turns them
                // into a brand; a null brand makes selectBrand do nothing.
                selectedBrand = brandAdapter.getBrand(groupPosition, childPosition);
                selectBrand();
            }
        });

        letterIndexBar.setLetterIndexFloat(letterIndexFloat);

        letterIndexBar.setOneScrollListener(new LetterIndexBar.ScrollListener() {
            @Override
            public void onScroll() {
            }
        });
        letterIndexBar.setOnTouchingLetterChangedListener(new LetterIndexBar.LetterChangeListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // "#" jumps to the top of the list
                if ("#".equalsIgnoreCase(s)) {
                    brandListView.setSelection(0);
                } else {
                    // findGroupPosition gives -1 when no group starts with that letter, and then
                    // nothing scrolls. Otherwise the group's adapter offset is shifted by the
                    // header count, because ListView positions count headers too. For example,
                    // with both headers present and a group at offset 10, setSelection(12) is
                    // called.
                    int groupPosition = brandAdapter.findGroupPosition(s.charAt(0));
                    int position = groupPosition == -1 ? -1 : brandAdapter.getGroupOffset(groupPosition);
                    int headerCount = brandListView.getHeaderViewsCount();
                    if (position != -1) brandListView.setSelection(position + headerCount);
                }
            }
        });


        // Created empty and filled only in showBrandGroups.
        brandAdapter = new BrandListAdapter(this);
        brandListView.setAdapter(brandAdapter);

        // Created last; loadData and onRefresh both call into it.
        brandPresenter = new BrandPresenter(this);
    }

    /**
     * Does nothing without a selection. In mode 0 the brand is returned at once. In any other mode
     * it writes the brand id into carParam and starts the car screen with request code 1, which
     * onActivityResult checks for.
     */
    private void selectBrand() {

        if (selectedBrand != null) {

            if (carParam.getMode() == 0) {
                Intent intent = new Intent();
                AscSelectCarResult carResult = new AscSelectCarResult();
                carResult.setBrandEntity(selectedBrand);
                AscSelectNavigator.putResult(intent, carResult);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            else {
                carParam.setBrandId(selectedBrand.getId());
                AscSelectNavigator.startSelectCar(AscSelectBrandActivity.this, carParam, 1);
            }
        }
    }

    @Override
    protected void loadData() {
        // Hot brands are requested only when the header was built; showHotBrands also checks that
        // the header exists.
        brandPresenter.loadBrandGroups();
        if (carParam.getShowHotBrand()) {
            brandPresenter.loadHotBrands();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked because brandPresenter is assigned only in initViews.
        if (brandPresenter != null) {
            brandPresenter.detach();
        }
    }

    @Override
    protected boolean isLoadViewEnabled() {
        return true;
    }

    @Override
    protected void onRefresh() {
        // Shows the loading state and repeats both requests.
        showLoading();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            AscSelectCarResult carResult = AscSelectNavigator.getResult(data);
            if (resultCode == Activity.RESULT_OK && carResult != null) {
                Intent intent = new Intent();
                // The child's result gets the brand chosen here, replacing any brand it held, so
                // the caller receives the brand together with the deeper choice.
                if (selectedBrand != null) carResult.setBrandEntity(selectedBrand);
                AscSelectNavigator.putResult(intent, carResult);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // A cancel or missing result drops the pick, so the next tap starts over.
                selectedBrand = null;
            }
        }
    }

    @Override
    public String getStatName() {
        return "选择品牌";
    }

    @Override
    public void showBrandGroups(List<AscBrandGroupEntity> groups) {
        brandAdapter.setBrandGroups(groups);
        brandAdapter.notifyDataSetChanged();

        // Letters are built in the same order as the groups, so a touched letter maps back through
        // findGroupPosition.
        List<String> groupNames = new ArrayList<String>();
        for (int i = 0; i < groups.size(); i++) {
            AscBrandGroupEntity group = groups.get(i);
            group.setGroupName(group.getGroupName());

            groupNames.add(group.getGroupName());
        }
        letterIndexBar.setLetters(groupNames, true);

        // The load view switches to an empty state or to the content, depending on whether any
        // groups arrived.
        if (ListUtils.isEmpty(groups))
            getLoadView().setStatus(LoadView.Status.NO_DATA);
        else
            getLoadView().setStatus(LoadView.Status.HAS_DATA);
    }

    @Override
    public void showHotBrands(List<AscBrandEntity> brands) {
        // Null when hot brands are turned off in the param.
        if (hotBrandHeader != null) {
            hotBrandHeader.setVisibility(View.VISIBLE);
            hotBrandView.setData(brands);
        }
    }
}
