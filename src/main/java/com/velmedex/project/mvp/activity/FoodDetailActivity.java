/*
 * Shows one recipe fetched by the id in the foodID extra. initView looks up the views, then
 * initData requests the detail through CommentModel. On success it fills the title, content and
 * picture and pushes the recipe to the front of the browsing history kept by LiulanActivity. On
 * failure it shows the model's message as a toast.
 */
package com.velmedex.project.mvp.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmedex.project.R;
import com.velmedex.project.base.BaseSimpleActivity;
import com.velmedex.project.base.BasesBean;
import com.velmedex.project.bean.RecipeListBean;
import com.velmedex.project.mvp.model.CallBack;
import com.velmedex.project.mvp.model.CommentModel;
import com.velmedex.project.util.Helper;

/**
 * 菜谱详情，打开即记入浏览记录
 */
public class FoodDetailActivity extends BaseSimpleActivity {
    private TextView titleTv;
    private ImageView picIv;
    private TextView contentTv;

    @Override
    protected int getResourceId() {
        return R.layout.activity_food_detail;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.top_title_tv)).setText("菜谱详情");
        findViewById(R.id.top_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv = (TextView) findViewById(R.id.food_detail_title);
        picIv = (ImageView) findViewById(R.id.food_detail_pic);
        contentTv = (TextView) findViewById(R.id.food_detail_content);
    }

    @Override
    protected void initData() {
        // A missing foodID extra gives null, which CommentModel.encode turns into an empty id
        // parameter.
        CommentModel.getInstant().getRecipeDetail(getIntent().getStringExtra("foodID"), new CallBack() {
            @Override
            public void onSuccess(Object o, boolean isSuccess, String msg) {
                // This unchecked cast matches the BasesBean<RecipeListBean> type that
                // getRecipeDetail asks Gson to build; isSuccess is not consulted, and only a null
                // recordset stops rendering.
                RecipeListBean bean = ((BasesBean<RecipeListBean>) o).getRecordset();
                if (bean == null) {
                    return;
                }
                titleTv.setText(bean.getTitle());
                contentTv.setText(bean.getContent());
                // Without a picture address the image view keeps whatever the layout gives it.
                if (bean.getLitpic() != null) {
                    Glide.with(FoodDetailActivity.this).load(bean.getLitpic()).into(picIv);
                }
                // Recorded only after a response with a recipe, so failed or empty lookups never
                // enter the history.
                LiulanActivity.addHistory(bean);
            }

            @Override
            public void onFailure(String msg) {
                Helper.showToast(msg);
            }
        });
    }

    @Override
    protected void getBroadcast(Context context, Intent intent) {

    }
}
