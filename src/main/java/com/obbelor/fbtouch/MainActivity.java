/*
 * Shows the mobile Facebook site in one WebView and turns the options menu, hardware keys,
 * long-press context menu and search dialog into page loads or outside intents. onCreate either
 * hands off to the login screen or sets up the WebView and loads a start URL, and onResume reloads
 * the ad banner and resets the notification state. Several preference keys are shared with
 * NotificationService and UserPreferences. The application's locale flag is raised while this
 * screen is alive and lowered by stopNotificationService. PREF_KICKSTART_RESUME records that
 * exitApp only moved the task to the back, so the next onResume can react to that.
 */
package com.obbelor.fbtouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Main screen of the app. It shows the Facebook touch site in a WebView and handles the options menu,
 * the WebView context menu, the ad banner and the chat app shortcuts.
 * 
 */
public class MainActivity extends Activity implements View.OnCreateContextMenuListener, LoginResultCallback, NavigateListener {
    
    private static ProgressBar progressBar;
    /**
     * Static like the progress bar. onDestroy checks it for null because onCreate leaves it
     * unassigned when no session is saved.
     */
    private static WebView webView;
    protected static AdView adView;
    private SharedPreferences prefs;
    protected static Handler handler;
    /**
     * Time of the last back press that showed the exit toast, in milliseconds. It starts at 0, so
     * the very first press can never fall inside the 2000 ms window.
     */
    private long lastBackPress;
    /**
     * Pending file-chooser callback that onActivityResult answers for request code 1. It is
     * package-private, so other classes in the package can set it.
     */
    ValueCallback uploadCallback;
    private static AsyncHttpClient client;
    /**
     * True from onCreate until the end of the first onResume after it, so that resume ignores a
     * stored PREF_KICKSTART_RESUME.
     */
    private boolean skipKickstartResume = false;
    /**
     * Cached PREF_KICKSTART value. When it is true, exiting goes through exitApp, which moves the
     * task to the back, instead of finish().
     */
    private boolean kickstart;
    
    /**
     * Static, so it needs no activity instance, but it relies on the progressBar that onCreate
     * assigns.
     */
    protected static void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
    
    /**
     * commit() writes the flag synchronously, so it is stored before the caller continues, for
     * example before super.onDestroy().
     */
    private void clearKickstartResume() {
        prefs.edit().putBoolean("PREF_KICKSTART_RESUME", false).commit();
    }
    
    /**
     * Accepts only the http and https schemes, ignoring case, so an upper-case HTTPS URL passes. A
     * javascript: or file: string fails, and so does a string with no scheme, where getScheme()
     * gives null. In those cases the caller falls back to the default page.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
    
    /**
     * The service is told to reschedule first. moveTaskToBack(false) succeeds only when this
     * activity is the task root. Its result is stored as PREF_KICKSTART_RESUME so onResume knows
     * the activity survived, and finish() is the fallback when the task could not be moved.
     */
    private void exitApp() {
        stopNotificationService();
        boolean moveTaskToBack = moveTaskToBack(false);
        prefs.edit().putBoolean("PREF_KICKSTART_RESUME", moveTaskToBack).commit();
        if (!moveTaskToBack)
            finish();
    }
    
    /**
     * Clears the application's locale flag before starting NotificationService. With the flag
     * false the service reschedules its alarm instead of cancelling it, and EXTRA_SKIP_CHECK makes
     * it skip the immediate check.
     */
    private void stopNotificationService() {
        ((FBTouchApplication) (this.getApplication())).setLocaleChanged(false);
        Intent si = new Intent(this, NotificationService.class);
        si.putExtra("EXTRA_SKIP_CHECK", true);
        this.startService(si);
    }
    
    /**
     * Callback for ConfirmDialog-based dialogs. Only a confirmed dialog with id 0, the
     * SearchDialog opened from onKeyDown, does anything; other ids are ignored.
     */
    @Override
    public final void onComplete(ConfirmDialog dialog) {
        if (dialog.confirmed) {
            switch (dialog.dialogId) {
                case 0: // search dialog
                    String query = ((SearchDialog) dialog).searchText;
                    // Uri.encode percent-encodes the query, so "john doe" becomes "john%20doe" and
                    // spaces or '&' cannot break the URL.
                    webView.loadUrl("http://touch.facebook.com/#!/search/?query=" + Uri.encode(query));
                    progressBar.setVisibility(View.VISIBLE);
                    Toast.makeText(this, R.string.toast_please_wait, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
    
    @Override
    public final void onNavigate() {
        progressBar.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 0 is UserPreferences, which returns RESULT_OK only after the orientation,
        // keep-screen-on or locale setting changed. Orientation and screen-on are re-applied and
        // kickstart is re-read; turning kickstart off also clears any stored resume flag.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) { // User Preferences dialog
            AppUtils.setOrientation(this, Integer.parseInt(prefs.getString("PREF_SCREEN_ORIENTATION", "0")));
            AppUtils.setKeepScreenOn(this, prefs.getBoolean("PREF_SCREEN_ALWAYSON", false));
            kickstart = prefs.getBoolean("PREF_KICKSTART", false);
            if (!kickstart) {
                clearKickstartResume();
            }
        } else if (requestCode == 1) {
            // Request 1 hands the picked content back to the page. null is sent when the picker
            // was cancelled or returned no intent, so the request is still answered. The field is
            // then cleared so each callback is answered only once.
            if (uploadCallback != null) {
                Uri result = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((FBTouchApplication) (this.getApplication())).setLocaleChanged(true);
        handler = new Handler();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        client = new AsyncHttpClient();
        // Without a saved session, PREF_LOGGED_IN is set false, which keeps NotificationService
        // from doing any work. The login screen is then opened and this activity finishes with its
        // views unset; the null checks in onDestroy cover this path.
        if (!FacebookUtils.hasSavedSession(this)) {
            // Start our login activity
            prefs.edit().putBoolean("PREF_LOGGED_IN", false).commit();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // NotificationService reads this flag before every start.
            prefs.edit().putBoolean("PREF_LOGGED_IN", true).commit();
            AppUtils.showChangelogIfUpdated(this, client);
            AppUtils.checkLatestVersion(this, client);
            try {
                kickstart = prefs.getBoolean("PREF_KICKSTART", false);
                // Makes the coming first onResume leave the stored kickstart-resume flag alone.
                skipKickstartResume = true;
                // The orientation is stored as a string and parsed, so "0" becomes 0. A
                // non-numeric value throws NumberFormatException, which the catch below handles.
                AppUtils.setOrientation(this, Integer.parseInt(prefs.getString("PREF_SCREEN_ORIENTATION", "0")));
                AppUtils.setKeepScreenOn(this, prefs.getBoolean("PREF_SCREEN_ALWAYSON", false));
                AppUtils.setFullscreen(this, prefs.getBoolean("PREF_FULLSCREEN", false));
                setContentView(R.layout.main);
                
                // The tip appears on each launch while PREF_SHOWTIP is true, which is the default.
                // OK has no listener; the negative button gets a TipDismissListener.
                if (prefs.getBoolean("PREF_SHOWTIP", true)) {
                    AlertDialog.Builder tipDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomAlertDialog));
                    tipDialog.setTitle(R.string.alert_tip_title);
                    tipDialog.setMessage(R.string.alert_tip_message);
                    tipDialog.setPositiveButton(R.string.alert_button_ok, null);
                    tipDialog.setNegativeButton(R.string.alert_button_dontshow, new TipDismissListener(this));
                    tipDialog.create();
                    tipDialog.show();
                }
                
                // Initialize the progress bar
                progressBar = (ProgressBar) findViewById(R.id.progressbar);
                
                // Initialize the Webview Settings
                webView = (WebView) findViewById(R.id.webview);
                // JavaScript and DOM storage are enabled and caching is off, since LOAD_NO_CACHE
                // always goes to the network. Multiple windows and script-opened windows are
                // disabled.
                final WebSettings settings = webView.getSettings();
                settings.setSupportZoom(false);
                settings.setUseWideViewPort(true);
                settings.setDomStorageEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                settings.setJavaScriptEnabled(true);
                settings.setLoadsImagesAutomatically(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setSupportMultipleWindows(false);
                settings.setJavaScriptCanOpenWindowsAutomatically(false);
                settings.setGeolocationEnabled(true);
                webView.setWebViewClient(new FacebookWebViewClient(this));
                webView.setWebChromeClient(new DialogWebChromeClient(this));
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                webView.setScrollbarFadingEnabled(true);
                webView.requestFocusFromTouch();
                webView.requestFocus(View.FOCUS_DOWN);
                
                // Register for context menu when webview is long pressed
                registerForContextMenu(webView);
                
                // Load the start url if one was passed, else the Facebook default url
                String startUrl = getIntent().getStringExtra("EXTRA_START_URL");
                // A start URL from the launching intent is loaded only if it is http or https;
                // otherwise, or with no extra, the home page opens.
                if (startUrl != null && isWebUrl(startUrl))
                    webView.loadUrl(startUrl);
                else
                    webView.loadUrl("http://touch.facebook.com/");
            } catch (Exception e) {
                // Any exception during setup is turned into a full stack-trace string. That string
                // is offered through a send chooser as a plain-text error report, and the launch
                // continues without crashing.
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));
                String errorReport = stringWriter.toString();
                
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.developer_email) });
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " : Error Report");
                intent.putExtra(Intent.EXTRA_TEXT, errorReport);
                startActivity(Intent.createChooser(intent, "Send error report..."));
            }
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the WebView is registered for this menu, so the cast holds. The hit test describes
        // what was under the finger at the long press.
        WebView webview = (WebView) v;
        Context context = webview.getContext();
        
        WebView.HitTestResult result = webview.getHitTestResult();
        
        if (result == null) {
            return;
        }
        
        int type = result.getType();
        
        // Unknown spots and editable text return before the menu is inflated, so no menu is shown
        // for them.
        if (type == WebView.HitTestResult.UNKNOWN_TYPE || type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            return;
        } else {
            this.getMenuInflater().inflate(R.menu.contextmenu, menu);
        }
        
        // Depending on the type, extra holds the link URL, image source, phone number, address or
        // e-mail address.
        final String extra = result.getExtra();
        
        // Each group is shown only for the matching types. Image links match both the image group
        // and the anchor group, so both sets of actions appear.
        menu.setGroupVisible(R.id.context_group_phone, type == WebView.HitTestResult.PHONE_TYPE);
        menu.setGroupVisible(R.id.context_group_email, type == WebView.HitTestResult.EMAIL_TYPE);
        menu.setGroupVisible(R.id.context_group_geo, type == WebView.HitTestResult.GEO_TYPE);
        menu.setGroupVisible(R.id.context_group_image, type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
        menu.setGroupVisible(R.id.context_group_anchor, type == WebView.HitTestResult.ANCHOR_TYPE || type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
        
        // There is no break after the anchor block for image-link types. That lets them continue
        // into IMAGE_TYPE and also receive the save and view actions, while plain link types break
        // right after the share and copy actions.
        switch (type) {
            case WebView.HitTestResult.ANCHOR_TYPE:
            case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                // The link header shows the full URL in the platform's link-header layout, with a
                // dark text color.
                TextView header = (TextView) LayoutInflater.from(this).inflate(android.R.layout.browser_link_context_header, null);
                header.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                header.setText(extra);
                menu.setHeaderView(header);
                
                Intent sendAnchor = new Intent(Intent.ACTION_SEND);
                sendAnchor.setType("text/plain");
                sendAnchor.putExtra(Intent.EXTRA_TEXT, extra);
                menu.findItem(R.id.context_anchor_share).setOnMenuItemClickListener(new StartIntentMenuListener(this, context, sendAnchor));
                menu.findItem(R.id.context_anchor_copy).setOnMenuItemClickListener(new CopyTextMenuListener(this, context, extra));
                
                if (type == WebView.HitTestResult.ANCHOR_TYPE || type == WebView.HitTestResult.SRC_ANCHOR_TYPE)
                    break;
                // Image links also get the image actions
            case WebView.HitTestResult.IMAGE_TYPE:
                // Only bare images get their URL as the title here, because image links already
                // have the header view set above.
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    menu.setHeaderTitle(extra);
                }
                menu.findItem(R.id.context_image_save).setOnMenuItemClickListener(new DownloadMenuListener(this, context, extra));
                menu.findItem(R.id.context_image_view).setOnMenuItemClickListener(new OpenUrlMenuListener(this, context, extra));
                break;
            
            case WebView.HitTestResult.PHONE_TYPE:
                // The number is decoded only for display; the dial intent appends the raw extra to
                // the tel: scheme.
                menu.setHeaderTitle(Uri.decode(extra));
                menu.findItem(R.id.context_phone_dial).setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WebView.SCHEME_TEL + extra)));
                menu.findItem(R.id.context_phone_copy).setOnMenuItemClickListener(new CopyTextMenuListener(this, context, extra));
                break;
            
            case WebView.HitTestResult.GEO_TYPE:
                menu.setHeaderTitle(extra);
                // The address text is form-encoded into a geo query centred on 0,0, so "10 Main
                // St" becomes q=10+Main+St.
                menu.findItem(R.id.context_geo_map).setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + URLEncoder.encode(extra))));
                menu.findItem(R.id.context_geo_copy).setOnMenuItemClickListener(new CopyTextMenuListener(this, context, extra));
                break;
            
            case WebView.HitTestResult.EMAIL_TYPE:
                menu.setHeaderTitle(extra);
                menu.findItem(R.id.context_email_send).setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WebView.SCHEME_MAILTO + extra)));
                menu.findItem(R.id.context_email_copy).setOnMenuItemClickListener(new CopyTextMenuListener(this, context, extra));
                break;
            
            default:
                // Reached only by a type that passed the filter above but matches no case. It logs
                // a warning and performs another long click on the view.
                Log.w("FBTouch", "WebView ContextMenu: We should not get here.");
                v.performLongClick();
                break;
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // On teardown the service is told to reschedule its alarm. The resume flag is cleared
        // because this instance will not be resumed.
        stopNotificationService();
        clearKickstartResume();
        // The WebView is removed from its frame before destroy(), because WebView expects to be
        // detached when it is destroyed. Both null checks allow for the login path, where no
        // layout was set.
        FrameLayout layout = (FrameLayout) findViewById(R.id.webview_frame);
        if (layout != null && layout.getChildCount() > 0) {
            layout.removeAllViewsInLayout();
        }
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when there is no history does the
        // double-press exit apply.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) { // Go back in web history if possible
                webView.goBack();
            } else { // Otherwise, exit if pressed twice
                long backPressedTime = System.currentTimeMillis();
                // Example: a press at 10,000 ms stores that time and shows the toast. A second
                // press at 11,500 ms is 1,500 ms later, within 2,000, so the app exits. A second
                // press at 12,500 ms instead restarts the window.
                if (backPressedTime - lastBackPress <= 2000) {
                    // With kickstart on, the task is parked in the background instead of finished.
                    if (kickstart)
                        exitApp();
                    else
                        finish();
                } else {
                    Toast.makeText(this, R.string.toast_back_again_exit, Toast.LENGTH_SHORT).show();
                    lastBackPress = backPressedTime;
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The search key opens a SearchDialog with this activity as its callback, so the query
            // ends up in onComplete.
            SearchDialog searchDialog = new SearchDialog(this, this);
            searchDialog.title = getString(R.string.dialog_search_title);
            searchDialog.show();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && prefs.getBoolean("PREF_VOLUME_SCROLL", true)) {
            webView.pageUp(false);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && prefs.getBoolean("PREF_VOLUME_SCROLL", true)) {
            webView.pageDown(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching key-up is consumed under the same preference, so the release of a scroll
        // key never reaches the default volume handling.
        if (prefs.getBoolean("PREF_VOLUME_SCROLL", true) && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ((FBTouchApplication) (this.getApplication())).setLocaleChanged(true);
        // An activity brought back by a new intent did not pass through onCreate, so the next
        // onResume must check the stored resume flag.
        skipKickstartResume = false;
        String startUrl = intent.getStringExtra("EXTRA_START_URL");
        // A valid start URL replaces the current page and clears the resume flag, so the following
        // onResume does not also treat this as a kickstart resume.
        if (startUrl != null && isWebUrl(startUrl)) {
            webView.loadUrl(startUrl);
            clearKickstartResume();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            progressBar.setVisibility(View.VISIBLE);
            String url = webView.getUrl();
            // Reloading the bundled error page would only show it again, so refreshing from it
            // goes to the home page instead. Otherwise the current URL is reloaded.
            if (url != null && url.equalsIgnoreCase("file:///android_asset/error.html")) {
                webView.loadUrl("http://touch.facebook.com/");
            } else {
                webView.loadUrl(url);
            }
            Toast.makeText(this, R.string.toast_refreshing, Toast.LENGTH_LONG).show();
        } else if (id == R.id.menu_newsfeed) {
            progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl("http://touch.facebook.com/");
            Toast.makeText(this, R.string.toast_please_wait, Toast.LENGTH_LONG).show();
        } else if (id == R.id.menu_profile) {
            progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl("http://touch.facebook.com/profile.php");
            Toast.makeText(this, R.string.toast_please_wait, Toast.LENGTH_LONG).show();
        } else if (id == R.id.menu_notifications) {
            progressBar.setVisibility(View.VISIBLE);
            // Scrolls to the top, then runs a script that calls the page's own notification
            // popover.
            webView.scrollTo(0, 0);
            webView.loadUrl("javascript:(function(){JX.MJewelSet._notificationsJewel._popover.open();})();");
        } else if (id == R.id.menu_shortcuts) {
            // The shortcut names come from R.array.menu_shortcuts_item. The listener gets the
            // WebView and this activity, which is also a NavigateListener whose onNavigate shows
            // the progress bar.
            MenuNavigationListener menuNavigation = new MenuNavigationListener(webView, this, this);
            String[] items = getResources().getStringArray(R.array.menu_shortcuts_item);
            new AlertDialog.Builder(this).setTitle(R.string.menu_shortcuts).setItems(items, menuNavigation).create().show();
        } else if (id == R.id.menu_selecttext) {
            try {
                // A synthetic left-shift key-down is dispatched to the WebView. Any exception is
                // only printed, so the item then does nothing.
                KeyEvent shiftPress = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
                shiftPress.dispatch(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.menu_chat) {
            // PREF_CHAT_APP is a numeric string: "0" and "1" pick one of two chat apps, and any
            // other number does nothing.
            int chatChoice = Integer.parseInt(prefs.getString("PREF_CHAT_APP", "0"));
            if (chatChoice == 0) {
                Intent chatIntent = new Intent(Intent.ACTION_MAIN);
                chatIntent.setClassName("com.facebook.orca", "com.facebook.orca.auth.StartScreenActivity");
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a new one.
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                AppUtils.startActivityOrMarket(this, chatIntent, R.string.alert_fbmessenger_notfound_title, R.string.alert_fbmessenger_notfound_message,
                        "market://search?q=pname:com.facebook.orca");
            } else if (chatChoice == 1) {
                Intent chatIntent = new Intent(Intent.ACTION_MAIN);
                chatIntent.setClassName("com.spartancoders.gochatfb", "com.spartancoders.gochatfb.GoChatFBLoginActivity");
                // Asks the package manager whether the first package's activity resolves. If
                // nothing matches, the intent is pointed at the second package name, which is also
                // the one the market search below names.
                List<ResolveInfo> activities = getPackageManager().queryIntentActivities(chatIntent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean isAvailable = activities.size() > 0;
                Log.d("FBTouch", chatIntent.getComponent().getClassName() + " is available? " + isAvailable);
                if (!isAvailable) {
                    chatIntent.setClassName("com.spartancoders.gtok", "com.spartancoders.gtok.GoChatFBLoginActivity");
                }
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                AppUtils.startActivityOrMarket(this, chatIntent, R.string.alert_gochat_notfound_title, R.string.alert_gochat_notfound_message,
                        "market://search?q=pname:com.spartancoders.gtok");
            }
        } else if (id == R.id.menu_exit) {
            // Same exit rule as the double back press: kickstart parks the task through exitApp.
            if (kickstart)
                exitApp();
            else
                finish();
        } else if (id == R.id.menu_preferences) {
            Intent pIntent = new Intent(this, UserPreferences.class);
            // Request code 0 is the one onActivityResult matches to re-apply settings.
            startActivityForResult(pIntent, 0);
        } else if (id == R.id.menu_news_changelog) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/"));
            // NEW_TASK opens the page in a separate task rather than on top of this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } else if (id == R.id.menu_about) {
            String versionName;
            String version = "";
            
            try {
                PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                versionName = packageInfo.versionName;
                Calendar c = Calendar.getInstance();
                version = "Version " + versionName + "\n\n" + "Copyright \u00a9 " + c.get(Calendar.YEAR);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View aboutView = inflater.inflate(R.layout.alertdialog_about, null);
            TextView aboutVersion = (TextView) aboutView.findViewById(R.id.about_version);
            aboutVersion.setText(version);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomAlertDialog));
            builder.setView(aboutView);
            builder.setTitle(R.string.app_name);
            builder.setPositiveButton(R.string.about_ratethis, new RateClickListener(this)).setNeutralButton(R.string.about_official_site, new BlogClickListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (id == R.id.menu_logout) {
            // Logout happens only after confirmation: LogoutClickListener handles the positive
            // button, and cancel just dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_logout_title).setMessage(R.string.dialog_logout_msg).setPositiveButton(R.string.alert_button_logout, new LogoutClickListener(this)).setNegativeButton(R.string.alert_button_cancel, null).show();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ((FBTouchApplication) (this.getApplication())).setLocaleChanged(true);
        // Fullscreen and kickstart are re-read on every resume, since the preferences screen may
        // have changed them.
        AppUtils.setFullscreen(this, prefs.getBoolean("PREF_FULLSCREEN", false));
        kickstart = prefs.getBoolean("PREF_KICKSTART", false);
        boolean resumedFromKickstart = false;
        // Example: exitApp moved the task back and stored true. Reopening runs onResume without
        // onCreate, and skip is false, so the flag is cleared and the ad is made visible. After a
        // fresh onCreate, skip is true, so this call leaves the flag alone.
        if (prefs.getBoolean("PREF_KICKSTART_RESUME", false) && !skipKickstartResume) {
            clearKickstartResume();
            resumedFromKickstart = true;
        }
        // Reset after the first resume so that later resumes check the flag normally.
        if (skipKickstartResume)
            skipKickstartResume = false;
        
        // Retrieve the Ad View
        adView = (AdView) findViewById(R.id.adView);
        if (resumedFromKickstart) {
            adView.setVisibility(View.VISIBLE);
        }
        // A fresh request with a fixed keyword set is loaded on every resume. The string is split
        // on single spaces into a HashSet, which would drop duplicates.
        AdRequest adRequest = new AdRequest();
        HashSet<String> keywords = new HashSet<String>();
        String[] kws = "love facebook android game ringtone wallpaper friend date app photos videos music movies".split(" ");
        for (int i = 0; i < kws.length; i++)
            keywords.add(kws[i]);
        adRequest.setKeywords(keywords);
        
        adView.loadAd(adRequest);
        
        adView.setAdListener(new AdDismissListener(this));
        
        // Opening the app cancels the notifications with ids 0 and 1 and zeroes both stored
        // counters. It then sends the fbtouch.FORCE_WIDGET_UPDATE broadcast so receivers can
        // refresh.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(0);
        nm.cancel(1);
        prefs.edit().putInt("KEY_NOTIFICATION_COUNT", 0).putInt("KEY_NOTIFICATION_MSG_COUNT", 0).commit();
        sendBroadcast(new Intent("fbtouch.FORCE_WIDGET_UPDATE"));
        
    }
    
}
