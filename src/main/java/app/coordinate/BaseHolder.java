/*
 * Abstract RecyclerView holder whose subclasses fill their row view from a TopItem in bind.
 */
package app.coordinate;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 基底ViewHolder
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {
  BaseHolder(View v) {
    super(v);
  }

  public abstract void bind(TopItem item);
}
