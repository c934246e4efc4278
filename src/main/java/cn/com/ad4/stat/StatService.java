package cn.com.ad4.stat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** base of the SDK's started (unbound) services */
public class StatService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
