/*
 * Lists albums with their name, image count and a cover thumbnail. On each cache miss a new thread
 * decodes the cover. The result goes into a map shared by those threads and the UI thread, keyed
 * by cover path. It is then posted back to the UI thread and applied only if the row still shows
 * the same album. clearCache drops every cached bitmap.
 */
package cn.callalin.android.album.library.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.album.library.model.AlbumInfo;
import cn.callalin.android.album.library.utils.ImageDecoder;
import cn.callalin.android.framework.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumListAdapter extends BaseAdapter {

    private List<AlbumInfo> albums = new ArrayList<>();
    /**
     * Synchronized because decoding threads put entries while the UI thread reads them.
     */
    private Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private Activity activity;

    public AlbumListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    /**
     * Replaces the list, so reloading after a camera shot does not repeat the albums.
     */
    public void setAlbums(List<AlbumInfo> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    public AlbumInfo getAlbum(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A row view is inflated once and then reused through the ViewHolder stored in its
            // tag, which spares the lookups on later binds.
            convertView = View.inflate(parent.getContext(), R.layout.album__item_album_image, null);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_image);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AlbumInfo info = albums.get(position);

        viewHolder.titleView.setText(info.getName());
        viewHolder.countView.setText(info.getImageCount() + "张");

        final String path = info.getCoverPath();
        // Tagging the image with the cover path records which album the row is bound to now; a
        // recycled row gets its new tag before any older decode returns.
        viewHolder.thumbnail.setTag(path);
        // The default image is set first, so a recycled row does not keep showing the previous
        // album's cover while decoding.
        viewHolder.thumbnail.setImageResource(R.drawable.album__default_item_image);
        if (bitmapCache.get(path) != null) {
            viewHolder.thumbnail.setImageBitmap(bitmapCache.get(path));
        } else {
            new Thread() {
                @Override
                public void run() {
                    final Bitmap bitmap = ImageDecoder.decodeThumbnail(path, 200);
                    // A failed decode is not cached, so the next bind of that album tries again.
                    if (bitmap != null) {
                        bitmapCache.put(path, bitmap);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a row bound to album A is recycled for album B before A's
                            // cover is decoded; the tag now holds B's path, so A's bitmap is
                            // cached but not shown in this row.
                            if (bitmap != null && path.equals(viewHolder.thumbnail.getTag().toString())) {
                                viewHolder.thumbnail.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }.start();
        }

        return convertView;
    }

    public void clearCache() {
        bitmapCache.clear();
    }

    private static class ViewHolder {
        public ImageView thumbnail;
        public TextView titleView;
        public TextView countView;
        public CheckBox checkBox;
    }
}
