/*
 * Keeps a DisposableBag on each view under a keyed tag and releases those bags for a group's
 * direct children or for a whole view tree. setFlag stores a boolean under a second key.
 */
package app.viewtag;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;
import androidx.core.view.ViewKt;

import java.util.Iterator;

public abstract class ViewTagsKt {
   /**
    * The two keys must stay distinct, because a view holds one object per tag key.
    */
   private static final int disposeKey = ResourceIds.flagKey;
   private static final int flagKey = ResourceIds.tagKey;

   /**
    * Creates and tags a bag on first use, so disposing a view that never had one leaves an empty
    * bag attached.
    */
   private static final DisposableBag getOrCreateDisposer(View view) {
      DisposableBag existing = (DisposableBag)view.getTag(disposeKey);
      DisposableBag bag = existing;
      if (existing == null) {
         bag = new DisposableBag();
         view.setTag(disposeKey, bag);
      }

      return bag;
   }

   public static final void disposeChildren(ViewGroup group) {
      Intrinsics.checkNotNullParameter(group, "<this>");
      Iterator iterator = ViewGroupKt.getChildren(group).iterator();

      while(iterator.hasNext()) {
         View child = (View)iterator.next();
         getOrCreateDisposer(child).dispose();
      }

   }

   /**
    * Same as disposeChildren, but over root and all its descendants.
    */
   public static final void disposeTree(View root) {
      Intrinsics.checkNotNullParameter(root, "<this>");
      Iterator iterator = ViewKt.getAllViews(root).iterator();

      while(iterator.hasNext()) {
         View child = (View)iterator.next();
         getOrCreateDisposer(child).dispose();
      }

   }

   public static final void setFlag(View view, boolean value) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      // The boolean is autoboxed and stored under flagKey, replacing any earlier value.
      view.setTag(flagKey, value);
   }
}
