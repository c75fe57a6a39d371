/*
 * Callback that MessageSyncManager runs after each fetch attempt, whether or not it succeeds.
 */
package cn.callalin.android.message.api;

/**
 * Api接口调用消息改变监听器。
 */
public interface SyncListener {
    void onSynced();
}
