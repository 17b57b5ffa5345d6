/*
 * Static helpers for drawables: stacking an icon centred over a background, applying tint lists
 * through DrawableCompat, adding a checked state to a state set, setting an outline path by API
 * level, and building a color filter from a tint. Each method works on its own arguments, no
 * fields are kept, and the class is abstract with only static members.
 */
package graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;

import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Arrays;

public abstract class DrawableUtils {
   /**
    * Returns the other argument when one is null, so two nulls give null. Otherwise the icon
    * becomes layer 1 of a two-layer LayerDrawable, sized to fit inside the background and centred
    * on it.
    */
   public static Drawable combineDrawables(Drawable background, Drawable icon) {
      if(background == null) {
         return icon;
      } else if(icon == null) {
         return background;
      } else {
         LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, icon});
         int newIntrinsicWidth;
         int newIntrinsicHeight;
         // Drawable reports -1 when it has no intrinsic size; in that case the icon layer simply
         // takes the background's size.
         if(icon.getIntrinsicWidth() != -1 && icon.getIntrinsicHeight() != -1) {
            if(icon.getIntrinsicWidth() <= background.getIntrinsicWidth() && icon.getIntrinsicHeight() <= background.getIntrinsicHeight()) {
               newIntrinsicWidth = icon.getIntrinsicWidth();
               newIntrinsicHeight = icon.getIntrinsicHeight();
            } else {
               // The icon is larger than the background on some axis, so it is shrunk keeping its
               // aspect ratio, with the result truncated to int. Example: icon 200x100 (ratio 2.0)
               // on a 100x100 background (ratio 1.0) takes the width branch and gives 100x50.
               float iconAspectRatio = (float)icon.getIntrinsicWidth() / (float)icon.getIntrinsicHeight();
               float backgroundAspectRatio = (float)background.getIntrinsicWidth() / (float)background.getIntrinsicHeight();
               if(iconAspectRatio >= backgroundAspectRatio) {
                  newIntrinsicWidth = background.getIntrinsicWidth();
                  newIntrinsicHeight = (int)((float)newIntrinsicWidth / iconAspectRatio);
               } else {
                  newIntrinsicHeight = background.getIntrinsicHeight();
                  newIntrinsicWidth = (int)((float)newIntrinsicHeight * iconAspectRatio);
               }
            }
         } else {
            newIntrinsicWidth = background.getIntrinsicWidth();
            newIntrinsicHeight = background.getIntrinsicHeight();
         }

         // Index 1 is the icon because it was added second; setLayerSize and setLayerGravity need
         // API 23 or later.
         layerDrawable.setLayerSize(1, newIntrinsicWidth, newIntrinsicHeight);
         layerDrawable.setLayerGravity(1, Gravity.CENTER);
         return layerDrawable;
      }
   }

   /**
    * Tints without forcing a mutate, so a null tint returns the same drawable untouched.
    */
   public static Drawable tintDrawable(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
      return applyTint(drawable, tint, tintMode, false);
   }

   /**
    * With a tint, the drawable is wrapped and mutated so the tint does not reach other drawables
    * sharing its constant state; the returned object can differ from the one passed in, so callers
    * must use the return value. A null tintMode keeps the current mode.
    */
   private static Drawable applyTint(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode, boolean shouldMutateBackground) {
      if(drawable == null) {
         return null;
      } else {
         if(tint != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTintList(drawable, tint);
            if(tintMode != null) {
               DrawableCompat.setTintMode(drawable, tintMode);
            }
         } else if(shouldMutateBackground) {
            drawable.mutate();
         }

         return drawable;
      }
   }

   /**
    * Returns a state set containing the state value 16842912. The scan stops at the first zero: if
    * the value appears before it the input array is returned as is, otherwise a copy gets the
    * value in that zero slot; with no zero, a copy one element longer gets it at the end. Example:
    * {5, 0, 0} gives {5, 16842912, 0} and {5} gives {5, 16842912}.
    */
   public static int[] withCheckedState(int[] currentStateSet) {
      for(int i = 0; i < currentStateSet.length; ++i) {
         if(currentStateSet[i] == 16842912) {
            return currentStateSet;
         }

         if(currentStateSet[i] == 0) {
            int[] newStateSet = currentStateSet.clone();
            newStateSet[i] = 16842912;
            return newStateSet;
         }
      }

      int[] newStateSet = Arrays.copyOf(currentStateSet, currentStateSet.length + 1);
      newStateSet[newStateSet.length - 1] = 16842912;
      return newStateSet;
   }

   /**
    * API 30 and up accept any path; on 29 the path is tried as convex and the outline is left
    * unchanged if that throws; below 29 only a convex path is applied and any other path leaves
    * the outline as it was.
    */
   public static void setOutlinePath(Outline outline, Path path) {
      if(Build.VERSION.SDK_INT >= 30) {
         outline.setPath(path);
      } else if(Build.VERSION.SDK_INT >= 29) {
         try {
            outline.setConvexPath(path);
         } catch (IllegalArgumentException ignored) {
         }
      } else if(path.isConvex()) {
         outline.setConvexPath(path);
      }

   }

   /**
    * Resolves the tint to one color for the drawable's current state, falling back to 0 when the
    * list has no match; returns null unless both tint and mode are given, and only then is the
    * drawable read.
    */
   public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
      if(tint != null && tintMode != null) {
         int tintColor = tint.getColorForState(drawable.getState(), 0);
         return new PorterDuffColorFilter(tintColor, tintMode);
      } else {
         return null;
      }
   }
}
