/*
 * Browsing history screen backed by one JSON string in SpfUtil. The static addHistory and
 * getHistory let other screens write and read the list without an instance; entries are
 * deduplicated by id and the newest goes first. Each onResume reloads the stored list into the
 * history field that the anonymous adapter reads, and switches between the list and an empty-state
 * layout. The top-right button clears the store by writing an empty string.
 */
package com.velmedex.project.mvp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmedex.project.R;
import com.velmedex.project.base.BaseSimpleActivity;
import com.velmedex.project.bean.RecipeListBean;
import com.velmedex.project.util.SpfUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 浏览记录，最近浏览的在前
 */
public class LiulanActivity extends BaseSimpleActivity {
    /**
     * 浏览记录以Gson列表存在SpfUtil的这个键下
     */
    private static final String HISTORY = "liulan_history";

    @BindView(R.id.top_back_iv)
    ImageView topBackIv;
    @BindView(R.id.top_title_tv)
    TextView topTitleTv;
    @BindView(R.id.top_right_tv)
    TextView topRightTv;
    @BindView(R.id.liulan_btn)
    TextView liulanBtn;
    @BindView(R.id.liulan_ly)
    LinearLayout liulanLy;
    @BindView(R.id.liulan_listView)
    ListView liulanListView;

    /**
     * Shared with the adapter below; showHistory clears and refills it before notifying.
     */
    private List<RecipeListBean> history = new ArrayList<>();

    /**
     * Gson.fromJson gives null for empty input, which is the stored value both before anything is
     * saved and after clearing, so null becomes a fresh empty list.
     */
    static List<RecipeListBean> getHistory() {
        List<RecipeListBean> list = new Gson().fromJson(SpfUtil.getInstance().getString(HISTORY, ""),
                new TypeToken<List<RecipeListBean>>() {
                }.getType());
        return list == null ? new ArrayList<RecipeListBean>() : list;
    }

    static void addHistory(RecipeListBean bean) {
        List<RecipeListBean> list = getHistory();
        // Removes every earlier entry with the same id (two null ids also match under
        // TextUtils.equals), using the iterator so that removal inside the loop is allowed.
        for (Iterator<RecipeListBean> it = list.iterator(); it.hasNext(); ) {
            if (TextUtils.equals(it.next().getId(), bean.getId())) {
                it.remove();
            }
        }
        // Example: stored [B, A, C] and then viewing A gives [A, B, C]; the list has no size cap
        // and is re-serialised whole on each add.
        list.add(0, bean);
        SpfUtil.getInstance().putString(HISTORY, new Gson().toJson(list));
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_liulan;
    }

    @Override
    protected void initView() {
        topTitleTv.setText("浏览记录");
        topRightTv.setText("清空");
        topRightTv.setVisibility(View.VISIBLE);
        // The adapter field already exists here because instance field initializers run when the
        // activity is constructed, before onCreate.
        liulanListView.setAdapter(adapter);
        liulanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LiulanActivity.this, FoodDetailActivity.class);
                // position indexes history directly, which lines up because the adapter's rows
                // come from the same list.
                intent.putExtra("foodID", history.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        showHistory();
    }

    private void showHistory() {
        history.clear();
        history.addAll(getHistory());
        adapter.notifyDataSetChanged();
        // The empty-state layout and the list are shown mutually exclusively.
        liulanLy.setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
        liulanListView.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void getBroadcast(Context context, Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.top_back_iv, R.id.top_right_tv, R.id.liulan_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.top_right_tv:
                // Writing an empty string is enough to clear, since getHistory maps it to an empty
                // list.
                SpfUtil.getInstance().putString(HISTORY, "");
                showHistory();
                break;
            case R.id.top_back_iv:
            // The back arrow and the empty-state button both just close the screen.
            case R.id.liulan_btn:
                finish();
                break;
        }
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they do not follow a recipe across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; rows use the home recipe item layout.
            View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_home_recipe, parent, false);
            RecipeListBean bean = history.get(position);
            ((TextView) view.findViewById(R.id.item_home_title)).setText(bean.getTitle());
            ((TextView) view.findViewById(R.id.item_home_desc)).setText(bean.getDescription());
            if (bean.getLitpic() != null) {
                Glide.with(LiulanActivity.this).load(bean.getLitpic()).into((ImageView) view.findViewById(R.id.item_home_pic));
            }
            return view;
        }
    };
}
