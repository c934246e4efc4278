/*
 * Static screen for the personal information protection terms: the layout supplies the content,
 * initView sets the title from a string resource and wires the back arrow to finish, and it loads
 * no data and ignores broadcasts.
 */
package com.velmedex.project.mvp.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velmedex.project.R;
import com.velmedex.project.base.BaseSimpleActivity;

/**
 * 个人信息保护条款
 */
public class InfoProtectActivity extends BaseSimpleActivity {

    @Override
    protected int getResourceId() {
        return R.layout.activity_info_protect;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.top_title_tv)).setText(R.string.info_protect_title);
        findViewById(R.id.top_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void getBroadcast(Context context, Intent intent) {

    }
}
