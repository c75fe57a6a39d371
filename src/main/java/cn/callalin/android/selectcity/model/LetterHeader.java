package cn.callalin.android.selectcity.model;

/**
 * 城市列表中的字母分组标题。
 */
public class LetterHeader {

    private final String letter;

    public LetterHeader(String letter) {
        this.letter = letter;
    }

    public String getLetter() {
        return letter;
    }
}
