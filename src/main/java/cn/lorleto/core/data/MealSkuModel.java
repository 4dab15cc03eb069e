/*
 * Mutable record of one meal SKU: its code, price, stock and an active flag. All four are set in
 * the constructor and can be changed through setters. It shares no type or state with
 * BaseSkuModel, and nothing here checks the active flag against stock.
 */
package cn.lorleto.core.data;

import java.util.ArrayList;
import java.util.List;

public class MealSkuModel {
    private String skuCode; //sku Code
    private double price;  //价格
    private long stock;   //库存
    private boolean active;//是否可用

    /**
     * There is no null check on skuCode and no range check on price or stock; values are stored
     * exactly as passed.
     */
    public MealSkuModel(String skuCode, double price, long stock, boolean active) {
        this.skuCode = skuCode;
        this.price = price;
        this.stock = stock;
        this.active = active;
    }

    public double getPrice() {
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i < list.size(); i++){

        }
        return price;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public long getStock() {
        return stock;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public void setStock(long stock) {
        this.stock = stock;
    }
}
