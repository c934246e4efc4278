package cn.com.ad4.quad.view;

import java.util.Timer;
import java.util.TimerTask;

final class InterstitialDialog$6 extends TimerTask {
    private Timer timer;
    private InterstitialDialog dialog;
    InterstitialDialog$6(InterstitialDialog dialog,Timer timer) {
        this.dialog = dialog;
        this.timer = timer;
    }

    public final void run() {
        this.dialog.clickEnabled = true;
        timer.cancel();
    }
}
