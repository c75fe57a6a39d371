/*
 * Carries two flags, one deciding whether the ranking section is shown and one for the expert
 * recommendation section; both are primitive booleans, so each reads false until set.
 */
package cn.solnetro.branch.main;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class ShowSomthingBean implements BaseModel{

    //排行榜是否展示
    private boolean rankShow;
    //专家推荐是否展示
    private boolean expertsRecommendShow;

    public boolean isRankShow() {
        return rankShow;
    }

    public void setRankShow(boolean rankShow) {
        this.rankShow = rankShow;
    }

    public boolean isExpertsRecommendShow() {
        return expertsRecommendShow;
    }

    public void setExpertsRecommendShow(boolean expertsRecommendShow) {
        this.expertsRecommendShow = expertsRecommendShow;
    }
}
