/*
 * Wraps one ranking list as a model; the getter returns the stored list itself, which is null
 * until set.
 */
package cn.solnetro.branch.main;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.List;

/**
 * 排行榜对象
 */
public class RankBean implements BaseModel {
    private List<RankListVo> rankListVoList;

    public List<RankListVo> getRankListVoList() {
        return rankListVoList;
    }

    public void setRankListVoList(List<RankListVo> rankListVoList) {
        this.rankListVoList = rankListVoList;
    }
}
