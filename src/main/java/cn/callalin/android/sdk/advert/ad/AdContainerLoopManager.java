/*
 * Runs an automatic page carousel on an AdItemContainer from a main-looper Handler. start()
 * installs a page listener and posts the first delayed step. Each step advances the container, or
 * reschedules itself while the user is scrolling or touching. Every page change notifies the loop
 * listener and schedules the next step. Each post clears the queued step first, so at most one
 * step is ever pending. pause() halts stepping but keeps state, while stop() also drops the
 * container, listener and handler, so the instance cannot run again.
 */
package cn.callalin.android.sdk.advert.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.sdk.advert.util.AdLogger;

class AdContainerLoopManager {
    /**
     * clearMessages removes only messages with this code, so it cancels just the pending carousel
     * step.
     */
    private static final int MSG_NEXT_PAGE = 1988;
    private AdItemContainer container;
    private final AdLogger logger;
    private final int adInnerId;
    /**
     * Holds the last nonzero delay, which is reused when the current item reports a delay of 0.
     */
    private int lastTime;
    private Handler handler;
    private int count;

    AdContainerLoopManager(int adInnerId, AdItemContainer container) {
        this.container = container;
        this.logger = new AdLogger(this);
        this.adInnerId = adInnerId;
        initVars();
    }

    private void initVars() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A step that was already queued when pause ran is dropped here instead of
                // advancing the page.
                if (!running) {
                    clearMessages();
                    return;
                }
                if (msg.what == MSG_NEXT_PAGE) {
                    Runnable runnable = (Runnable) msg.obj;
                    // While the user interacts, the step is postponed by rescheduling it with the
                    // current item's delay rather than advancing.
                    if (container.isScrolling() || container.isTouching()) {
                        next();
                    } else {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }
            }
        };
    }

    private void obtainMessageDelayPost(int delay, Runnable runnable) {
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_NEXT_PAGE);
            message.obj = runnable;
            // Example: a delay of 3000 is stored, and a later call with 0 waits 3000 again; if no
            // nonzero delay was ever given, 0 is used and the step fires at once.
            if (delay != 0) {
                lastTime = delay;
            } else {
                delay = lastTime;
            }
            clearMessages();
            handler.sendMessageDelayed(message, delay);
        }
    }

    private String getSubFix() {
        return " [" + adInnerId + "]";
    }

    public boolean start() {
        boolean state = true;
        running = true;
        // Returns false without scheduling anything when the loop count is 0 or there are fewer
        // than two views, although running is still set to true.
        if (container.getLoopCount() == 0 || container.getViewInfoList().size() <= 1) {
            state = false;
        } else {
            //开始轮播
            count = container.getLoopCount();
            container.setPageListener(new AdView.PageListener() {
                @Override
                public void onPageChanged(int position) {
                    notifyPageChanged(position);
                    next();
                }
            });
            next();
        }

        return state;
    }

    /**
     * Counts the passes through item 0; it starts at -1 so that the first step on item 0 brings it
     * to 0.
     */
    private int loopTurnCount = -1;

    private void next() {
        obtainMessageDelayPost(container.getSleepLongMs(container.getCurrentItem()), new Runnable() {
            @Override
            public void run() {
                if (container.getCurrentItem() == 0) {
                    loopTurnCount++;
                }
                // Example with count 2: it goes to 0 and advances, then 1 after the first wrap and
                // advances, then 2 after the second wrap and stops; a negative count never stops.
                if (loopTurnCount >= count && count > 0) {
                    return;
                }
                container.nextItem();
            }
        });
    }

    private LoopListener loopListener;

    private void notifyPageChanged(final int current) {
        if (loopListener != null) {
            // The callback is posted through ToastUtils, and the listener is checked again because
            // stop may clear it before the post runs.
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (loopListener != null) {
                        loopListener.onPageChanged(AdContainerLoopManager.this, current);
                    }
                }
            });
        }
    }

    /**
     * pause轮播的时候不会清空数据
     * stop方法会先pause，再清空数据，使得轮播组件完全无法使用
     */
    public synchronized void stop() {
        pause();
        container = null;
        loopListener = null;
        loopTurnCount = -1;
        handler = null;
        logger.info("Finish my job and stop." + getSubFix());
    }

    void setLoopListener(LoopListener loopListener) {
        this.loopListener = loopListener;
    }

    interface LoopListener {
        void onPageChanged(AdContainerLoopManager loopManager, int position);
    }

    private boolean running = true;

    public void pause() {
        clearMessages();
        running = false;
    }

    private void clearMessages() {
        if (handler != null) {
            handler.removeMessages(MSG_NEXT_PAGE);
        }
    }
}
