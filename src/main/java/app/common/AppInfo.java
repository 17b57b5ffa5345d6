package app.common;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class AppInfo {

    public static String getVersionName(Context context) {
        // versionName of the installed package, e.g. "2.1.0"; null when the package is not found.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
