/*
 * Holds PoolingContainerListener entries and releases them, newest first, when dispose is called.
 */
package app.viewtag;

import java.util.ArrayList;

import androidx.customview.poolingcontainer.PoolingContainerListener;

import kotlin.collections.CollectionsKt;

final class DisposableBag {
   private final ArrayList disposables = new ArrayList();

   public DisposableBag() {
   }

   public final void dispose() {
      // Counts down from the last index, so later entries release first. An empty list gives -1
      // and no calls.
      for (int i = CollectionsKt.getLastIndex(this.disposables); i >= 0; i--) {
         ((PoolingContainerListener)this.disposables.get(i)).onRelease();
      }

   }
}
