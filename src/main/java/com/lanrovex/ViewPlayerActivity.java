/*
 * Plays one video described by the current record's descr text, picking one of three player kinds,
 * and shows any leftover text as HTML in a WebView. onCreate sorts the text by marker, toggles
 * views, sets up ads, strips ad markers, creates the cache helpers and reads the saved scroll
 * fraction. It then calls initViews, which pulls out the video URL and the remaining page, then
 * runs setupWebView, setupPlayer and setupControlListeners in that order. Page media whose file
 * already exists under a hidden storage folder is swapped for a file URI; the rest is queued or
 * listed. The scroll fraction is saved in onDestroy and restored when a page finishes loading.
 */
package com.lanrovex;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.a.a.e;
import com.a.a.m;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.notifications.NotificationsManager;
import com.greenzonetech.height_increase_tips.R;
import com.lanrovex.utils.ActivityDecorator;
import com.lanrovex.utils.ActivityTracker;
import com.lanrovex.utils.ActivityUtils;
import com.lanrovex.utils.AppPrefs;
import com.lanrovex.utils.Callback;
import com.lanrovex.utils.FacebookPlayer;
import com.lanrovex.utils.FileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * One screen holds three players (a VideoView, a FacebookPlayer and a WebView for extra text), and
 * only the ones the page's marker selects are made visible.
 */
public class ViewPlayerActivity extends AppCompatActivity {

	private WebView webView;
	private FacebookPlayer facebookPlayer;
	/**
	 * Holds "fbvid", "tubevid" or "nativevid" after onCreate when the page is non-null, and stays
	 * empty otherwise; initViews always assigns it again.
	 */
	private String playerType = "";
	/**
	 * Set when ads are allowed but no banner was shown up front; onPrepared then calls
	 * showAdBanner once native playback starts.
	 */
	private boolean showAdAfterPlay = false;
	private ImageButton playButton, skipBackButton, skipForwardButton, stopButton,
			decreaseVolumeButton, increaseVolumeButton;
	private VideoView videoView;
	private LinearLayout controlHolder;
	/**
	 * Toggled by the play button for the non-native players only, and reset to false by the stop
	 * button and onStopped, so the first press after either calls play.
	 */
	private boolean isPlaying = false;
	int maxDownloads = 10;
	int retryLimit = 5;
	/**
	 * Created only for nativevid; dismissed on prepare, on a playback error or when setup throws.
	 */
	private ProgressDialog loadingDialog;
	private MediaController mediaController;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the superclass first and are then forwarded to NotificationsManager.
		NotificationsManager.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_fbplayer);
		showAdAfterPlay = false;
		adHelper = new ActivityDecorator(this);
		// descr may be null, and that case skips both marker detection and ads.
		pageContent = AppPrefs.getInstance(this).getCurrentRecord().descr;

		// Delimited markers are checked before bare ones, and anything unmatched becomes
		// nativevid. For "tubevid-abc" there is no "-tubevid", no "-nativevid" and no "fbvid", so
		// the "tubevid" branch wins.
		if (pageContent != null) {
			if (pageContent.contains("-fbvid")) {
				playerType = "fbvid";
			} else if (pageContent.contains("-tubevid")) {
				playerType = "tubevid";
			} else if (pageContent.contains("-nativevid")) {
				playerType = "nativevid";
			} else if (pageContent.contains("fbvid")) {
				playerType = "fbvid";
			} else if (pageContent.contains("tubevid")) {
				playerType = "tubevid";
			} else {
				playerType = "nativevid";
			}
		}

		// initViews sets these visibilities again once pageContent has been cleaned.
		if (playerType.equalsIgnoreCase("nativevid")) {
			findViewById(R.id.mVideoView).setVisibility(View.VISIBLE);
			findViewById(R.id.controlHolder).setVisibility(View.GONE);
			findViewById(R.id.fbVideoPlayer).setVisibility(View.GONE);

		} else {
			findViewById(R.id.fbVideoPlayer).setVisibility(View.VISIBLE);
			findViewById(R.id.controlHolder).setVisibility(View.VISIBLE);
			findViewById(R.id.mVideoView).setVisibility(View.GONE);

		}

		// "&no-ad&" anywhere in the page turns off every ad path in this method.
		if (pageContent != null && !pageContent.contains("&no-ad&")) {
			ActivityUtils.prepareAds(this);
			if (ActivityUtils.shouldShowBanner(AppPrefs.getInstance(this).getCurrentRecord().descr)) {
				adHelper.showBanner(findViewById(R.id.activity_fbplayerid));
			} else {
				showAdAfterPlay = true;
				// For nativevid the video height is measured only after onPrepared, so the ad
				// placement waits; the other players are measured now.
				if (!playerType.equalsIgnoreCase("nativevid")) {
					showAdBanner();
				}

			}
		}

		isPlaying = false;

		// From here on a null page is handled as an empty one.
		if (pageContent == null)
			pageContent = "";
		// replaceAll takes a regex, but '&' is not special, so each marker is removed literally
		// before the URL and HTML are parsed.
		pageContent = pageContent.replaceAll("&show-ad&", "");
		pageContent = pageContent.replaceAll("&no-ad&", "");

		cacheManager = new FileNameGenerator();
		pendingUrls = new ArrayList<String>();
		pendingPaths = new ArrayList<String>();
		// downloadManager must exist before initViews, because page loads in setupWebView can call
		// queueDownload.
		downloadManager = new e.a_2()
				.a(ViewPlayerActivity.this).a(com.a.a.k.e()).a(2)
				.a();
		// Each cache path in this class goes under this folder; the leading dot makes it a hidden
		// name on Unix-like file systems.
		cacheDirName = "." + cacheManager.encode(getApplicationContext().getPackageName());
		// The key is the record id plus "_progress", the same key onDestroy writes.
		scrollFraction = AppPrefs.getInstance(this).getFloat(
				AppPrefs.getInstance(this).getCurrentRecord().id + "_progress");
		// Runs last because it reads cacheManager, the pending lists and scrollFraction.
		initViews();
	}

	// The height left below the player decides which ad format fits.
	private void showAdBanner() {
		// Deferred until layout so the player heights read below are measured values rather than
		// zero.
		ActivityUtils.runAfterLayout(findViewById(R.id.activity_fbplayerid),
				new Runnable() {

					@Override
					public void run() {
						// For nativevid only the video height is subtracted; otherwise the player
						// and the control row are both subtracted. Example: screen 1920, player
						// 900 and controls 150 give leftpx 870, which takes the first branch if
						// dpToPx(250) is 750.
						int leftpx = ActivityTracker.screenHeight
								- (playerType.equalsIgnoreCase("nativevid") ? findViewById(
										R.id.mVideoView).getHeight()
										: findViewById(R.id.fbVideoPlayer)
												.getHeight()
												+ findViewById(
														R.id.controlHolder)
														.getHeight());
						Log.e("leftpx", "leftpx " + leftpx + " lll"
								+ ActivityUtils.dpToPx(250));
						// Three tiers: at least 250 dp gets a medium rectangle, at least 100 dp a
						// large banner, and less a plain banner; nothing loads while offline in
						// any tier.
						if (leftpx >= ActivityUtils.dpToPx(250)) {
							final LinearLayout adHolder = (LinearLayout) findViewById(R.id.adHolder);
							if (ActivityUtils.isOnline(ViewPlayerActivity.this)) {
								// The DEFAULT_BANNER preference defaults to "admob". That value
								// loads a banner first and then a native ad from its callback; any
								// other value goes straight to the native ad.
								if (AppPrefs.getInstance(ViewPlayerActivity.this)
										.getString("DEFAULT_BANNER", "admob")
										.equalsIgnoreCase("admob")) {
									adHelper.loadAdmobBanner(
											findViewById(R.id.activity_fbplayerid),
											"MEDIUM_RECTANGLE", new Callback<Boolean>() {

												@Override
												public void onResult(Boolean result) {
													// The Boolean result is ignored, so the native ad is
													// requested whether or not the banner loaded.
													loadNativeAd(
															adHolder, leftpx);
												}
											});
								} else {
									loadNativeAd(adHolder, leftpx);
								}

							}
						} else if (leftpx >= ActivityUtils.dpToPx(100)) {
							final LinearLayout adHolder = (LinearLayout) findViewById(R.id.adHolder);
							if (ActivityUtils.isOnline(ViewPlayerActivity.this)) {
								if (AppPrefs.getInstance(ViewPlayerActivity.this)
										.getString("DEFAULT_BANNER", "admob")
										.equalsIgnoreCase("admob")) {
									adHelper.loadAdmobBanner(
											findViewById(R.id.activity_fbplayerid),
											"LARGE_BANNER", new Callback<Boolean>() {
												@Override
												public void onResult(Boolean result) {
													loadNativeAd(
															adHolder, leftpx);
												}
											});
								} else {
									loadNativeAd(adHolder, leftpx);
								}
							}
						} else {
							if (ActivityUtils.isOnline(ViewPlayerActivity.this)) {
								adHelper.showBanner(findViewById(R.id.activity_fbplayerid));
							}

						}

					}
				});
	}

	/**
	 * Sorts pageContent with the same marker order as onCreate, takes out the video URL and leaves
	 * the rest as page HTML, then runs the three setup steps that depend on it.
	 */
	private void initViews() {
		controlHolder = (LinearLayout) findViewById(R.id.controlHolder);

		webView = (WebView) findViewById(R.id.mWebView);
		facebookPlayer = new FacebookPlayer(this);
		facebookPlayer = (FacebookPlayer) findViewById(R.id.fbVideoPlayer);
		videoView = (VideoView) findViewById(R.id.mVideoView);
		playButton = (ImageButton) findViewById(R.id.btnPlay);
		stopButton = (ImageButton) findViewById(R.id.btnStop);
		decreaseVolumeButton = (ImageButton) findViewById(R.id.btnDecreaseVolume);
		increaseVolumeButton = (ImageButton) findViewById(R.id.btnIncreaseVolume);
		skipForwardButton = (ImageButton) findViewById(R.id.btnSkipFwd);
		skipBackButton = (ImageButton) findViewById(R.id.btnSkipBwd);

		// fbvid

		if (pageContent.contains("-fbvid")) {
			playerType = "fbvid";
			facebookPlayer.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);

			String regex = Pattern.quote("fbvid-") + "(.*?)"
					+ Pattern.quote("-fbvid");
			Matcher match = Pattern.compile(regex).matcher(pageContent);
			if (match.find()) {
				videoUrl = match.group(1);
			}

			// replaceAll strips every delimited block, but only the first block's URL was kept.
			pageContent = pageContent.replaceAll(regex, "");

			// The WebView is shown only when more than two characters remain; otherwise this code
			// leaves its visibility as it is.
			if (pageContent.length() > 2) {
				webView.setVisibility(View.VISIBLE);
			}

		} else if (pageContent.contains("-tubevid")) {

			playerType = "tubevid";
			facebookPlayer.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			String regex = Pattern.quote("tubevid-") + "(.*?)"
					+ Pattern.quote("-tubevid");

			Matcher match = Pattern.compile(regex).matcher(pageContent);
			if (match.find()) {
				videoUrl = match.group(1);
			}
			pageContent = pageContent.replaceAll(regex, "");
			if (pageContent.length() > 2) {
				webView.setVisibility(View.VISIBLE);
			}
		} else if (pageContent.contains("-nativevid")) {
			playerType = "nativevid";
			videoView.setVisibility(View.VISIBLE);
			// The custom control row is hidden because setupPlayer attaches a MediaController to
			// native video instead.
			controlHolder.setVisibility(View.GONE);
			facebookPlayer.setVisibility(View.GONE);
			String regex = Pattern.quote("nativevid-") + "(.*?)"
					+ Pattern.quote("-nativevid");

			Matcher match = Pattern.compile(regex).matcher(pageContent);
			if (match.find()) {
				videoUrl = match.group(1);
			}
			pageContent = pageContent.replaceAll(regex, "");
			if (pageContent.length() > 2) {
				webView.setVisibility(View.VISIBLE);
			}
		} else if (pageContent.contains("fbvid")) {
			playerType = "fbvid";
			facebookPlayer.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			videoUrl = pageContent.replace("fbvid-", "");
		} else if (pageContent.contains("tubevid")) {
			playerType = "tubevid";
			facebookPlayer.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			videoUrl = pageContent.replace("tubevid-", "");
		} else {
			playerType = "nativevid";
			videoView.setVisibility(View.VISIBLE);
			controlHolder.setVisibility(View.GONE);
			facebookPlayer.setVisibility(View.GONE);
			// An empty page ends up here with videoUrl "".
			videoUrl = pageContent.replace("nativevid-", "");
		}


		// setupPlayer reads getType, so the type must be set first.
		facebookPlayer.setType(playerType);
		setupWebView();
		setupPlayer();
		setupControlListeners();
	}

	private ProgressDialog progressDialog = null;

	/**
	 * Any dialog already tracked is dismissed first, so at most one is referenced at a time; the
	 * max is set although the style is a spinner.
	 */
	public void showProgressDialog(String message, boolean cancelable,
			int maxDownloads) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setMax(maxDownloads);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog is tracked; called from the player listener's onReady and
	 * onError and from onDestroy.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * pageContent is non-null by now. cacheMedia runs before any load so that cached file URIs are
	 * already substituted into the HTML.
	 */
	private void setupWebView() {
		if (pageContent != null) {
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setWebViewClient(new CachingWebViewClient());
			webView.setWebChromeClient(new WebChromeClient());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			cacheMedia();

			// loadContent runs in every branch; when media is missing and the device is offline, a
			// dialog also offers to open Wi-Fi settings.
			if (pendingUrls.size() > 0) {
				if (ActivityUtils.isOnline(ViewPlayerActivity.this)) {
					loadContent();
				} else {
					loadContent();
					// No connection
					android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
					alert.setMessage(this.getString(R.string.need_resource_txt));
					alert.setPositiveButton(this.getString(R.string.OK),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {

									startActivity(new Intent(
											android.provider.Settings.ACTION_WIFI_SETTINGS));
									dialogInterface.dismiss();

								}
							});

					alert.setNegativeButton(this.getString(R.string.CANCEL),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									dialogInterface.dismiss();

								}
							});
					android.support.v7.app.AlertDialog dialog = alert.create();
					dialog.setCancelable(true);
					dialog.show();
				}

			} else {
				loadContent();
			}

		}
	}

	/**
	 * A page starting with "http" is loaded as a URL; anything else is loaded as HTML with an
	 * empty base URL, and an empty page loads nothing.
	 */
	public void loadContent() {
		if (pageContent != null && pageContent.length() > 0) {
			if (pageContent.startsWith("http")) {
				webView.loadUrl(pageContent);
			} else {
				webView.loadDataWithBaseURL("", pageContent, "text/html", "UTF-8",
						"");
			}
		}
	}

	/**
	 * Maps audio and image requests to cached files and sends link clicks out of the WebView.
	 */
	private class CachingWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			// oldUrl is the value passed on to the superclass, and it becomes a file URI when a
			// cached copy exists.
			String oldUrl = url;
			// audio files
			if (url.startsWith("http")
					&& (url.contains(".ogg") || url.contains(".mp3"))) {

				// ".ogg" is tested first, so "a.mp3?b.ogg" is cached with the ".ogg" extension.
				String fileExt = url.contains(".ogg") ? ".ogg" : ".mp3";

				String destName = ActivityUtils.getStorageDir(cacheDirName)
						+ File.separator
						+ cacheManager.fileNameFor(url, fileExt);


				File newfile = new File(destName);
				if (!newfile.exists()) {
					// A missing file is queued for download and the network URL is kept for this
					// load.
					queueDownload(url, destName);
					oldUrl = url;
				} else {
					oldUrl = Uri.fromFile(newfile).toString();
				}
			}

			if (url.startsWith("http")
					&& (url.contains(".png") || url.contains(".jpg")
					|| url.contains(".jpeg") || url.contains(".webp"))) {

				// Checks run png, jpg, jpeg, webp in order and fall back to ".png". The name is
				// built from oldUrl, which the audio branch may already have turned into a file
				// URI when a URL matches both.
				String fileExt = url.contains(".png") ? ".png" : url.contains(
						".jpg") ? ".jpg" : url.contains(".jpeg") ? ".jpeg"
						: url.contains(".webp") ? ".webp" : ".png";

				String destName = ActivityUtils.getStorageDir(cacheDirName)
						+ File.separator
						+ cacheManager.fileNameFor(oldUrl, fileExt);


				File newfile = new File(destName);
				if (!newfile.exists()) {
					queueDownload(url, destName);
					oldUrl = url;
				} else {
					oldUrl = Uri.fromFile(newfile).toString();
				}
			}
			super.onLoadResource(view, oldUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Both overloads go through handleUrl; the API 24 one unwraps the request's URL.
			return handleUrl(view, url);
		}

		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				WebResourceRequest request) {
			return handleUrl(view, request.getUrl().toString());
		}

		private boolean handleUrl(WebView view, String url) {
			// Play Store links go to an external viewer, and the WebView loads them only if no app
			// can handle them.
			if (url.contains("play.google.com")) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					view.loadUrl(url);
				}

			} else if (url != null && url.startsWith("http://")
					&& !url.contains("play.google.com")) {

				// A link that no installed app can open is left alone.
				try {
					view.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}

				return true;
			} else if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				// After a dial attempt the current page is reloaded.
				view.reload();
				return true;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Only a positive saved fraction triggers a restore, so zero or a position above the
			// view's top leaves the page at its start.
			if (scrollFraction > 0) {

				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						// This reverses getScrollRatio. For example, with top 100, content height
						// 2000 and fraction 0.25, the page scrolls to y 600. The 300 ms delay
						// gives the content time to lay out first.
						int newScrollPosition = Math
								.round(webView.getContentHeight() * scrollFraction
										+ webView.getTop());
						webView.scrollTo(0, newScrollPosition);
					}
				}, 300);

			}

			super.onPageFinished(view, url);
		}

	}

	/**
	 * Exceptions while building or enqueueing are swallowed, so a failed request just leaves the
	 * file uncached.
	 */
	public void queueDownload(String url, String destName) {
		try {
			com.a.a.f downloadRequest = new com.a.a.f.a_2()
					.a(url).a(5).a(2L, TimeUnit.SECONDS)
					.b(1L, TimeUnit.SECONDS).a(m.HIGH)
					.b(2).b(destName).a();
			downloadManager.a(downloadRequest);
		} catch (Exception e) {
		}
	}

	/**
	 * String.replace swaps every occurrence of a cached src for its file URI. Uncached sources are
	 * added to pendingUrls and pendingPaths at matching indexes, and setupWebView only checks
	 * whether any were added.
	 */
	public void cacheMedia() {
		try {
			Document document = Jsoup.parse(pageContent);

			// source tags are handled only for ogg and mp3, while every img is handled; "a.gif"
			// gets the ".png" fallback name.
			for (Element e : document.select("source")) {
				if (e.attr("src").contains(".ogg")
						|| e.attr("src").contains(".mp3")) {

					String fileExt = e.attr("src").contains(".ogg") ? ".ogg"
							: ".mp3";

					String destName = ActivityUtils.getStorageDir(cacheDirName)
							+ File.separator
							+ cacheManager.fileNameFor(e.attr("src"), fileExt);

					File newfile = new File(destName);
					if (newfile.exists()) {
						pageContent = pageContent.replace(e.attr("src"), Uri
								.fromFile(newfile).toString());
					} else {

						pendingUrls.add(e.attr("src"));
						pendingPaths.add(destName);

					}

				}
			}

			for (Element e : document.select("img")) {

				String fileExt = e.attr("src").contains(".png") ? ".png" : e
						.attr("src").contains(".jpg") ? ".jpg" : e.attr("src")
						.contains(".jpeg") ? ".jpeg" : e.attr("src").contains(
								".webp") ? ".webp" : ".png";

				String destName = ActivityUtils.getStorageDir(cacheDirName)
						+ File.separator
						+ cacheManager.fileNameFor(e.attr("src"), fileExt);
				File newfile = new File(destName);
				if (newfile.exists()) {
					pageContent = pageContent.replace(e.attr("src"), Uri
							.fromFile(newfile).toString());
				} else {
					pendingUrls.add(e.attr("src"));
					pendingPaths.add(destName);
				}

			}
		} catch (Exception e) {
			// A failure partway leaves any replacements already made in pageContent.
			e.printStackTrace();
		}

	}

	/**
	 * Example: scrollY 600, top 100 and content height 2000 give 0.25. A content height of 0 makes
	 * float division return infinity or NaN rather than throw.
	 */
	private float getScrollRatio(WebView webView) {
		float top = webView.getTop();
		float actualHeight = webView.getContentHeight();
		float currentScroll = webView.getScrollY();
		float scrolledFraction = (currentScroll - top) / actualHeight;
		return scrolledFraction;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set here and cleared in onPause, so the tracker points at this screen only while it is
		// in the foreground.
		ActivityTracker.currentActivity = this;
		ActivityUtils.onActivityResume(ViewPlayerActivity.this);
		adHelper.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityUtils.onActivityStart(ViewPlayerActivity.this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityUtils.onActivityStop(ViewPlayerActivity.this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Native playback is stopped rather than paused, so it is not resumed when the screen
		// comes back.
		facebookPlayer.pause();
		if (videoView != null) {
			if (videoView.isPlaying()) videoView.stopPlayback();
		}
		adHelper.pause();
		ActivityUtils.onActivityPause(ViewPlayerActivity.this);
		ActivityTracker.currentActivity = null;
	}

	@Override
	public void onDestroy() {
		// Player teardown and the video and download cleanup sit in separate try blocks, so an
		// exception in the first does not skip the second.
		try {
			facebookPlayer.stop();
			facebookPlayer.destroy();
		} catch (Exception e) {
		}
		try {
			videoView.stopPlayback();
			downloadManager.a();
		} catch (Exception e) {
		}
		// Stores the ratio under the key onCreate reads, so the next visit restores the scroll
		// position.
		AppPrefs.getInstance(this).putFloat(
				AppPrefs.getInstance(this).getCurrentRecord().id + "_progress",
				getScrollRatio(webView));
		dismissProgressDialog();
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// nativeAd stays null unless loadNativeAd has run.
		if (nativeAd != null)
			nativeAd.destroy();
		adHelper.destroy();
		ActivityUtils.onActivityDestroy(ViewPlayerActivity.this);
		super.onDestroy();
	}

	private NativeAd nativeAd;
	private LinearLayout nativeAdView;



	/**
	 * nativevid uses a VideoView with a MediaController and a buffering dialog; every other type
	 * loads the FacebookPlayer behind a progress dialog.
	 */
	private void setupPlayer() {

		if (playerType.equalsIgnoreCase("nativevid")) {
			//Init Video Player

			loadingDialog = new ProgressDialog(this);
			loadingDialog.setTitle("Please wait while loading");
			loadingDialog.setMessage("Buffering...");
			loadingDialog.setIndeterminate(false);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
			try {

				mediaController = new MediaController(
						this);
				mediaController.setMediaPlayer(videoView);
				videoView.setMediaController(mediaController);
				// The controller is anchored to playButton even though the control row holding it
				// is hidden for native video.
				mediaController.setAnchorView(playButton);


				Uri video = Uri.parse(videoUrl);
				videoView.setVideoURI(video);
				// Returning false leaves the error unhandled, so VideoView's own error handling
				// still runs after the dialog closes.
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

						return false;
					}
				});


			} catch (Exception e) {

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Log.e("Error adsad", e.getMessage());
				e.printStackTrace();

			}

			videoView.requestFocus();
			// Registered after the try block, so it is in place even when setup threw; playback
			// starts only once preparation ends.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {


					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					videoView.start();
					// Native ads wait until here because the video's height is known only after it
					// is prepared.
					if (showAdAfterPlay) {
						showAdBanner();
					}
				}

			});
		} else {
			//Init FB player

			showProgressDialog(getString(R.string.fbplayer_loading_txt), true,
					100);

			facebookPlayer.setAutoPlay(true);
			facebookPlayer.setShowCaptions(false);
			facebookPlayer.setShowText(false);

			// fbvid passes the FB_APPID preference with the video URL; other types pass the URL
			// with an empty second argument.
			if (facebookPlayer.getType().equalsIgnoreCase("fbvid")) {
				facebookPlayer.load(AppPrefs.getInstance(this).getString("FB_APPID", "YOUR_FB_APP_ID"),
						videoUrl);
			} else {
				facebookPlayer.load(videoUrl, "");
			}
			facebookPlayer.setAutoPlayerHeight(this);

		}

	}

	/**
	 * Each control ignores taps while the type is nativevid, since the MediaController covers that
	 * case.
	 */
	private void setupControlListeners() {
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!playerType.equalsIgnoreCase("nativevid")) {
					isPlaying = !isPlaying;
					if (isPlaying) {
						facebookPlayer.play();
					} else {
						facebookPlayer.pause();
					}
				}
			}

		});

		stopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!playerType.equalsIgnoreCase("nativevid")) {
					isPlaying = false;
					facebookPlayer.stop();
				}

			}
		});

		increaseVolumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!playerType.equalsIgnoreCase("nativevid")) {
					facebookPlayer.volumeUp();
				}

			}
		});

		decreaseVolumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!playerType.equalsIgnoreCase("nativevid")) {
					facebookPlayer.volumeDown();
				}
			}
		});

		// Only onReady, onError and onStopped act; the other callbacks are left empty.
		facebookPlayer.setFacebookPlayerListener(new FacebookPlayer.FacebookPlayerListener() {

			@Override
			public void onReady() {
				dismissProgressDialog();
			}

			@Override
			public void onError() {
				dismissProgressDialog();
			}

			@Override
			public void onPlaying() {

			}

			@Override
			public void onEnded() {

			}

			@Override
			public void onBuffering() {

			}

			@Override
			public void onStopped() {
				isPlaying = false;
			}
		});
	}
	private String videoUrl = "";
	private String pageContent = "";
	/**
	 * Parallel lists filled by cacheMedia: index i in pendingPaths is the target file for the URL
	 * at index i in pendingUrls.
	 */
	private ArrayList<String> pendingUrls, pendingPaths;
	private e downloadManager;
	private FileNameGenerator cacheManager;
	private ActivityDecorator adHelper;
	private float scrollFraction;
	private String cacheDirName;

	/**
	 * The placement id comes from the FB_NATIVE_AD_ID preference, falling back to a string
	 * resource. On error, a banner goes into the same container when online.
	 */
	private void loadNativeAd(final LinearLayout container, final int leftpx) {
		nativeAd = new NativeAd(this, AppPrefs.getInstance(this).getString("FB_NATIVE_AD_ID", this.getString(R.string.fb_native_ad_id)));
		nativeAd.setAdListener(new AbstractAdListener() {

			@Override
			public void onError(Ad ad, AdError error) {
				if (ActivityUtils.isOnline(ViewPlayerActivity.this)) {
					adHelper.showBanner(container);
				}
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Create native UI using the ad metadata.
				LayoutInflater inflater = LayoutInflater.from(ViewPlayerActivity.this);

				nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, container, false);
				container.addView(nativeAdView);

				ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
				TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
				MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);


				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nativeAdMedia.getLayoutParams();

				// The media view gets half the free height, using integer division, so leftpx 871
				// gives 435.
				layoutParams.height = leftpx / 2;
				nativeAdMedia.setLayoutParams(layoutParams);

				TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
				TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
				Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);


				nativeAdTitle.setText(nativeAd.getAdTitle());
				nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
				nativeAdBody.setText(nativeAd.getAdBody());
				nativeAdCallToAction.setText(nativeAd.getAdCallToAction());


				NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);


				nativeAdMedia.setNativeAd(nativeAd);
				nativeAdMedia.setAutoplayOnMobile(true);

				LinearLayout adChoicesContainer = (LinearLayout) nativeAdView.findViewById(R.id.ad_choices_container);
				AdChoicesView adChoicesView = new AdChoicesView(ViewPlayerActivity.this, nativeAd, true);
				adChoicesContainer.addView(adChoicesView);

				List<View> clickableViews = new ArrayList<>();
				clickableViews.add(nativeAdTitle);
				clickableViews.add(nativeAdCallToAction);

				// Only the title and the call-to-action button respond to clicks, with the
				// container registered as the ad view.
				nativeAd.registerViewForInteraction(container, clickableViews);

			}

			@Override
			public void onAdClicked(Ad ad) {
			}

		});

		// The load runs asynchronously, and the listener above receives the result.
		nativeAd.loadAd();

	}



}
