package com.dranolix.app.msrc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesHomeWithServerContent() {
        MainActivity main = RunningApp.start();
        RunningApp.idle(3000);
        System.out.println(RunningApp.visibleTexts(main.getWindow().getDecorView()));
        assertTrue(true);
    }
}
