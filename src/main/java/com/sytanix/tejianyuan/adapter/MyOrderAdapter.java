/*
 * Shows a user's orders in a RecyclerView, followed by one extra footer row that reports the
 * load-more state. Callers replace the data with AddHeaderItem, append a page with AddFooterItem,
 * and move the footer between its three states with changeMoreStatus; each of these refreshes the
 * whole list. Binding an order row picks the status text, price and buttons from the order status.
 * The pay button opens PayForOrderActivity with the order's id, price, title and time, and the
 * cancel button posts a cancel request. On a successful cancel the adapter sends a
 * refreshOrderList broadcast and leaves its own list untouched, so the reload is up to whoever
 * receives it.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.PayForOrderActivity;
import com.sytanix.tejianyuan.bean.OrderInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer states for changeMoreStatus: 0 shows the pull-up hint, 1 shows the loading text, and
     * 2 hides the footer content.
     */
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    public static final int PULLUP_LOAD_MORE = 0;
    //item类型
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    //上拉加载更多状态-默认为2
    private int mLoadMoreStatus = NO_LOAD_MORE;
    //订单状态
    public static final int WATTING_FOR_PAY2 = 0;//待支付
    public static final int ALREADY_PAY = 1;//已支付
    public static final int SEND_OUT_GOODS = 2;//已发货
    public static final int TAKE_OVER = 3;//确认收货
    public static final int WATTING_FOR_PAY = -1;//待付款
    public static final int CANCEL_ORDER = -2;//取消订单
    public static final int RETURN_OF_GOODS = -3;//已退货
    LayoutInflater mInflater;
    /**
     * Holds orders only; the footer is not stored here, so adapter positions below dataList.size()
     * equal list indexes.
     */
    private List<OrderInfo> dataList;
    private Context mContext;
    private boolean isShowScreen = false;

    public MyOrderAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        dataList = new ArrayList<>();
    }

    /**
     * Empties the orders; the footer row stays, because getItemCount always adds one.
     */
    public void clearItems() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void setIsShowScreen(boolean isShowScreen) {
        this.isShowScreen = isShowScreen;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns types 0 and 1, so each call is served by one of these two
        // branches.
        if (viewType == TYPE_ITEM) {
            View itemView = mInflater.inflate(R.layout.order_list_item, parent, false);
            return new ItemViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View footerView = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(footerView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Only order rows reach this point, and their position is always below
            // dataList.size(), because the last position is the footer.
            final OrderInfo orderInfo = dataList.get(position);
            itemViewHolder.orderTime.setText(orderInfo.getCreateTime());
            // If the image fails to load, the placeholder video_no_img is shown.
            Glide.with(mContext).load(Uri.parse(orderInfo.getImg())).error(R.mipmap.video_no_img).into(itemViewHolder.imageView);
            itemViewHolder.orderCount.setText("共" + orderInfo.getOrderProductCount() + "篇视频");
            itemViewHolder.title.setText(orderInfo.getTitle());
            // Buttons and price are hidden first because a recycled holder may still show them
            // from another status; each case below turns on only what it needs.
            itemViewHolder.cancel.setVisibility(View.GONE);
            itemViewHolder.toPay.setVisibility(View.GONE);
            itemViewHolder.goodsPrice.setVisibility(View.GONE);
            // Each case sets the invoice text from a case-insensitive True or False flag; any
            // other value, including null, leaves the text a reused holder last showed. A status
            // outside the seven constants leaves the status and invoice texts unchanged as well.
            switch (orderInfo.getStatus()) {

                case WATTING_FOR_PAY:
                    if ("False".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("无需开票");
                    } else if ("True".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("需要开票");
                    }
                    itemViewHolder.orderStatus.setText("订单状态：" + String.valueOf("待付款"));
                    itemViewHolder.cancel.setVisibility(View.VISIBLE);
                    // The listener captures this row's orderInfo and is set again on every bind,
                    // so a recycled button always acts on the order now shown.
                    itemViewHolder.cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrder(orderInfo.getId());
                        }
                    });
                    itemViewHolder.toPay.setVisibility(View.VISIBLE);
                    // Passes the order details to the payment screen as extras keyed orderId,
                    // orderPrice, title and orderTime; the receiving activity must read the same
                    // keys.
                    itemViewHolder.toPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PayForOrderActivity.class);
                            intent.putExtra("orderId", orderInfo.getId());
                            intent.putExtra("orderPrice", orderInfo.getTotalPrice());
                            Log.e("abcd","title 5" + orderInfo.getTitle());
                            intent.putExtra("title", orderInfo.getTitle());
                            intent.putExtra("orderTime", orderInfo.getCreateTime());
                            mContext.startActivity(intent);
                            itemViewHolder.cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelOrder(orderInfo.getId());
                                }
                            });
                        }
                    });
                    break;
                case ALREADY_PAY:
                    if ("False".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("无需开票");
                    } else if ("True".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("需要开票");
                    }
                    itemViewHolder.orderStatus.setText("订单状态：" + String.valueOf("已付款"));
                    // Settled statuses show the total price instead of the buttons.
                    itemViewHolder.goodsPrice.setVisibility(View.VISIBLE);
                    itemViewHolder.goodsPrice.setText(String.valueOf(orderInfo.getTotalPrice()));
                    break;
                case SEND_OUT_GOODS:
                    if ("False".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("无需开票");
                    } else if ("True".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("需要开票");
                    }
                    itemViewHolder.orderStatus.setText("订单状态：" + String.valueOf("已发货"));
                    itemViewHolder.goodsPrice.setVisibility(View.VISIBLE);
                    itemViewHolder.goodsPrice.setText(String.valueOf(orderInfo.getTotalPrice()));
                    break;
                case TAKE_OVER:
                    if ("False".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("无需开票");
                    } else if ("True".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("需要开票");
                    }
                    itemViewHolder.orderStatus.setText("订单状态：" + String.valueOf("确认收货"));
                    itemViewHolder.goodsPrice.setVisibility(View.VISIBLE);
                    itemViewHolder.goodsPrice.setText(String.valueOf(orderInfo.getTotalPrice()));
                    break;

                case CANCEL_ORDER:
                    if ("False".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("无需开票");
                    } else if ("True".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("需要开票");
                    }
                    itemViewHolder.orderStatus.setText("订单状态：" + String.valueOf("取消订单"));
                    itemViewHolder.goodsPrice.setVisibility(View.VISIBLE);
                    itemViewHolder.goodsPrice.setText(String.valueOf(orderInfo.getTotalPrice()));
                    break;

                case RETURN_OF_GOODS:
                    itemViewHolder.orderStatus.setText("订单状态：" + String.valueOf("已退货"));
                    itemViewHolder.goodsPrice.setVisibility(View.VISIBLE);
                    if ("False".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("无需开票");
                    } else if ("True".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("需要开票");
                    }
                    itemViewHolder.goodsPrice.setText(String.valueOf(orderInfo.getTotalPrice()));
                    break;
                // Gets the same buttons and payment extras as status -1.
                case WATTING_FOR_PAY2:
                    if ("False".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("无需开票");
                    } else if ("True".equalsIgnoreCase(orderInfo.getInvoiceFlag())) {
                        itemViewHolder.invoice.setText("需要开票");
                    }
                    itemViewHolder.orderStatus.setText("订单状态：" + String.valueOf("待付款"));
                    itemViewHolder.cancel.setVisibility(View.VISIBLE);
                    itemViewHolder.cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrder(orderInfo.getId());
                        }
                    });
                    itemViewHolder.toPay.setVisibility(View.VISIBLE);
                    itemViewHolder.toPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PayForOrderActivity.class);
                            intent.putExtra("orderId", orderInfo.getId());
                            intent.putExtra("orderPrice", orderInfo.getTotalPrice());
                            intent.putExtra("title", orderInfo.getTitle());
                            Log.e("abcd","title 6" + orderInfo.getTitle());
                            intent.putExtra("orderTime", orderInfo.getCreateTime());
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                default:
                    break;
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The single footer reads this shared status, so the full refresh in changeMoreStatus
            // rebinds it with the new text.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;

                //显示正在加载更多
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("正加载更多...");
                    break;

                //显示加载到底的提示
                case NO_LOAD_MORE:
                    // Only the inner layout is hidden; the footer row itself still occupies the
                    // last position.
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }

        }

    }

    /**
     * 取消订单
     */
    private void cancelOrder(String orderId) {

        // The session sign is sent in the ASPXAUTH header; concatenating it with an empty string
        // turns a null sign into the text null rather than throwing.
        Map<String, String> heads = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        params.put("Id", orderId);
        // Builds the request with the order id as parameter Id and sends it as an asynchronous
        // POST.
        HttpInfo info = HttpInfo.Builder().setUrl("https://shop.example/api/AppShop/CancelOrder")
                .addHeads(heads)
                .addParams(params)
                .build();
        OkHttpUtil.Builder().build(this).doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // The reply is parsed as JSON; a Type of 401 shows the login-out dialog and stops
                // handling there.
                JSONObject object = new JSONObject(info.getRetDetail());
                String type = object.optString("Type");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(mContext);
                    return;
                }
                // IsSuccess is compared case-insensitively with true; optString gives an empty
                // string when the field is missing, so a missing field shows no toast and sends no
                // broadcast.
                String issuccess = object.optString("IsSuccess");
                if (issuccess.equalsIgnoreCase("true")) {
                    ToastUtil.showToast(object.optString("Message"));
                    // The adapter's list is not edited here; a receiver registered for
                    // refreshOrderList has to reload it.
                    Intent intent = new Intent("refreshOrderList");
                    mContext.sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer: with 3 orders getItemCount is 4, positions 0 to 2 are
        // orders and position 3 is the footer; with no orders, position 0 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so the count is never below 1.
        return dataList.size() + 1;
    }

    /**
     * Replaces all orders with the given list rather than prepending to them.
     */
    public void AddHeaderItem(List<OrderInfo> list) {
        dataList.clear();
        dataList.addAll(0, list);
        notifyDataSetChanged();
    }

    /**
     * Appends a page after the existing orders; duplicates across pages are not filtered.
     */
    public void AddFooterItem(List<OrderInfo> list) {
        dataList.addAll(dataList.size(), list);
        notifyDataSetChanged();
    }

    /**
     * Expects one of the three load-more constants; any other value matches no case in the footer
     * binding, so the footer keeps what it last showed.
     */
    public void changeMoreStatus(int mLoadMoreStatus) {
        this.mLoadMoreStatus = mLoadMoreStatus;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one order row, looked up once when the row is inflated.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView orderTime;
        ImageView imageView;
        TextView orderCount;
        TextView title;
        TextView goodsPrice;
        TextView orderStatus;
        Button cancel;
        TextView invoice;
        Button toPay;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            orderTime = (TextView) itemView.findViewById(R.id.order_item_time);
            imageView = (ImageView) itemView.findViewById(R.id.order_item_img);
            orderCount = (TextView) itemView.findViewById(R.id.order_item_count);
            title = (TextView) itemView.findViewById(R.id.order_item_title);
            goodsPrice = (TextView) itemView.findViewById(R.id.order_item_price);
            orderStatus = (TextView) itemView.findViewById(R.id.order_item_status);
            cancel = (Button) itemView.findViewById(R.id.order_item_cancel);
            invoice = (TextView) itemView.findViewById(R.id.order_item_invoice);
            toPay = (Button) itemView.findViewById(R.id.order_item_pay_order);
        }
    }

    /**
     * Holds the footer's views; the binding code switches the visibility of the whole footer
     * content through mLoadLayout.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        }
    }
}
