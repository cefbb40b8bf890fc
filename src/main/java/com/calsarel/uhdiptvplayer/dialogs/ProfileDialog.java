package com.calsarel.uhdiptvplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calsarel.uhdiptvplayer.R;

/**
 * The user's photo (a link or a local path) with a close button. UserInfoFragment stretches its
 * window over the whole screen after show().
 */
public class ProfileDialog extends Dialog {

    public ProfileDialog(Context context, String imageUrl) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_profile);
        Glide.with(context).load(imageUrl).error(R.drawable.ic_account_anasayfa).into((ImageView) findViewById(R.id.profileDialogImage));
        findViewById(R.id.profileDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
