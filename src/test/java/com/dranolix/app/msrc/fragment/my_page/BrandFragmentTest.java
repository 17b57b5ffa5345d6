package com.dranolix.app.msrc.fragment.my_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.config.AppPrefs;
import app.config.BrandRegistry;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class BrandFragmentTest {
    private MainActivity main;
    private View root;

    @Before
    public void setUp() {
        StubServers.start();
        StubServers.reset();
        main = RunningApp.startAtHome();
        root = main.getWindow().getDecorView();
    }

    /** The check box of the brand's row in the favourite-brand list. */
    private CheckBox checkBox(String brandCode) {
        View row = RunningApp.find(root, BrandRegistry.getInstance().getCodeToDisplayName().get(brandCode));
        return ((View) row.getParent()).findViewById(R.id.brandCheckBox);
    }

    private void tapRow(String brandCode) {
        ((View) checkBox(brandCode).getParent()).performClick();
        RunningApp.settle(root);
    }

    private List<String> serverFavorites() {
        return StubServers.data().favoriteBrands(Integer.parseInt(AppPrefs.getAppUserId()));
    }

    /**
     * From the my-page entry (not the first run): a brand is removed and others added on the
     * server as their rows are tapped; one the server does not know is refused and unchecked
     * again; the submit leads to the notification step, whose switches are saved with it.
     */
    @Test
    public void favouriteBrandsAreAddedRemovedAndSubmitted() {
        // the first start chose the first brand of the list
        List<String> first = serverFavorites();
        assertEquals(1, first.size());
        String firstCode = first.get(0).split(":")[0];

        main.openBrands();
        RunningApp.waitFor("the brand list", () -> RunningApp.find(root, "スキップ") != null);
        RunningApp.settle(root);
        assertTrue(checkBox(firstCode).isChecked());

        tapRow(firstCode);
        tapRow("MK010");
        tapRow("MK020");
        assertFalse(checkBox(firstCode).isChecked());
        assertEquals(Arrays.asList("MK010:1", "MK020:1"), serverFavorites());

        tapRow("MK030");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(RunningApp.visibleTexts(dialog.getWindow().getDecorView()).contains("お気に入りブランドの登録に失敗しました。"));
        dialog.dismiss();
        assertFalse(checkBox("MK030").isChecked());

        main.getMenuButton().performClick();
        RunningApp.waitFor("the notification step", () -> RunningApp.find(root, "保存する") != null);
        RunningApp.settle(root);
        ViewGroup muruaRow = (ViewGroup) RunningApp.find(root, "MURUA").getParent();
        muruaRow.findViewById(R.id.toggleSwitch).performClick();
        RunningApp.click(root, "保存する");
        RunningApp.settle(root);
        assertEquals(Arrays.asList("MK010:0", "MK020:1"), serverFavorites());
    }
}
