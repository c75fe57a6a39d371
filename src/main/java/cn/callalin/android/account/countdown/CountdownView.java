/*
 * Receives each remaining-seconds tick and the final finish from CountdownTimer.
 */
package cn.callalin.android.account.countdown;

public interface CountdownView {

    void onTick(int restSeconds);

    void onFinish();

}
