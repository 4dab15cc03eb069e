/*
 * Represents one selectable sku value with its value id, the id of its group, its display name and
 * a status code: 0 unselected, 1 selected, 2 unavailable.
 */
package cn.lorleto.core.main.mall.sku;

public class SkuItem{

    //节点数值
    private int valueId;

    //所属分组
    private int groupId;

    //名称
    private String name;

    // 当前状态 0未选中  1选中  2不可选
    private int status;

    public int getValueId() {
        return valueId;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setValueId(int valueId) {
        this.valueId = valueId;
    }

    public SkuItem(int valueId, int groupId, String name) {
        this.valueId = valueId;
        this.groupId = groupId;
        this.name = name;
    }

    /**
     * Two items are equal when name, valueId and groupId all match; status is ignored, so an item
     * still equals its earlier self after its status changes. A null name on the compared item
     * throws here.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SkuItem)) {
            return false;
        }
        SkuItem skuItem = (SkuItem) obj;
        return skuItem.getName().equals(name) && skuItem.getValueId() == valueId
                && skuItem.getGroupId() == groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
