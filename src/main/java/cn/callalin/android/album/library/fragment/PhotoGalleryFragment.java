package cn.callalin.android.album.library.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.album.library.adapter.PhotoDetailAdapter;

import java.util.ArrayList;

/**
 * Full-screen pager over the pictures in argument "uri_list" (urls or local paths), opened at
 * "default_position".
 */
public class PhotoGalleryFragment extends Fragment {

    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setBackgroundColor(0xff000000);
        Bundle args = getArguments();
        ArrayList<String> uris = args != null ? args.getStringArrayList("uri_list") : null;
        if (uris == null) {
            uris = new ArrayList<>();
        }
        int position = args != null ? args.getInt("default_position", 0) : 0;
        viewPager.setAdapter(new PhotoDetailAdapter(uris));
        if (position > 0 && position < uris.size()) {
            viewPager.setCurrentItem(position);
        }
        return viewPager;
    }

    public int getCurrentPosition() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }
}
