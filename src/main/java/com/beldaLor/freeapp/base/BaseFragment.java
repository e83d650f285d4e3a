package com.beldaLor.freeapp.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.beldaLor.freeapp.E_download_anime2.DownloadAnime2Fragment;
import com.beldaLor.freeapp.E_download_anime2.sub_fragment_c.DownloadChapAnime2Activity;

/**
 * Inflates its layout once and caches it. The init hooks run only when a view is first made.
 */
public abstract class BaseFragment extends Fragment {

    // dùng để chứa layout của luồng onCreate -> onCreateView
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // nếu ko có internet, lại ko phải fragment mở từ trang download thì show dialog thông báo
        if ( !AppUtils.getInstance().isNetworkAvailable(getContext())
                && !getClass().getName().equals(DownloadAnime2Fragment.class.getName())
                && !getClass().getName().equals(DownloadChapAnime2Activity.class.getName())) {
            // tạo dialog thông báo kết nối gì đó
            AlertDialog.Builder builder = AppUtils.getInstance().createNoInternetDialog(getContext());
            // The class-name check matches exact runtime classes only, so subclasses of the
            // download screens also get this dialog. Here onCreateView returns null unless a view
            // was cached earlier.
            builder.show();
        }
        else {
            // A cached view is reused when the fragment returns from the back stack, and the init
            // hooks are skipped.
            if (rootView == null) {
                // trước khi layout Fragment dc khởi tạo
                beforeInit();

                // attachToRoot is false because the fragment manager adds the view to the
                // container itself.
                rootView = inflater.inflate(this.getLayoutId(), container, false);

                initView(rootView);
                initData();
                setupViews();
                loadData();

                // sau khi toàn bộ Fragment dc khởi tạo xong
                afterInit();

            }
        }

        return rootView;
    }


    // dc gọi trước khi dc gọi initView
    public void beforeInit() {}

    // dc gọi sau khi dc gọi initData
    public void afterInit() {}

    /**
     * 2/3 Phương thức chính của Fragment
     * @param rootView trỏ vào giao diện của Fragment để cho các code khác tham chiếu
     */
    public abstract void initView(View rootView);

    /**
     * 3/3 Phương thức chính của Fragment
     */
    public void initData() {}

    // dc gọi sau initData: gắn listener cho các view mà initView tìm thấy
    public void setupViews() {}

    // dc gọi sau setupViews: tải dữ liệu dựa trên những gì initData đã đọc
    public void loadData() {}

    /**
     * 1/3 Phương thức chính của Fragment
     * @return int chỉ ID của layout Fragment
     */
    public abstract int getLayoutId();

    @Override
    public void onResume() {
        super.onResume();
    }
}
