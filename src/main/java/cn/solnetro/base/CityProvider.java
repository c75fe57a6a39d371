package cn.solnetro.base;

import cn.callalin.android.core.data.CityNameCodeMapping;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;

/**
 * The signed-in user's city: its code is stored at sign-in, and the city name is looked up from it
 * (searches on the map are limited to that city).
 */
public class CityProvider {

    private static String cityCode;

    public static void setCityCode(String code) {
        cityCode = code;
        PreferenceUtils.putString("cityInfo", "cityCode", code);
    }

    public static String getCityCode() {
        if (StringUtils.isEmpty(cityCode)) {
            cityCode = PreferenceUtils.getString("cityInfo", "cityCode", "");
        }
        return cityCode;
    }

    /**
     * The name of the stored city, or null when none is stored.
     */
    public static String getCity() {
        String code = getCityCode();
        return StringUtils.isEmpty(code) ? null : CityNameCodeMapping.getCityName(code);
    }
}
