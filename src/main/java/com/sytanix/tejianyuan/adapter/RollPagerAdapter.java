/*
 * Supplies banner pages to a rolling view pager, one ImageView per link, loading each link's icon
 * with Glide and a banner image as placeholder and fallback. A tap dispatches on the link's type
 * string. Some types start an activity and pass the link's url field as an id or channel;
 * "ExamList" switches the host MainActivity to its exam fragment; "Book" opens the reader. The
 * rest do nothing. changeRollAdapterData swaps in a new list and refreshes the pages.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import book.bean.Recommend;
import book.ui.ReadActivity;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.sytanix.tejianyuan.MainActivity;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.ArticleDetialActivity;
import com.sytanix.tejianyuan.activity.BookListActivity;
import com.sytanix.tejianyuan.activity.CourseActivity;
import com.sytanix.tejianyuan.activity.InformationActivity;
import com.sytanix.tejianyuan.activity.LoginActivity;
import com.sytanix.tejianyuan.activity.PlayVideoActivity;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.bean.link;

import java.util.List;

public class RollPagerAdapter extends StaticPagerAdapter {

    private List<link> linkList;
    private Context context;

    public RollPagerAdapter(Context context,List<link> list) {
        this.context = context;
        linkList = list;
    }

    @Override
    public View getView(ViewGroup container, int position) {

        // Declared final so this page's click listener keeps its own link.
        final link link = linkList.get(position);

        ImageView imageView = new ImageView(container.getContext());
        // FIT_XY stretches the image to fill the page and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // 使用github的Glide框架
        Glide.with(context)
                .load(link.getIcon())
                .error(R.mipmap.banner)
                .placeholder(R.mipmap.banner)
                .into(imageView);

        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A link with an empty or null url is ignored entirely, even for types such as
                // "BookList" that never read the url.
                if (TextUtils.isEmpty(link.getUrl())) {
                    return;
                }
                Intent intent;

                // A switch on a String matches with equals, so a null type throws a
                // NullPointerException. "Common", "Exam", "TopicList", "Topic" and unknown types
                // take no action.
                switch (link.getType()) {
                    case "Common":
                        break;

                    case "ArticleList":
                        // 文章列表
                        intent = new Intent(context, InformationActivity.class);
                        intent.putExtra("info_title", link.getName());
                        // For "ArticleList" the url field carries a channel id, not an address.
                        intent.putExtra("mCurrentChannelID", link.getUrl());
                        context.startActivity(intent);
                        break;

                    case "Article":
                        intent = new Intent(context, ArticleDetialActivity.class);
                        // The url field is appended as the id query parameter of a fixed article
                        // detail endpoint.
                        intent.putExtra("URL", "https://learning.example/api/mobile/GetArticleDetail?id=" + link.getUrl());
                        intent.putExtra("Title", link.getName());
                        context.startActivity(intent);
                        break;

                    case "CourseList":
                        // "CourseList" needs a logged-in user. Otherwise the login screen opens,
                        // and the channel is not passed along.
                        if (User.getInstance().isLogin()) {
                            intent = new Intent(context, CourseActivity.class);
                            intent.putExtra("ChannelId", link.getUrl());
                            context.startActivity(intent);
                        } else {
                            intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        }
                        break;

                    case "Course":
                        intent = new Intent(context, PlayVideoActivity.class);
                        intent.putExtra("CourseId", link.getUrl());
                        context.startActivity(intent);
                        break;

                    case "Exam":
                        // 考试
                        break;

                    // Casts context to MainActivity, so any other context causes a
                    // ClassCastException. The bundle is handed over before the fragment switch so
                    // the exam fragment can read the title and channel.
                    case "ExamList":
                        Bundle bundle = new Bundle();
                        bundle.putString("Title", link.getName());
                        bundle.putString("ChannelID", link.getUrl());
                        ((MainActivity) context).setFragmentData(bundle);
                        ((MainActivity) context).toExamFragment();
                        break;

                    case "TopicList":
                        // 最热话题列表
                        break;

                    case "Topic":
                        // 话题
                        break;

                    case "Book":
                        // Builds a minimal book record that uses the url as the book id and the
                        // name as the title. isFromSD is passed as it stands on the new object.
                        Recommend.RecommendBooks book = new Recommend.RecommendBooks();
                        book._id = link.getUrl();
                        book.title = link.getName();
                        ReadActivity.startActivity(context,book,book.isFromSD);
                        break;

                    case "BookList":
                        intent = new Intent(context, BookListActivity.class);
                        context.startActivity(intent);
                        break;
                }
            }
        });
        return imageView;
    }

    @Override
    public int getCount() {
        // One page per link in the current list.
        return linkList.size();
    }

    /**
     * Keeps the caller's list reference rather than copying it, so later edits to that list are
     * seen by the adapter.
     */
    public void changeRollAdapterData(List<link> dataList) {
        linkList = dataList;
        notifyDataSetChanged();
    }

}
