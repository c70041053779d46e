/*
 * Inflates the same led_fragment layout as Led_Fragment_1 but finds no views and sets no listeners
 * or state, so its slots stay as the layout defines them.
 */
package com.gallador.rgb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallador.rgb.R;

public class Led_Fragment_2 extends Fragment {
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null root means no container is used for the layout's root parameters.
        View view = inflater.inflate(R.layout.led_fragment,null);

        return view;
    }
}
