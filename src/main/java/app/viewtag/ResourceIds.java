/*
 * Holds the two integer keys that ViewTagsKt reads for view tags.
 */
package app.viewtag;

public abstract class ResourceIds {

    public static int tagKey =  2131297266;
    public static int flagKey =  2131297483;
}
