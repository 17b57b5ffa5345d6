/*
 * Contract for a presenter that can refresh and expose its current view data.
 */
package app.mvp;

import data.ViewData;

public interface Presenter {
  void refresh();
  ViewData getData();
}
