/*
 * Hosts the portal in a WebView: init applies the settings, installs a WebViewClient and a
 * FullscreenChromeClient, then reloadPortal checks connectivity before loading the site. Load,
 * HTTP and SSL failures lead to showErrorDialog, which keeps at most one dialog, identified by a
 * key string. The dialog's button exits the process, and on "stb" devices a retry is posted 3 s
 * later. The first finished load removes the loading overlay and then calls the page listener and
 * the page-finished action. URL routing keeps portal links inside the view and sends settings,
 * launcher, launchapp and other URLs to the system. The expected order is construction, the
 * optional setters, then init, with resume and pause following the activity lifecycle.
 */
package com.brasano.webview.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brasano.webview.api.PageListener;
import com.brasano.webview.device.DeviceInfo;
import com.brasano.webview.device.ImmersiveModeHelper;
import com.brasano.webview.device.UrlUtils;
import com.brasano.webview.log.RemoteLogger;
import app.resource.ids.StringIds;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A container for {@see WebView}. It configures the WebView, reports page errors,
 * handles special URLs and the back button.
 */
public class WebViewWrapper {
    private static final String tag = "c";
    /**
     * Set by the first back press and cleared 2 s later; while it is set, the next press returns
     * true so the caller can exit.
     */
    private boolean backPressed = false;
    private Runnable pageFinishedAction;
    private FullscreenChromeClient chromeClient;
    /**
     * Empty by default, so the "stb" comparison in showErrorDialog works with the four-argument
     * constructor.
     */
    private String deviceType = "";
    /**
     * URL of the last load error. onPageFinished compares against it so that the error page
     * finishing does not close its own dialog.
     */
    private String failingUrl = "";
    AlertDialog errorDialog = null;
    /**
     * Key of the dialog now shown: a request with the same key reuses it, and a different key
     * replaces it.
     */
    String errorDialogMessage = null;

    private WebView webView;
    private View decorView;
    private Activity activity;
    private ViewGroup loadingView;
    private PageListener pageListener;
    private ImmersiveModeHelper immersiveHelper;
    private String website;
    /**
     * Target for a redirect loop; when this is null, the cache, history and cookies are cleared
     * instead.
     */
    private String fallbackUrl;
    /**
     * Domain of the site. Links containing it stay in the WebView, and FullscreenChromeClient uses
     * it to grant geolocation.
     */
    private String internalHost;
    private String secondaryDomain;
    private String homeUrl;

    /**
     * Shared by the public constructors, which then set activity; while activity is null,
     * reloadPortal returns without loading.
     */
    private WebViewWrapper(WebView view, Window window, String site) {
    	RemoteLogger.getInstance().debug(tag, "in RcWebViewWrapper constructor");
    	
        website = site;
        webView = view;
        decorView = window.getDecorView();
        immersiveHelper = new ImmersiveModeHelper(webView, decorView);
        activity = null;
        loadingView = null;
        pageListener = null;
        fallbackUrl = null;
        internalHost = UrlUtils.getDomain(site);
        secondaryDomain = UrlUtils.getHost(site);
        homeUrl = site;
    }

    public WebViewWrapper(WebView view, Window window, String site, Activity act) {
        this(view, window, site);
        activity = act;
    }

    /**
     * The only constructor that sets the loading overlay; without one, onPageFinished never calls
     * the page listener or the page-finished action.
     */
    public WebViewWrapper(WebView view, Window window, String site, Activity act, ViewGroup overlay, String deviceType) {
        this(view, window, site, act);
        loadingView = overlay;
        this.deviceType = deviceType;

    }

    private void showErrorDialog(String errorMessageName, String title, String errorMessage, final Runnable action) {
        // Example: an open "CLOCK error" dialog is replaced when an "SSL error" arrives, but a
        // second "SSL error" keeps the dialog already open and its text.
        if (errorDialog != null && errorDialogMessage != null && !errorDialogMessage.equals(errorMessageName) ){
            dismissErrorDialog();
        }
        if (errorDialog == null) {
            errorDialogMessage = errorMessageName;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(errorMessage);
            // The dialog is not cancelable, so this button, which exits the process, is the user's
            // only way out; code can still close it through dismissErrorDialog.
            dialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismissErrorDialog();
							RemoteLogger.getInstance().forceInfo(tag, "System. exit in showErrorDialog");
                            System.exit(0);
                        }
                    });
            errorDialog = dialogBuilder.create();
            errorDialog = dialogBuilder.show();
        } 

        // The retry is scheduled only on "stb" devices, 3 s later, and it is scheduled even when
        // an existing dialog was kept.
        if(deviceType.equals("stb")){
            if(action != null) {
                new Handler().postDelayed(action, 3000);
            }
        }
    }

    private void reloadPortal() {
        if (activity == null) return;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (!isConnected) {
            String errorText = activity.getString(StringIds.you_must_be_connected);
            // On stb devices this retries every 3 s until a network is up; elsewhere the dialog
            // waits for its exit button.
            showErrorDialog("no_internet_connection", activity.getString(StringIds.no_internet_connection), errorText, new Runnable() {
                @Override
                public void run() {
                	RemoteLogger.getInstance().forceInfo(tag, "apk reloadPortal -> after no_internet_connection");
                    reloadPortal();
                }
            });
        } else {
            // Closes any connection dialog left from an earlier attempt before loading.
            dismissErrorDialog();
            webView.loadUrl(website);
        }
    }

    /* Readable names of the WebViewClient error codes, used in error messages */
    private static String errorName(int errorCode) {
        String name;
        switch (errorCode) {
            case WebViewClient.ERROR_BAD_URL:
                name = "bad url";
                break;
            case WebViewClient.ERROR_CONNECT:
                name = "connect";
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                name = "failed ssl handshake";
                break;
            case WebViewClient.ERROR_FILE:
                name = "file";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                name = "file not found";
                break;
            case WebViewClient.ERROR_HOST_LOOKUP:
                name = "host lookup";
                break;
            case WebViewClient.ERROR_IO:
                name = "input/output";
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                name = "proxy authentication";
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                name = "redirect loop";
                break;
            case WebViewClient.ERROR_TIMEOUT:
                name = "timeout";
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                name = "too many requests";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                name = "unsupported auth scheme";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                name = "unsupported scheme";
                break;
            case WebViewClient.ERROR_AUTHENTICATION:
                name = "authentication";
                break;
            // Callers treat "unknown" as the signal to keep the description WebView supplied.
            default:
                name = "unknown";
        }
        return name;
    }

    // ------------------------------- Webview -----------------------------------
    private void dismissErrorDialog(){
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
            errorDialogMessage = null;
        }
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                RemoteLogger.getInstance().debug(tag, "onPageFinished:" + url);
                // An error page also finishes loading: a matching failingUrl keeps its dialog
                // open, while any other finished URL closes it.
                if(!failingUrl.equals(url)) {
                    dismissErrorDialog();
                }
                failingUrl="";
                // Reached only by the first finished load while the overlay is visible, because
                // loadingView is then set to null; so the listener and the action run at most once
                // per wrapper.
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                    ((ViewGroup)loadingView.getParent()).removeView(loadingView);
                    loadingView = null;
                    // The listener runs before the action. With JsEventDispatcher as the listener,
                    // this call is what opens the page to its events.
                    if (pageListener != null) {
                        pageListener.onPageFinished();
                    }
                    if (pageFinishedAction != null) {
                        pageFinishedAction.run();
                    }
                }
            }

            public void onReceivedError(final WebView view, int errorCode, String description, String url) {
                failingUrl=url;
                String errorName = errorName(errorCode);
                // Known codes get a fixed readable name; unknown ones keep WebView's own text.
                if (!errorName.equals("unknown")) {
                    description = errorName;
                }
                // A redirect loop shows no dialog: it loads the fallback URL, or clears stored
                // state so that the next load starts afresh.
                if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
					RemoteLogger.getInstance().debug(tag, "WebClient received " + description + " error with code["+errorCode+"].");
                    if (fallbackUrl != null) {
                        view.loadUrl(fallbackUrl);
                    } else {
                        view.clearCache(true);
                        view.clearHistory();
                        DeviceInfo.clearCookies(activity);
                    }
                } else {
                    // The whole text, code included, also serves as the dialog key, so errors with
                    // different codes or descriptions replace each other's dialogs.
                    String errorMessageText = "WebClient received " + description + " error with code["+errorCode+"]. Try again later.";
                    showErrorDialog(errorMessageText, activity.getString(StringIds.connection_error_msg), errorMessageText, new Runnable() {
                        @Override
                        public void run() {
                            RemoteLogger.getInstance().forceInfo(tag, "apk reloadPortal -> after WebClientError");
                            // The stb retry reloads the site; with no view or site to load, the
                            // process exits instead.
                            if (webView != null && website != null) {
                                webView.loadUrl(website);
                            } else {
                            	RemoteLogger.getInstance().forceError(tag, "apk, after WebClientError missing WebView or website");
                                System.exit(0);
                            }
                        }
                    });
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
					// do nothing yet
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {		
                String dialogTitle = activity.getString(StringIds.connection_error_msg);
                Calendar cal = Calendar.getInstance();
                String errorMessageText = null;
                try{
                    // A device clock whose year is below the threshold checked here is treated as
                    // the likely cause: the title and text switch to the clock message, followed
                    // by the current time.
                    if(cal.get(Calendar.YEAR)<2019){
                        dialogTitle = activity.getString(StringIds.error_msg);
                        errorMessageText = activity.getString(StringIds.clock_error_txt) + " " + new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(Calendar.getInstance().getTime());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                String errorUrl = error.getUrl();
                // SSL failures on thumbnail paths return here without logging or a dialog.
                if(errorUrl.contains("/ts-thumbnail/")) return;
                String logSysMessage = "WebClient received SSL error. Try again later. ";
                String logError = "CLOCK error";
                // For not-yet-valid and invalid-date errors, a wrong clock keeps the clock text
                // and the key "CLOCK error"; every other case replaces the text with the SSL
                // message and uses "SSL error". Example: SSL_EXPIRED with a wrong clock shows the
                // expired-certificate text under the error_msg title set above.
                switch(error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        logSysMessage += activity.getString(StringIds.notification_error_ssl_not_yet_valid);
                        // with a wrong clock the clock message is kept
                        if (errorMessageText == null) {
                            errorMessageText = logSysMessage;
                            logError = "SSL error";
                        } else {
                            dialogTitle = activity.getString(StringIds.clock_error_msg);
                        }
                        break;
                    case SslError.SSL_EXPIRED:
                        logSysMessage += activity.getString(StringIds.notification_error_ssl_expired);
                        errorMessageText = logSysMessage;
                        logError = "SSL error";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        logSysMessage += activity.getString(StringIds.notification_error_ssl_idmismatch);
                        errorMessageText = logSysMessage;
                        logError = "SSL error";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        logSysMessage += activity.getString(StringIds.notification_error_ssl_untrusted);
                        errorMessageText = logSysMessage;
                        logError = "SSL error";
                        break;
                    case SslError.SSL_DATE_INVALID:
                        logSysMessage += activity.getString(StringIds.notification_error_ssl_date_invalid);
                        if (errorMessageText != null) {
                            dialogTitle = activity.getString(StringIds.clock_error_msg);
                        } else {
                            errorMessageText = logSysMessage;
                            logError = "SSL error";
                        }
                        break;
                    case SslError.SSL_INVALID:
                        logSysMessage += activity.getString(StringIds.notification_error_ssl_invalid);
                        errorMessageText = logSysMessage;
                        logError = "SSL error";
                        break;
                    default:
                        logSysMessage += activity.getString(StringIds.notification_error_ssl_cert_invalid);
                        errorMessageText = logSysMessage;
                        logError = "SSL error";
                        break;
                }
				// logError doubles as the dialog key, so all SSL failures share one dialog and
				// clock failures share another.
				RemoteLogger.getInstance().forceError(tag, logError);

				showErrorDialog(logError, dialogTitle, errorMessageText, new Runnable() {
					@Override
					public void run() {
						// The dialog is closed before retrying, so a later SSL failure opens a
						// fresh dialog instead of keeping the old text.
						dismissErrorDialog();
						if (webView != null && website != null) {
							webView.loadUrl(website);
						} else {
							RemoteLogger.getInstance().forceError(tag, "apk, after WebClientError missing WebView or website");
							System.exit(0);
						}
					}
				});
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Matching is by substring anywhere in the URL. Returning super's result, false,
                // lets the WebView load the link itself. The speed-test path is excluded and falls
                // through to the checks below.
                if ( (urlNewString.contains(internalHost) || urlNewString.contains("portal.example")) && !urlNewString.contains("media.example/speedtest")) { // open internal link in WebView
                    return super.shouldOverrideUrlLoading(view, urlNewString);
                }

                final String[] parts = urlNewString.split("://");
                if (parts.length > 1 && (parts[1].equals("com.android.settings") || parts[1].equals("com.android.tv.settings"))) {
                    // system settings application
                    activity.moveTaskToBack(true);
                    // Settings are started 200 ms after the task is sent to the back, on the
                    // current thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            activity.startActivity(intent);
                        }
                    }, 200);
                    return true;
                } else if (parts.length > 1 && (parts[1].equals("launcher") || parts[1].equals("bg.brasano.rc.launcher") || parts[1].equals("bg.brasano.rntv.launcher")) ) {
                    // launcher
                    activity.moveTaskToBack(true);
                    return true;
                }
                else if (parts.length > 1 && parts[1] != null && parts[0].equals("launchapp")) {
                    // any application
                    activity.moveTaskToBack(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            launchApp(parts[1]);
                        }
                    }, 200);
                    return true;
                }
                RemoteLogger.getInstance().debug(tag, "shouldOverrideUrlLoading URL: " + urlNewString + " WebSite: " + website);
                try {
                    Context context = view.getContext();
                    // Any other URL goes to whichever app handles ACTION_VIEW for it. When no app
                    // can, startActivity throws, and returning false lets the WebView try to load
                    // the URL itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        int androidVer = Build.VERSION.SDK_INT;
        // Software layers are used below Jelly Bean, hardware layers from Jelly Bean on.
        if (androidVer < Build.VERSION_CODES.JELLY_BEAN) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        } else {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        }
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // Passing true means the important priority is waived while the view is not visible.
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true );
            settings.setSafeBrowsingEnabled(false); // no Safe Browsing check of every URL
        }
        // Plugins are enabled only on versions after Froyo and before KitKat.
        if (androidVer > Build.VERSION_CODES.FROYO && androidVer < Build.VERSION_CODES.KITKAT) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }
        if (androidVer > Build.VERSION_CODES.JELLY_BEAN) {
            // From API 17 on, pages may start media without a tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        CookieManager cookies = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	
            // From Lollipop, third-party cookies are allowed per WebView, and flush writes the
            // cookie store to persistent storage.
            cookies.setAcceptThirdPartyCookies(webView,true);
            cookies.flush();
        }else{
            cookies.setAcceptCookie(true);
        }
    }

    // ---------------------- public methods ------------------------
    public boolean onBackPressed(String exitMessage) {
        // Example: a press at 0 s shows the toast and returns false; a press at 1.5 s returns
        // true; a press at 2.5 s finds the flag cleared and starts over.
        if (backPressed) return true; // exit from app
        // While a video is full screen, back only leaves full screen and does not arm the exit.
        // chromeClient exists only after init.
        if (chromeClient.isCustomViewShowing()) {
            chromeClient.onHideCustomView();
        }
        else {
            backPressed = true;
            Toast.makeText(activity, exitMessage, Toast.LENGTH_SHORT).show();
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }
            // false tells the caller to stay; true comes only from the early return.
            return false;
    }

    public void resume() {
        RemoteLogger.getInstance().debug(tag, "in RcWebViewWrapper onStart()");
        if (webView != null) {
            webView.onResume();
            // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
            webView.resumeTimers();
            webView.requestFocus();
            // Re-attaches the immersive-mode listeners each time the activity resumes.
            immersiveHelper.attachListeners();
        }
    }

    public void pause() {
    	RemoteLogger.getInstance().debug(tag, "in RcWebViewWrapper onStop()");
        // Closes any error dialog so that it does not stay open while the activity is paused.
        dismissErrorDialog();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    public void reloadHome() {
    	// Cleared first so that the next finished page closes any error dialog, even if it is the
    	// URL that failed.
    	failingUrl="";
    	if (webView == null) return;
        RemoteLogger.getInstance().debug(tag, "WebView reload Home");
        dismissErrorDialog();
        // Posted so the load runs on the view's thread, whatever thread calls this method.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(homeUrl);
            }
        });
    }

    /** any application can be launched by entering its application ID **/
    public void launchApp(String id) {
        // The application context is used to start the other app.
        Context context = activity.getApplicationContext();
        DeviceInfo.launchApp(context, id);
    }

    public void setFallbackUrl(String url) {
        fallbackUrl = url;
    }

    public void setPageListener(PageListener callback) {
        pageListener = callback;
    }

    public void setPageFinishedAction(Runnable action) {
        pageFinishedAction = action;
    }

    public void setVerticalScrollBarEnabled(boolean val) {
        if(webView != null) webView.setVerticalScrollBarEnabled(val);
    }

    public String getDeviceType() {
        return deviceType;
    }

    public View getWebView() {
        return webView;
    }

    /**
     * Must run before onBackPressed, which needs chromeClient. The settings and both clients are
     * installed before reloadPortal starts the first load, so that load already has error
     * handling.
     */
    public void init(FrameLayout fullscreenContainer, FrameLayout contentContainer) {
        RemoteLogger.getInstance().debug(tag, "in RcWebViewWrapper.init()");
        configureWebSettings();
        setupWebViewClient();
        // internalHost is the domain that FullscreenChromeClient compares geolocation origins
        // against.
        chromeClient = new FullscreenChromeClient(fullscreenContainer, contentContainer, internalHost);
        webView.setWebChromeClient(chromeClient);
        // Clears the cached resources, disk files included, so the first load fetches the portal
        // from the network.
        webView.clearCache(true);
        webView.setScrollbarFadingEnabled(true);
        reloadPortal();
    }

}
