/*
 * Feeds an adapter view rows of either course entries or shopping-cart entries, chosen by the int
 * mode in type, and keeps a list of the cart entries the user has checked. The course constructor
 * leaves type at 0, which getCount, getItem and getView treat like DATA_TYPE_COURSE; the cart
 * constructor and changeOrderListAdapter set the mode explicitly. A checkbox click goes first to
 * changeSelectData, which toggles the entry in selectList, and then to the optional
 * onCheckBoxSelect listener. Callers read the result through getSelectShoppingData. Every mode
 * uses one row layout, whose views are cached in an OrderHolder stored as the row's tag.
 */
package com.sytanix.tejianyuan.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.ShoppingCardInfo;

import java.util.ArrayList;

public class MyOrderListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Display mode: 0 from the course constructor, or one of the DATA_TYPE_* values; it decides
     * which list getCount and getItem read and how getView fills a row.
     */
    private int type;
    private ArrayList<CourseInfo> data;
    private ArrayList<ShoppingCardInfo> shoppingData;
    /**
     * Checked cart entries. It starts empty, is refilled wholesale in DATA_TYPE_SELECT_ALL mode,
     * and is toggled one entry at a time by changeSelectData.
     */
    private ArrayList<ShoppingCardInfo> selectList = new ArrayList<>();
    public static int DATA_TYPE_COURSE = 1;
    public static int DATA_TYPE_SHOPPING = 2;
    public static int DATA_TYPE_SHOPPING_EDIT = 3;

    /**
     * Swaps in a new cart list and mode, then redraws. Only DATA_TYPE_SELECT_ALL rebuilds
     * selectList, as a copy of every entry in shopData in the same order. The other modes keep the
     * current selection, so checks made earlier still show in DATA_TYPE_SHOPPING for entries that
     * contains() still finds.
     */
    public void changeOrderListAdapter(ArrayList<ShoppingCardInfo> shopData, int datatype) {
        shoppingData = shopData;
        type = datatype;
        if (type == DATA_TYPE_SELECT_ALL) {
            selectList.clear();
            for (ShoppingCardInfo shoppingCardInfo : shoppingData) {
                selectList.add(shoppingCardInfo);
            }
        }
        notifyDataSetChanged();
    }

    public static int DATA_TYPE_SELECT_ALL = 4;


    /**
     * Holder of the row most recently bound; getView reassigns it on each call before using it.
     */
    private OrderHolder holder;

    public MyOrderListAdapter(ArrayList<ShoppingCardInfo> info, int datatype, Context context) {
        shoppingData = info;
        type = datatype;
        this.context = context;
    }

    public MyOrderListAdapter(ArrayList<CourseInfo> courseData, Context context) {
        data = courseData;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Course mode reads data and every other mode reads shoppingData, so the list for the
        // active mode must be non-null.
        if (type == DATA_TYPE_COURSE || type == 0) {
            return data.size();
        }
        return shoppingData.size();
    }

    @Override
    public Object getItem(int i) {
        if (type == DATA_TYPE_COURSE || type == 0) {
            return data.get(i);
        }
        return shoppingData.get(i);
    }

    /**
     * Every row reports id 0, so rows can only be told apart by position.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(final int positon, View view, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is offered. A recycled view carries its
        // OrderHolder in its tag, so the findViewById lookups run once per row view.
        if (view == null) {
            holder = new OrderHolder();
            view = LayoutInflater.from(context).inflate(R.layout.shopping_item, null);
            holder.checkBox = view.findViewById(R.id.checkbox);
            holder.imageView = view.findViewById(R.id.goods_img);
            holder.titile = view.findViewById(R.id.goods_name);
            holder.goodsPrice = view.findViewById(R.id.goods_price);
            holder.goodsType = view.findViewById(R.id.goods_type);
            view.setTag(holder);
        } else {
            holder = (OrderHolder) view.getTag();
        }
        Glide.with(context).load("ur")
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.imageView);
        // Course mode hides the checkbox and shows the course image, falling back to video_no_img
        // when loading fails. A price of 99 reads as "¥：99元".
        if (type == DATA_TYPE_COURSE || type == 0) {
            holder.checkBox.setVisibility(View.GONE);
            Glide.with(context).load(Uri.parse(data.get(positon).getCourseImg()))
                    .error(R.mipmap.video_no_img)
                    .into(holder.imageView);
            holder.titile.setText(data.get(positon).getCourseName());
            holder.goodsPrice.setText("¥：" + String.valueOf(data.get(positon).getPrice()) + "元");
        } else if (type == DATA_TYPE_SHOPPING) {
            // Every bind draws the box from selectList, so a recycled row shows its own item's
            // check, not an earlier row's.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(selectList.contains(shoppingData.get(positon)));
            Glide.with(context).load(Uri.parse(shoppingData.get(positon).getImg()))
                    .error(R.mipmap.video_no_img)
                    .into(holder.imageView);
            holder.titile.setText(shoppingData.get(positon).getProductName());
            holder.goodsPrice.setText("¥：" + String.valueOf(shoppingData.get(positon).getPrice()) + "元");
        } else if (type == DATA_TYPE_SHOPPING_EDIT) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
            Glide.with(context).load(Uri.parse(shoppingData.get(positon).getImg()))
                    .error(R.mipmap.video_no_img)
                    .into(holder.imageView);
            holder.titile.setText(shoppingData.get(positon).getProductName());
            holder.goodsPrice.setText("¥：" + String.valueOf(shoppingData.get(positon).getPrice()) + "元");
        } else if (type == DATA_TYPE_SELECT_ALL) {
            // All boxes start checked, as changeOrderListAdapter filled selectList in this mode;
            // a box unchecked since then stays unchecked.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(selectList.contains(shoppingData.get(positon)));
            Glide.with(context).load(Uri.parse(shoppingData.get(positon).getImg()))
                    .error(R.mipmap.video_no_img)
                    .into(holder.imageView);
            holder.titile.setText(shoppingData.get(positon).getProductName());
            holder.goodsPrice.setText("¥：" + String.valueOf(shoppingData.get(positon).getPrice()) + "元");
        }
        // The type label is the same fixed text in every mode.
        holder.goodsType.setText("类型：课程视频");
        // A new listener is set on each bind, so the captured positon matches the row now shown.
        // The toggle runs before the callback, so onChecked sees the updated selectList.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSelectData(positon);
                if (onCheckBoxSelect != null) {
                    onCheckBoxSelect.onChecked();
                }
            }
        });


        return view;
    }

    /**
     * Toggles the cart entry at position, matching by product name rather than by object. If some
     * selected entry has that name, the last such entry is removed; otherwise the entry at
     * position is appended. With A and B selected, a click on B's row leaves A, and a second click
     * gives A, B again. Nothing happens when shoppingData is null or empty, as in course mode, and
     * the list is not redrawn.
     */
    public void changeSelectData(int position) {
        Log.i("abcd", "selectList 长度为" + selectList.size());
        if (selectList != null && shoppingData != null && shoppingData.size() > 0) {
            ShoppingCardInfo match = null;
            for (ShoppingCardInfo cardInfo : selectList) {
                if (cardInfo.getProductName().equals(shoppingData.get(position).getProductName())) {
                    Log.i("abcd", "包含此元素，remove " +cardInfo.getProductName()+ " 当前长度为" + selectList.size());
                    match = cardInfo;
                }
            }
            // Removal waits until the loop ends, because removing from selectList inside its
            // for-each loop would throw ConcurrentModificationException.
            if (match != null) {
                selectList.remove(match);
            } else {
                selectList.add(shoppingData.get(position));
                Log.i("abcd", "不包含此元素，addd" +shoppingData.get(position).getProductName()+ " 当前长度为" + selectList.size());
            }
        }
    }

    /**
     * Empties the selection without notifying the adapter, so rows already on screen keep their
     * checks until they are bound again.
     */
    public void clearSelectData() {
        selectList.clear();
    }

    /**
     * Returns the adapter's own selectList rather than a copy, so later toggles show up in it and
     * changes made by the caller alter the selection.
     */
    public ArrayList<ShoppingCardInfo> getSelectShoppingData() {
        Log.i("abcd", "返回lelsectList 长度为" + selectList.size());
        return selectList;
    }


    class OrderHolder {
        public CheckBox checkBox;
        ImageView imageView;
        TextView titile;
        TextView goodsPrice;
        TextView goodsType;
    }

    /**
     * Optional listener told after each checkbox toggle; when it is null, no one is told.
     */
    public onCheckBoxSelect onCheckBoxSelect;

    public interface onCheckBoxSelect {
        public void onChecked();
    }

    public void setOnCheckBoxSelect(onCheckBoxSelect listener) {
        onCheckBoxSelect = listener;
    }


}
