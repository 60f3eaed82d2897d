/*
 * HUD page whose background layout opens MirrorActivity; the fragment keeps no other state.
 */
package com.eldatro.youzicarhelper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldatro.youzicarhelper.carmirroor.R;
import com.eldatro.youzicarhelper.carversion.activity.MirrorActivity;

/**
 * HUD 页：点击进入镜像显示
 */
public class MirrorFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hud, container, false);
        // The click listener sits on the background layout, so each tap anywhere on it starts a
        // new MirrorActivity.
        view.findViewById(R.id.layout_hudBac).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MirrorActivity.class));
            }
        });
        return view;
    }
}
