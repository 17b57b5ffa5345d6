/*
 * Drives the category RecyclerView from a flat row list: header, one parent row per category tree,
 * optional child rows, footer. A row's view type is its ListItem code, which onCreateViewHolder
 * maps back to a layout and holder. Before each bind the adapter registers itself as the item's
 * listener. It then inserts or removes child rows on parent toggles and forwards category picks,
 * with the header switch state, to the AdapterListener.
 */
package app.ui.category;

import app.common.ItemListAdapter;
import app.product.Category;
import app.product.CategoryTree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends ItemListAdapter implements HeaderItem.HeaderListener,
        CategoryParentItem.CategoryParentListener, CategoryChildItem.CategoryChildListener
{
    @Override
    public void onHeaderClick() {
        // A null category marks a header click rather than a pick of one category.
        this.listener.onCategoryClick(null, this.allChecked);
    }

    public interface AdapterListener {
        void onCategoryClick(Category item, boolean allChecked);
    }

    private LayoutInflater inflater;

    private final AdapterListener listener ;

    /**
     * Mirrors the header switch: set by setCategories, updated by onCheckedChanged, and sent with
     * every click.
     */
    private boolean allChecked ;

    private void attachListener( ListItem item ){
        if (item instanceof HeaderItem) {
            ( ( HeaderItem ) item ).setListener( this );
        } else if (item instanceof CategoryParentItem) {
            ( ( CategoryParentItem ) item ).setListener( this );
        } else if (item instanceof CategoryChildItem) {
            ( ( CategoryChildItem ) item ).setListener( this );
        }
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        this.allChecked = checked;
    }

    @Override
    public void onToggle(CategoryTree node, int position, boolean expanded) {
        List<Category> children = node.getChildren();
        if(expanded){
            removeItems( position + 1, children != null ? children.size() + 1 : 1 );
        } else {
            List<ListItem> items = new ArrayList<>();
            Category category = node.getCategory();
            items.add( new CategoryChildItem( category, true ) );
            if(children != null){
                for(Category child : children){
                    items.add( new CategoryChildItem(child, false) );
                }
            }
            insertItems( position + 1, items );
        }
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = (ListItem) this.getItem( position );
        return item.getCode();
    }

    @Override
    public void onCategoryClick(Category category) {
        this.listener.onCategoryClick( category, this.allChecked );
    }

    public CategoryAdapter( Context context, AdapterListener listener ){
        super( new ArrayList<>() );
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.allChecked = false;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
        // fromCode throws for a code no ViewType defines, so an unknown type fails here.
        ListItem.ViewType type = ListItem.ViewType.fromCode( viewType );
        int layout = type.getLayoutRes();
        View view = this.inflater.inflate( layout, parent, false );
        switch ( type ){
            case HEADER:
                return new HeaderViewHolder(view);

            case CATEGORY_PRENT:
                return new CategoryParentViewHolder(view);

            case CATEGORY_CHILD:
                return new CategoryChildViewHolder(view);

            case FOOTER:
                return new FooterViewHolder(view);

            default:
                throw new RuntimeException( "TopTabViewTypeにViewTypeが設定されていません" );
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        BaseViewHolder holder = ( BaseViewHolder ) viewholder;
        bindItem( holder, position );
    }

    /** カテゴリーリストを設定します */
    public void setCategories(List<CategoryTree> categories, boolean allChecked, String categoryName) {
        this.allChecked = allChecked;
        List<ListItem> items = new ArrayList<>();
        items.add( new HeaderItem(allChecked, categoryName) );
        if(categories != null){
            for(CategoryTree node : categories){
                items.add( new CategoryParentItem( node ) );
            }
        }
        items.add( new FooterItem() );
        setItems( items );
    }

    public void bindItem( BaseViewHolder holder, int position ){
        ListItem item = (ListItem) getItem( position );
        // Attaching the listener before bind means each holder reads a non-null listener from the
        // item when it wires its click handlers.
        attachListener( item );
        holder.bind( item );
    }
}
