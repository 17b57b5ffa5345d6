/*
 * Base activity that adds and replaces fragments, keeps its own stack of child fragments for each
 * parent, guards screen transitions with a timed lock, clears login state on logout and builds
 * modal dialogs. Top-level fragments go through the support fragment manager, with their class
 * name as the tag. Child screens go through replaceChildFragment, which swaps the content of the
 * parent's container and, when asked, records the new fragment in that parent's Stack in
 * fragmentStacks. popFragmentAnimated and clearStackToRoot work only on that recorded stack, so a
 * parent whose children were never tracked has nothing to pop. runTransitionGuarded and
 * isTransitionLocked share the transitionLocked flag.
 */
package com.dranolix.app.msrc;

import app.common.AppUtils;
import app.config.AppPrefs;
import app.config.AttrIds;
import app.config.BrandRegistry;
import app.device.FavoriteCoordinates;
import app.device.FavoriteStaff;
import app.fragment2.BaseFragment;
import app.fragment2.NoticeListFragment;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

abstract public class BaseActivity extends AppCompatActivity {

    /**
     * Maps a parent fragment to a Stack of the child fragments shown in its container, oldest at
     * index 0 and current on top; replaceChildFragment creates an entry the first time tracking is
     * on for that parent.
     */
    private Map fragmentStacks = new HashMap();
    /**
     * Set by runTransitionGuarded and cleared 500 ms after the caller runs the runnable it was
     * handed.
     */
    private boolean transitionLocked = false;

    protected StoreApiClient currentFragment = null;

    protected enum AnimationType {
        NONE, SLIDE_UP, SLIDE_DOWN, SLIDE_LEFT, SLIDE_RIGHT
    }

    protected interface GuardCallback {
        void onResult(Boolean result, Runnable callback);
    }

    private void unlockTransition(){
        transitionLocked = false;
    }

    /**
     * Runs when session cookie removal completes; the removal outcome is ignored, and flush writes
     * the cookie store to persistent storage.
     */
    private static void flushCookies(CookieManager cookieManager, Boolean success){
        cookieManager.flush();
    }

    private static void doNothing(){}

    /**
     * Clears the lock on the main looper after 500 ms, so runTransitionGuarded refuses a second
     * transition started within that time.
     */
    private void unlockTransitionDelayed(){
        BaseActivity activity = BaseActivity.this;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            activity.unlockTransition();
        }, 500);
    }

    /**
     * SLIDE_LEFT is the only type that also sets pop animations, so popping that transaction off
     * the back stack plays the slide-right pair. The other types animate only enter and exit, and
     * NONE leaves the transaction's defaults.
     */
    private void applyTransitionAnimation(FragmentTransaction transaction, AnimationType type){
        switch (type) {
            case NONE:
                break;
            case SLIDE_UP:
                transaction.setCustomAnimations(
                        AttrIds.slideUpEnter,
                        AttrIds.slideUpExit);
                break;
            case SLIDE_DOWN:
                transaction.setCustomAnimations(
                        AttrIds.slideDownEnter,
                        AttrIds.slideDownExit);
                break;
            case SLIDE_LEFT:
                transaction.setCustomAnimations(
                        AttrIds.slideLeftEnter,
                        AttrIds.slideLeftExit,
                        AttrIds.slideRightEnter,
                        AttrIds.slideRightExit);
                break;
            case SLIDE_RIGHT:
                transaction.setCustomAnimations(
                        AttrIds.slideRightEnter,
                        AttrIds.slideRightExit);
                break;
        }
    }

    protected void addFragment(int containerViewId, BaseFragment fragment) {
        addFragmentOptionalBackStack(containerViewId, fragment, false);
    }

    protected void addFragmentOptionalBackStack(int containerViewId, BaseFragment fragment, boolean flag) {
        addFragmentAnimated(containerViewId, fragment, flag, AnimationType.NONE);
    }

    /**
     * Adds on top of whatever the container holds, unlike showFragmentAnimated, which replaces it.
     * The class name is the tag, so two fragments of one class share a tag. With addToBackStack
     * the system back key undoes the add; fragmentStacks is not touched.
     */
    protected void addFragmentAnimated(int containerViewId, BaseFragment fragment, boolean addToBackStack, AnimationType animType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        applyTransitionAnimation(transaction, animType);
        transaction.add(containerViewId, fragment, fragment.getClass().getName());

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Adds a fragment with no container view, so it can be found only by its class-name tag.
     */
    protected void addHiddenFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, fragment.getClass().getName());
        transaction.commit();
    }

    /**
     * Walks the stack from oldest to newest, skips null entries and compares fully qualified class
     * names; an absent or empty stack gives false.
     */
    protected boolean hasFragmentInStack(NoticeListFragment f, String cls) {
        Stack stack = (Stack) fragmentStacks.get(f);
        if (stack == null || stack.empty()) return false;

        for (int i = 0; i < stack.size(); i++) {
            BaseFragment x = (BaseFragment) stack.get(i);
            if (x == null) continue;
            if (x.getClass().getName().equals(cls)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 for a parent that never had a tracked child.
     */
    protected int getStackSize(BaseFragment fragment) {
        return fragmentStacks.containsKey(fragment) ? ((Stack) fragmentStacks.get(fragment)).size() : 0;
    }

    /**
     * Returns the parent's current child without removing it, or null when the parent has no stack
     * entry.
     */
    protected BaseFragment peekFragment(BaseFragment fragment) {
        return fragmentStacks.containsKey(fragment) ? (BaseFragment) ((Stack) fragmentStacks.get(fragment)).peek() : null;
    }

    public boolean isTransitionLocked() {
        return transitionLocked;
    }

    /**
     * Empties the customer ID, the brand registry entries and callback, the saved login data and
     * both favorite lists before dropping web session cookies. Code run right after logout
     * therefore sees a logged-out state, except for the cookies, which are removed asynchronously.
     */
    public void logout() {
        AppUtils.getRunwayApp(this).setCustomerId("");

        BrandRegistry.getInstance().clearEntries();
        BrandRegistry.getInstance().clearCallback();

        AppPrefs.clearLoginData();
        FavoriteCoordinates.getInstance().reset();
        FavoriteStaff.getInstance().reset();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookies(flag -> {
            BaseActivity.flushCookies(cookieManager, flag);
        });
    }

    /**
     * Backward navigation slides right by default.
     */
    protected void popFragment(BaseFragment fragment) {
        popFragmentAnimated(fragment, AnimationType.SLIDE_RIGHT);
    }

    /**
     * Drops the top child and shows the one beneath it without tracking, so that fragment is not
     * pushed again. Example: the stack [A, B, C] becomes [A, B], and B replaces C in the parent's
     * container. When the pop empties the stack, nothing is shown and the container keeps the
     * popped fragment.
     */
    protected void popFragmentAnimated(BaseFragment fragment, AnimationType animType) {
        Stack stack;
        if (fragmentStacks == null || !fragmentStacks.containsKey(fragment) || (stack = (Stack) fragmentStacks.get(fragment)) == null || stack.isEmpty()) return;

        stack.pop();
        if (!stack.isEmpty()) {
            replaceChildFragment(fragment, (BaseFragment) stack.lastElement(), false, animType);
        }
    }

    protected void removeFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * Neither this method nor its keep-stack variant animates; only the variant can record the new
     * fragment in the stack.
     */
    protected void replaceFragment(BaseFragment fragment, BaseFragment replacement) {
        replaceChildFragment(fragment, replacement, false, AnimationType.NONE);
    }

    protected void replaceFragmentKeepStack(BaseFragment fragment, BaseFragment replacement, boolean flag) {
        replaceChildFragment(fragment, replacement, flag, AnimationType.NONE);
    }

    /**
     * Replaces what is in the parent's own container view through the parent's child fragment
     * manager, so the parent must already have a view. Stack.search gives the 1-based distance
     * from the top, matched with equals, or -1. A hit at distance n pops n-1 entries so the found
     * fragment becomes the top: with [A, B, C], search(A) is 3 and two pops leave [A], while
     * search(C) is 1 and nothing is popped. A miss pushes the fragment.
     */
    protected void replaceChildFragment(BaseFragment parentFragment, BaseFragment newFragment, boolean trackStack, AnimationType animType) {
        FragmentManager childFm = parentFragment.getChildFragmentManager();
        FragmentTransaction ft = childFm.beginTransaction();
        applyTransitionAnimation(ft, animType);
        ft.replace(parentFragment.getContainerView().getId(), newFragment, newFragment.getClass().getName());

        if (trackStack) {
            if (!fragmentStacks.containsKey(parentFragment)) {
                fragmentStacks.put(parentFragment, new Stack());
            }

            Stack stack = (Stack) fragmentStacks.get(parentFragment);
            int index = stack.search(newFragment);
            if (index > 0) {
                for (int i = 0; i < index - 1; i++) {
                    stack.pop();
                }
            } else {
                stack.push(newFragment);
            }
        }

        // The commit is asynchronous, so the stack already reflects the change before the
        // transaction runs.
        ft.commit();
    }

    protected void showFragment(int containerViewId, BaseFragment fragment) {
        showFragmentWithBackStack(containerViewId, fragment, false);
    }

    protected void showFragmentWithBackStack(int containerViewId, BaseFragment fragment, boolean addToBackStack) {
        showFragmentAnimated(containerViewId, fragment, addToBackStack, AnimationType.NONE);
    }

    /**
     * Replaces the container's current fragment rather than adding beside it.
     */
    protected void showFragmentAnimated(int containerViewId, BaseFragment fragment, boolean addToBackStack, AnimationType animType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        applyTransitionAnimation(transaction, animType);
        transaction.replace(containerViewId, fragment, fragment.getClass().getName());

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // The shown fragment is attached at once, so its child fragments can be replaced right
        // after (MainActivity.refreshTabUi).
        fragmentManager.executePendingTransactions();
    }

    /**
     * Keeps only the oldest entry, at index 0, which must exist. The later entries are discarded
     * without any fragment transaction, so the container still shows its current child until the
     * caller replaces it.
     */
    protected void clearStackToRoot(BaseFragment fragment) {
        if (!fragmentStacks.containsKey(fragment)) return;

        Stack stack = (Stack) fragmentStacks.get(fragment);
        BaseFragment root = (BaseFragment) stack.get(0);
        ((Stack) fragmentStacks.get(fragment)).removeAllElements();
        ((Stack) fragmentStacks.get(fragment)).push(root);
    }

    /**
     * The alert has a single OK button and cannot be dismissed with back or an outside tap; a null
     * listener just closes it.
     */
    public AlertDialog showAlert(String title, String message) {
        return showAlertWithListener(title, message, null);
    }

    public AlertDialog showAlertWithListener(String title, String message, DialogInterface.OnClickListener callback) {
        return (new AlertDialog.Builder(this))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", callback)
                .setCancelable(false)
                .show();
    }

    /**
     * Uses Japanese yes and no labels.
     */
    public AlertDialog showConfirmDialog(String title, String msg,
                                         DialogInterface.OnClickListener yesListener,
                                         DialogInterface.OnClickListener noListener) {
        return showCustomConfirmDialog(title, msg, "はい", "いいえ", yesListener, noListener);
    }

    public AlertDialog showCustomConfirmDialog(String title, String msg,
                                               String yesText, String noText,
                                               DialogInterface.OnClickListener yesListener,
                                               DialogInterface.OnClickListener noListener) {
        return (new AlertDialog.Builder(this))
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(yesText, yesListener)
                .setNegativeButton(noText, noListener)
                .setCancelable(false)
                .show();
    }

    /**
     * If a transition is already running, the callback gets false and a no-op runnable. Otherwise
     * the lock is set and the callback gets true and a runnable that unlocks 500 ms later. The
     * callback must run that runnable, or every later guarded transition is refused.
     */
    protected void runTransitionGuarded(GuardCallback callback) {
        if (transitionLocked) {
            callback.onResult(false, () -> {
                BaseActivity.doNothing();
            });
            return;
        }

        transitionLocked = true;
        BaseActivity activity = BaseActivity.this;
        callback.onResult(true, () -> {
            activity.unlockTransitionDelayed();
        });
    }
}
