/*
 * Builds the whole category tree as plain views inside one vertical container after a single
 * category request. For each top category it adds a title, then for each second-level group a
 * subtitle followed by a four-column grid of tag labels. Tapping a tag opens ClassDetailActivity
 * with the whole Serializable group and the tag's index in it, not the tag id. Failures show a
 * toast.
 */
package com.velmedex.project.mvp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmedex.project.R;
import com.velmedex.project.base.BasesBean;
import com.velmedex.project.bean.CategoryBean;
import com.velmedex.project.mvp.activity.ClassDetailActivity;
import com.velmedex.project.mvp.model.CallBack;
import com.velmedex.project.mvp.model.CommentModel;
import com.velmedex.project.util.Helper;

import java.util.List;

/**
 * 分类：整棵分类树，点击标签进入分类详情
 */
public class ClassFragment extends Fragment {
    private LinearLayout classContent;
    /**
     * Kept from onCreateView so that addCategory, called later from the callback, can inflate
     * rows.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        this.inflater = inflater;
        classContent = (LinearLayout) view.findViewById(R.id.class_content);
        // The request starts on every onCreateView; CommentModel posts the callback to the main
        // thread, so views can be touched directly.
        CommentModel.getInstant().getCategoryList(new CallBack() {
            @Override
            public void onSuccess(Object o, boolean isSuccess, String msg) {
                List<CategoryBean> list = ((BasesBean<List<CategoryBean>>) o).getRecordset();
                // Clears earlier rows first; a null recordset leaves the container empty.
                classContent.removeAllViews();
                if (list != null) {
                    for (CategoryBean bean : list) {
                        addCategory(bean);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                Helper.showToast(msg);
            }
        });
        return view;
    }

    private void addCategory(CategoryBean bean) {
        TextView title = (TextView) inflater.inflate(R.layout.item_class_title, classContent, false);
        title.setText(bean.getCatename());
        classContent.addView(title);
        // A category without groups shows only its title.
        if (bean.getNextlist() == null) {
            return;
        }
        for (final CategoryBean.NextListBeanX nextListBeanX : bean.getNextlist()) {
            TextView subTitle = (TextView) inflater.inflate(R.layout.item_class_type, classContent, false);
            subTitle.setText(nextListBeanX.getCatename());
            classContent.addView(subTitle);
            // Four tags per row; e.g. 6 tags fill one full row and two cells of the next.
            GridLayout tags = new GridLayout(classContent.getContext());
            tags.setColumnCount(4);
            List<CategoryBean.NextListBeanX.NextListBean> nextList = nextListBeanX.getNextlist();
            // A null tag list gives an empty grid, but the subtitle still appears.
            for (int i = 0; nextList != null && i < nextList.size(); i++) {
                // Copied into a final local because the click listener captures it and the loop
                // variable i cannot be captured.
                final int pos = i;
                // Inflated against the grid so it gets GridLayout params, then added explicitly.
                TextView tag = (TextView) inflater.inflate(R.layout.item_class_type, tags, false);
                tag.setText(nextList.get(i).getTagname());
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                        intent.putExtra("cate_bean", nextListBeanX);
                        intent.putExtra("cate_pos", pos);
                        startActivity(intent);
                    }
                });
                tags.addView(tag);
            }
            classContent.addView(tags);
        }
    }
}
