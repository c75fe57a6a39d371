package cn.solnetro.branch.rush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.rush.bean.PushLocationBean;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues the stored position on each start command and uploads it in batches. The one-shot alarm
 * set here fires AlarmReceiver, which starts the service again.
 */
public class UploadLoactionService extends Service {
    private LocationClient locationClient;
    private BDLocationListener locationListener;
    private double latitude, longitude;
    private List<PushLocationBean> locations;
    /**
     * Static. It is set true in onCreate and stays true until the first upload delivers a result.
     * While true, the alarm period is one second and a lone first sample is sent at once.
     */
    private static boolean uploading;
    private AlarmManager alarmManager;
    private Intent alarmIntent;
    private UploadLoactionService service ;

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationListener();
        locationClient.registerLocationListener(locationListener);
        locations = new ArrayList<>();
        service = this;
        uploading = true;
        startLocation();
    }

    public void startLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The client runs for the service's whole life, so each alarm tick queues the latest fix.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SolneTroApplication app = (SolneTroApplication) getApplication();
        // Before the application is initialized, nothing is queued and no new alarm is set, so the
        // alarm loop ends.
        if (SolneTroApplication.initialized) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both fields stay 0 until the listener delivers a fix, so no sample is queued
                    // before then.
                    if (latitude != 0 && longitude != 0) {
                        PushLocationBean bean = new PushLocationBean();
                        bean.setCreateTime(System.currentTimeMillis());
                        bean.setLatitude(latitude);
                        bean.setLongitude(longitude);
                        locations.add(bean);
                        // the first location is sent at once, afterwards in batches of 60
                        if ((uploading && locations.size() == 1) || locations.size() % 60 == 0) {
                            String locationJson = JSONObject.toJSONString(locations);
                            AsyncExecutor.execute(new UploadLocationTask(service, locationJson));
                            // A lone first sample is not cleared, so it goes out again in the next
                            // batch: it plus 59 new samples reach size 60. Batches of 60 are
                            // cleared after sending.
                            if (locations.size() > 1) {
                                locations.clear();
                            }
                        }
                    }
                }
            }).start();
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Milliseconds: 5000 normally, 1000 while uploading is still true.
            int time = 5 * 1000;
            if (uploading) {
                time = 1 * 1000;
            }
            long triggerAtTime = SystemClock.elapsedRealtime() + time;

            alarmIntent = new Intent(UploadLoactionService.this, AlarmReceiver.class);
            // The request code and intent are the same each time, so AlarmManager replaces a
            // pending alarm instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(UploadLoactionService.this, 0, alarmIntent, 0);
            if (alarmManager != null) {
                // Counts from boot including sleep, and wakes the device when due.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
                Log.e("HMQ", "longitude:" + longitude);
                Log.e("HMQ", "latitude:" + latitude);
            }
        }
    }


    /**
     * Static, so it holds no implicit reference to the service.
     */
    private static final class UploadLocationTask extends WeakTask {
        private String locationJson;

        public UploadLocationTask(UploadLoactionService target, String locationJson) {
            super(target);
            this.locationJson = locationJson;
            Log.e("HMQ", "LocationJson:" + locationJson);
        }

        public Boolean upload() throws ApiException, HttpException, InternalException {
            return new RushApi().uploadLocation(locationJson);
        }

        @Override
        public void onSuccess(Object o) {
            onUploadSuccess((Boolean) o);
        }

        public void onUploadSuccess(Boolean aBoolean) {
            Log.e("HMQ", "上传位置成功");
            UploadLoactionService service = (UploadLoactionService) getTarget();
            // Cleared on any delivered result, whether the returned Boolean is true or false.
            uploading = false;
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            Log.e("HMQ", "上传位置失败" + e.getMessage());
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return upload();
        }
    }
}
