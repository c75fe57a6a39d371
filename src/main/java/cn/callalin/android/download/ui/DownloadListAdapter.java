/*
 * Shows the in-progress and ended download lists as a single flat list. Each group is preceded by
 * a title row, and every row position is mapped to its group by arithmetic on ongoingList's size.
 * Rows show a title, status or size, and a progress or time field. Each row also has an action
 * button whose label comes from the task status. Clicks are dispatched on that label text to
 * pause, resume, remove or open a task through DownloadManager.
 */
package cn.callalin.android.download.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.client.DownloadManager;
import cn.callalin.android.framework.core.R;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * download列表适配器
 * 支持两类item,正在下载item,已下载item
 */
public class DownloadListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * These are the same list objects as the activity's, and they are edited from outside. All
     * position arithmetic reads their current sizes.
     */
    List<DownloadEntity> ongoingList;
    List<DownloadEntity> finishedList;

    public DownloadListAdapter(Context context, List<DownloadEntity> ongoingList, List<DownloadEntity> finishedList) {
        this.context = context;
        this.ongoingList = ongoingList;
        this.finishedList = finishedList;
    }

    @Override
    public int getCount() {
        // Two title rows are added to the entries. Example: 3 ongoing and 2 finished give 3 + 1 +
        // 2 + 1 = 7 rows.
        return ongoingList.size() + 1 + finishedList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With n ongoing entries, the layout is: position 0 is the title row (type 0), positions
        // 1..n are ongoing rows (type 1), position n+1 is the second title row, and higher
        // positions are finished rows (type 2).
        if (position == 0 || position == ongoingList.size() + 1) {
            return 0;
        } else if (position < (ongoingList.size() + 1)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getViewTypeCount() {
        // There are three types (title, ongoing, finished), so the list recycles a view only into
        // a row of the same type. The tag holder therefore always has the class that getView casts
        // to.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated and given a holder only when nothing is recycled. The branch
        // conditions repeat getItemViewType's and must stay in step with it.
        if (convertView == null) {
            if (position == 0 || position == ongoingList.size() + 1) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dm__list_group_title, parent, false);
            } else if (position < (ongoingList.size() + 1)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dm__ongoing_list_item, parent, false);
                OngoingViewHolder holder = new OngoingViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.action = (Button) convertView.findViewById(R.id.action);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dm__finished_list_item, parent, false);
                FinishedViewHolder holder = new FinishedViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.action = (Button) convertView.findViewById(R.id.action);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                convertView.setTag(holder);
            }
        }
        if (position == 0 || position == ongoingList.size() + 1) {
            TextView textView = (TextView) convertView;
            textView.setText(position == 0 ? "正在下载" : "已下载");
        } else if (position < (ongoingList.size() + 1)) {
            DownloadEntity entity = ongoingList.get(position - 1);
            OngoingViewHolder holder = (OngoingViewHolder) convertView.getTag();
            holder.title.setText(entity.getTitle());
            holder.status.setText(statusText(entity.getDownloadStatus()));
            holder.action.setText(actionText(entity.getDownloadStatus()));
            // A content length of zero gives 0 instead of dividing by zero. The multiply happens
            // in long before the divide, so precision is kept: 512 of 2048 bytes gives
            // 100*512/2048 = 25.
            int progress = entity.getContentLength() == 0 ? 0 : (int) (100 * entity.getDownloadedLength() / entity.getContentLength());
            holder.progress.setProgress(progress);
            // The row position is stored on the button so that onClick can find the entity again,
            // even though the button is reused across rows.
            holder.action.setTag(position);
            holder.action.setOnClickListener(this);
        } else {
            // This index skips both title rows. Example: with n=3, position 5 maps to finishedList
            // index 5-2-3 = 0.
            DownloadEntity entity = finishedList.get(position - 2 - (ongoingList.size()));
            FinishedViewHolder holder = (FinishedViewHolder) convertView.getTag();
            holder.title.setText(entity.getTitle());
            holder.time.setText(new Date(entity.getFinishTime()).toString());
            holder.size.setText(formatSize(entity.getContentLength()));
            holder.action.setText(actionText(entity.getDownloadStatus()));
            holder.action.setTag(position);
            holder.action.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // This reads the position tag that getView stored and resolves the entity with the same
        // arithmetic as getView.
        int position = (int) v.getTag();
        DownloadEntity entity ;
        if (position < (ongoingList.size() + 1)) {
            entity = ongoingList.get(position - 1);
        } else {
            entity = finishedList.get(position - 2 - (ongoingList.size()));
        }
        // The click action is chosen by comparing the button label with actionText's strings, so
        // changing a label there silently disables its branch here. The labels "下载" and "请等待..."
        // match no branch and do nothing.
        String actionText = ((Button) v).getText().toString();
        if (actionText.equals("暂停")) {
            DownloadManager.getInstance(context).pause(entity.getId());
        } else if (actionText.equals("打开")) {
            // The MIME type is always the one for the "apk" extension, whatever the stored file
            // is. The file is opened with an ACTION_VIEW intent on its store path.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(entity.getStorePath())), type);
            context.startActivity(intent);
        } else if (actionText.equals("删除")) {
            DownloadManager.getInstance(context).remove(entity.getId());
        } else if (actionText.equals("重启")) {
            DownloadManager.getInstance(context).resume(entity.getId());
        }
    }

    /**
     * Each unit step shifts right, which truncates: 1536 gives "1K" and 3,500,000 gives "3M".
     * Sizes of 256 GiB or more fall through to the final text.
     */
    String formatSize(long size) {
        if (size < 1024) {
            return String.format("%dB", size);
        } else if (size < 1024 * 1024) {
            return String.format("%dK", size >> 10);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%dM", size >> 20);
        } else if ((size >> 30) < 256) {
            return String.format("%dG", size >> 30);
        } else {
            return "太大了吧..";
        }
    }

    /**
     * Returns null for any status code not listed, including 0.
     */
    String statusText(int status) {
        String text = null;
        switch (status) {
            case 1:
                text = "等待队列";
                break;
            case 8:
                text = "下载中...";
                break;
            case 16:
                text = "用户暂停";
                break;
            case 2:
                text = "等待重试";
                break;
            case 4:
                text = "等待网路";
                break;
            case 32:
                text = "完成";
                break;
            case 64:
                text = "下载失败";
                break;
            case 128:
                text = "内部错误";
                break;
            case 256:
                text = "系统资源不足";
                break;
        }
        return text;
    }

    /**
     * Returns null for unlisted codes. Code 0 maps to "下载", which onClick does not handle.
     */
    String actionText(int status) {
        String text = null;
        switch (status) {
            case 0:
                text = "下载";
                break;
            case 8:
                text = "暂停";
                break;
            case 32:
                text = "打开";
                break;
            case 128:
            case 64:
                text = "删除";
                break;
            case 16:
                text = "重启";
                break;
            case 1:
            case 2:
            case 4:
            case 256:
                text = "请等待...";
                break;
        }
        return text;
    }

    /**
     * Holders cache the child views of an inflated row, so findViewById runs once per inflated
     * view and not on every bind.
     */
    static class OngoingViewHolder {
        TextView title;
        ProgressBar progress;
        Button action;
        TextView status;
    }

    static class FinishedViewHolder {
        TextView title;
        TextView time;
        TextView size;
        Button action;
    }

}
