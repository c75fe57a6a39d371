// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): route searches need
// Baidu's road and transit data, which the app does not have, so every search is answered, on the
// main thread, with RESULT_NOT_FOUND and no route. A search with a missing end is refused (false).
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (!accept(option == null ? null : option.from, option == null ? null : option.to)) {
            return false;
        }
        final WalkingRouteResult result = new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (!accept(option == null ? null : option.from, option == null ? null : option.to)) {
            return false;
        }
        final DrivingRouteResult result = new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        if (!accept(option == null ? null : option.from, option == null ? null : option.to)) {
            return false;
        }
        final BikingRouteResult result = new BikingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetBikingRouteResult(result);
            }
        });
        return true;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        if (!accept(option == null ? null : option.from, option == null ? null : option.to)) {
            return false;
        }
        final TransitRouteResult result = new TransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTransitRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private boolean accept(PlanNode from, PlanNode to) {
        return !destroyed && listener != null && from != null && to != null;
    }

    private void post(final Runnable delivery) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    delivery.run();
                }
            }
        });
    }
}
