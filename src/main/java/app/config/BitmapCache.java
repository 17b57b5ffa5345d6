/*
 * Holds bitmaps in memory under string keys with least-recently-used eviction. Each entry is
 * measured in kilobytes against a budget derived from the heap limit.
 */
package app.config;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapCache extends LruCache {
    public BitmapCache() {
        // The budget is one eighth of the maximum heap, in KB. For example, a 256 MB heap gives
        // 262144 / 8 = 32768 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024L / 8L));
    }
    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSizeKb((String) key, (Bitmap) value);
    }
    public Bitmap getBitmap(String key) {
        return (Bitmap) get(key);
    }
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
    protected int bitmapSizeKb(String key, Bitmap value) {
        // Row bytes times height is the pixel buffer size. For example, 100 rows of 400 bytes is
        // 40000 bytes, which integer division turns into 39 KB, the same unit as the budget.
        return ((value).getRowBytes() * value.getHeight() / 1024);
    }
}
