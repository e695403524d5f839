// Stand-in for the Android support library's FragmentActivity: a plain platform Activity.
package android.support.v4.app;

import android.app.Activity;

/**
 * No getSupportFragmentManager, unlike the support library.
 */
public class FragmentActivity extends Activity {
}
