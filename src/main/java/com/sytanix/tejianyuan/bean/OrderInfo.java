/*
 * Read-only order summary with an int status code, a string invoice flag and a double total.
 */
package com.sytanix.tejianyuan.bean;

/** 订单：Status 0/-1 待付款，1 已支付，2 已发货，3 确认收货，-2 已取消，-3 已退货 */
public class OrderInfo {
    private String Id;
    private String CreateTime;
    private String Img;
    private int OrderProductCount;
    private String Title;
    private int Status;
    private String InvoiceFlag;
    /**
     * A double, so a sum such as 0.1 + 0.2 is held as 0.30000000000000004; format it before
     * display.
     */
    private double TotalPrice;

    public String getId() {
        return Id;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getImg() {
        return Img;
    }

    public int getOrderProductCount() {
        return OrderProductCount;
    }

    public String getTitle() {
        return Title;
    }

    public int getStatus() {
        return Status;
    }

    public String getInvoiceFlag() {
        return InvoiceFlag;
    }

    public double getTotalPrice() {
        return TotalPrice;
    }
}
