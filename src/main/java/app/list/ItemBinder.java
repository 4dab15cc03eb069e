/*
 * Pairs a row layout id with a method that fills a holder from one item at its position.
 */
package app.list;

import com.app.uicomponent.recycleview.BaseViewHolder;
import com.app.uicomponent.recycleview.entity.ItemEntity;

public interface ItemBinder<T extends ItemEntity>{
    int getLayoutId();
    void bindItem(BaseViewHolder holder, T item, int position);
}
