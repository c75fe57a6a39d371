/*
 * Receives the start, the finished list or the failure of a followed-users load from
 * FollowManager.
 */
package cn.callalin.android.message.friend.callback;

import cn.callalin.android.message.friend.model.FollowUserJsonData;

import java.util.List;

public interface FollowListCallback {

    public void onStart();

    public void onLoaded(List<FollowUserJsonData> followUsers);

    public void onFailed();
}
