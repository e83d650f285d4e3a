package com.beldaLor.freeapp.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Same flow as BaseActivity, but when offline it only shows a dialog.
 */
public abstract class LicensedActivity extends AppCompatActivity {

    // khởi tạo layout resource file cho mỗi activity
    public abstract int getLayoutId();

    // init các view trong activity
    public abstract void initView(View view);

    // khởi tạo data cho mỗi activity
    public void initData() {}

    // dc gọi sau initData: gắn listener cho các view mà initView tìm thấy
    public void setupViews() {}

    // dc gọi sau setupViews: tải dữ liệu dựa trên những gì initData đã đọc
    public void loadData() {}

    // dc gọi trước khi dc gọi initView
    public void beforeInit() {}

    // dc gọi sau khi dc gọi initData
    public void afterInit() {}


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // khởi tạo activity để hiển thị UI gồm setContentView, initView, initData
        setContentView(getLayoutId());

        // kiểm tra kết nối Internet
        if(!AppUtils.getInstance().isNetworkAvailable(this)) {
            // tạo dialog thông báo kết nối gì đó
            AlertDialog.Builder builder = AppUtils.getInstance().createNoInternetDialog(this);
            // Offline, no hook runs and the views stay uninitialised. Nothing here runs them again
            // after the connection returns.
            builder.show();

        }else {

            beforeInit();

            initView(findViewById(android.R.id.content));
            initData();
            setupViews();
            loadData();


            afterInit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
