package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class i_2 {

  /**
   * Flag value 1 is Paint.ANTI_ALIAS_FLAG.
   */
  private final TextPaint a = new TextPaint(1);

  // Marks the cached width as stale and refreshes the delegate when the font changes.
  private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
    @Override
    public void onFontRetrievalFailed(int reason) {
      i_2.this.d = true;
      b_2 view_delegate = i_2.this.e.get();
      if (view_delegate != null) {
        view_delegate.a();
      }
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean synchronous) {
      // Synchronous results are skipped here because h marks the width dirty itself right after
      // updateDrawState returns.
      if (synchronous) {
        return;
      }
      i_2.this.d = true;
      b_2 view_delegate = i_2.this.e.get();
      if (view_delegate != null) {
        view_delegate.a();
      }
    }
  };
  // Cached text width.
  private float c;
  private TextAppearance f;
  // Whether the cached width has to be measured again.
  private boolean d = true;
  /**
   * Held weakly, so every use checks get() for null.
   */
  private WeakReference<b_2> e = new WeakReference<>(null);

  public i_2(b_2 view_delegate) {
    g(view_delegate);
  }

  private float c(CharSequence charSequence) {
    if (charSequence == null) {
      return 0;
    }

    return a.measureText(charSequence, 0, charSequence.length());
  }

  public TextAppearance d() {
    return f;
  }

  public TextPaint e() {
    return a;
  }

  /**
   * The cached width is returned for any string until d is set again. Measuring "ab" and then
   * asking for "abcd" returns the width of "ab" unless i(true) ran in between.
   */
  public float f(String str) {
    if (d) {
      c = c(str);
      d = false;
    }

    return c;
  }

  public void g(b_2 view_delegate) {
    e = new WeakReference<>(view_delegate);
  }

  public void h(TextAppearance text_appearance, Context context) {
    // Passing the same instance again does nothing, not even a delegate callback.
    if (f != text_appearance) {
      f = text_appearance;
      if (text_appearance != null) {
        text_appearance.updateMeasureState(context, a, b);
        b_2 view_delegate = e.get();
        if (view_delegate != null) {
          a.drawableState = view_delegate.getState();
        }
        text_appearance.updateDrawState(context, a, b);
        d = true;
      }

      // The delegate is notified even when the appearance is cleared to null.
      b_2 view_delegate = e.get();
      if (view_delegate != null) {
        view_delegate.a();
        view_delegate.onStateChange(view_delegate.getState());
      }
    }
  }

  public void i(boolean dirty) {
    d = dirty;
  }

  public void j(Context context) {
    // Requires a non-null appearance set through h first.
    f.updateDrawState(context, a, b);
  }

  public interface b_2 {

    int[] getState();

    void a();

    boolean onStateChange(int[] state);
  }
}
