/*
 * HashMap that carries a product id list under "product_ids" for a LoadEvent, and also keeps the
 * fragment.
 */
package app.mypage;

import java.util.HashMap;
import java.util.List;

class ProductIdMap extends HashMap {

  final NoticeDetailFragment fragment;
  final List productIds;

  ProductIdMap(NoticeDetailFragment fragment, List productIds) {
    this.fragment = fragment;
    this.productIds = productIds;
    this.put("product_ids", productIds);
  }
}
