/*
 * Shows the user's name, email and profile image, read from the "loginPref" preferences when a
 * loginBoolean entry exists, and lets the user view that image full screen or replace it. Choosing
 * to change it requests storage-read permission with code 1. A grant opens an image picker, also
 * with code 1, and the picked image is resolved to a file path, shown at once and sent as a
 * multipart upload. The upload callbacks hide the progress bar and then either keep the new image,
 * recording it as fallbackImageUrl, or restore the previous one. imageUrl and fallbackImageUrl are
 * the state shared by drawing, viewing and rollback.
 */
package com.calsarel.uhdiptvplayer.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.calsarel.uhdiptvplayer.R;
import com.calsarel.uhdiptvplayer.StringValidator;
import com.calsarel.uhdiptvplayer.api.ApiClient;
import com.calsarel.uhdiptvplayer.api.ApiService;
import com.calsarel.uhdiptvplayer.api.model.PurchaseResponse;
import com.calsarel.uhdiptvplayer.dialogs.ProfileDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSource;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Context and user id come through the two-argument constructor; the id is kept in the arguments, so
 * that a panel the framework rebuilds through the no-argument constructor, with its host activity as
 * context, has it too. userId is later sent as the "user" form field when uploading.
 */
@SuppressLint("ValidFragment")
public class UserInfoFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    private SharedPreferences prefs;
    private String email;
    private String name;
    private TextView nameText;
    private TextView emailText;
    private LinearLayout menuLayout;
    private LinearLayout hintLayout;
    /**
     * Either the context given to the two-argument constructor or the host activity set in
     * onCreate; every prefs, Glide, toast, dialog and API call uses it.
     */
    private Context context;
    private CircleImageView profileImage;
    /**
     * The image currently shown: a stored value from prefs or, after a pick, a local file path.
     * The view action and the success redraw both read it.
     */
    private String imageUrl;
    /**
     * The image restored when an upload fails; it is set from prefs in onCreate and replaced only
     * after a successful upload.
     */
    private String fallbackImageUrl;
    private ConstraintLayout rootLayout;
    private ProgressBar progressBar;
    private int userId;

    public UserInfoFragment() {
    }

    public UserInfoFragment(Context context, int id) {
        this.context = context;
        this.userId = id;
        Bundle args = new Bundle();
        args.putInt("userId", id);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null context means the fragment came from the no-argument constructor, so the context
        // is taken from the host activity and the id from the arguments.
        if (context == null) {
            context = getActivity();
            userId = getArguments().getInt("userId");
        }

        prefs = context.getSharedPreferences("loginPref", Context.MODE_PRIVATE);

        // Without a loginBoolean entry, email, name and both image fields stay null. Each
        // getString gets the current field as its default, which is still null here.
        if (prefs.contains("loginBoolean")) {
            email = prefs.getString("selectedEmail", email);
            name = prefs.getString("selectedName", name);
            imageUrl = prefs.getString("selectedImage", imageUrl);
            // Previous image, shown again when an upload fails
            fallbackImageUrl = prefs.getString("selectedImage", fallbackImageUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_info, container, false);

        nameText = v.findViewById(R.id.userText1);
        emailText = v.findViewById(R.id.userText2);
        profileImage = v.findViewById(R.id.user_profile_image);
        menuLayout = v.findViewById(R.id.userTextLine3);
        hintLayout = v.findViewById(R.id.userTextLine4);
        rootLayout = v.findViewById(R.id.userConstraintLayout);
        progressBar = v.findViewById(R.id.user_profile_progress);
        // When no login entry was found these are null, and the TextViews then show empty text.
        nameText.setText(name);
        emailText.setText(email);

        // Unset values, as judged by isNullBlankOrDefault, draw the bundled icon directly. Any
        // other value goes to Glide, which shows the same icon while loading, on a load error and
        // for a null model.
        if (StringValidator.isNullBlankOrDefault(imageUrl)) {
            Glide.with(context).load(R.drawable.ic_account_anasayfa)
                    .dontAnimate()
                    .into(profileImage);
        } else {
            Glide.with(context).load(imageUrl)
                    .placeholder(R.drawable.ic_account_anasayfa)
                    .error(R.drawable.ic_account_anasayfa)
                    .fallback(R.drawable.ic_account_anasayfa)
                    .dontAnimate()
                    .into(profileImage);
        }

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The popup is anchored to hintLayout, not to the tapped menuLayout.
                PopupMenu popup = new PopupMenu(context, hintLayout);
                popup.getMenuInflater()
                        .inflate(R.menu.user_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(UserInfoFragment.this);
                popup.show();
            }
        });

        return v;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the item as handled, while an unknown id returns false so the click
        // is not consumed.
        switch (item.getItemId()) {
            case R.id.user_menu_degistir:
                // Request code 1 must match the check in onRequestPermissionsResult, which opens
                // the picker only on a grant. From API 23 the fragment's own requestPermissions is
                // used; below that the request goes through ActivityCompat on the host activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
                return true;

            case R.id.user_menu_gor:
                // Only an image value other than null or "default" opens the full-screen dialog.
                // Otherwise a toast is shown.
                if (imageUrl != null && !imageUrl.equals("default")) {
                    ProfileDialog profileDialog = new ProfileDialog(context, imageUrl);
                    profileDialog.show();
                    // The window is sized after show(), so the dialog spans the full width and
                    // height of the screen.
                    profileDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.dialogImage),Toast.LENGTH_SHORT).show();
                }
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancelled pick, does nothing. Code 1 is the picker
        // launched from onRequestPermissionsResult.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 1:
                    Uri uri = data.getData();
                    // The picked Uri is resolved to a file path through the MediaStore DATA
                    // column. requireNonNull throws if the resolver returns no cursor. Where the
                    // column holds no path (recent Android), the image is copied to the cache.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                    Objects.requireNonNull(cursor).moveToFirst();
                    String filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.close();
                    if (filePath == null) {
                        // The copy is named after the Uri's last path segment inside the cache
                        // directory, so a later pick with the same segment overwrites it.
                        File copy = new File(context.getCacheDir(), uri.getLastPathSegment());
                        // readAll copies the whole stream. On an IOException the failure snackbar
                        // shows and the break skips display and upload, leaving imageUrl and the
                        // shown image as they were.
                        try (BufferedSource in = Okio.buffer(Okio.source(context.getContentResolver().openInputStream(uri)))) {
                            in.readAll(Okio.sink(copy));
                        } catch (IOException e) {
                            Snackbar.make(rootLayout,context.getResources().getString(R.string.imageUploadFail),Snackbar.LENGTH_LONG).show();
                            break;
                        }
                        filePath = copy.getPath();
                    }
                    // The new image is shown, and becomes imageUrl, before the upload finishes,
                    // which is why a failed upload has to redraw from fallbackImageUrl.
                    profileImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
                    imageUrl = filePath;
                    progressBar.setVisibility(View.VISIBLE);
                    uploadImage(filePath);
                    break;
            }
        }
    }

    /**
     * Builds the multipart upload for the file at path. userId goes as text, so an id of 42 is
     * sent as "42". The call runs asynchronously, and only its callbacks touch the views.
     */
    private void uploadImage(String path) {

        ApiService api = ApiClient.createApiService(context);
        File file = new File(path);
        String uid = String.valueOf(userId);

        MultipartBody.Part profilePartFile = MultipartBody.Part.createFormData("upfile",
                file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        Call<PurchaseResponse> call = api.uploadAvatar("api/v1/", MultipartBody.Part.createFormData("request", "profile"),
                MultipartBody.Part.createFormData("user", uid),
                profilePartFile,
                RequestBody.create(MediaType.parse("text/plain"),"image-type"));

        // Every path below hides the progress bar. When response.isSuccessful() is false, or in the second
        // callback, the image reverts to fallbackImageUrl or the placeholder.
        call.enqueue(new Callback<PurchaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<PurchaseResponse> call, @NonNull Response<PurchaseResponse> response) {

                // isSuccessful() holds for HTTP status 200 to 299, so a 500 reply, for example,
                // takes the revert branch even though a response arrived.
                if (response.isSuccessful()) {
                    progressBar.setVisibility(View.GONE);
                    Snackbar.make(rootLayout,context.getResources().getString(R.string.imageUploadSucces),Snackbar.LENGTH_LONG).show();
                    // imageUrl is now the picked local path, so this redraws from that file. It is
                    // also what a later failed upload reverts to.
                    fallbackImageUrl = imageUrl;
                    if (StringValidator.isNullBlankOrDefault(imageUrl)) {
                        Glide.with(context).load(R.drawable.ic_account_anasayfa)
                                .dontAnimate()
                                .into(profileImage);
                    } else {
                        Glide.with(context).load(imageUrl)
                                .placeholder(R.drawable.ic_account_anasayfa)
                                .error(R.drawable.ic_account_anasayfa)
                                .fallback(R.drawable.ic_account_anasayfa)
                                .dontAnimate()
                                .into(profileImage);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (StringValidator.isNullBlankOrDefault(fallbackImageUrl)) {
                        Glide.with(context).load(R.drawable.ic_account_anasayfa)
                                .dontAnimate()
                                .into(profileImage);
                    } else {
                        Glide.with(context).load(fallbackImageUrl)
                                .placeholder(R.drawable.ic_account_anasayfa)
                                .error(R.drawable.ic_account_anasayfa)
                                .fallback(R.drawable.ic_account_anasayfa)
                                .dontAnimate()
                                .into(profileImage);
                    }

                    call.cancel();
                    Snackbar.make(rootLayout,context.getResources().getString(R.string.imageUploadFail),Snackbar.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(@NonNull Call<PurchaseResponse> call, Throwable t) {
                call.cancel();
                progressBar.setVisibility(View.GONE);
                if (StringValidator.isNullBlankOrDefault(fallbackImageUrl)) {
                    Glide.with(context).load(R.drawable.ic_account_anasayfa)
                            .dontAnimate()
                            .into(profileImage);
                } else {
                    Glide.with(context).load(fallbackImageUrl)
                            .placeholder(R.drawable.ic_account_anasayfa)
                            .error(R.drawable.ic_account_anasayfa)
                            .fallback(R.drawable.ic_account_anasayfa)
                            .dontAnimate()
                            .into(profileImage);
                }

                Snackbar.make(rootLayout,context.getResources().getString(R.string.imageUploadFail),Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The check needs both code 1 and a non-empty result, because an interrupted request can
        // return an empty array. A denial does nothing.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            String[] mimetypes = {"image/jpeg", "image/png"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            startActivityForResult(intent, 1);
        }
    }
}
