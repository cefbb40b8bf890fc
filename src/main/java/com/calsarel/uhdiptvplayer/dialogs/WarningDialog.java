package com.calsarel.uhdiptvplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.calsarel.uhdiptvplayer.R;

/**
 * A message that the chosen section is not ready yet, with a close button. HomeAdapter stretches
 * its window over the whole screen after show().
 */
public class WarningDialog extends Dialog {

    public WarningDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warning);
        findViewById(R.id.warningClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
