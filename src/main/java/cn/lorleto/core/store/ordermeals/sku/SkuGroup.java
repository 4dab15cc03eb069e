/*
 * Describes one option group by id and display name, together with its options. The options list
 * starts empty.
 */
package cn.lorleto.core.store.ordermeals.sku;

import java.util.ArrayList;
import java.util.List;

public class SkuGroup {

    private List<SkuOption> options;
    /**
     * Options carry this same id. The selection listener orders key parts by it.
     */
    private int groupId;
    private String name;

    public SkuGroup() {
        options = new ArrayList<>();
    }

    public List<SkuOption> getOptions() {
        return options;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public void setOptions(List<SkuOption> options) {
        this.options = options;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
