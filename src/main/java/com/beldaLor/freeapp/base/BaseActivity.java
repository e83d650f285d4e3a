package com.beldaLor.freeapp.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Runs everything in onCreate in this order: the layout is set, then beforeInit, initView,
 * initData and afterInit.
 */
public abstract class BaseActivity extends AppCompatActivity {

    // khởi tạo layout resource file cho mỗi activity
    public abstract int getLayoutId();

    // init các view trong activity
    public abstract void initView(View view);

    // khởi tạo data cho mỗi activity
    public abstract void initData() ;

    // dc gọi trước khi dc gọi initView
    public void beforeInit() {}

    // dc gọi sau khi dc gọi initData
    public void afterInit() {}


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // khởi tạo activity để hiển thị UI gồm setContentView, initView, initData
        setContentView(getLayoutId());

        beforeInit();

        // The view passed here is the parent of the inflated layout, not the layout itself.
        initView(findViewById(android.R.id.content));
        initData();

        afterInit();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
