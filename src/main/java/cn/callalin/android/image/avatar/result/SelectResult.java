package cn.callalin.android.image.avatar.result;

import java.util.ArrayList;

/**
 * SelectImageActivity 的结果：选中图片的路径，取消时为 null。
 */
public class SelectResult {

    private final ArrayList<String> pathList;

    public SelectResult(ArrayList<String> pathList) {
        this.pathList = pathList;
    }

    public ArrayList<String> getPathList() {
        return pathList;
    }
}
