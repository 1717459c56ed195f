/*
 * Read-only cart entry that is Serializable, so it can go into an Intent. ProductId identifies the
 * product itself, and Price is a double.
 */
package com.sytanix.tejianyuan.bean;

import java.io.Serializable;

/** 购物车商品：Id 为购物车条目 id */
public class ShoppingCardInfo implements Serializable {
    private int Id;
    private int ProductId;
    private String ProductType;
    private String ProductName;
    private String Img;
    private double Price;

    public int getId() {
        return Id;
    }

    public int getProductId() {
        return ProductId;
    }

    public String getProductType() {
        return ProductType;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getImg() {
        return Img;
    }

    public double getPrice() {
        return Price;
    }
}
