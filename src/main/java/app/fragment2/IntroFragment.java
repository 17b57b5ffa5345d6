/*
 * Shows the introduction screen: it reports the screen through openUrl with a fixed label and
 * clears the page title, and its start button asks MainActivity to show brands, doing nothing if
 * the activity is gone.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dranolix.app.msrc.MainActivity;

import app.config.LayoutRes;
import app.config.ResourceIds;

public class IntroFragment extends BaseApiFragment {
    private void onStartClicked(View view) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null)
            return;
        mainActivity.showBrands(false, true);
    }

    public static IntroFragment newInstance() {
        return new IntroFragment();
    }

    @Override
    protected ImageLayout getPageType() {
        return ImageLayout.NO_IMAGE_TYPE;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tracking call and the title update run before inflation, so they repeat each time
        // the view is recreated.
        openUrl("イントロダクション");
        listener.setPageTitle(getPageType(), (String)null);
        View view = inflater.inflate(LayoutRes.fragmentIntro, container, false);
        ((Button)view.findViewById(ResourceIds.introButton)).setOnClickListener(param1View -> IntroFragment.this.onStartClicked(param1View));
        return view;
    }
}
