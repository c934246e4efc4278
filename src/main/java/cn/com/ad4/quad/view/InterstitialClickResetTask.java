/*
 * A timer task that sets the dialog's clickEnabled back to true and then cancels its own timer, so
 * the timer thread ends after this one run.
 */
package cn.com.ad4.quad.view;

import java.util.Timer;
import java.util.TimerTask;

final class InterstitialClickResetTask extends TimerTask {
    private Timer timer;
    private InterstitialDialog dialog;
    InterstitialClickResetTask(InterstitialDialog dialog,Timer timer) {
        this.dialog = dialog;
        this.timer = timer;
    }

    public final void run() {
        dialog.clickEnabled = true;
        timer.cancel();
    }
}
