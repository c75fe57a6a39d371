package cn.callalin.android.selectcity.model;

import cn.callalin.android.selectcity.Area;

/**
 * 城市列表的一行：type 0 为字母标题（letterHeader），type 1 为地区（area）。
 * sectionIndex 为所属字母分组的序号，从 0 起；不分组时为 -1。
 */
public class CityListItem {

    public static final int TYPE_LETTER = 0;
    public static final int TYPE_AREA = 1;

    private final int type;
    private final LetterHeader letterHeader;
    private final Area area;
    private final int sectionIndex;

    public CityListItem(LetterHeader letterHeader, int sectionIndex) {
        this.type = TYPE_LETTER;
        this.letterHeader = letterHeader;
        this.area = null;
        this.sectionIndex = sectionIndex;
    }

    public CityListItem(Area area, int sectionIndex) {
        this.type = TYPE_AREA;
        this.letterHeader = null;
        this.area = area;
        this.sectionIndex = sectionIndex;
    }

    public int getType() {
        return type;
    }

    public LetterHeader getLetterHeader() {
        return letterHeader;
    }

    public Area getArea() {
        return area;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }
}
