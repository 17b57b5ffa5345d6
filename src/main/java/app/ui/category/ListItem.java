/*
 * Base for all category list rows; each subclass names its ViewType, whose code the adapter uses
 * as the RecyclerView view type and whose layout it inflates.
 */
package app.ui.category;

import app.config.LayoutRes;

abstract public class ListItem {
    enum ViewType {
        HEADER( 0, LayoutRes.layoutCategoryHeader ),
        CATEGORY_PRENT(1, LayoutRes.layoutCategoryParent),
        CATEGORY_CHILD(2, LayoutRes.layoutCategoryChild),
        FOOTER(3, LayoutRes.layoutCategoryFooter);

        /**
         * Linear search over the four values; any code other than 0 to 3 throws.
         */
        public static ViewType fromCode( int code ){
            for(ViewType type : values()){
                if(type.getCode() == code){ return type; }
            }
            throw new RuntimeException( "定義されていないViewTypeです" );
        }

        private int code;
        private int layoutRes;

        ViewType( int code, int layoutRes ){
            this.code = code;
            this.layoutRes = layoutRes;
        }

        public int getLayoutRes(){
            return this.layoutRes;
        }

        public int getCode(){
            return this.code;
        }
    }

    abstract ViewType viewType();

    public int getCode(){
        return viewType().getCode();
    }
}
