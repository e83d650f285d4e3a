/*
 * A dialog that ties its OK view to a check on the edtEqual input. The exact text 2 closes the
 * dialog and saves false under KEY_FIRST_LOGIN through AppUtils. Any other text shows a toast
 * asking for 2 and leaves the dialog open. Both keyboard calls run on every tap, before the check.
 */
package com.beldaLor.freeapp.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.beldaLor.freeapp.R;

public class FirstLoginDialog extends Dialog {
    Activity activity;
    EditText equalInput;
    TextView okButton;

    public FirstLoginDialog(@NonNull Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        equalInput = findViewById(R.id.edtEqual);
        okButton = findViewById(R.id.tvOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().toggleKeyboard(activity, true);
                AppUtils.getInstance().toggleKeyboard(v, true);
                // The match is exact, so a value with spaces around it, such as " 2", fails and
                // shows the toast.
                if (equalInput.getText().toString().equals("2")) {
                    FirstLoginDialog.this.dismiss();
                    // Saving happens after the dismiss call, on the same tap.
                    AppUtils.getInstance().saveBoolean(activity, "KEY_FIRST_LOGIN", false);
                } else {
                    Toast.makeText(activity, "Please input 2", Toast.LENGTH_SHORT).show();
                }
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }
}
