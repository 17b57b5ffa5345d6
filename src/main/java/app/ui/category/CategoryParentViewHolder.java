/*
 * Shows a parent category row; a tap asks the adapter to expand or collapse its children and
 * animates the arrow to match. The holder listens to its own arrow animation and ignores taps
 * while one runs. Expanded state is read from and written back to the item, and bind sets the
 * arrow angle directly from it.
 */
package app.ui.category;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.ResourceIds;
import app.product.CategoryTree;

public class CategoryParentViewHolder extends BaseViewHolder implements
        Animator.AnimatorListener
{
    @Override
    public void onAnimationCancel(Animator animation) {
        this.animating = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.animating = true;
    }

    private TextView titleView;

    private ImageView arrowView;

    /**
     * True from animation start until end or cancel; blocks overlapping toggles.
     */
    private boolean animating;

    CategoryParentViewHolder(View view) {
        super(view);
        this.titleView = view.findViewById( ResourceIds.categoryParentTitle );
        this.arrowView = view.findViewById( ResourceIds.categoryParentArrow );
        this.animating = false;
    }

    private void toggleCategory(CategoryParentItem citem, CategoryParentItem.CategoryParentListener l, CategoryTree category, View view){
        if(this.animating) { return; }

        boolean expanded = citem.isExpanded();
        // Passes the state before the tap, which decides between removing and inserting child
        // rows, and the current adapter position as the anchor for those rows.
        l.onToggle(category, getAdapterPosition(), expanded);

        // rotation() targets an absolute angle: collapsing animates to 90 and expanding to -90,
        // the same angles rotateArrow sets on bind.
        float amount = expanded ? 90.0f : -90.0f;

        this.arrowView
            .animate()
            .setDuration(300L)
            .rotation( amount )
            .setListener( this )
            .start();

        citem.setExpanded( !expanded );
    }

    private void rotateArrow(boolean expanded){
        float amount = expanded ? -90.0f : 90.0f;
        this.arrowView.setRotation(amount);
    }

    @Override
    public void bind(ListItem item) {
        if (! (item instanceof CategoryParentItem)) { return; }
        CategoryParentItem citem = ( CategoryParentItem ) item;
        CategoryTree category = citem.getCategory();
        CategoryParentItem.CategoryParentListener l = citem.getListener();
        String name = category.getCategory().getName();
        this.titleView.setText( name );
        rotateArrow(citem.isExpanded());
        itemView.setOnClickListener(view -> toggleCategory(citem, l, category, view));
    }
}
