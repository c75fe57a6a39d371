package cn.callalin.android.core.data;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.selectcity.Area;
import cn.callalin.android.selectcity.area.AreaDatabase;
import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 城市代码与名称的对应，取自区域库（assets/data/db 的 t_area）
 */
public class CityNameCodeMapping {

    private CityNameCodeMapping() {
    }

    /**
     * 代码对应的城市名；未知代码为 null
     */
    public static String getCityName(String cityCode) {
        if (StringUtils.isEmpty(cityCode)) {
            return null;
        }
        Area area = AreaDatabase.getAreaByCode(cityCode);
        return area == null ? null : area.getAreaName();
    }

    /**
     * 一个城市：代码与名称
     */
    public static class CallalinPOI implements BaseModel {
        public String code;
        public String name;

        public CallalinPOI() {
        }

        public CallalinPOI(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }
}
