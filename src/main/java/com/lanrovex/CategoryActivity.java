/*
 * Builds one level of a category tree from the parent id and category that AppPrefs holds, which
 * the previous screen set before starting this one. At the top level (parent id 0), the Top and
 * Favourites entries with their negative ids from ActivityTracker are placed before the database
 * categories, so list positions map straight onto the categories list that both the adapter and
 * the click handler read. A tap either moves the AppPrefs parent and category down a level and
 * opens a new instance of this screen, or hands a record list to CollectionActivity through
 * AppPrefs. onResume writes this screen's own parent and category back, so returning from a child
 * screen restores the shared state.
 */
package com.lanrovex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.greenzonetech.height_increase_tips.R;
import com.lanrovex.db.AppDatabaseHelper;
import com.lanrovex.db.entities.EventRecord;
import com.lanrovex.db.entities.ExtendedEventRecord;
import com.lanrovex.utils.ActivityDecorator;
import com.lanrovex.utils.ActivityTracker;
import com.lanrovex.utils.ActivityUtils;
import com.lanrovex.utils.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the categories under the current parent (Top and Favourites first at the top level);
 * a category with children opens another category screen, any other entry opens its records.
 */
public class CategoryActivity extends AppCompatActivity {
    /**
     * Captured once in onCreate so onResume can put it back into AppPrefs after a child screen has
     * overwritten it.
     */
    private long parentId;
    /**
     * Null at the top level; the header then shows the top title instead of a category title.
     */
    private EventRecord category;
    private List<EventRecord> categories;
    private ActivityDecorator decorator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_screen);

        AppPrefs prefs = AppPrefs.getInstance(this);
        parentId = prefs.getCurrentParentId();
        category = prefs.getCurrentCategory();

        decorator = new ActivityDecorator(this);
        decorator.showBanner(findViewById(R.id.category_screen_layout));

        ((TextView) findViewById(R.id.currentqtv)).setText(
                category != null ? category.title : getString(R.string.chapter_top_title));

        // The adapter and the click listener both index this list by position, so it is filled
        // before the adapter is set and is not reordered afterwards.
        categories = new ArrayList<>();
        if (parentId == 0) {
            categories.add(entry(ActivityTracker.TOP_CATEGORY_ID, getString(R.string.top_title)));
            categories.add(entry(ActivityTracker.FAVORITES_CATEGORY_ID, getString(R.string.favorites_title)));
        }
        // Database categories follow the two fixed entries, so at the top level the first of them
        // sits at position 2.
        categories.addAll(AppDatabaseHelper.getInstance(this).getCategoriesByParent(parentId));

        ListView listView = (ListView) findViewById(R.id.category_listView);
        listView.setAdapter(new CategoryAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCategory(categories.get(position));
            }
        });

        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.myvaultbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoryActivity.this, MyVaultActivity.class));
            }
        });
        // Counts this screen toward the interstitial countdown; with the default frequency of 2,
        // every second call may show an ad if one has loaded.
        ActivityUtils.onNavigate(this);
    }

    /**
     * A record carrying only an id and a title is enough for the adapter's title and for the id
     * checks in openCategory.
     */
    private static EventRecord entry(long id, String title) {
        EventRecord record = new EventRecord();
        record.id = id;
        record.title = title;
        return record;
    }

    /**
     * The checks run in order, so the Top and Favourites ids never reach hasChildCategories. Top
     * asks the database for 50 collections. A category with children returns early and leaves the
     * record list untouched; any other case stores the category and its list for
     * CollectionActivity to read from AppPrefs.
     */
    private void openCategory(EventRecord record) {
        AppPrefs prefs = AppPrefs.getInstance(this);
        AppDatabaseHelper db = AppDatabaseHelper.getInstance(this);
        List<ExtendedEventRecord> records;
        if (record.id == ActivityTracker.TOP_CATEGORY_ID) {
            records = db.getTopCollections(50);
        } else if (record.id == ActivityTracker.FAVORITES_CATEGORY_ID) {
            records = db.getFavoriteCollections();
        } else if (db.hasChildCategories(record)) {
            // Both values are set before the start call because the new instance reads them in its
            // onCreate.
            prefs.setCurrentParentId(record.id);
            prefs.setCurrentCategory(record);
            startActivity(new Intent(this, CategoryActivity.class));
            return;
        } else {
            records = db.getCollectionsByCategory(record.id);
        }
        prefs.setCurrentCategory(record);
        prefs.setRecords(records);
        startActivity(new Intent(this, CollectionActivity.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityUtils.onActivityStart(this);
    }

    @Override
    public void onResume() {
        // Coming back from a child screen: this screen's parent and category are current again.
        AppPrefs.getInstance(this).setCurrentParentId(parentId);
        AppPrefs.getInstance(this).setCurrentCategory(category);
        ActivityTracker.currentActivity = this;
        ActivityUtils.onActivityResume(this);
        decorator.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cleared so that no other code treats a paused screen as the resumed one.
        ActivityTracker.currentActivity = null;
        decorator.pause();
        ActivityUtils.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityUtils.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        decorator.destroy();
        ActivityUtils.onActivityDestroy(this);
        super.onDestroy();
    }

    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the click handler works from the position, not from
            // this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the list offers one; only the title is rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(CategoryActivity.this).inflate(R.layout.category_row, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.category_title)).setText(categories.get(position).title);
            return convertView;
        }
    }
}
