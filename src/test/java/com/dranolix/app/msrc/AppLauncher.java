package com.dranolix.app.msrc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.dranolix.app.msrc.widget.TabIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of the start command (build/start.sh), not a test: launches the app from its
 * launcher activity with the stub servers up, goes to the home screen as a first-time user (or stays
 * on the maintenance screen while the stub's msrc.maintenance setting is on), opens
 * the screen named by -Dmsrc.screen (a tab: TOP, FAVORITE, CART, SEARCH, MY_PAGE; or a deep link
 * URI), then prints the texts the screen shows and writes it as a PNG (-Dmsrc.out, default target).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // With the stub's maintenance setting on, the app shows its maintenance screen instead of
        // the intro: that is the screen.
        String maintenance = System.getProperty("msrc.maintenance", System.getenv("MSRC_MAINTENANCE"));
        MainActivity main = maintenance == null || maintenance.isEmpty() ? RunningApp.startAtHome() : RunningApp.start();
        View root = main.getWindow().getDecorView();
        String screen = System.getProperty("msrc.screen", "").trim();
        if (screen.contains(":")) {
            RunningApp.openLink(Uri.parse(screen));
        } else if (!screen.isEmpty()) {
            root.findViewById(TabIndicator.TabId.valueOf(screen.toUpperCase()).getResId()).performClick();
        }
        RunningApp.idle(1000);
        RunningApp.settle(root);

        File dir = new File(System.getProperty("msrc.out", "target"));
        dir.mkdirs();
        File png = new File(dir, "screen.png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn at the looper's time, as a frame would be, so animations that ran show their end.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String report = main.getClass().getSimpleName() + " shows:\n  "
                + String.join("\n  ", RunningApp.visibleTexts(root)) + "\nscreenshot: " + png.getAbsolutePath() + "\n";
        Files.write(new File(dir, "screen.txt").toPath(), report.getBytes(StandardCharsets.UTF_8));
        System.out.print(report);
    }
}
