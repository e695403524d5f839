package com.lanrovex;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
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
        // This must stay before initImageLoader, because its disk cache reads the context back
        // through getAppContext.
        instance = this;

        initImageLoader(getApplicationContext());
	}

    // Builds the image loader configuration (display options, cache directory, queue order)
    // and initialises the shared image loader with it.
    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).resetViewBeforeLoading(false)
                .cacheOnDisk(true).build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so this passes 3.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.defaultDisplayImageOptions(defaultOptions);
        // This depends on instance already being set, since it calls getAppContext rather than
        // using the context parameter.
        config.diskCache(new UnlimitedDiskCache(GlobalApplication.getAppContext().getCacheDir()));
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800.
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }


}
