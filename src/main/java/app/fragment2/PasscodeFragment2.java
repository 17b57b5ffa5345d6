/*
 * Shows a four-digit pin pad and collects the code for subclasses. Each of the ten digit buttons
 * carries its digit as a tag. A press fills the next of four digit views black and copies that tag
 * onto it, and when the fourth view is filled the tags are joined and passed to onCodeComplete.
 * The delete button steps back one digit, and the close button calls onCancelClicked. resetDigits
 * clears the entry and can fade the backgrounds out; a digit press during that fade cancels it
 * first.
 */
package app.fragment2;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.AppUtils;
import app.config.LayoutRes;
import app.config.ResourceIds;

import screen.ModalFragment;

/**
 * PinコードのUIを表示する
 */
public abstract class PasscodeFragment2 extends ModalFragment {
    /**
     * Number of filled digit views, from 0 to 4. It indexes digitViews, so the click handlers
     * clamp it to that range.
     */
    private int selectedCount;
    /**
     * Cleared and refilled in onViewCreated, so a recreated view does not add a second set of
     * four.
     */
    private List<ImageView> digitViews = new ArrayList<>(4);
    /**
     * Created in onViewCreated, so resetDigits(true) works only after the view exists.
     */
    private ValueAnimator animator;
    protected Handler handler = AppUtils.createMainHandler();

    /**
     * Maps each button id to the digit it enters; iteration order does not matter because each
     * button gets its own listener.
     */
    private final Map<Integer, String> digitButtonMap = new HashMap<Integer, String>() {
        {
            put(ResourceIds.digitButton0, "0");
            put(ResourceIds.digitButton1, "1");
            put(ResourceIds.digitButton2, "2");
            put(ResourceIds.digitButton3, "3");
            put(ResourceIds.digitButton4, "4");
            put(ResourceIds.digitButton5, "5");
            put(ResourceIds.digitButton6, "6");
            put(ResourceIds.digitButton7, "7");
            put(ResourceIds.digitButton8, "8");
            put(ResourceIds.digitButton9, "9");
        }
    };

    protected abstract void onCodeComplete(String code);

    protected abstract void onCancelClicked();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // レイアウトを読み込む。
        return inflater.inflate(LayoutRes.fragmentPasscode, container, false);
    }

    @Override
    public boolean isBackEnabled() { return true; }

    @Override
    public void onPause() {
        super.onPause();

        listener.onPageHidden();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the soft keyboard hidden while the pad is shown, and expects an activity to be
        // present while resumed.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listener.onPageShown();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 選択されたpinコードの桁数を保持する変数
        selectedCount = 0;

        // 「閉じる」ボタン
        view.findViewById(ResourceIds.cancelButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCancelClicked();
                    }
                });

        // 選択されたコードの数字を表すImageView。
        digitViews.clear();
        digitViews.add((ImageView) view.findViewById(ResourceIds.digitView1));
        digitViews.add((ImageView) view.findViewById(ResourceIds.digitView2));
        digitViews.add((ImageView) view.findViewById(ResourceIds.digitView3));
        digitViews.add((ImageView) view.findViewById(ResourceIds.digitView4));

        // コード選択時の背景アニメーション
        animator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.BLACK, 0x00000000);
        animator.setStartDelay(100);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (ImageView imageView : digitViews) {
                    imageView.setBackgroundColor((int) animation.getAnimatedValue());
                }
            }
        });

        // 「1つ消す」ボタン
        view.findViewById(ResourceIds.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 3 digits entered, the count becomes 2 and the third view is
                // cleared; at 0 it stays 0 and the first view is cleared again. The tag stays
                // until the next press overwrites it.
                selectedCount = Math.max(--selectedCount, 0);
                digitViews.get(selectedCount).setBackgroundColor(Color.TRANSPARENT);
            }
        });

        // Pinコードに使う10個の数字のボタン
        for (Map.Entry<Integer, String> digitEntry : digitButtonMap.entrySet()) {
            Button btn = (Button) view.findViewById(digitEntry.getKey());
            btn.setTag(digitEntry.getValue());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A press during the fade stops it and clears all views at once, so the new
                    // code starts from empty.
                    if (animator.isRunning()) {
                        animator.cancel();
                        resetDigits(false);
                    }
                    // Capped at four, so once the pad is full another press rewrites the last
                    // digit and calls onCodeComplete again. Example: presses 1, 2, 3, 4 give
                    // "1234".
                    selectedCount = Math.min(++selectedCount, digitViews.size());
                    digitViews.get(selectedCount - 1).setBackgroundColor(Color.BLACK);
                    digitViews.get(selectedCount - 1).setTag(v.getTag());
                    if (selectedCount >= digitViews.size()) {
                        StringBuilder code = new StringBuilder("");
                        for (View digitView : digitViews) {
                            code.append(digitView.getTag());
                        }
                        onCodeComplete(code.toString());
                    }
                }
            });
        }

        resetDigits(false);
    }

    /**
     * With animated false the backgrounds clear at once; with true the tags and count reset
     * immediately while the animator fades the backgrounds.
     */
    protected void resetDigits(boolean animated) {
        for (ImageView digit : digitViews) {
            digit.setTag(null);
            if (!animated) digit.setBackgroundColor(Color.TRANSPARENT);
        }
        if (animated) animator.start();

        selectedCount = 0;
    }
}
