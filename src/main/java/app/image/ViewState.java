/*
 * Mutable holder of public fields: a catalog map entry, two categories, three Integer values that
 * start as null, and an untyped list that starts empty.
 */
package app.image;

import com.dranolix.app.msrc.CategoryCatalog;

import java.util.ArrayList;

public class ViewState {
    public CategoryCatalog.MapEntry 							model = null;
    public CategoryCatalog.Category 							top = null;
    public CategoryCatalog.Category 							bottom = null;
    public Integer 							start = null;
    public Integer 							end = null;
    public Integer 							count = null;
    public ArrayList items = new ArrayList<>();
}
