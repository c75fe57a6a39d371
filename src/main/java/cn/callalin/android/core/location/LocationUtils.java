package cn.callalin.android.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 定位：保存最近一次结果（10 分钟内有效），需要时向系统定位服务请求一次。
 * 地图 SDK 得到的结果（含城市）可经 setLocation 放入。
 */
public class LocationUtils {

    private static final long VALID_MILLIS = 10 * 60 * 1000L;

    private static volatile LocationInfo cachedLocation;
    private static volatile String ipCity;
    private static final List<LocationListener> PENDING_LISTENERS = new ArrayList<>();

    private LocationUtils() {
    }

    public static void setLocation(LocationInfo location) {
        cachedLocation = location;
    }

    /**
     * 最近一次结果，不论新旧
     */
    public static LocationInfo getCachedLocation() {
        return cachedLocation;
    }

    /**
     * 仍然有效的最近一次结果，没有时为 null
     */
    public static LocationInfo getLocation() {
        LocationInfo location = cachedLocation;
        if (location != null && System.currentTimeMillis() - location.getTime() <= VALID_MILLIS) {
            return location;
        }
        return null;
    }

    public static LocationInfo getCurrentLocation() {
        return getLocation();
    }

    /**
     * 有效结果直接返回；否则在后台线程上等待一次系统定位，最多 timeoutMillis 毫秒，失败为 null
     */
    public static LocationInfo getLocation(long timeoutMillis) {
        LocationInfo location = getLocation();
        if (location != null) {
            return location;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        startLocation(latch);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return getLocation();
    }

    /**
     * 发起一次定位（结果到达后存入）
     */
    public static void startLocation() {
        startLocation(null);
    }

    private static void startLocation(final CountDownLatch latch) {
        final Context context = AppConfig.getApplication();
        if (context == null) {
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && System.currentTimeMillis() - last.getTime() <= VALID_MILLIS) {
                    store(last);
                    if (latch != null) {
                        latch.countDown();
                    }
                    return;
                }
            }
        } catch (SecurityException e) {
            LogUtils.debug("LocationUtils", e);
            return;
        }
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (PENDING_LISTENERS) {
                        for (LocationListener old : PENDING_LISTENERS) {
                            manager.removeUpdates(old);
                        }
                        PENDING_LISTENERS.clear();
                    }
                    for (String provider : manager.getProviders(true)) {
                        LocationListener listener = new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                store(location);
                                if (latch != null) {
                                    latch.countDown();
                                }
                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            @Override
                            public void onProviderEnabled(String provider) {
                            }

                            @Override
                            public void onProviderDisabled(String provider) {
                            }
                        };
                        synchronized (PENDING_LISTENERS) {
                            PENDING_LISTENERS.add(listener);
                        }
                        manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                    }
                } catch (SecurityException e) {
                    LogUtils.debug("LocationUtils", e);
                }
            }
        });
    }

    private static void store(Location location) {
        LocationInfo info = new LocationInfo();
        info.setLatitude(location.getLatitude());
        info.setLongitude(location.getLongitude());
        info.setTime(location.getTime());
        LocationInfo old = cachedLocation;
        if (old != null) {
            // A system fix carries no city: the last known one is kept.
            info.setCityName(old.getCityName());
            info.setCityCode(old.getCityCode());
            info.setAddress(old.getAddress());
        }
        cachedLocation = info;
    }

    /**
     * 没有有效定位结果
     */
    public static boolean isLocationUnavailable() {
        return getLocation() == null;
    }

    public static String getCityCode() {
        LocationInfo location = cachedLocation;
        return location != null ? location.getCityCode() : null;
    }

    /**
     * 按 IP 得到的城市（由服务端告知后 setIpCity 放入），未知时为 null
     */
    public static String getIpCity() {
        return ipCity;
    }

    public static void setIpCity(String city) {
        ipCity = city;
    }
}
