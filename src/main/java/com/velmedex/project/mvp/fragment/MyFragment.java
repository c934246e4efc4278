/*
 * Profile tab with two entries, handled by the fragment itself as click listener: the browsing
 * history entry opens LiulanActivity, and the reading entry delegates to ReadWapActivity's static
 * starter with the host activity.
 */
package com.velmedex.project.mvp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmedex.project.R;
import com.velmedex.project.mvp.activity.LiulanActivity;
import com.velmedex.project.mvp.activity.ReadWapActivity;

/**
 * 我的：浏览记录和阅读入口
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        view.findViewById(R.id.my_liulan_tv).setOnClickListener(this);
        view.findViewById(R.id.my_read_tv).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; any id other than the two registered ones does nothing.
        switch (v.getId()) {
            case R.id.my_liulan_tv:
                startActivity(new Intent(getActivity(), LiulanActivity.class));
                break;
            case R.id.my_read_tv:
                ReadWapActivity.startReadWapActivity(getActivity());
                break;
        }
    }
}
