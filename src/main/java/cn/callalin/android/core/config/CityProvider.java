/*
 * Supplies the user's current city, read through AppConfig.getCityProvider.
 */
package cn.callalin.android.core.config;

public interface CityProvider {

    /**
     * 提供用户所属的当前城市
     */
    String getCity();
}
