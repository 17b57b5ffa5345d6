package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public abstract class DisplayUtil {

    public static float dpToPx(float dp, Context context) {
        // Example: 8dp on a density of 3.0 gives 24px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static Point getScreenSize(Context context) {
        // Size of the default display as seen by the app window (system bars excluded).
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight(Activity activity) {
        // The top of the visible frame is where the status bar ends.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public static float scaleDuration(int duration, Context context) {
        // Scales a duration worked out from pixel distances by the display density, as the flight
        // animation in MainActivity does.
        return duration * context.getResources().getDisplayMetrics().density;
    }
}
