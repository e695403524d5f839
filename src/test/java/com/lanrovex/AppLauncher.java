/*
 * Launches the app under Robolectric and walks through four screens in order: the menu, the
 * category list, a collection and a detail record. Before each test the app singletons are reset
 * and then the local content server is started; after the test the server is stopped. Each screen
 * after the menu is opened by replaying the activity intent that the previous click recorded. For
 * each screen, show prints the visible text and saves a PNG of it.
 */
package com.lanrovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.greenzonetech.height_increase_tips.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the content server on this machine, then the app from its launcher screen, the way a
 * user goes on from there (start, first category, first record). Prints each screen's text and
 * saves a screenshot of it under target/screens/. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void launch() throws Exception {
        // setup() takes the menu through create, start and resume. runStartedSync then runs any
        // SyncService intent the menu started and idles the main looper, so that sync has finished
        // before the menu text is printed.
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TestSupport.runStartedSync();
        show("menu", menu);

        menu.findViewById(R.id.startBtn).performClick();
        Activity categories = next(CategoryActivity.class);
        show("categories", categories);

        ListView list = categories.findViewById(R.id.category_listView);
        // The row view is built by the adapter itself for position 2, and the id passed is also 2,
        // the position rather than a value from getItemId.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Activity collection = next(CollectionActivity.class);
        show("collection", collection);

        ListView rows = collection.findViewById(R.id.chapter_items_listView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        show("detail", next(DetailActivity.class));
    }

    /**
     * getNextStartedActivity removes the oldest recorded started intent, so each call must follow
     * exactly one startActivity from the screen before.
     */
    private <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(android.app.Application.class.cast(
                org.robolectric.RuntimeEnvironment.getApplication())).getNextStartedActivity()).setup().get();
    }

    private static void show(String name, Activity activity) throws Exception {
        TestSupport.idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " screen ==");
        print(root);
        // A decor view that was never laid out has width 0, and Bitmap.createBitmap rejects a zero
        // size. In that case the view is forced to an exact 480 by 800 layout first.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens relative to the working directory the first time it is needed.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
