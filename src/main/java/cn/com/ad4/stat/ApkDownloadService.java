/*
 * Runs the fetch-and-install flow for an advertised APK, driven by intents that carry the ad JSON,
 * file name, click id, user agent and download URL. onStartCommand decides whether to launch an
 * app that is already installed, open the installer for an APK already on disk, or call down to
 * queue a DownloadManager download under a "temp" prefix. A DownloadCompleteReceiver renames the
 * finished file, calls openFile, and openFile then calls installend to poll until the package is
 * installed. At each stage (open, download start, download end, install start, install end) the
 * matching URL array from the ad JSON is sent through ApkUtils.sendReport on a new thread. The
 * instance fields hold whatever the latest command set, so each receiver copies them when it is
 * built and writes them back when its download finishes.
 */
package cn.com.ad4.stat;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.ad4.stat.utils.ApkUtils;

public class ApkDownloadService extends StatService {
    private DownloadManager downloadManager;
    private DownloadCompleteReceiver completeReceiver;
    private String downloadUrl;

    /**
     * Path segment placed between the external storage root and the file name. For name "a.apk"
     * the download is written to root + "/Download/tempa.apk" and renamed to root +
     * "/Download/a.apk" when it completes.
     */
    String downloadDir = "/" + Environment.DIRECTORY_DOWNLOADS + "/";

    String fileName;
    private String adJson;
    String userAgent;
    String clickId;

    JSONObject adObject;

    /**
     * Status per file name: down sets "start" before queueing, and "failed" or "success" follows.
     * No entry means no download was started for that name by this service instance.
     */
    private Map<String,String> downloadStatus = new HashMap<>();

    Timer installTimer;

    TimerTask installTimerTask;

    /**
     * Counts runs of the installend timer task; installend resets it to 0 and the task cancels its
     * timer once it reaches 10.
     */
    int checkCount = 0;

    /**
     * Does nothing unless the "ad0" extra is present, and always returns START_NOT_STICKY. If the
     * final file exists, the installed check picks between launching the app and opening the
     * installer. If only the temp file exists, a missing or "failed" status deletes it and starts
     * again, and "start" only shows a toast. With neither file present, a fresh download starts.
     * Any exception ends the command silently.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            if(intent!=null){
                adJson = intent.getStringExtra("ad0");
                if(adJson!=null){
                    userAgent = intent.getStringExtra("ua");
                    downloadUrl = intent.getStringExtra("downloadurl");
                    fileName = intent.getStringExtra("name");
                    clickId = intent.getStringExtra("clickid");

                    // fileName is appended directly to the Downloads path, so names with
                    // separators or "."/".." stop the command here.
                    if(!isPlainFileName(fileName)){
                        return Service.START_NOT_STICKY;
                    }

                    // If parsing fails, adObject keeps its previous value, which is null on the
                    // first command; the report blocks below then throw and their catch skips
                    // reporting.
                    try{
                        adObject = new JSONObject(adJson);
                    }catch (JSONException e){}

                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + downloadDir + fileName;
                    File file = new File(path);
                    if(file.exists()){
                        // The package name is read from the APK on disk, and that name is what the
                        // installed check tests.
                        String packageName = ApkUtils.getApkPackageName(getApplicationContext(), path);
                        if(ApkUtils.isAppInstalled(getApplicationContext(), packageName)){
                            ApkUtils.launchApp(getApplicationContext(), packageName);
                            try {
                                // A missing "app_open_report" array makes urls null, and the outer
                                // catch skips all reports. An empty click id sends each URL with
                                // its placeholder left in place.
                                final JSONArray urls = adObject.optJSONArray("app_open_report");
                                for (int i = 0; i < urls.length(); i++) {
                                    try {
                                        final String openUrl;
                                        if(!clickId.equals("")){
                                            openUrl = urls.get(i).toString().replaceAll("__CLICK_ID__", clickId);
                                        }else{
                                            openUrl = urls.get(i).toString();
                                        }
                                        // Each report goes out on its own thread so the network
                                        // request does not run on the thread that calls
                                        // onStartCommand.
                                        new Thread() {
                                            public final void run() {
                                                ApkUtils.sendReport(openUrl, userAgent);
                                            }
                                        }.start();
                                    } catch (JSONException e) {

                                    }
                                }
                            } catch (Exception e) {

                            }

                        }else{
                            this.openFile(file,getApplicationContext());
                        }
                    }else{

                        String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + downloadDir + "temp" + fileName;
                        File tempFile = new File(tempPath);

                        if(tempFile.exists()){

                            // A temp file without a "start" status is treated as left over from an
                            // unfinished or failed download.
                            String status = downloadStatus.get(fileName);
                            if(status==null || status.equals("failed")){
                                //临时文件存在，但没有下载记录或下载失败，删掉文件重新下载
                                tempFile.delete();
                                this.down();

                            }else if(status.equals("start")){
                                Toast.makeText(getApplicationContext(), "正在下载中", Toast.LENGTH_SHORT).show();
                            }

                        }else{
                            this.down();
                        }
                    }
                }
            }
        }catch (Exception e){
        }

        return Service.START_NOT_STICKY;
    }


    /**
     * Records "start" before anything is queued, so a repeat command for the same name only shows
     * the "downloading" toast. The download-start reports are sent only after enqueue and receiver
     * registration succeed, because any failure there sets "failed" and returns early.
     */
    public void down(){

        // 下载初始化，状态标志置为初始化
        try{
            downloadStatus.put(fileName, "start");
            Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            downloadStatus.put(fileName, "failed");
            Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        try{
            downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
            // Built here so that its copies of fileName, adObject and clickId match this download.
            completeReceiver = new DownloadCompleteReceiver();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            //设置在什么网络情况下进行下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            // The MIME type is looked up from the URL's extension and is null when the extension
            // is unknown.
            request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl)));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            // Written under the "temp" prefix so onStartCommand can tell an unfinished download
            // from a completed APK.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "temp"+fileName);
            request.setTitle(" ");
            // The id is stored before registration so onReceive can ignore completion broadcasts
            // for other downloads.
            completeReceiver.downloadId = downloadManager.enqueue(request);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(completeReceiver,intentFilter );
        }catch (Exception e){
            downloadStatus.put(fileName, "failed");
            Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            final JSONArray urls = adObject.optJSONArray("app_downstart_report");
            for (int i = 0; i < urls.length(); i++) {
                try {
                    final String downStartUrl;
                    if(!clickId.equals("")){
                        downStartUrl = urls.get(i).toString().replaceAll("__CLICK_ID__", clickId);
                    }else{
                        downStartUrl = urls.get(i).toString();
                    }
                    new Thread() {
                        public final void run() {
                            ApkUtils.sendReport(downStartUrl, userAgent);
                        }
                    }.start();
                } catch (JSONException e) {

                }
            }
        } catch (Exception e) {

        }
    }

    public void openFile(File file, Context context) {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    boolean canInstall=context.getPackageManager().canRequestPackageInstalls();
                    if(canInstall){
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri apkUri = FileProvider.getUriForFile(context, ApkUtils.getAppPackageName(context) + ".fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    }else{
                        Toast.makeText(context,"暂无安装未知来源apk权限",Toast.LENGTH_SHORT).show();
                        context.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + ApkUtils.getAppPackageName(context))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    }
                }else{
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri apkUri = FileProvider.getUriForFile(context, ApkUtils.getAppPackageName(context) + ".fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                }
            }else{
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String type = getMIMEType(file);
                intent.setDataAndType(Uri.fromFile(file), type);
            }

            context.startActivity(intent);
            try {
                final JSONArray urls = adObject.optJSONArray("app_installstart_report");
                for (int i = 0; i < urls.length(); i++) {
                    // Copies the loop index so the thread can capture it. The outer thread builds
                    // the URL and an inner thread sends it.
                    final int finalI = i;
                    new Thread() {
                        public final void run() {
                            try {
                                final String installStartUrl;
                                if(!clickId.equals("")){
                                    installStartUrl = urls.get(finalI).toString().replaceAll("__CLICK_ID__", clickId);
                                }else{
                                    installStartUrl = urls.get(finalI).toString();
                                }

                                new Thread() {
                                    public final void run() {
                                        ApkUtils.sendReport(installStartUrl, userAgent);
                                    }
                                }.start();

                            } catch (JSONException e) {

                            }
                        }
                    }.start();
                }

            } catch (Exception e) {

            }

            // Polling starts right after the installer activity is launched, not after the user
            // confirms.
            installend();
        } catch (Exception e) {
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * True for null, and for names with no '/' or '\\' that are not "." or "..". Examples: "a.apk"
     * passes, while "../a.apk" and "sub/a.apk" fail.
     */
    private static boolean isPlainFileName(String name) {
        return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals(".."));
    }

    /**
     * Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole name is
     * lowercased and used as the extension. Returns null when the extension is unknown or when any
     * step throws.
     */
    public String getMIMEType(File f) {
        String type = null;
        try {
            String name = f.getName();
            String end = name.substring(name.lastIndexOf(".") + 1, name.length())
                    .toLowerCase(Locale.US);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        } catch (Exception e) {

        }
        return type;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The receiver may already have unregistered itself after its broadcast, so the
            // exception from a second unregister is swallowed.
            if (completeReceiver != null) unregisterReceiver(completeReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Cancels any earlier timer so only one poll runs at a time. The first check comes after 3 s
     * and then every 5 s. Runs with checkCount 0–9 check the package, which puts the tenth check
     * at 3 + 9×5 = 48 s, and the run at 53 s cancels the timer.
     */
    public void installend() {

        checkCount = 0;

        if (installTimer != null) installTimer.cancel();
        installTimer = new Timer();
        installTimerTask = new TimerTask(){
            @Override
            public final void run() {

                if(checkCount<10) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + downloadDir + fileName;
                    // The package name is read again from the final APK path on every tick, on the
                    // timer's own thread.
                    String packageName = ApkUtils.getApkPackageName(getApplicationContext(), path);
                    if (ApkUtils.isAppInstalled(getApplicationContext(), packageName)) {
                        try {
                            final JSONArray urls = adObject.optJSONArray("app_installend_report");
                            for (int i = 0; i < urls.length(); i++) {
                                try {
                                    final String installEndUrl;
                                    if(!clickId.equals("")){
                                        installEndUrl = urls.get(i).toString().replaceAll("__CLICK_ID__", clickId);
                                    }else{
                                        installEndUrl = urls.get(i).toString();
                                    }

                                    new Thread() {
                                        public final void run() {
                                            ApkUtils.sendReport(installEndUrl, userAgent);
                                        }
                                    }.start();

                                } catch (JSONException e) {

                                }
                                // The timer is cancelled only after the last URL is handled. An
                                // empty or missing "app_installend_report" array therefore keeps
                                // polling until the count limit, and each later tick can see the
                                // app as installed.
                                if(i==urls.length()-1){
                                    installTimer.cancel();
                                    installTimerTask.cancel();
                                }
                            }

                        } catch (Exception e) {
                        }

                    }
                }else{
                    installTimer.cancel();
                    installTimerTask.cancel();
                }
                checkCount++;
            }
        };
        installTimer.schedule(installTimerTask, 3000, 5000);
    }


    /**
     * Copies fileName, adObject and clickId when it is built, because a later onStartCommand can
     * overwrite the service fields before this download finishes.
     */
    final class DownloadCompleteReceiver extends BroadcastReceiver {
        long downloadId;
        final String name = fileName;
        final JSONObject ad = adObject;
        final String click = clickId;

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // Each down call registers its own receiver, so every receiver gets every
                    // completion broadcast and keeps only its own id.
                    if (completedId != downloadId) return;
                    // The copied values are written back so the rename, reports, status and
                    // installend that follow use this download's name and ad.
                    fileName = name;
                    adObject = ad;
                    clickId = click;
                    // DownloadManager returns a URI only for a download that succeeded, so null
                    // sends this to the failure branch.
                    if (downloadManager.getUriForDownloadedFile(completedId) != null) {
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + downloadDir + "temp" + fileName;
                        String newPath = Environment.getExternalStorageDirectory().getAbsolutePath() + downloadDir + fileName;
                        File file = new File(path);
                        // The result of renameTo is not checked. openFile and the install poll
                        // both use the final path.
                        file.renameTo(new File(newPath));
                        File apkFile = new File(newPath);
                        try {
                            final JSONArray urls = adObject.optJSONArray("app_downend_report");
                            for (int i = 0; i < urls.length(); i++) {
                                try {
                                    final String downEndUrl;
                                    if(!clickId.equals("")){
                                        downEndUrl = urls.get(i).toString().replaceAll("__CLICK_ID__", clickId);
                                    }else{
                                        downEndUrl = urls.get(i).toString();
                                    }

                                    new Thread() {
                                        public final void run() {
                                            ApkUtils.sendReport(downEndUrl, userAgent);
                                        }
                                    }.start();

                                } catch (JSONException e) {

                                }
                            }
                        } catch (Exception e) {

                        }
                        // 成功
                        downloadStatus.put(fileName, "success");
                        // Status becomes "success" before the installer opens, so onStartCommand,
                        // finding the final file, will treat this name as downloaded.
                        openFile(apkFile, context);
                    } else {
                        // 失败
                        downloadStatus.put(fileName, "failed");
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                    // Unregisters this instance even when completeReceiver points to a newer
                    // receiver. A later onDestroy may then try to unregister again, and that
                    // exception is caught.
                    if (completeReceiver != null) {
                        //得到广播后取消注册
                        unregisterReceiver(this);
                    }
                }
            } catch (Exception e) {

            }
        }

    }
}
