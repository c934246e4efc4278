/*
 * Public SDK entry point that copies the app key, test mode and coordinates into static fields
 * inherited from AdLoaderFactory. It then starts ApkDownloadService and keeps its Intent in the
 * shared field, which DownloadServiceStarter later fills with download extras. initSdk therefore
 * has to run before any ad triggers a download.
 */
package cn.com.ad4.quad.biyi;

import android.content.Context;
import android.content.Intent;

import cn.com.ad4.quad.base.AdLoaderFactory;
import cn.com.ad4.stat.ApkDownloadService;
import cn.com.ad4.stat.GPSTool;

public final class QUAD extends AdLoaderFactory {
    public static void initSdk(Context context, String appkey) {
        // Short form: test mode off and both coordinates set to -1.
        initSdk(context, appkey, false,-1, -1);
    }

    public static void initSdk(Context appcontext, String appkey, Boolean testmode, float lat,float lon) {
        // initialized becomes 1 only after the first block finishes, so later calls do nothing,
        // while a call whose setup threw will retry.
        if(initialized!=1){
            try{
                token100 = "dHlwZTphY2Nlc3NfdG9rZW4gYWxnOkFFUyA=.YXBwX3BhY2thZ2U6Y29tLmt1bWFuLmNvbWljIGFwcF9pZDpmYmNjNzRkMSA=.3dj1iAlb0nnCmxIv3Opj41etWfzSY2Bnd4ICsBCgt6F1A6Dl96FjviAsGzG7H4iAdxpPFuv6RLxOaYWJA0suhB7YyZDTToR_p3HOgA3b6uE3zVOkCqapVPSWfB9eH93b3WANrahaX35AaIU_es84Gg";
                gdt_id = "YOUR_GDT_APP_ID";
                appContext = appcontext.getApplicationContext();
                appKey = appkey;
                testMode = testmode;
                latitude = lat;
                longitude = lon;
                // The coordinates are also handed to GPSTool, in addition to the static fields.
                GPSTool.setLatitude(lat);
                GPSTool.setLongitude(lon);
                initialized = 1;
            }catch (Exception ex){}
            // Kept in a separate try so that a failure to start the service leaves the stored
            // settings intact; the Intent is assigned before startService, so it is kept even if
            // the start fails.
            try{
                intent = new Intent(appContext, ApkDownloadService.class);
                appContext.startService(intent);
            }catch (Exception ex){
            }
        }
    }
}
