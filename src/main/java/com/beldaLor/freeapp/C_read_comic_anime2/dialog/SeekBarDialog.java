/*
 * The constructor only stores the maximum and the listener. onCreate runs when show() first
 * creates the dialog and wires the seek bar and the OK button from the caller's content view. OK
 * only reports the value, so closing the dialog is left to the listener.
 */
package com.beldaLor.freeapp.C_read_comic_anime2.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.beldaLor.freeapp.R;

/**
 * Asks for the auto-scroll speed. The caller sets R.layout.seekbar_size_dialog as the content
 * before show(); OK reports the chosen speed to the listener.
 */
public class SeekBarDialog extends android.app.Dialog {
    SeekBar seekBar;
    int max;
    SeekListener listener;

    public interface SeekListener {
        void onSpeedSelected(int progress);
    }

    public SeekBarDialog(@NonNull Context context, int max, SeekListener listener) {
        super(context);
        this.max = max;
        this.listener = listener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Dialog.findViewById only finds views after setContentView, which the caller does.
        seekBar = findViewById(R.id.seekBar);
        // Progress then ranges from 0 to max; its starting value is whatever the layout sets.
        seekBar.setMax(max);
        findViewById(R.id.btnSpeedOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw progress is passed on, so 0 can be chosen as a speed.
                listener.onSpeedSelected(seekBar.getProgress());
            }
        });
        super.onCreate(savedInstanceState);
    }
}
