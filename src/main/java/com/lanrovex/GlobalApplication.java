package com.lanrovex;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.b.a.a.a.a.b_2;
import com.b.a.b.a.g;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Class for handling all global application helper functions and property.
 *
 */
public class GlobalApplication extends Application{

	Map<String, Fragment.SavedState> savedStates;
    private static GlobalApplication instance;

    /**
     * This throws NullPointerException if called before onCreate has set instance.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
	
	@Override
	public void onCreate(){
		super.onCreate();
		AppEventsLogger.activateApp(this);
		savedStates = new HashMap<String, Fragment.SavedState>();
        // This must stay before initImageLoader, because line 53 reads the context back through
        // getAppContext.
        instance = this;

        initImageLoader(getApplicationContext());
	}

    // Builds the image loader configuration (display options, cache directory, queue order)
    // and initialises the shared image loader with it.
    public static void initImageLoader(Context context) {
        c_2 defaultOptions = new c_2.a_2()
                .b(true).a(false)
                .c(true).a();

        e_2.a_2 config = new e_2.a_2(context);
        // NORM_PRIORITY is 5, so this passes 3.
        config.a(Thread.NORM_PRIORITY - 2);
        config.a();
        config.a(defaultOptions);
        // This depends on instance already being set, since it calls getAppContext rather than
        // using the context parameter.
        config.a(new b_2(GlobalApplication.getAppContext().getCacheDir()));
        config.a(new com.b.a.a.a.b.c_2());
        // 50 * 1024 * 1024 = 52,428,800.
        config.b(50 * 1024 * 1024);
        config.a(g.LIFO);
        config.b();
        d_2.a().a(config.c());
    }


}
