/*
 * Describes one named group of sku values shown as a row of choices. id stores the group's order,
 * and items holds its values, starting as an empty list.
 */
package cn.lorleto.core.main.mall.sku;

import java.util.ArrayList;
import java.util.List;

public class SkuGroup {

    //节点分组的顺序
    private int id;
    //节点分组的名称
    private String title;
    //分组内的数值集合
    private List<SkuItem> items;

    public SkuGroup(){
        this.items = new ArrayList<>();
    }

    public List<SkuItem> getItems() {
        return items;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setItems(List<SkuItem> items) {
        this.items = items;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
