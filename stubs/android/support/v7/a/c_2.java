// Stand-in for the Android support library's AlertDialog (shrunk name c_2, Builder a_2): hands on to the platform AlertDialog.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c_2 {

    private final AlertDialog dialog;

    c_2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }

    // Builder
    public static class a_2 {
        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        // setMessage
        public a_2 b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        // setPositiveButton
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        // setNegativeButton
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        // create()
        public c_2 b() {
            return new c_2(builder.create());
        }
    }
}
