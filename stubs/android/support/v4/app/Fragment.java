// Stand-in for the Android support library's Fragment: only its SavedState type, used as a map value.
package android.support.v4.app;

public class Fragment {

    /**
     * Not Parcelable, unlike the support library's SavedState.
     */
    public static class SavedState {
    }
}
