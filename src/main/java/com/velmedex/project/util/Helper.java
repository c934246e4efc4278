/*
 * Static helpers shared by screens: a short toast on the application context, a fragment switcher
 * for a shared container, and a launcher that opens the installer for a saved APK.
 */
package com.velmedex.project.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.velmedex.project.App;

import java.io.File;

public class Helper {

    public static void showToast(String msg) {
        // The application context lets model callbacks and fragments toast without holding an
        // activity.
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在容器中显示 fragment, 隐藏容器中的其它 fragment; 同类的旧实例被移除. transit 为 FragmentTransaction 的过渡效果
     */
    public static void changeFragment(FragmentActivity activity, int containerId, Fragment fragment, int transit) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction().setTransition(transit);
        // Only fragments in this container are touched; another instance of the same class is
        // removed, so at most one per class stays, while fragments of other classes are hidden and
        // keep their state.
        for (Fragment f : manager.getFragments()) {
            if (f != fragment && f.getId() == containerId) {
                if (f.getClass() == fragment.getClass()) {
                    transaction.remove(f);
                } else {
                    transaction.hide(f);
                }
            }
        }
        // An already added fragment is just shown again; a new one is added to the container.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        // Committing with state loss allowed does not throw after onSaveInstanceState, but the
        // change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 通过 FileProvider 打开安装界面
     */
    public static void installAPK(String path) {
        Context context = App.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider", which must match a provider
        // declared for the app.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)),
                "application/vnd.android.package-archive");
        // NEW_TASK is needed because the application context is not an activity, and the read
        // grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
