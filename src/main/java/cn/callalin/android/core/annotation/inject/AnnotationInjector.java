/*
 * Fills annotated fields and calls annotated methods of a target object by reflection. The
 * constructor reads @ContentView from the target's class and, only if it resolves to a layout,
 * collects annotated fields and methods from that class and its superclasses up to stopClass. The
 * host then calls the public methods at the matching points of its lifecycle. injectViews and
 * bindClickListeners search through viewFinder, so the content view must be in place first, and
 * injectViews throws on any view it cannot find. The collected lists do not change after
 * construction.
 */
package cn.callalin.android.core.annotation.inject;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.Extra;
import cn.callalin.android.core.annotation.InstanceState;
import cn.callalin.android.core.annotation.SharedPref;
import cn.callalin.android.core.annotation.SystemService;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ResourceIdUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnnotationInjector {

    private final Object target;
    /**
     * The class walk stops here without scanning this class, so it must be the target's class or
     * one of its superclasses. When it equals the target's own class, nothing is collected.
     */
    private final Class<?> stopClass;
    private ViewFinder viewFinder;
    private int contentViewId;
    private List<FieldAnnotation<Extra>> extraFields = new ArrayList<>();
    private List<FieldAnnotation<InstanceState>> instanceStateFields = new ArrayList<>();
    private List<FieldAnnotation<SharedPref>> sharedPrefFields = new ArrayList<>();
    private List<FieldAnnotation<SystemService>> systemServiceFields = new ArrayList<>();
    private List<FieldAnnotation<ViewById>> viewByIdFields = new ArrayList<>();
    private List<MethodAnnotation<AfterViews>> afterViewsMethods = new ArrayList<>();
    private List<MethodAnnotation<Click>> clickMethods = new ArrayList<>();


    public AnnotationInjector(Object target, Class<?> stopClass, ViewFinder viewFinder) {
        this.target = target;
        this.stopClass = stopClass;
        this.viewFinder = viewFinder;
        // Collection depends on a valid @ContentView; an invalid one throws from initContentView
        // before anything is collected.
        if (initContentView()) {
            collectFields();
            collectMethods();
        }
    }

    /**
     * 从bundle中恢复实例状态
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (ListUtils.isNotEmpty(instanceStateFields)) {
            for (FieldAnnotation<InstanceState> holder : instanceStateFields) {
                Field field = holder.getField();
                // savedInstanceState must be non-null here. A missing key gives null, which an
                // object field accepts but which makes Field.set throw on a primitive field,
                // rethrown as RuntimeException.
                Object obj = savedInstanceState.get(field.getName());
                try {
                    field.setAccessible(true);
                    field.set(target, obj);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 保存InstanceState到bundle
     */
    public void saveInstanceState(Bundle outState) {
        if (ListUtils.isNotEmpty(instanceStateFields)) {
            for (FieldAnnotation<InstanceState> holder : instanceStateFields) {
                Field field = holder.getField();
                String fieldName = field.getName();
                try {
                    field.setAccessible(true);
                    Object fieldValue = field.get(target);
                    // Null values are not written, so after a restore those fields are null again.
                    // A primitive such as an int 5 is boxed to an Integer, which is Serializable
                    // and goes through putSerializable. Values of none of the four types are
                    // dropped silently. Parcelable is checked before Serializable, so a value that
                    // is both is saved as Parcelable.
                    if (fieldValue != null) {
                        if (fieldValue instanceof String) {
                            outState.putString(fieldName, (String) fieldValue);
                        } else if (fieldValue instanceof Boolean) {
                            outState.putBoolean(fieldName, (Boolean) fieldValue);
                        } else if (fieldValue instanceof Parcelable) {
                            outState.putParcelable(fieldName, (Parcelable) fieldValue);
                        } else if (fieldValue instanceof Serializable) {
                            outState.putSerializable(fieldName, (Serializable) fieldValue);
                        }
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 注入Extra，注入SharedPrefs,注入SystemService
     */
    public void injectExtras(Bundle bundle) {
        // A null bundle skips only the extras; shared preferences and system services below are
        // injected either way.
        if (bundle != null && ListUtils.isNotEmpty(extraFields)) {
            for (FieldAnnotation<Extra> holder : extraFields) {
                Extra annotation = holder.getAnnotation();
                Field field = holder.getField();
                String key = annotation.value();
                // An empty annotation value means the field name is used as the bundle key.
                if (StringUtils.isEmpty(key)) {
                    key = field.getName();
                }
                Class<?> type = field.getType();
                Object obj = bundle.get(key);
                try {
                    // A missing key leaves a primitive field at its current value instead of
                    // failing, while an object field is set to null. A present value of the wrong
                    // type makes Field.set throw, rethrown as RuntimeException.
                    if (obj == null && type.isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(target, obj);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        if (ListUtils.isNotEmpty(sharedPrefFields)) {
            for (FieldAnnotation<SharedPref> holder : sharedPrefFields) {
                Field field = holder.getField();
                SharedPref sharedPref = holder.getAnnotation();
                String key = sharedPref.value();
                if (StringUtils.isEmpty(key)) {
                    key = field.getName();
                }
                // The preference file name joins the target's runtime class name and the key. For
                // example, a target of class Home with a field settings reads the file
                // Home_settings, so each subclass of a shared base gets its own file.
                key = target.getClass().getName() + "_" + key;
                SharedPreferences sharedPreferences = AppConfig.getApplication()
                        .getSharedPreferences(key, sharedPref.mode());
                try {
                    field.setAccessible(true);
                    field.set(target, sharedPreferences);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        if (ListUtils.isNotEmpty(systemServiceFields)) {
            for (FieldAnnotation<SystemService> holder : systemServiceFields) {
                Field field = holder.getField();
                Object systemService = null;
                Class<?> type = field.getType();
                // The field's declared type must equal one of these classes exactly. A supertype,
                // a subtype or an unlisted service type leaves systemService null, and that null
                // is still written to the field.
                if (type == WindowManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.WINDOW_SERVICE);
                } else if (type == LayoutInflater.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                } else if (type == ActivityManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                } else if (type == PowerManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.POWER_SERVICE);
                } else if (type == AlarmManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.ALARM_SERVICE);
                } else if (type == NotificationManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                } else if (type == KeyguardManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
                } else if (type == LocationManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.LOCATION_SERVICE);
                } else if (type == SensorManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.SENSOR_SERVICE);
                } else if (type == StorageManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.STORAGE_SERVICE);
                } else if (type == Vibrator.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
                } else if (type == ConnectivityManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                } else if (type == WifiManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.WIFI_SERVICE);
                } else if (type == AudioManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.AUDIO_SERVICE);
                } else if (type == TelephonyManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                } else if (type == InputMethodManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                } else if (type == android.app.DownloadManager.class) {
                    systemService = AppConfig.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
                }
                try {
                    field.setAccessible(true);
                    field.set(target, systemService);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }

    }

    /**
     * 填充布局
     */
    public View inflateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = null;
        // Inflates without a parent, so the view is not attached and its root layout params are
        // not applied to any container; the caller must attach it.
        if (contentViewId > 0) {
            contentView = inflater.inflate(contentViewId, null);
        }
        return contentView;
    }

    /**
     * 注入Views
     */
    public void injectViews() {
        if (ListUtils.isNotEmpty(viewByIdFields)) {
            for (FieldAnnotation<ViewById> holder : viewByIdFields) {
                ViewById annotation = holder.getAnnotation();
                Field field = holder.getField();
                int viewId = annotation.value();
                // The id falls back in order: the annotation value, then its resName, then the
                // field name in snake case. For example, a field titleText looks up the id
                // title_text. Each step runs only while the id is still 0 or less.
                if (viewId <= 0
                        && StringUtils.isNotEmpty(annotation.resName())) {
                    viewId = ResourceIdUtils.getViewId(annotation.resName());
                }
                if (viewId <= 0) {
                    viewId = ResourceIdUtils.getViewId(AnnotationHelper.fieldToResName(field));
                }
                // Injection stops at the first field with no id or no view, and fields later in
                // the list stay unset.
                if (viewId <= 0) {
                    throw new IllegalArgumentException("@ViewById值非法:resName=" + annotation.resName() + ",id="
                            + annotation.value());
                }
                View view = viewFinder.findViewById(viewId);
                if (view == null) {
                    throw new NullPointerException(field.getName() + " has not view with it!");
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 绑定click事件
     */
    public void bindClickListeners() {
        if (ListUtils.isNotEmpty(this.clickMethods)) {
            for (MethodAnnotation<Click> holder : this.clickMethods) {
                final Click annotation = holder.getAnnotation();
                final Method method = holder.getMethod();
                method.setAccessible(true);
                final boolean takesView;
                Class[] parameterTypes = method.getParameterTypes();
                // Only two signatures are accepted: no parameters, or one View parameter. Anything
                // else throws before this method is bound, which also stops binding for the
                // methods after it.
                switch (parameterTypes.length) {
                    case 0:
                        takesView = false;
                        break;
                    case 1:
                        if (parameterTypes[0] == View.class) {
                            takesView = true;
                            break;
                        } else {
                            throw new IllegalArgumentException("OnClick的方法，如果有参数必须是view，要么就不要有参数:" + method);
                        }
                    default:
                        throw new IllegalArgumentException("onClick方法的方法声明有误：" + method);
                }
                // Unlike injectViews, a view that cannot be found is only logged, so a wrong id on
                // a @Click method fails quietly.
                int[] ids = AnnotationHelper.resolveClickIds(AppConfig.getApplication(), method, annotation);
                for (int viewId : ids) {
                    View view = viewFinder.findViewById(viewId);
                    if (view != null) {
                        // setOnClickListener replaces any earlier listener, so when two @Click
                        // methods name the same view, the one bound last wins. Subclass methods
                        // are bound before superclass ones.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (takesView) {
                                        method.invoke(target, v);
                                    } else {
                                        method.invoke(target);
                                    }
                                } catch (Exception e) {
                                    // Exceptions from the handler arrive wrapped in
                                    // InvocationTargetException and are rethrown unchecked, so
                                    // they surface inside the click dispatch.
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    } else {
                        LogUtils.warn("injectorlog", "@Click没有找到对应的View");
                    }
                }
            }
        }
    }

    /**
     * 执行初始化标记了AfterViews注解的方法
     */
    public void invokeAfterViews() {
        // Methods run with no arguments, subclass methods before superclass ones. A method that
        // declares parameters makes invoke throw, rethrown unchecked, and the remaining calls do
        // not run.
        if (ListUtils.isNotEmpty(afterViewsMethods)) {
            for (MethodAnnotation<AfterViews> holder : afterViewsMethods) {
                Method method = holder.getMethod();
                method.setAccessible(true);
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }


    /**
     * 收集所有标注了注解的字段
     */
    private void collectFields() {
        Class<?> clazz = target.getClass();
        List<Field> fields = new ArrayList<>();
        // Walks from the runtime class up to stopClass, reading each class's own declared fields.
        // Subclass fields therefore come first, and private superclass fields are included.
        while (clazz != stopClass) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }
        for (Field field : fields) {
            Annotation[] fieldAnnotations = field.getAnnotations();
            // Each annotation is matched on its own, so a field with both @Extra and
            // @InstanceState lands in both lists. Annotations of any other type are logged as
            // errors and otherwise ignored; only annotations retained at runtime appear here.
            for (Annotation annotation : fieldAnnotations) {
                if (annotation instanceof Extra) {//收集标记了Extra注解的属性
                    extraFields.add(new FieldAnnotation<>(field, (Extra) annotation));
                } else if (annotation instanceof InstanceState) {//收集标记了InstanceState注解的属性
                    instanceStateFields.add(new FieldAnnotation<>(field, (InstanceState) annotation));
                } else if (annotation instanceof SharedPref) {//收集标记了SharedPref注解的属性
                    sharedPrefFields.add(new FieldAnnotation<>(field, (SharedPref) annotation));
                } else if (annotation instanceof SystemService) {//收集标记了SystemService注解的属性
                    systemServiceFields.add(new FieldAnnotation<>(field, (SystemService) annotation));
                } else if (annotation instanceof ViewById) {//收集标记了ViewById注解的属性
                    viewByIdFields.add(new FieldAnnotation<>(field, (ViewById) annotation));
                } else {
                    LogUtils.error("InjectorLog", "Unknown Annotation，field=" + field + ",annotation=" + annotation);
                }
            }
        }
    }

    /**
     * 收集所有标注了注解的方法
     */
    private void collectMethods() {
        Class<?> clazz = target.getClass();
        List<Method> methods = new ArrayList<>();
        while (clazz != stopClass) {
            Method[] declaredMethods = clazz.getDeclaredMethods();
            for (Method method : declaredMethods) {
                Annotation[] methodAnnotations = method.getAnnotations();
                for (Annotation annotation : methodAnnotations) {
                    if (annotation instanceof AfterViews) {//收集标记了AfterViews注解方法
                        afterViewsMethods.add(new MethodAnnotation<>(method, (AfterViews) annotation));
                    } else if (annotation instanceof Click) {//收集标记了Click注解的方法
                        clickMethods.add(new MethodAnnotation<>(method, (Click) annotation));
                    } else {
                        LogUtils.error("InjectorLog", "Unknown Annotation，method=" + method + ",annotation=" + annotation);
                    }
                }
            }
            // Moving up only after each class is scanned puts superclass methods after subclass
            // ones in both lists, which sets the order of invokeAfterViews and of click binding.
            clazz = clazz.getSuperclass();
        }
    }

    private boolean initContentView() {
        boolean result = false;
        Class<?> aClass = target.getClass();
        Annotation[] annotations = aClass.getAnnotations();
        // Only the class's annotation list is scanned, and the first @ContentView ends the loop;
        // annotations seen before it are logged as unknown.
        for (Annotation annotation : annotations) {
            if (annotation instanceof ContentView) {//标记了ContentView的类
                ContentView contentViewAnnotation = (ContentView) annotation;
                int layoutId = AnnotationHelper.resolveContentViewId(AppConfig.getApplication(), target.getClass(), contentViewAnnotation);
                // A resolved id of 0 or less throws rather than leaving the target without a
                // layout, e.g. when the lookup for the given or derived name yields 0.
                if (layoutId > 0) {
                    result = true;
                    contentViewId = layoutId;
                } else {
                    throw new IllegalArgumentException("@ContentView值非法:resName=" + contentViewAnnotation.resName() + ",id="
                            + contentViewAnnotation.value());
                }
                break;
            } else {
                LogUtils.error("InjectorLog", "Unknown Annotation，class=" + this.getClass() + ",annotation=" + annotation);
            }
        }
        return result;
    }

}
