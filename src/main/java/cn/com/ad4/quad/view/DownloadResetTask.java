/*
 * One-shot timer task that re-enables download requests on the banner after the delay set in
 * handleClick.
 */
package cn.com.ad4.quad.view;

import java.util.Timer;
import java.util.TimerTask;

final class DownloadResetTask extends TimerTask {
                                    private QuadBannerAd owner;
                                    private Timer timer;
                                    @Override
                                    public void run() {
                                        owner.downloadReady = true;
                                        // The task then cancels its own timer so the timer's
                                        // thread ends; the timer holds only this task.
                                        timer.cancel();

                                    }

    DownloadResetTask(QuadBannerAd owner,Timer timer) {
                                        this.owner = owner;
                                        this.timer = timer;

                                    }

}
