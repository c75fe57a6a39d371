/*
 * Backs a selectable image grid. refreshItems rebuilds the shown list from an optional camera
 * placeholder, the remote selected images and the local list. getView binds each cell's check
 * state from the selection list, and the checkbox listener updates that list, enforces
 * maxSelectable and reports through SelectionListener. Selection is matched by path, not by object
 * identity. Thumbnails load through ImageCheckHelper, whose state clearCheckStates resets.
 */
package cn.callalin.android.album.library.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.callalin.android.album.library.model.ImageData;
import cn.callalin.android.album.library.utils.ImageCheckHelper;
import cn.callalin.android.framework.core.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<ImageData> items = new ArrayList<>();
    private ArrayList<ImageData> selectedItems = new ArrayList<>();
    private ImageCheckHelper checkHelper = new ImageCheckHelper();
    private SelectionListener listener;
    /**
     * Starts at 0, so until setMaxSelectable runs every check is refused and refreshItems stars no
     * image.
     */
    private int maxSelectable;
    private boolean checkBoxVisible;

    public ImageGridAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    /**
     * Clears items on every call, so calls replace rather than append, while the selection list
     * carries over between calls.
     */
    public synchronized void refreshItems(List<ImageData> imageList, boolean showCamera, boolean showFirstStarred) {
        items.clear();
        if (showCamera) {
            items.add(new ImageData("Camera"));
        }

        // With the flag set (after a camera shot) the newest image, first in the list, is
        // selected too, unless it already is or the selection is full.
        if (imageList.size() > 0 && showFirstStarred && selectedItems.size() < maxSelectable
                && !isSelected(imageList.get(0))) {
            selectedItems.add(imageList.get(0));
        }
        // Each remote selection is inserted right after the camera slot, so later ones land before
        // earlier ones: with the camera shown and remote selections [A, B], items become [Camera,
        // B, A] before imageList is appended.
        for (ImageData imageData : selectedItems) {
            if (!TextUtils.isEmpty(imageData.getPath()) && (imageData.getPath().startsWith("http://") || imageData.getPath().startsWith("https://"))) {
                if (showCamera) {
                    items.add(1, imageData);
                } else {
                    items.add(0, imageData);
                }
            }
        }
        // Local images follow, and a selected local image appears only here, at its place in
        // imageList.
        items.addAll(imageList);
        notifyDataSetChanged();
    }

    public void setMaxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
    }

    public void setCheckBoxVisible(boolean checkBoxVisible) {
        this.checkBoxVisible = checkBoxVisible;
    }

    public ArrayList<ImageData> getItems() {
        return items;
    }

    public ArrayList<ImageData> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ImageData getImage(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemViewHolder itemHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.album__item_image, parent, false);
            itemHolder = new ItemViewHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemViewHolder) convertView.getTag();
            // reset removes the old checked-change listener before setChecked below, so restoring
            // a recycled cell's state does not run the selection logic for the new item.
            itemHolder.reset();
        }

        final ImageData data = items.get(position);
        // The "Camera" path marks the placeholder added by refreshItems; it gets the camera icon
        // and no checkbox.
        if ("Camera".equals(data.getPath())) {
            itemHolder.imageView.setImageResource(R.drawable.album__camera_item_image);
            itemHolder.checkBoxLayout.setVisibility(View.GONE);  //not visible
        } else {
            itemHolder.checkBoxLayout.setVisibility(View.VISIBLE);
            boolean checked = isSelected(data);
            itemHolder.setChecked(checked);
            if (checked) {
                itemHolder.background.setBackgroundColor(parent.getContext().getResources().getColor(R.color.album__transparent_50_white));
            } else {
                itemHolder.background.setBackgroundColor(Color.TRANSPARENT);
            }
            // A tap anywhere in the checkbox area toggles the box, which then goes through the
            // listener below.
            itemHolder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemHolder.checkBox.toggle();
                }
            });
            itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Over the limit the box unchecks itself, which re-enters this listener with
                    // isChecked false; removeSelected then finds nothing to remove and the
                    // unchanged count is reported. Example: with max 3 and 3 selected, a fourth
                    // tap calls onMaxReached and the selection stays at 3.
                    if (isChecked && selectedItems.size() >= maxSelectable) {
                        buttonView.setChecked(false);
                        if (listener != null) {
                            listener.onMaxReached();
                        }
                    } else {
                        if (isChecked) {
                            selectedItems.add(data);
                            itemHolder.background.setBackgroundColor(activity.getResources().getColor(R.color.album__transparent_50_white));
                        } else {
                            removeSelected(data);
                            itemHolder.background.setBackgroundColor(Color.TRANSPARENT);
                        }
                        if (listener != null) {
                            listener.onSelectionChanged(selectedItems.size());
                        }
                    }
                }
            });

            checkHelper.loadImage(checkBoxVisible, data, itemHolder.imageView);
        }
        return convertView;
    }

    /**
     * Replaces the selection without notifying, so shown check states change only at the next
     * refresh or rebind.
     */
    public void setSelectedItems(List<ImageData> items) {
        selectedItems.clear();
        selectedItems.addAll(items);
    }

    /**
     * Removes only the first entry with an equal path and returns whether one was found; the break
     * right after the removal ends the loop before the iterator is used again.
     */
    public boolean removeSelected(ImageData data) {
        boolean find = false;
        for (ImageData imageData : this.selectedItems) {
            if (imageData.getPath().equals(data.getPath())) {
                this.selectedItems.remove(imageData);
                find = true;
                break;
            }
        }
        return find;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Linear scan that compares paths.
     */
    private boolean isSelected(ImageData data) {
        boolean selected = false;
        for (ImageData imageData : selectedItems) {
            if (imageData.getPath().equals(data.getPath())) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    public void clearCheckStates() {
        checkHelper.clear();
    }

    private class ItemViewHolder {
        public CheckBox checkBox;
        public View background;
        public View checkBoxLayout;
        public ImageView imageView;

        private ItemViewHolder(View convertView) {
            this.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            this.background = convertView.findViewById(R.id.view_bg);
            this.checkBoxLayout = convertView.findViewById(R.id.layout_check_box);
            this.imageView = (ImageView) convertView.findViewById(R.id.imageview);
        }

        public void reset() {
            checkBox.setOnCheckedChangeListener(null);
            background.setBackgroundColor(Color.TRANSPARENT);
            imageView.setImageResource(R.drawable.album__default_item_image);
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }
    }

    public interface SelectionListener {
        void onMaxReached();

        void onSelectionChanged(int selectedCount);
    }

}
