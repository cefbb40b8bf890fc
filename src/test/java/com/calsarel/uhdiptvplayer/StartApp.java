/*
 * Runs the app under Robolectric as a walk-through rather than a check. It builds each activity
 * the app starts, waits until that screen settles, prints its texts, dialog and toasts, and
 * renders it to a PNG. The loop in start follows intents taken from the application's
 * started-activity queue. nextStart, newDialog and ready are the three ways a screen counts as
 * settled, and show records the screen. The fields carry state from screen to screen: lastDialog
 * keeps a dialog from being printed twice, toasts counts toasts already printed, and screen
 * numbers the pictures. On the login screen, given e-mail and password properties, it logs in
 * once.
 */
package com.calsarel.uhdiptvplayer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.uhdiptvplayer.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: the name does not end in Test, so `mvn test` skips it). Starts the
 * stand-in servers and runs the app in Robolectric: App, then the splash, following each activity
 * the app starts; prints each screen's texts and writes target/screens/NN-Name.png. Given
 * -Demail=... -Dpassword=... it fills the login form, clicks the login button and goes on to the
 * home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The size matches the w480dp-h800dp-mdpi qualifier, where one dp is one pixel, so the 480x800
     * bitmap holds the whole window.
     */
    private static final int WIDTH = 480, HEIGHT = 800, MAX_SCREENS = 8;
    private static final long WAIT_MS = 20_000;
    private static final File SCREENS = new File("target/screens");

    private Application app;
    private Dialog lastDialog;
    private int screen, toasts;

    @Test
    public void start() throws Exception {
        StandInServer server = StandIn.SERVER;
        System.out.println("Stand-in servers at " + server.baseUrl() + "  demo account: "
                + StandInServer.DEMO_EMAIL + " / " + StandInServer.DEMO_PASSWORD);
        StandIn.phone();
        app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getSimpleName() + " created (onCreate ran)");
        SCREENS.mkdirs();
        // Old PNGs are deleted so the folder holds only this run's screens.
        for (File f : SCREENS.listFiles()) if (f.getName().endsWith(".png")) f.delete();
        String email = System.getProperty("email"), password = System.getProperty("password");

        // A start from App.onCreate (proxy, package name) comes first; else the launcher activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) intent = new Intent(app, SplashScreenActivity.class);
        boolean loggedIn = false;
        while (intent != null && screen < MAX_SCREENS) {
            // An implicit intent, such as one for another app, names no component, so there is no
            // class to build.
            if (intent.getComponent() == null) {
                System.out.println("The app opened " + intent + " (not one of its screens): stop.");
                return;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The one-element array lets the lambda keep the intent it finds across polls.
            Intent[] next = new Intent[1];
            // A screen settles when it starts another activity, shows a new dialog, or ready finds
            // nothing left to wait for. settled is false if 20 seconds pass first, and show notes
            // that in its heading.
            boolean settled = StandIn.waitFor(() -> (next[0] = nextStart(next[0])) != null || newDialog() != null
                    || ready(activity), WAIT_MS);
            show(activity, settled);
            intent = next[0];
            // Moves on unless this is the login screen, it started nothing, and no login has been
            // tried yet; loggedIn keeps a failed login from being retried over and over.
            if (intent != null || !(activity instanceof GirisActivity) || loggedIn) continue;
            if (email == null || password == null) {
                System.out.println("Stopped at the login form. To log in, add -Demail=" + StandInServer.DEMO_EMAIL
                        + " -Dpassword=" + StandInServer.DEMO_PASSWORD + " to the command.");
                return;
            }
            // Typed into the real fields, then the real button is clicked, as a user would.
            ((EditText) activity.findViewById(R.id.girisEmail)).setText(email);
            ((EditText) activity.findViewById(R.id.girisPassword)).setText(password);
            System.out.println("Typed e-mail " + email + " and the password; clicking the login button");
            activity.findViewById(R.id.girisButton).performClick();
            loggedIn = true;
            // The toast count from before the click lets the wait end on a toast raised by the
            // login attempt, as well as on a started screen.
            int shownToasts = ShadowToast.shownToastCount();
            StandIn.waitFor(() -> (next[0] = nextStart(next[0])) != null || ShadowToast.shownToastCount() > shownToasts, WAIT_MS);
            intent = next[0];
            // When the login starts no screen, the login form is shown again with its toast, and
            // the loop ends because intent is null.
            if (intent == null) show(activity, true);
        }
        System.out.println(intent != null ? "Stopped after " + MAX_SCREENS + " screens." : "The app started no further screen: stop.");
    }

    /** The next activity the app started (from an activity or from App: one list in Robolectric). */
    private Intent nextStart(Intent seen) {
        // A found intent is kept, because getNextStartedActivity removes it from the queue and a
        // second call would return the next one or null.
        return seen != null ? seen : shadowOf(app).getNextStartedActivity();
    }

    private Dialog newDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps returning the last dialog, so only a showing dialog that differs
        // from the one already printed counts as new.
        return dialog != null && dialog != lastDialog && dialog.isShowing() ? dialog : null;
    }

    /** A screen that waits for nothing more: the home screen once its menu shows, any other but the splash. */
    private boolean ready(Activity activity) {
        // The splash never counts as ready on its own; it is waited on until it starts a screen or
        // shows a dialog.
        if (activity instanceof SplashScreenActivity) return false;
        if (!(activity instanceof MainActivity)) return true;
        // MainActivity counts as ready once its menu recycler has items, or once a toast not yet
        // printed has been shown.
        RecyclerView menu = activity.findViewById(R.id.anasayfaRecycler);
        return menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0
                || ShadowToast.shownToastCount() > toasts;
    }

    private void show(Activity activity, boolean settled) throws IOException {
        String name = activity.getClass().getSimpleName();
        View decor = activity.getWindow().getDecorView();
        layout(decor, WIDTH, EXACTLY, HEIGHT, EXACTLY);
        System.out.println(String.format("%n== %02d %s%s", ++screen, name, settled ? "" : "  (still waiting after " + WAIT_MS / 1000 + " s)"));
        printTexts(decor, "  ");
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        Dialog dialog = newDialog();
        if (dialog != null) {
            lastDialog = dialog;
            View dialogDecor = dialog.getWindow().getDecorView();
            // The dialog gets exactly 90% of the width (432 px) and up to the full height, so its
            // height follows its content. For a 300 px tall dialog, the canvas then moves by
            // (480-432)/2 = 24 and (800-300)/2 = 250 to centre it.
            layout(dialogDecor, WIDTH * 9 / 10, EXACTLY, HEIGHT, AT_MOST);
            System.out.println("  dialog:");
            printTexts(dialogDecor, "    ");
            // A translucent black layer dims the screen under the dialog.
            canvas.drawColor(0x99000000);
            canvas.translate((WIDTH - dialogDecor.getWidth()) / 2f, (HEIGHT - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        // Runs once for each toast shown since the count was last brought up to date.
        for (; toasts < ShadowToast.shownToastCount(); toasts++)
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        File png = new File(SCREENS, String.format("%02d-%s.png", screen, name));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getPath());
    }

    private static void layout(View view, int width, int widthMode, int height, int heightMode) {
        view.measure(makeMeasureSpec(width, widthMode), makeMeasureSpec(height, heightMode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** The texts of the visible TextViews, Buttons and EditTexts (an empty EditText shows its hint). */
    private static void printTexts(View view, String indent) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "field" : view instanceof android.widget.Button ? "button" : "text";
            // For a field with a transformation method, such as a password field, the transformed
            // text is printed, so a typed password shows masked.
            if (text.length() > 0)
                System.out.println(indent + kind + ": " + (text.getTransformationMethod() != null && view instanceof EditText
                        ? text.getTransformationMethod().getTransformation(text.getText(), text) : text.getText()));
            else if (text.getHint() != null)
                System.out.println(indent + kind + " (hint): " + text.getHint());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
    }
}
