package app.viewtag;

import java.util.ArrayList;

import p4.m_2;

/**
 * Per-view list of disposables, reached through a view tag in ViewTagsKt.
 */
final class DisposableBag {
   private final ArrayList disposables = new ArrayList();

   public DisposableBag() {
   }

   public final void dispose() {
      int lastIndex = m_2.g(this.disposables);
      if (0 <= lastIndex) {
         android.support.v4.media.session.b_2.a(this.disposables.get(lastIndex));
         throw null;
      }

   }
}
