package screen;

import app.fragment2.BaseApiFragment;

/**
 * A screen shown over its tab that is left only through its own buttons: the back key does not
 * pop it (MainActivity.onBackPressed).
 */
public abstract class ModalFragment extends BaseApiFragment {
}
