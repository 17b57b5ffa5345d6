/*
 * Resolves an image path to a bitmap for a category by trying, in order, the memory cache, a file
 * in the category's folder under the app cache directory, and the network. Disk hits are decoded
 * by FileBitmapLoader and delivered on the main thread. Network hits go into the memory cache, are
 * written to disk for categories other than PRODUCT, PRODUCT_LIST and BRAND, and are then passed
 * to the callback. A single lazily created instance uses the context from BrandRegistry.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.dranolix.app.msrc.BaseHttpClient;
import com.dranolix.app.msrc.StoreApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import app.config.BitmapCache;
import app.config.BrandRegistry;

public class ImageCacheManager {
  public interface ImageCallback {
    void onLoaded(Bitmap bitmap);

    void onError(Exception ex);
  }

  public enum ImageCategory {
    PRODUCT,
    PRODUCT_LIST,
    BRAND,
    NOTICE,
    COORDINATE,
    BANNER,
    START_POPUP,
    SHOP_COUPON
  }

  private static ImageCacheManager instance;
  /**
   * Shared with diskLoader, so disk decodes also fill it.
   */
  private BitmapCache memoryCache;
  private FileBitmapLoader diskLoader;
  private StoreApiClient apiClient;
  private Context context;

  private ImageCacheManager(Context context) {
    this.context = context;
    this.apiClient = StoreApiClient.getInstance();
    this.memoryCache = new BitmapCache();
    this.diskLoader = new FileBitmapLoader(this.memoryCache);
  }

  /**
   * Maps each category to a subfolder of the cache's images folder, creating it if needed. It
   * returns null when the folder can't be created, which load and saveToDisk treat as having no
   * disk cache. Every current category has its own case.
   */
  private File getCategoryDir(ImageCategory category) {
    File imagesDir = new File(context.getCacheDir(), "images");
    File categoryDir;
    switch (category) {
      case BANNER:
        categoryDir = new File(imagesDir, "event_images");
        break;
      case BRAND:
        categoryDir = new File(imagesDir, "brand_images");
        break;
      case PRODUCT:
        categoryDir = new File(imagesDir, "product_images");
        break;
      case PRODUCT_LIST:
        categoryDir = new File(imagesDir, "product_list_images");
        break;
      case NOTICE:
        categoryDir = new File(imagesDir, "notice_images");
        break;
      case COORDINATE:
        categoryDir = new File(imagesDir, "coordinate_images");
        break;
      case SHOP_COUPON:
        categoryDir = new File(imagesDir, "shop_coupon_images");
        break;
      case START_POPUP:
        categoryDir = new File(imagesDir, "start_popup_images");
        break;
      default:
        categoryDir = new File(imagesDir, "other_images");
    }
    if (!categoryDir.exists() && !categoryDir.mkdirs()) {
      return null;
    }
    return categoryDir;
  }

  /**
   * synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized ImageCacheManager getInstance() {
    if (instance == null) {
      instance = new ImageCacheManager(BrandRegistry.getInstance().getContext());
    }
    return instance;
  }

  // When a category folder holds more than maxCount files, files beyond keepCount are deleted.
  private File pruneOldFiles(ImageCategory category) {
    int keepCount = 0;
    int maxCount = 0;

    File categoryDir = getCategoryDir(category);
    if (categoryDir != null) {
      File[] files = categoryDir.listFiles();
      int fileCount = files.length;

      // NOTICE, SHOP_COUPON and START_POPUP fall to default, leaving both limits at 0, so any
      // existing file in those folders is deleted.
      switch (category) {
        case PRODUCT:
          maxCount = 100;
          keepCount = 70;
          break;
        case PRODUCT_LIST:
          maxCount = 300;
          keepCount = 250;
          break;
        case BRAND:
          maxCount = 30;
          keepCount = 25;
          break;
        case COORDINATE:
          maxCount = 100;
          keepCount = 90;
          break;
        case BANNER:
          maxCount = 50;
          keepCount = 45;
          break;
        default:
          break;
      }
      if (fileCount > maxCount) {
        ArrayList<File> sortedFiles = new ArrayList<File>();
        for (int i = 0; i < fileCount; i++) {
          sortedFiles.add(files[i]);
        }
        // Newest modification time first.
        Collections.sort(sortedFiles, new Comparator() {
          public int compare(Object o1, Object o2) {
            return Long.valueOf(((File) o2).lastModified()).compareTo(Long.valueOf(((File) o1).lastModified()));
          }
        });
        // Walks from the oldest end down to index keepCount. For example, COORDINATE with 101
        // entries deletes indices 100 to 90 and keeps the 90 newest; subdirectories are skipped
        // but still count toward the kept entries.
        for (int i = sortedFiles.size() - 1; i >= keepCount; i--) {
          File file = (File) sortedFiles.get(i);
          if (file.isFile()) {
            file.delete();
          }
        }
      }
    }

    return categoryDir;
  }

  /**
   * PRODUCT_LIST, BRAND and PRODUCT are kept in memory only. Other categories prune before saving,
   * so the new file is not counted: a COORDINATE folder pruned to 90 holds 91 after the save.
   */
  private void saveToDisk(ImageCategory category, String cacheKey, Bitmap bitmap) {
    File dir;
    switch (category) {
      case PRODUCT_LIST:
        return;
      case BRAND:
        return;
      case PRODUCT:
        return;
      default:
        dir = pruneOldFiles(category);
        if (dir != null) {
          diskLoader.saveBitmap(dir, cacheKey, bitmap);
        }
    }
  }

  public void loadBanner(String imagePath, ImageCallback callback) {
    load(ImageCategory.BANNER, imagePath, callback);
  }

  public void loadBrand(String imagePath, ImageCallback callback) {
    load(ImageCategory.BRAND, imagePath, callback);
  }

  public void loadCoordinate(String imagePath, ImageCallback callback) {
    load(ImageCategory.COORDINATE, imagePath, callback);
  }

  public void load(final ImageCategory category, String imagePath, final ImageCallback callback) {
    if (imagePath != null && !imagePath.isEmpty()) {
      // Slashes and colons become underscores to form a flat file name, e.g. "img/a:1.jpg" becomes
      // "img_a_1.jpg"; the same key names both the memory entry and the disk file.
      final String cacheKey = imagePath.replace("/", "_").replace(":", "_");
      Bitmap bitmap = this.memoryCache.getBitmap(cacheKey);
      // A memory hit calls onLoaded synchronously on the calling thread, unlike the disk path.
      if (bitmap != null) {
        this.memoryCache.putBitmap(cacheKey, bitmap);
        callback.onLoaded(bitmap);
        return;
      }
      File imageFolder = getCategoryDir(category);
      if (imageFolder != null) {
        File imageFile = new File(imageFolder, cacheKey);
        if (imageFile.isFile() && imageFile.canRead()) {
          // If this file fails to decode, onError follows and the network is not tried.
          diskLoader.loadFromFile(imageFile, cacheKey, callback);
          return;
        }
      }
      // COORDINATE paths are passed straight to fetchUrl; every other category goes through
      // fetchByType together with the category.
      if (category == ImageCategory.COORDINATE) {
        apiClient.fetchUrl(imagePath, new BaseHttpClient.ResponseCallback() {
          // Text responses are ignored; only onBitmap completes the request.
          public void onSuccess(String responseData) {
          }

          public void onError(String errorMessage) {
            callback.onError(new Exception(errorMessage));
          }

          public void onBitmap(Bitmap responseBitmap) {
            if (responseBitmap == null) {
              callback.onError(new Exception("Bitmap\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002"));
              return;
            }
            // Memory first, then disk, then the callback, so the bitmap is cached before the
            // caller sees it.
            memoryCache.putBitmap(cacheKey, responseBitmap);
            saveToDisk(category, cacheKey, responseBitmap);
            callback.onLoaded(responseBitmap);
          }
        });

      } else {

        apiClient.fetchByType(category, imagePath, new BaseHttpClient.ResponseCallback() {

          public void onSuccess(String jsonResponse) {
          }

          public void onError(String errorMessage) {
            callback.onError(new Exception(errorMessage));
          }

          public void onBitmap(Bitmap responseBitmap) {
            if (responseBitmap == null) {
              callback.onError(new Exception("Bitmap\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002"));
              return;
            }
            memoryCache.putBitmap(cacheKey, responseBitmap);
            saveToDisk(category, cacheKey, responseBitmap);
            callback.onLoaded(responseBitmap);
          }
        });
      }
      return;
    }
    // Reached only for a null or empty path; the error is reported synchronously.
    callback.onError(new Exception("imagePath\u304cnull\u3067\u3059\u3002"));
  }

  public void loadProduct(String imagePath, ImageCallback callback) {
    load(ImageCategory.PRODUCT, imagePath, callback);
  }

  public void loadShopCoupon(String imagePath, ImageCallback callback) {
    load(ImageCategory.SHOP_COUPON, imagePath, callback);
  }

  public void loadStartPopup(String imagePath, ImageCallback callback) {
    // The prefix becomes part of the cache key: "a.png" is requested as "start_popup_images/a.png"
    // and stored as "start_popup_images_a.png". Locale.US keeps the formatting independent of the
    // device locale.
    String imageKey = String.format(Locale.US, "start_popup_images/%s", imagePath);
    load(ImageCategory.START_POPUP, imageKey, callback);
  }
}
