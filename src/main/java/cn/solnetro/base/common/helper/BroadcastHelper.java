/*
 * Wraps the app-local LocalBroadcastManager behind a small BroadcastManager interface for
 * registering receivers on a set of actions, unregistering them and sending intents or bare
 * actions. getManager returns a new DefaultBroadcastManager on each call. Every method looks up
 * the LocalBroadcastManager for the application, so a receiver registered through one instance can
 * be removed through another. registerOnce wraps the receiver in OnceReceiver, which forwards a
 * matching broadcast and then unregisters itself.
 */
package cn.solnetro.base.common.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.callalin.android.core.config.AppConfig;

public class BroadcastHelper {

    public static interface BroadcastManager {

        void registerReceiver(BroadcastReceiver receiver, String... actions);

        void registerOnce(BroadcastReceiver receiver, String... actions);

        void unregister(BroadcastReceiver receiver);

        void sendIntent(Intent intent);

        void sendAction(String action);

    }

    /**
     * Broadcasts go through LocalBroadcastManager, so they stay within this app's process.
     */
    public static class DefaultBroadcastManager implements BroadcastManager {
        @Override
        public void registerReceiver(BroadcastReceiver receiver, String... actions) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(AppConfig.getApplication());
            IntentFilter intentFilter = new IntentFilter();
            // One filter holds every action, so the receiver fires for any of them. With no
            // actions, the filter matches nothing.
            for (int i = 0; i < actions.length; i++) {
                intentFilter.addAction(actions[i]);
            }
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }

        @Override
        public void unregister(BroadcastReceiver receiver) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(AppConfig.getApplication());
            localBroadcastManager.unregisterReceiver(receiver);
        }

        @Override
        public void sendIntent(Intent intent) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(AppConfig.getApplication());

            localBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void sendAction(String action) {
            // The intent carries only the action and no extras.
            Intent intent=new Intent(action);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(AppConfig.getApplication());

            localBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void registerOnce(BroadcastReceiver receiver, String... actions) {
            // The wrapper, not the caller's receiver, is what gets registered, so passing the
            // original receiver to unregister does not remove it. The wrapper removes itself after
            // delivering.
            registerReceiver(new OnceReceiver(receiver,this), actions);
        }
    }

    public static BroadcastManager getManager() {
        return new DefaultBroadcastManager();
    }


    /**
     * 广播接受一次后取消监听
     */
    private static class OnceReceiver extends BroadcastReceiver {

        private final BroadcastReceiver delegate;
        private final BroadcastManager manager;

        public OnceReceiver(BroadcastReceiver delegate, BroadcastManager manager) {
            this.delegate = delegate;
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The delegate handles the broadcast first, and the wrapper is unregistered
            // afterwards.
            delegate.onReceive(context, intent);
            manager.unregister(this);
        }
    }
}
