// Stand-in for the Android support library's AppCompatActivity (shrunk name d): a plain platform Activity.
package android.support.v7.a;

import android.support.v4.app.FragmentActivity;

public class d extends FragmentActivity {
}
