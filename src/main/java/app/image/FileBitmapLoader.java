/*
 * Decodes image files to bitmaps on a background pool and hands the results to the main thread,
 * where they are also put into the memory cache shared with ImageCacheManager; it also writes
 * bitmaps to disk as JPEG.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.common.Logger;
import app.config.BitmapCache;
import app.config.DiscardingThreadPool;

public class FileBitmapLoader {
  private Handler mainHandler;
  private BitmapFactory.Options decodeOptions;
  private DiscardingThreadPool executor;
  private BitmapCache memoryCache;

  FileBitmapLoader(BitmapCache memoryCache) {
    mainHandler = new Handler(Looper.getMainLooper());
    // One Options instance is shared by every decode task.
    decodeOptions = new BitmapFactory.Options();
    executor = new DiscardingThreadPool();
    this.memoryCache = memoryCache;
  }

  /**
   * Decodes off the caller thread, while the cache insert and onLoaded both run on the main
   * thread. If decoding yields null or throws before a bitmap exists, onError runs on the main
   * thread instead.
   */
  public void loadFromFile(final File imageFile, final String cacheKey, final ImageCacheManager.ImageCallback callback) {
    executor.execute(new Runnable() {
      public void run() {
        Bitmap bitmap = null;
        try {
          FileInputStream fis = new FileInputStream(imageFile);
          bitmap = BitmapFactory.decodeStream(fis, null, decodeOptions);
          fis.close();
          // Returning here still runs the finally block, which posts onError because bitmap is
          // null.
          if (bitmap == null) {
            return;
          }
        } catch (Exception ex) {
          Logger.error(ex);
          // A bitmap exists here only if close failed after a successful decode; in that case it
          // is still delivered.
          if (bitmap == null) {
            return;
          }
        } finally {
          // Deliver the decoded bitmap on the main thread.
          if (bitmap != null) {
            final Bitmap result = bitmap;
            mainHandler.post(new Runnable() {
              public void run() {
                memoryCache.putBitmap(cacheKey, result);
                callback.onLoaded(result);
              }
            });
          } else {
            mainHandler.post(new Runnable() {
              public void run() {
                // Fixed error message, used whenever no bitmap was produced.
                callback.onError(new Exception("Bitmap\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002"));
              }
            });
          }
        }
        return;
      }
    });
  }

  /**
   * Writes at JPEG quality 100, replacing any file of that name; failures are logged and not
   * reported to the caller.
   */
  public void saveBitmap(File folder, String fileName, Bitmap bitmap) {
    File targetFile = new File(folder, fileName);
    try {
      FileOutputStream fos = new FileOutputStream(targetFile);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      fos.close();
    } catch (Exception ex) {
      Logger.error(ex);
    }
  }
}
