/*
 * Home tab with a row of top-level category labels and a list of recipes ordered by creation.
 * onCreateView sets up the RecyclerView with a HomesAdapter over recipeList, then fires two
 * independent requests whose callbacks fill the category row and replace the list contents.
 * Category taps open ClassDetailActivity with the category id, and recipe taps open
 * FoodDetailActivity with the recipe id.
 */
package com.velmedex.project.mvp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmedex.project.R;
import com.velmedex.project.adapter.HomesAdapter;
import com.velmedex.project.base.BasesBean;
import com.velmedex.project.bean.CategoryBean;
import com.velmedex.project.bean.RecipeListBean;
import com.velmedex.project.mvp.activity.ClassDetailActivity;
import com.velmedex.project.mvp.activity.FoodDetailActivity;
import com.velmedex.project.mvp.model.CallBack;
import com.velmedex.project.mvp.model.CommentModel;
import com.velmedex.project.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：顶部分类和最新菜谱
 */
public class HomeFragment extends Fragment {
    private LinearLayout categoryLy;
    private HomesAdapter adapter;
    /**
     * Typed as Object, which is what HomesAdapter takes; this fragment only adds RecipeListBean
     * items.
     */
    private List<Object> recipeList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        categoryLy = (LinearLayout) view.findViewById(R.id.home_category_ly);
        RecyclerView homeList = (RecyclerView) view.findViewById(R.id.home_list);
        homeList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives this same list instance, so getRecipes refreshes it by mutating
        // recipeList and notifying instead of passing a new list.
        adapter = new HomesAdapter(getContext(), recipeList, new HomesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id) {
                Intent intent = new Intent(getActivity(), FoodDetailActivity.class);
                intent.putExtra("foodID", id);
                startActivity(intent);
            }
        });
        homeList.setAdapter(adapter);
        // Both requests run concurrently on the model's pool, and whichever returns first updates
        // its part without waiting for the other.
        getCategory(inflater);
        getRecipes();
        return view;
    }

    /**
     * The inflater is passed in and captured as final because the callback runs after onCreateView
     * has returned.
     */
    private void getCategory(final LayoutInflater inflater) {
        CommentModel.getInstant().getCategoryList(new CallBack() {
            @Override
            public void onSuccess(Object o, boolean isSuccess, String msg) {
                List<CategoryBean> list = ((BasesBean<List<CategoryBean>>) o).getRecordset();
                // Old labels are removed first; a null recordset leaves the row empty.
                categoryLy.removeAllViews();
                if (list == null) {
                    return;
                }
                for (final CategoryBean bean : list) {
                    TextView textView = (TextView) inflater.inflate(R.layout.item_class_type, categoryLy, false);
                    textView.setText(bean.getCatename());
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                            // Sends only the top category id under categorylist_tags_id, unlike
                            // ClassFragment, which sends a group and an index.
                            intent.putExtra("categorylist_tags_id", bean.getId());
                            startActivity(intent);
                        }
                    });
                    categoryLy.addView(textView);
                }
            }

            @Override
            public void onFailure(String msg) {
                Helper.showToast(msg);
            }
        });
    }

    private void getRecipes() {
        // Page 1, no tag filter, ordering "created", no keyword; the empty strings go out as empty
        // query values.
        CommentModel.getInstant().getRecipeList(1, "", "created", "", new CallBack() {
            @Override
            public void onSuccess(Object o, boolean isSuccess, String msg) {
                List<RecipeListBean> list = ((BasesBean<List<RecipeListBean>>) o).getRecordset();
                // The contents are replaced, not appended, so the list shows exactly the first
                // page returned.
                recipeList.clear();
                if (list != null) {
                    recipeList.addAll(list);
                }
                // Notified even when the recordset is null, so an earlier display is emptied.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Helper.showToast(msg);
            }
        });
    }
}
