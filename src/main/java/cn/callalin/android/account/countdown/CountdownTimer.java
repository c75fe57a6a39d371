/*
 * Counts whole seconds down for a CountdownView by posting a delayed message to itself every 1000
 * ms. For example, start(3) calls onTick(3) at once, then onTick(2) and onTick(1) one and two
 * seconds later, and onFinish at three seconds. onTick(0) is never sent.
 */
package cn.callalin.android.account.countdown;

import android.os.Message;

import cn.callalin.android.core.weakref.WeakHandler;

public class CountdownTimer extends WeakHandler<CountdownView> {

    private int tickCount;
    private int maxCount;

    public CountdownTimer(CountdownView countdownView) {
        super(countdownView);
    }

    public void start(int totalCount) {
        // Clears any running countdown first, so a restart never leaves two message chains
        // counting.
        stop();

        maxCount = totalCount;

        CountdownView countdownView = getReferent();
        // If the view is already gone, no tick is delivered and nothing is scheduled.
        if (countdownView != null) {
            countdownView.onTick(totalCount);
            scheduleNextTick();
        }
    }

    private void scheduleNextTick() {
        sendEmptyMessageDelayed(1, 1000);
    }

    public void stop() {
        tickCount = 0;

        removeMessages(1);
    }

    @Override
    public void handleMessage(Message msg) {
        CountdownView countdownView = getReferent();

        // Stops silently once the referent is gone, because no further message is scheduled.
        if (countdownView != null && msg.what == 1) {
            tickCount++;

            int restCount = maxCount - tickCount;

            if (restCount > 0) {
                countdownView.onTick(restCount);
                scheduleNextTick();
            } else {
                countdownView.onFinish();
            }
        }
    }

}
