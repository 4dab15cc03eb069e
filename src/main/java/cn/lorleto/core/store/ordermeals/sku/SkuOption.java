package cn.lorleto.core.store.ordermeals.sku;

/**
 * Describes one selectable option by its group, its position and its code, plus a display state
 * that starts at 0 (selectable).
 */
public class SkuOption {

    private int groupId;
    private int position;
    private String code;
    private int state;//0可选 1 选中 2 不可选

    public SkuOption(int groupId, int position, String code){
        this.groupId = groupId;
        this.position = position;
        this.code = code;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getPosition() {
        return position;
    }

    public String getCode() {
        return code;
    }

    public int getState() {
        return state;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Equality uses code, group id and position but ignores state, so a copy of an option matches
     * it in any state. A null or non-SkuOption argument returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SkuOption)){
            return false;
        }
        SkuOption option = (SkuOption) obj;
        return option.getCode().equals(code) && option.getGroupId() == groupId && option.getPosition() == position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setState(int state) {
        this.state = state;
    }
}
