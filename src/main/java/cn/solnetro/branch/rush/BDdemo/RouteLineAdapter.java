package cn.solnetro.branch.rush.BDdemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

import cn.solnetro.branch.R;

/**
 * Lists candidate routes for the route choice dialog: "路线N" with its length and time.
 */
public class RouteLineAdapter extends BaseAdapter {

    public enum Type {
        MASS_TRANSIT_ROUTE,
        TRANSIT_ROUTE,
        DRIVING_ROUTE,
        WALKING_ROUTE
    }

    private final Context context;
    private final List<? extends RouteLine> routeLines;
    private final Type type;

    public RouteLineAdapter(Context context, List<? extends RouteLine> routeLines, Type type) {
        this.context = context;
        this.routeLines = routeLines;
        this.type = type;
    }

    @Override
    public int getCount() {
        return routeLines.size();
    }

    @Override
    public Object getItem(int position) {
        return routeLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rush_item_route_line, parent, false);
        }
        RouteLine line = routeLines.get(position);
        ((TextView) convertView.findViewById(R.id.rush_route_name)).setText("路线" + (position + 1));
        String info;
        int minutes = line.getDuration() / 60;
        if (type == Type.DRIVING_ROUTE || type == Type.WALKING_ROUTE) {
            info = "距离:" + line.getDistance() + "米  时间:" + minutes + "分钟";
        } else {
            info = "时间:" + minutes + "分钟  距离:" + line.getDistance() + "米";
        }
        ((TextView) convertView.findViewById(R.id.rush_route_info)).setText(info);
        return convertView;
    }
}
