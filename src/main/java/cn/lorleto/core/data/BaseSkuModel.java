/*
 * Mutable holder for one SKU's id, picture string, current and original price, points, stock and
 * sold count. It is built through a single all-argument constructor and then read or replaced
 * field by field. No method validates or relates the values, so negative stock or a price above
 * the original price is stored as given.
 */
package cn.lorleto.core.data;

/**
 * 基础的Sku信息
 */
public class BaseSkuModel {
    private int skuId;
    private String pic;
    /**
     * Both prices are plain doubles, so arithmetic on them carries binary floating-point rounding.
     */
    private double price;
    private double originPrice;
    private int score;//积分
    private long stock;//库存
    private int sale;//已卖出

    /**
     * Arguments follow field order. The two doubles can be swapped without a compile error, and so
     * can score and sale, because Java matches arguments only by position and type.
     */
    public BaseSkuModel(int skuId, String pic, double price, double originPrice, int score, long stock, int sale) {
        this.skuId = skuId;
        this.pic = pic;
        this.price = price;
        this.originPrice = originPrice;
        this.score = score;
        this.stock = stock;
        this.sale = sale;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    public String getPic() {
        return pic;
    }

    public double getPrice() {
        return price;
    }

    public int getSale() {
        return sale;
    }

    public int getScore() {
        return score;
    }

    public int getSkuId() {
        return skuId;
    }

    public long getStock() {
        return stock;
    }

    public void setOriginPrice(double originPrice) {
        this.originPrice = originPrice;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSale(int sale) {
        this.sale = sale;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public void setStock(long stock) {
        this.stock = stock;
    }
}
