/*
 * Drives the photo menu of the user panel in AyarlarActivity end to end under Robolectric. open
 * logs a demo user in through the loginPref preferences and MainActivity.subscriptionId before
 * building the activity. choose taps the user line, finds the popup's ListView in the newest
 * window and clicks an entry. Viewing either shows a toast or a ProfileDialog. Changing runs
 * through captured activity requests: the permission request is answered with a grant, then the
 * gallery pick with a content URI served by Gallery. The test then waits for the success text and
 * reads the uploaded file back from the server.
 */
package com.calsarel.uhdiptvplayer.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calsarel.uhdiptvplayer.AyarlarActivity;
import com.calsarel.uhdiptvplayer.MainActivity;
import com.calsarel.uhdiptvplayer.R;
import com.calsarel.uhdiptvplayer.StandIn;
import com.calsarel.uhdiptvplayer.dialogs.ProfileDialog;
import com.calsarel.uhdiptvplayer.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8, the user panel in its settings screen: the photo menu's "view photo" (a notice or the
 * full-screen photo) and "change photo" (permission, gallery pick, upload, Snackbar).
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {
    /**
     * Extra keys of the permission-request intent; the same keys carry the grant back through
     * receiveResult in uploadPicked.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private final StandInServer server = StandIn.SERVER;   // also points the app's backend at it
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AyarlarActivity open(String image) {
        // commit writes synchronously, so the values are in place before the activity is built;
        // "default" is the image value the tests use for a user without a photo.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginPref", Context.MODE_PRIVATE).edit()
                .putBoolean("loginBoolean", true).putString("selectedName", "Demo Kullanıcı")
                .putString("selectedEmail", StandInServer.DEMO_EMAIL).putString("selectedImage", image).commit();
        // The upload check later fetches avatar/<this id>.png, so this id links the logged-in user
        // to the stored file.
        MainActivity.subscriptionId = server.demoUserId();
        return Robolectric.buildActivity(AyarlarActivity.class).setup().get();
    }

    /**
     * Depth-first search that tests the root itself first and returns the first match, or null
     * when no view in the tree matches.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        return null;
    }

    /** Opens the photo menu as the user does and taps its entry at position (0 change, 1 view). */
    private static void choose(AyarlarActivity activity, int position) {
        activity.findViewById(R.id.userTextLine3).performClick();
        // Idling runs the posted work that attaches the popup, so its window exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The newest window in the list is taken to be the popup.
        ListView menu = (ListView) find(windows.get(windows.size() - 1), v -> v instanceof ListView);
        assertEquals(2, menu.getAdapter().getCount());
        // The view argument is null and the id equals the position, for example (null, 1, 1) for
        // view.
        menu.performItemClick(null, position, position);
    }

    /** The gallery's side of a pick: the image's row, its file path in MediaStore's DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; uploadPicked sets it before the
         * provider is set up, and null models a gallery row without a file path.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row has the caller's projection as columns and the path as its first value, so a
            // query for the DATA column gets the path.
            MatrixCursor row = new MatrixCursor(projection);
            row.addRow(new Object[]{path});
            return row;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void viewingTheDefaultPhotoSaysThereIsNone() {
        AyarlarActivity activity = open("default");
        choose(activity, 1);

        assertEquals(activity.getString(R.string.dialogImage), ShadowToast.getTextOfLatestToast());
    }

    // Fault mended in onMenuItemClick: with nobody logged in there is no photo, and viewing it crashed.
    @Test
    public void viewingThePhotoWithNobodyLoggedInSaysThereIsNone() {
        // Clearing the preferences leaves no login and no image value; the activity is built
        // directly, without open.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginPref", Context.MODE_PRIVATE).edit().clear().commit();
        AyarlarActivity activity = Robolectric.buildActivity(AyarlarActivity.class).setup().get();
        choose(activity, 1);

        assertEquals(activity.getString(R.string.dialogImage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewingARealPhotoOpensItFullScreen() {
        AyarlarActivity activity = open(server.baseUrl() + "img/slide1.png");
        choose(activity, 1);

        // A real image value takes the other branch: no toast, but a ProfileDialog that is already
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProfileDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pickedPhotoIsUploadedAndConfirmed() throws Exception {
        uploadPicked(true);
    }

    // Fault mended in onActivityResult: where the gallery gives no file path (recent Android), the
    // upload crashed; the picked image itself is sent.
    @Test
    public void pickedPhotoWithoutAFilePathIsUploadedToo() throws Exception {
        uploadPicked(false);
    }

    private void uploadPicked(boolean withPath) throws Exception {
        AyarlarActivity activity = open("default");
        ShadowActivity shadow = shadowOf(activity);
        choose(activity, 0);

        // Robolectric records the permission request as a started activity for result; getNext
        // takes it off the queue, so the next call sees the pick.
        Intent ask = shadow.getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ask.getStringArrayExtra(NAMES));
        // Handing back a grant for the requested permission is what lets the activity go on to
        // start the pick.
        shadow.receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(NAMES, ask.getStringArrayExtra(NAMES))
                .putExtra(RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));

        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = folder.newFile("photo.png");
        byte[] bytes = "stand-in photo".getBytes("UTF-8");
        Files.write(photo.toPath(), bytes);
        Gallery.path = withPath ? photo.getPath() : null;   // null on recent Android
        // Registering under the authority gallery.example makes the picked URI's queries reach
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        Uri picked = Uri.parse("content://gallery.example/images/1");
        // The same bytes are offered as the URI's stream, so either route uploads identical
        // content and the final byte check holds for both cases.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        String done = activity.getString(R.string.imageUploadSucces);
        // The upload runs asynchronously; waitFor polls until a TextView with the success text
        // appears anywhere in the decor view, which is where the Snackbar shows it.
        assertTrue(StandIn.waitFor(() -> find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && done.contentEquals(((TextView) v).getText())) != null, 10000));
        assertEquals(View.GONE, activity.findViewById(R.id.user_profile_progress).getVisibility());
        // Reading the avatar back from the server proves the whole image arrived under the demo
        // user's id, not just that a success message was shown.
        try (InputStream stored = new URL(server.baseUrl() + "avatar/" + server.demoUserId() + ".png").openStream()) {
            assertArrayEquals(bytes, stored.readAllBytes());
        }
    }
}
