/*
 * Shows one topic of a locally stored book in a WebView and adds reading tools around it: a
 * toolbar that hides on scroll, in-page search with saved history, an expanding menu for notes and
 * font size, favorites, popups for linked pages, and swipe navigation. Every link click passes
 * through topicWebviewShouldOverrideUrlLoad. That method either lets an existing local page load
 * or handles the link itself as speech, an external browser link, media, a popup, a notes command
 * or a form command. On interactive titles, the page's textarea values are kept in
 * Notes/latest_common.json, written back into a copy of the page, and can be merged into a
 * printable page that is sent to the print service. For audiobook titles, scripts injected after
 * each page load replace the audio controls, save and restore playback positions, highlight the
 * spoken text, and report play, pause and end through the JSInterface bridge to
 * AudioPlayerService, which drives the page back through audioControlCallback.
 */
package com.telbeza.lonestar.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import com.facebook.appevents.AppEventsLogger;
import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.RegistrationWebActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.component.FontUtils;
import com.telbeza.lonestar.component.StandaloneScrollView;
import com.telbeza.lonestar.databinding.FragmentTopicBinding;
import com.telbeza.lonestar.databinding.PopupWebviewBinding;
import com.telbeza.lonestar.managers.DataManager;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;
import com.telbeza.lonestar.repository.models.Edition;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.repository.utils.FileUtils;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;
import com.telbeza.lonestar.service.AudioPlayerService;
import com.telbeza.lonestar.util.AppUtils;
import com.telbeza.lonestar.util.BitmapOperations;
import com.telbeza.lonestar.util.DialogUtils;
import com.telbeza.lonestar.util.ISplitScreenUtils;
import com.telbeza.lonestar.util.PrefUtils;
import com.telbeza.lonestar.util.SharedPreferanceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The topic screen. The host must be an AppCompatActivity that implements FragmentHost, because
 * onCreate and onCreateView cast it without checks. Scroll callbacks slide the toolbar in and out,
 * and the MenuActionListener methods are the entry points the expanding menu uses for notes, font
 * size and search.
 */
public class TopicFragment extends BaseFragment implements StandaloneScrollView.OnScrollChangedCallback,
        MenuActionListener {

    /**
     * Threshold to define if a motion event was a swipe
     */
    private static final int SWIPE_THRESHOLD = 450;
    /**
     * Threshold to define if velocity of motion event was a swipe
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 450;

    private String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private Activity mActivity;
    /**
     * The topic WebView. initViews reassigns it from the new binding each time the view is
     * created, after telling the previous one to save and pause its audio.
     */
    private WebView mTopicView;
    private Toolbar mToolbar;
    /**
     * File URL of the topic from the arguments; initViews turns its spaces into %20. It is
     * compared with AudioPlayerService.getTopicUrl() to tell whether the service is playing this
     * topic, and several path derivations cut it at its slashes.
     */
    private String mTopicUrl;
    /**
     * URL of the last page that finished loading. This can be a linked page or the
     * output/tempHTML.html copy written by checkAlreadyNotes; getHistoryItem uses it to find the
     * topic.
     */
    private String mLoadedViewUrl;
    private String mTargetId;
    /**
     * Display title from the arguments. It also names the notes folder and files, the subTopicName
     * entry in latest_common.json and the print job.
     */
    private String mTopicTitle;
    /**
     * The host activity as FragmentHost, set in onCreateView; the topic lookups get their title
     * manager from it.
     */
    private FragmentHost mListener;
    private String mAnchor;
    /**
     * Static, so every TopicFragment shares one value. Only the newInstance overload that takes a
     * split-screen helper assigns it; the other overload keeps whatever was set last.
     */
    private static ISplitScreenUtils iSplitScreenUtils;
    private ActionBar actionBar;
    /**
     * Mirrors whether the toolbar is in view, so onScroll starts an animation only when the scroll
     * direction changes, not on every scroll step.
     */
    private boolean isToolbarShown = true;
    private WebSettings mWebSettings;
    /**
     * Set by performBackOperation on interactive titles before saveNotes runs. The save callback
     * then pops the back stack and clears the flag; notGetBackState reports it to callers.
     */
    private boolean mIsBackCalled = false;
    /**
     * Set when a savenotes link starts a save, so parseToSaveOrPdf shows a confirmation instead of
     * printing. The generatetopdf branch clears it.
     */
    private boolean mJustSaveData;
    private String pdfPrintableHtml;
    /**
     * True while the link popup is on screen; loadURLinPopup shows a window only while this is
     * false.
     */
    private boolean mIsPopShown;
    /**
     * WebView inside the popup. Each popup-link branch installs its own WebViewClient on it, which
     * decides where links inside the popup go.
     */
    private WebView mPopupWebView;
    private View mPopupView;
    private PopupWindow mPopupWindow;
    private RelativeLayout mPopupContainer;
    /**
     * Set when a link to an existing local page is allowed to load. The next onPageFinished that
     * sees a page title logs a topic view event and clears the flag.
     */
    private boolean mIsRedirected = false;
    private boolean isTablet;
    /**
     * Stops the notes dialog requested through the arguments from opening again, because
     * onPageFinished runs for every page load and reload in this fragment.
     */
    private boolean isNotesShown = false;
    /**
     * Resource flag for titles with fillable forms. It turns on the saved-notes page copy, the
     * save and PDF link commands, and saving on back.
     */
    private boolean isInteractive = false;
    /**
     * Layout of the expanding menu; it is hidden while the search overlay is up and shown again
     * when the overlay closes.
     */
    private ConstraintLayout elasticMenuLayout;
    private CardView elasticMenuCardContainer;
    private View mSearchView;

    private RelativeLayout mHomeView;
    private AutoCompleteTextView mSearchQuery;
    /**
     * Past search queries. As a set, each query is stored once, and its iteration order, and so
     * the dropdown order, is not defined.
     */
    private Set<String> mSearchHistory;
    /**
     * Key for this topic's notes. onPageFinished resets it to mTopicTitle, so notes stay tied to
     * the argument title even after navigating to a linked page.
     */
    private String mNotesTitle;
    /**
     * Set in onAttach only when the context implements FragmentInteractionListener. While it is
     * null, the btnQuerious button does nothing beyond its analytics event.
     */
    private FragmentInteractionListener fragmentInteractionListener = null;

    // Text-to-speech engine for pronunciation links
    private TextToSpeech tts;

    private SharedPreferanceManager sharedPreferanceManager;

    // FBEvents logger variable
    private AppEventsLogger fbEventLogger;

    // Analytics
    public AnalyticsManager mAnalyticsManager;

    /**
     * Last known favorite state. setFavoriteBtnState refreshes it after each page load and
     * toggleFavorite sets it.
     */
    private boolean mIsFavoriteTopic;
    private FragmentTopicBinding binding;
    /**
     * From the Notes argument: open the text notes dialog once the first page has loaded.
     */
    private boolean isFromNotes;
    /**
     * From the AudioNotes argument: open the voice notes dialog once the first page has loaded. If
     * both flags are set, the text notes request wins.
     */
    private boolean isFromAudioNotes;
    /**
     * Partial wake lock held while an audiobook plays. It is created lazily and is not reference
     * counted, so one release frees it no matter how many times acquire ran.
     */
    private PowerManager.WakeLock wakeLock;
    // True while the fragment is paused; audio pause events are then ignored while the service still plays.
    private boolean mFragmentPaused = false;

    // Lets the audio service drive the <audio> element of this fragment's WebView through JS.
    private final AudioPlayerService.AudioControlCallback audioControlCallback =
            new AudioPlayerService.AudioControlCallback() {
        // Posts the script to the UI thread. The view is checked again inside the runnable because
        // the fragment's view may be rebuilt or torn down before the runnable runs; nothing is
        // posted while mTopicView or mActivity is null.
        private void runJs(String js) {
            if (mTopicView == null || mActivity == null) return;
            // evaluateJavascript() must run on the main thread.
            mActivity.runOnUiThread(() -> {
                if (mTopicView == null) return;
                // Restarts WebView timers before the script runs, so the page's media timers run
                // even if they were paused while the fragment was in the background.
                mTopicView.resumeTimers();
                mTopicView.evaluateJavascript(js, null);
            });
        }
        // Toggles only the first audio element on the page. play() returns a promise that can
        // reject, so a catch handler is attached to that promise; pause() returns undefined, so no
        // handler is attached.
        @Override public void onPlayPause() {
            runJs("(function(){var a=document.querySelector('audio');" +
                    "if(a){var p=a.paused?a.play():a.pause();" +
                    "if(p&&p.catch)p.catch(function(){});}})()");
        }
        // Does nothing when there is no audio element or it is already paused.
        @Override
        public void onPause() {
            runJs("(function(){var a=document.querySelector('audio');" +
                    "if(a&&!a.paused)a.pause();})()");
        }
        // Moves back 15 seconds, clamped at zero: at 9.5 s the position becomes 0, and at 40 s it
        // becomes 25 s.
        @Override
        public void onRewind() {
            runJs("(function(){var a=document.querySelector('audio');" +
                    "if(a)a.currentTime=Math.max(0,a.currentTime-15);})()");
        }
        // Moves ahead 15 seconds, capped at the duration. While the duration is unknown (NaN or
        // 0), the cap falls back to 1e9 seconds and has no effect. On a 100 s track at 92 s, the
        // position becomes 100 s.
        @Override
        public void onForward() {
            runJs("(function(){var a=document.querySelector('audio');" +
                    "if(a)a.currentTime=Math.min(a.duration||1e9,a.currentTime+15);})()");
        }
    };

    /**
     * Whether the current title is an audiobook; the wake lock and service steps check this first.
     */
    private boolean isAudioBookTitle() {
        return AppUtils.isAudioBookForTitle();
    }

    /**
     * Runs on the UI thread when the page reports that audio started playing. For other titles it
     * does nothing. Otherwise it keeps the CPU awake, then either takes over the running service
     * for this topic or starts the service in the playing state.
     */
    private void acquireAudioResources() {
        if (!isAudioBookTitle()) return;
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running after the screen turns off.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "telbeza:audiobook");
            wakeLock.setReferenceCounted(false);
        }
        // Keep the CPU awake while audio plays, for at most four hours.
        if (!wakeLock.isHeld()) wakeLock.acquire(4 * 60 * 60 * 1000L);
        if (AudioPlayerService.isRunning()) {
            // Pause audio driven by another fragment and take over the service.
            AudioPlayerService.AudioControlCallback prev = AudioPlayerService.getCallback();
            if (prev != null && prev != audioControlCallback) prev.onPause();
            AudioPlayerService.setCallback(audioControlCallback);
            // Passing mTopicUrl lets onResume and onPageFinished later tell whether the service is
            // playing this topic.
            AudioPlayerService.updateTitleAndState(mTopicTitle, true, mTopicUrl);
        } else {
            // Service not running yet: start it in the playing state.
            startAudioPlayerService(true);
        }
    }

    /**
     * Called when the page reports that the audio ended. It frees the wake lock and stops the
     * service, which also detaches the callback.
     */
    private void releaseAudioResources() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        stopAudioPlayerService();
    }

    /**
     * The callback is registered before the start intent, so service commands reach this fragment
     * as soon as the service is up. A null title or URL is sent as an empty string.
     */
    private void startAudioPlayerService(boolean notifyPlaying) {
        if (!isAudioBookTitle()) return;
        AudioPlayerService.setCallback(audioControlCallback);

        Intent intent = new Intent(mContext, AudioPlayerService.class);
        intent.setAction(AudioPlayerService.ACTION_START);
        intent.putExtra(AudioPlayerService.EXTRA_IS_PLAYING, notifyPlaying);
        intent.putExtra(AudioPlayerService.EXTRA_TITLE, mTopicTitle == null ? "" : mTopicTitle);
        intent.putExtra(AudioPlayerService.EXTRA_TOPIC_URL, mTopicUrl == null ? "" : mTopicUrl);
        // startForegroundService so the service is allowed to call startForeground()
        ContextCompat.startForegroundService(mContext, intent);
    }

    /**
     * The callback is cleared first, even when mContext is null, so the service holds no reference
     * to this fragment after a stop request. Only the ACTION_STOP intent itself needs a context.
     */
    private void stopAudioPlayerService() {
        // Detach from the service before stopping it
        AudioPlayerService.setCallback(null);
        if (mContext == null) return;
        Intent intent = new Intent(mContext, AudioPlayerService.class);
        intent.setAction(AudioPlayerService.ACTION_STOP);
        mContext.startService(intent);
    }

    /**
     * Saves the playback position of each audio element and restores it on first play.
     */
    private void injectAudioProgressTracking(WebView view) {
        // Each audio element is set up once; the _pt flag guards against repeats. On every
        // timeupdate and pause, the position is reported in whole milliseconds, keyed by the
        // element's source URL: at 12.3456 s the bridge receives 12345. On the first playing
        // event, the saved position is read back and applied only when it is above zero; the
        // bridge returns -1 when positions are not kept. A MutationObserver on the body applies
        // the same setup to audio elements added later, whether added directly or inside added
        // nodes.
        view.evaluateJavascript(
                "(function() {" +
                "function setup(audio) {" +
                "if (audio._pt) return;" +
                "audio._pt = true;" +
                "var restored = false;" +
                "audio.addEventListener('timeupdate', function() {" +
                "var s = audio.currentSrc || audio.src;" +
                "if (s) JSInterface.onAudioProgress(s, Math.floor(audio.currentTime * 1000));" +
                "});" +
                "audio.addEventListener('pause', function() {" +
                "var s = audio.currentSrc || audio.src;" +
                "if (s) JSInterface.onAudioProgress(s, Math.floor(audio.currentTime * 1000));" +
                "});" +
                "audio.addEventListener('playing', function onPlaying() {" +
                "audio.removeEventListener('playing', onPlaying);" +
                "if (!restored) {" +
                "restored = true;" +
                "var s = audio.currentSrc || audio.src;" +
                "if (s) {" +
                "var ms = JSInterface.getSavedAudioPosition(s);" +
                "if (ms > 0) audio.currentTime = ms / 1000.0;" +
                "}" +
                "}" +
                "});" +
                "}" +
                "Array.from(document.querySelectorAll('audio')).forEach(setup);" +
                "new MutationObserver(function(ml) {" +
                "ml.forEach(function(m) {" +
                "m.addedNodes.forEach(function(n) {" +
                "if (n.nodeName === 'AUDIO') setup(n);" +
                "if (n.querySelectorAll) Array.from(n.querySelectorAll('audio')).forEach(setup);" +
                "});" +
                "});" +
                "}).observe(document.body || document.documentElement, {childList:true, subtree:true});" +
                "})();",
                null);
    }

    /**
     * Replaces the native audio controls with a fixed player bar (seek bar, rewind, play/pause, forward).
     */
    private void injectAudioSeekControls(WebView view) {
        // Builds the bar once per element, guarded by the _cp flag. It hides the element and any
        // parent that holds nothing else, then inserts the bar plus a spacer whose height follows
        // the bar's bottom edge, so page text starts below the bar. The invisible range input
        // spans 0 to 1000: value 250 on a 200 s track seeks to 50 s. Play, pause and end are
        // reported to the bridge, but a pause with _transitioning set is swallowed once. _playBtn
        // and _syncUI are exposed for onResume and onPageFinished. A paused element jumps to its
        // saved position once metadata is available.
        view.evaluateJavascript(
                "(function() {" +
                "function buildPlayer(audio) {" +
                "if (audio._cp) return;" +
                "audio._cp = true;" +
                "audio.removeAttribute('controls');" +
                "audio.style.display = 'none';" +
                "var audioWrap = audio.parentElement;" +
                "if (audioWrap && audioWrap.tagName !== 'BODY' && audioWrap.tagName !== 'HTML') {" +
                "var hasOther = false;" +
                "for (var ci = 0; ci < audioWrap.childNodes.length; ci++) {" +
                "var cn = audioWrap.childNodes[ci];" +
                "if (cn !== audio && (cn.nodeType === 1 || (cn.nodeType === 3 && cn.textContent.trim()))) {hasOther = true; break;}" +
                "}" +
                "if (!hasOther) audioWrap.style.display = 'none';" +
                "}" +
                "function fmt(s) {s = Math.floor(s || 0);return Math.floor(s/60) + ':' + ('0'+(s%60)).slice(-2);}" +
                "var wrap = document.createElement('div');" +
                "wrap.style.cssText = 'position:fixed;top:8px;left:0;right:0;z-index:9999;background:#ffffff;border-top:1px solid #e0e0e0;border-bottom:1px solid #e0e0e0;padding:10px 16px 12px;box-sizing:border-box;font-family:system-ui,Arial,sans-serif;box-shadow:0 2px 8px rgba(0,0,0,0.12);';" +
                "var seekWrap = document.createElement('div');" +
                "seekWrap.style.cssText = 'position:relative;width:100%;height:20px;display:flex;align-items:center;margin-bottom:4px;';" +
                "var track = document.createElement('div');" +
                "track.style.cssText = 'position:absolute;left:0;right:0;height:4px;background:#e0e0e0;border-radius:2px;';" +
                "var fill = document.createElement('div');" +
                "fill.style.cssText = 'position:absolute;left:0;width:0%;height:4px;background:#1565C0;border-radius:2px;pointer-events:none;';" +
                "var seekbar = document.createElement('input');" +
                "seekbar.type = 'range'; seekbar.min = '0'; seekbar.max = '1000'; seekbar.value = '0';" +
                "seekbar.style.cssText = 'position:absolute;left:0;width:100%;height:100%;opacity:0;cursor:pointer;margin:0;padding:0;box-sizing:border-box;';" +
                "seekWrap.appendChild(track); seekWrap.appendChild(fill); seekWrap.appendChild(seekbar);" +
                "var timeRow = document.createElement('div');" +
                "timeRow.style.cssText = 'display:flex;justify-content:space-between;font-size:11px;color:#888;margin-bottom:14px;';" +
                "var curTime = document.createElement('span'); curTime.textContent = '0:00';" +
                "var durTime = document.createElement('span'); durTime.textContent = '0:00';" +
                "timeRow.appendChild(curTime); timeRow.appendChild(durTime);" +
                "var controls = document.createElement('div');" +
                "controls.style.cssText = 'display:flex;align-items:center;justify-content:center;gap:28px;';" +
                "var rwBtn = document.createElement('button');" +
                "rwBtn.style.cssText = 'background:none;border:none;cursor:pointer;padding:6px;display:flex;flex-direction:column;align-items:center;color:#555;-webkit-tap-highlight-color:transparent;';" +
                "var rwIcon = document.createElement('span'); rwIcon.textContent = '\u23ee'; rwIcon.style.fontSize = '24px';" +
                "var rwLabel = document.createElement('span'); rwLabel.textContent = '15s'; rwLabel.style.cssText = 'font-size:10px;color:#888;margin-top:2px;';" +
                "rwBtn.appendChild(rwIcon); rwBtn.appendChild(rwLabel);" +
                "var playBtn = document.createElement('button');" +
                "playBtn.textContent = '\u25b6';" +
                "playBtn.style.cssText = 'background:#1565C0;border:none;border-radius:50%;width:56px;height:56px;font-size:22px;color:#ffffff;cursor:pointer;display:flex;align-items:center;justify-content:center;box-shadow:0 3px 10px rgba(21,101,192,0.4);flex-shrink:0;-webkit-tap-highlight-color:transparent;';" +
                "var fwBtn = document.createElement('button');" +
                "fwBtn.style.cssText = 'background:none;border:none;cursor:pointer;padding:6px;display:flex;flex-direction:column;align-items:center;color:#555;-webkit-tap-highlight-color:transparent;';" +
                "var fwIcon = document.createElement('span'); fwIcon.textContent = '\u23ed'; fwIcon.style.fontSize = '24px';" +
                "var fwLabel = document.createElement('span'); fwLabel.textContent = '15s'; fwLabel.style.cssText = 'font-size:10px;color:#888;margin-top:2px;';" +
                "fwBtn.appendChild(fwIcon); fwBtn.appendChild(fwLabel);" +
                "controls.appendChild(rwBtn); controls.appendChild(playBtn); controls.appendChild(fwBtn);" +
                "wrap.appendChild(seekWrap); wrap.appendChild(timeRow); wrap.appendChild(controls);" +
                "var root = document.body || document.documentElement;" +
                "root.insertBefore(wrap, root.firstChild);" +
                "var spacer = document.createElement('div');" +
                "spacer.style.cssText = 'display:block;width:100%;flex-shrink:0;';" +
                "root.insertBefore(spacer, wrap.nextSibling);" +
                "function syncSpacer() { spacer.style.height = wrap.getBoundingClientRect().bottom + 'px'; }" +
                "if (typeof ResizeObserver !== 'undefined') {new ResizeObserver(syncSpacer).observe(wrap);}" +
                "requestAnimationFrame(function() {syncSpacer();setTimeout(syncSpacer, 300);});" +
                "function update() {" +
                "var cur = audio.currentTime, dur = audio.duration;" +
                "curTime.textContent = fmt(cur);" +
                "var validDur = (dur && !isNaN(dur) && isFinite(dur));" +
                "if (validDur) {" +
                "durTime.textContent = fmt(dur);" +
                "var pct = cur / dur;" +
                "fill.style.width = (pct * 100) + '%';" +
                "if (!seekbar._dragging) seekbar.value = pct * 1000;" +
                "}" +
                "JSInterface.onAudioTime(Math.floor(cur*1000), validDur?Math.floor(dur*1000):0);" +
                "}" +
                "audio.addEventListener('timeupdate', update);" +
                "audio.addEventListener('loadedmetadata', update);" +
                "audio.addEventListener('durationchange', update);" +
                "audio.addEventListener('play',  function() { playBtn.textContent = '\u23f8'; JSInterface.onAudioPlaying(); });" +
                "audio.addEventListener('pause', function() {if(audio._transitioning){audio._transitioning=false;return;}playBtn.textContent='\u25b6';JSInterface.onAudioPaused();});" +
                "audio.addEventListener('ended', function() { playBtn.textContent = '\u25b6'; JSInterface.onAudioStopped(); });" +
                "playBtn.addEventListener('click', function() {if (audio.paused) audio.play(); else audio.pause();});" +
                "rwBtn.addEventListener('click', function() {audio.currentTime = Math.max(0, audio.currentTime - 15);});" +
                "fwBtn.addEventListener('click', function() {audio.currentTime = Math.min(audio.duration || 1e9, audio.currentTime + 15);});" +
                "seekbar.addEventListener('touchstart', function() { seekbar._dragging = true; }, {passive:true});" +
                "seekbar.addEventListener('mousedown',  function() { seekbar._dragging = true; });" +
                "seekbar.addEventListener('input', function() {" +
                "if (audio.duration && !isNaN(audio.duration)) {" +
                "var t = (seekbar.value / 1000) * audio.duration;" +
                "audio.currentTime = t;" +
                "fill.style.width = ((t / audio.duration) * 100) + '%';" +
                "curTime.textContent = fmt(t);" +
                "}" +
                "});" +
                "seekbar.addEventListener('touchend', function() { seekbar._dragging = false; });" +
                "seekbar.addEventListener('mouseup',   function() { seekbar._dragging = false; });" +
                "audio._playBtn = playBtn;" +
                "audio._syncUI = function() { playBtn.textContent = audio.paused ? '\u25b6' : '\u23f8'; update(); };" +
                "update();" +
                "if (!audio.paused) { playBtn.textContent = '\u23f8'; JSInterface.onAudioPlaying(); }" +
                "(function(){" +
                "if (!audio.paused) return;" +
                "var s = audio.currentSrc || audio.src;" +
                "if (!s) return;" +
                "var ms = JSInterface.getSavedAudioPosition(s);" +
                "if (ms <= 0) return;" +
                "function applyPos(){if (audio.paused){ audio.currentTime = ms/1000.0; update(); }}" +
                "if (audio.readyState >= 1) applyPos();" +
                "else audio.addEventListener('loadedmetadata', applyPos);" +
                "})();" +
                "}" +
                "Array.from(document.querySelectorAll('audio')).forEach(buildPlayer);" +
                "new MutationObserver(function(ml) {" +
                "ml.forEach(function(m) {" +
                "m.addedNodes.forEach(function(n) {" +
                "if (n.nodeName === 'AUDIO') buildPlayer(n);" +
                "if (n.querySelectorAll) Array.from(n.querySelectorAll('audio')).forEach(buildPlayer);" +
                "});" +
                "});" +
                "}).observe(document.body || document.documentElement, {childList:true, subtree:true});" +
                "})();",
                null);
    }

    /**
     * Highlights the text segment that is currently spoken, using the segment timings of the topic's JSON file.
     */
    private void injectSentenceHighlighter(WebView view) {
        // Segments come from the JSON file beside the topic, as an array whose entries carry start
        // and end seconds plus an id or text. Each entry is tied to the element with that id, or
        // else to the shortest paragraph-like element containing its first ten words (then six),
        // after a few text rewrites. If that element is more than 20 characters longer than the
        // text, only the matching text is wrapped in a span. Tapping a tied element seeks to its
        // start and plays. The segment with start ≤ t < end is highlighted and scrolled to the
        // centre. The highlight clears before the first segment, more than 1 s after the last, or
        // at the end.
        view.evaluateJavascript(
                "(function() {" +
                "function setupHighlighter(audio) {" +
                "if (audio._sh) return;" +
                "audio._sh = true;" +
                "var segments = null;" +
                "var activeEl = null;" +
                "function wrapSentence(el, text) {" +
                "try {" +
                "var norm = text.replace(/\\s+/g,' ').trim();" +
                "if (!norm) return null;" +
                "function makeSpan(r) {" +
                "var sp = document.createElement('span');" +
                "sp.setAttribute('data-sh','1');" +
                "try { r.surroundContents(sp); return sp; } catch(e) {" +
                "try { sp.appendChild(r.extractContents()); r.insertNode(sp); return sp; } catch(e2) { return null; }" +
                "}" +
                "}" +
                "var normNP = norm.replace(/[.,!?:;]+$/,'');" +
                "var walker = document.createTreeWalker(el, 4);" +
                "var node;" +
                "while (node = walker.nextNode()) {" +
                "var nt = node.textContent;" +
                "var idx = nt.indexOf(norm);" +
                "if (idx < 0 && normNP !== norm) idx = nt.indexOf(normNP);" +
                "if (idx < 0 && norm.length > 15) idx = nt.indexOf(norm.substring(0, 30));" +
                "if (idx < 0) { var nl = norm.toLowerCase(); idx = nt.toLowerCase().indexOf(nl); if (idx < 0) idx = nt.toLowerCase().indexOf(normNP.toLowerCase()); if (idx < 0 && norm.length > 15) idx = nt.toLowerCase().indexOf(nl.substring(0,30)); }" +
                "if (idx >= 0) {" +
                "var r = document.createRange();" +
                "r.setStart(node, idx);" +
                "r.setEnd(node, Math.min(idx + norm.length, nt.length));" +
                "var res = makeSpan(r); if (res) return res;" +
                "}" +
                "}" +
                "var ws = norm.split(/\\s+/);" +
                "if (ws.length >= 4) {" +
                "var fw = ws.slice(0,2).join(' '), fwl = fw.toLowerCase();" +
                "var lw = ws.slice(-2).join(' ').replace(/[.,!?:;]+$/,''), lwl = lw.toLowerCase();" +
                "var sNode=null, sOff=0, eNode=null, eOff=0;" +
                "walker = document.createTreeWalker(el, 4);" +
                "while (node = walker.nextNode()) {" +
                "var nt = node.textContent;" +
                "if (!sNode) {" +
                "var i = nt.indexOf(fw); if (i<0) i = nt.toLowerCase().indexOf(fwl);" +
                "if (i >= 0) { sNode = node; sOff = i; }" +
                "}" +
                "if (sNode && !eNode) {" +
                "var i = nt.indexOf(lw); if (i<0) i = nt.toLowerCase().indexOf(lwl);" +
                "if (i >= 0 && (node !== sNode || i + lw.length > sOff + fw.length)) {eNode = node; eOff = i + lw.length;}" +
                "}" +
                "}" +
                "if (sNode && !eNode) {" +
                "var lw1 = ws.slice(-1)[0].replace(/[.,!?:;]+$/,''), lw1l = lw1.toLowerCase();" +
                "if (lw1 && lw1 !== lw) {" +
                "walker = document.createTreeWalker(el, 4);" +
                "while (node = walker.nextNode()) {" +
                "var nt = node.textContent;" +
                "if (sNode && !eNode) {" +
                "var i = nt.indexOf(lw1); if (i<0) i = nt.toLowerCase().indexOf(lw1l);" +
                "if (i >= 0 && (node !== sNode || i + lw1.length > sOff + fw.length)) {eNode = node; eOff = i + lw1.length;}" +
                "}" +
                "if (!sNode) { var i = nt.indexOf(fw); if (i<0) i = nt.toLowerCase().indexOf(fwl); if (i >= 0) { sNode = node; sOff = i; } }" +
                "}" +
                "}" +
                "}" +
                "if (sNode && eNode) {" +
                "try {" +
                "var r = document.createRange();" +
                "r.setStart(sNode, sOff); r.setEnd(eNode, eOff);" +
                "if (r.toString().replace(/\\s+/g,' ').length <= norm.length * 2 + 10) {" +
                "var res = makeSpan(r); if (res) return res;" +
                "}" +
                "} catch(e) {}" +
                "}" +
                "}" +
                "} catch(e) {}" +
                "return null;" +
                "}" +
                "function loadSegments() {" +
                "var s = audio.currentSrc || audio.src;" +
                "if (!s) { JSInterface.logHighlighter('loadSegments: no src'); return; }" +
                "JSInterface.logHighlighter('loadSegments: src=' + s);" +
                "try {" +
                "var json = JSInterface.getSegmentsJson(s);" +
                "if (!json) { JSInterface.logHighlighter('loadSegments: getSegmentsJson returned null'); return; }" +
                "var parsed = JSON.parse(json);" +
                "if (!Array.isArray(parsed) || parsed.length === 0) { JSInterface.logHighlighter('loadSegments: empty or invalid JSON'); return; }" +
                "segments = parsed;" +
                "var matched = 0;" +
                "segments.forEach(function(seg) {" +
                "if (seg.id) seg._el = document.getElementById(seg.id);" +
                "if (!seg._el && seg.text) {" +
                "var t = seg.text.trim().replace(/\\b([A-Z])( [A-Z])+\\b/g,function(m){return m.replace(/ /g,'');})" +
                ".replace(/^Option ([A-D])[\\.:,] */i, '$1. ')" +
                ".replace(/^The correct answer is option ([A-D])\\./i, 'Answer: $1')" +
                ".replace(/^Rationale\\.\\s*/i, 'Rationale: ')" +
                ".replace(/^Chapter\\.\\s*/i, '');" +
                "var wArr = t.split(/\\s+/);" +
                "var words = wArr.slice(0,10).join(' ').replace(/[.,!?:;]+$/,'') || wArr.slice(0,6).join(' ').replace(/[.,!?:;]+$/,'');" +
                "if (words) {" +
                "var all = document.querySelectorAll('p,li,td,h1,h2,h3,h4,h5,h6,blockquote,dd,dt,span:not([data-sh])');" +
                "var bestEl = null, bestLen = 2000000000;" +
                "var wordsL = words.toLowerCase();" +
                "function normDash(s){ return s.replace(/\\u2013|\\u2014|\\u2012/g,'-'); }" +
                "for (var i = 0; i < all.length; i++) {" +
                "var tc = normDash(all[i].textContent);" +
                "var match = tc.indexOf(words) >= 0 || tc.toLowerCase().indexOf(wordsL) >= 0;" +
                "if (match && tc.length < bestLen) { bestEl = all[i]; bestLen = tc.length; }" +
                "}" +
                "if (!bestEl) {" +
                "var w6 = wArr.slice(0,6).join(' ').replace(/[.,!?:;]+$/,''); var w6L = w6.toLowerCase();" +
                "for (var i = 0; i < all.length; i++) {" +
                "var tc = normDash(all[i].textContent);" +
                "var match = tc.indexOf(w6) >= 0 || tc.toLowerCase().indexOf(w6L) >= 0;" +
                "if (match && tc.length < bestLen) { bestEl = all[i]; bestLen = tc.length; }" +
                "}" +
                "}" +
                "if (bestEl) {" +
                "var elTxt = bestEl.textContent.replace(/\\s+/g,' ').trim();" +
                "var segTxt = t.replace(/\\s+/g,' ').trim();" +
                "if (elTxt.length > segTxt.length + 20) {" +
                "bestEl = wrapSentence(bestEl, segTxt);" +
                "}" +
                "}" +
                "seg._el = bestEl;" +
                "}" +
                "}" +
                "if (seg._el) {" +
                "matched++;" +
                "(function(sg) {" +
                "sg._el.addEventListener('click', function() {" +
                "audio.currentTime = sg.start;" +
                "if (audio.paused) { var p = audio.play(); if (p && p.catch) p.catch(function(){}); }" +
                "});" +
                "})(seg);" +
                "}" +
                "});" +
                "JSInterface.logHighlighter('loadSegments: loaded ' + segments.length + ' segments, ' + matched + ' elements matched');" +
                "} catch(e) { JSInterface.logHighlighter('loadSegments error: ' + e); }" +
                "}" +
                "function setActive(el) {" +
                "if (activeEl === el) return;" +
                "if (activeEl) activeEl.style.backgroundColor = '';" +
                "activeEl = el;" +
                "if (activeEl) {" +
                "activeEl.style.backgroundColor = '#FFF176';" +
                "activeEl.scrollIntoView({behavior:'smooth',block:'center'});" +
                "}" +
                "}" +
                "audio.addEventListener('timeupdate', function() {" +
                "if (!segments) return;" +
                "var t = audio.currentTime;" +
                "for (var i = 0; i < segments.length; i++) {" +
                "if (t >= segments[i].start && t < segments[i].end) {" +
                "if (segments[i]._el) setActive(segments[i]._el);" +
                "return;" +
                "}" +
                "}" +
                "var first = segments[0], last = segments[segments.length - 1];" +
                "if (t < first.start || t > last.end + 1) setActive(null);" +
                "});" +
                "audio.addEventListener('ended', function() { setActive(null); });" +
                "if (audio.currentSrc || audio.src) {" +
                "loadSegments();" +
                "} else {" +
                "audio.addEventListener('loadedmetadata', function onMeta() {" +
                "audio.removeEventListener('loadedmetadata', onMeta);" +
                "loadSegments();" +
                "});" +
                "}" +
                "}" +
                "var audioEls = document.querySelectorAll('audio');" +
                "JSInterface.logHighlighter('found ' + audioEls.length + ' audio element(s)');" +
                "Array.from(audioEls).forEach(setupHighlighter);" +
                "new MutationObserver(function(ml) {" +
                "ml.forEach(function(m) {" +
                "m.addedNodes.forEach(function(n) {" +
                "if (n.nodeName === 'AUDIO') setupHighlighter(n);" +
                "if (n.querySelectorAll) Array.from(n.querySelectorAll('audio')).forEach(setupHighlighter);" +
                "});" +
                "});" +
                "}).observe(document.body || document.documentElement, {childList:true, subtree:true});" +
                "})();",
                null);
    }


    /**
     * Player for artinart: media links. It is created on first use in prepareAndPlayAudio, paused
     * in onPause, resumed in onResume and released in onDestroyView.
     */
    private ExoPlayer player;

    /**
     * Shared by the five menu icons. It runs the chosen action, then closes the menu and logs one
     * analytics event whose menuOption names the action. An id not listed here still closes the
     * menu and logs the event with an empty map.
     */
    private View.OnClickListener menuItemClickListener = view -> {
        Map<String, String> map = new HashMap<>();
        int id = view.getId();
        if (id == R.id.notesMenuIcon) {
            addOrEditNotes(true);
            map.put("menuOption", "AddOrEditNotesAction");
        } else if (id == R.id.voiceNotesMenuIcon) {
            addOrEditVoiceNotes(true);
            map.put("menuOption", "VoiceNotesAction");
        } else if (id == R.id.fontPlusMenuIcon) {
            resizeFont(true);
            map.put("menuOption", "FontSizeIncreaseAction");
        } else if (id == R.id.fontMinusMenuIcon) {
            resizeFont(false);
            map.put("menuOption", "FontSizeDecreaseAction");
        } else if (id == R.id.searchMenuIcon) {
            openSearchInTopicView();
            map.put("menuOption", "SearchInTopicAction");
        }
        closeElasticMenu();
        mAnalyticsManager.logFirebaseEvent("Elastic_Menu_Option_Selected", map);
    };



    /**
     * @param topicUrl      url of the topic.
     * @param topicTitle title of the topic.
     * @param anchor    anchor if any.
     * @return
     */
    public static TopicFragment newInstance(String topicUrl, String topicTitle, String anchor, String targetId, boolean isFromNotes,boolean isFromAudioNotes,
                                            final ISplitScreenUtils splitScreenUtils) {

        TopicFragment topicFragment = new TopicFragment();
        // Assigns the static helper, which every other TopicFragment instance then uses too.
        iSplitScreenUtils = splitScreenUtils;
        // initViews reads these keys back, so a key renamed here must be renamed there as well.
        Bundle bundle = new Bundle();
        bundle.putString("topic_url", topicUrl);
        bundle.putString("topic_displayName", topicTitle);
        bundle.putString("anchor", anchor);
        bundle.putString("target_id", targetId);
        bundle.putBoolean("Notes",isFromNotes);
        bundle.putBoolean("AudioNotes",isFromAudioNotes);
        topicFragment.setArguments(bundle);

        return topicFragment;
    }

    /**
     * Same arguments as the overload above, but it leaves the static split-screen helper as it
     * was, so swipes and the index button use whichever helper was set last.
     */
    public static TopicFragment newInstance(String topicUrl, String topicTitle, String anchor, String targetId, boolean isFromNotes,boolean isFromAudioNotes) {

        TopicFragment topicFragment = new TopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("topic_url", topicUrl);
        bundle.putString("topic_displayName", topicTitle);
        bundle.putString("anchor", anchor);
        bundle.putString("target_id", targetId);
        bundle.putBoolean("Notes",isFromNotes);
        bundle.putBoolean("AudioNotes",isFromAudioNotes);
        topicFragment.setArguments(bundle);

        return topicFragment;
    }

    /**
     * Stores the context, and the interaction listener when the host implements it.
     */
    @Override
    public void onAttach(Context context) {
        // The androidx base implementation forwards to onAttach(Activity) when the host is an
        // activity, and that overload is where mActivity is set.
        super.onAttach(context);
        mContext = context;
        if (context instanceof FragmentInteractionListener) {
            fragmentInteractionListener = (FragmentInteractionListener) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are resource booleans, so their values can differ by device configuration;
        // isInteractive decides whether form notes are handled.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        isInteractive = getResources().getBoolean(R.bool.InteractiveForm);
        setHasOptionsMenu(true);
        ((AppCompatActivity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Uses mActivity, which the attach step has set by the time onCreate runs.
        initFonts(mActivity);
    }

    private void initFonts(Context context) {
        if (context != null) {
            FontUtils.getFont(context, "AvenirNextLTPro-MediumCn.otf");
        }
        return;
    }

    /**
     * Looks up a topic by target id through the host's title manager. The product key is the
     * product_key_name string, a '.', and then the purchased edition for buyers or the sample
     * edition otherwise, so key 'k' with purchased edition 'e2' gives 'k.e2'. Returns null when
     * the host has no title manager.
     */
    private Topic getTopic(String targetId) {
        SkyscapeTitleAPI titleManager = mListener.getTitleManager();
        String skyscapeCustomerId = PrefUtils.getSkyscapeCustomerId();
        Topic topic = null;
        String productKey = getResources().getString(R.string.product_key_name);

        if (titleManager != null) {
            Boolean aBoolean = DataManager.getInstance(mActivity).isPurchasedUser();
            topic = titleManager.getTopic(skyscapeCustomerId, aBoolean ? productKey + "." + PrefUtils.getPurchasedEdition() : productKey + "." + BaseActivity.title.getSample(), targetId, aBoolean);
        }
        return topic;
    }

    /**
     * Order matters here. initViews fills mTopicView and starts loading the page, and
     * initSearchViews then needs that WebView for its find listener. mListener is assigned only
     * after the load has started; the page's finish callback, which reaches mListener through
     * getHistoryItem, is delivered later on the main thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentTopicBinding.inflate(inflater, container, false);
        mAnalyticsManager = AnalyticsManager.getInstance();
        initViews(inflater);
        initSearchViews();
        mListener = (FragmentHost) mActivity;

        // Back key presses go to the page history first. Returning false when there is no history
        // lets the activity handle the key.
        mTopicView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }

                    }
                }
                return false;
            }
        });

        // Logs the access event first. Without a linked account, it opens the registration screen.
        // With one, a user who has not purchased and is out of query attempts gets a dialog
        // offering purchase; otherwise the assistant address is built and handed to the host.
        binding.btnQuerious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendQueriousAiAccessedEventForAnalytics();
                if (!PrefUtils.isSkyscapeAccountLinked()) {
                    try {
                        Intent intent = new Intent(getActivity(), RegistrationWebActivity.class);
                        intent.putExtra("isLaunchedFromQuerious", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        android.util.Log.e(TAG, "Exception Caught", e);
                    }
                } else {
                    Boolean isUserPurchased = DataManager.getInstance(getActivity()).isPurchasedUser();
                    // The attempt limit applies only to users who have not purchased.
                    if (!isUserPurchased && AppUtils.isQueriousAIQueryAttemptsExceeded(mContext)) {
                        DialogUtils.createAlertDialog(mContext, "", mContext.getResources().getString(R.string.querious_attempt_exceeded), "OK", "Purchase",
                                () -> {},
                                () -> launchPurchaseScreen(), false);
                    } else {
                        if (fragmentInteractionListener != null) {
                            String skyscapeCustomerId = PrefUtils.getSkyscapeCustomerId();
                            // Unlike the topic lookups, the non-purchased case here uses the
                            // current edition, not the sample edition.
                            String bookId = isUserPurchased ? PrefUtils.getPurchasedEdition() : BaseActivity.title.getCurrentEdition();
                            String lsProductKey = getString(R.string.product_key_name);
                            String productKey = lsProductKey + "." + bookId;
                            String titleSource = "Lonestar";

                            // The query string carries the title source, the product key built
                            // above and the customer id, all unencoded.
                            String queriousAIUrl = "https://assistant.example/?title_source=" + titleSource + "&product_id=" + productKey + "&user_id=" + skyscapeCustomerId;
                            fragmentInteractionListener.addQueriousFragment(queriousAIUrl);
                            sendQueriousAiLaunchedEventForAnalytics();
                        }
                    }
                }
            }
        });

        // Initializing Elastic menu
        setupElasticMenu();

        // Runs after the click listener is set, so the listener exists even when the button ends
        // up hidden.
        updateQueriousButtonVisibility();

        return binding.getRoot();
    }

    /**
     * Updates the visibility of Querious AI button based on title configuration
     */
    private void updateQueriousButtonVisibility() {
        if (AppUtils.isQueriousAIEnabledForTitle(mContext)) {
            binding.btnQuerious.setVisibility(View.VISIBLE);
        } else {
            binding.btnQuerious.setVisibility(View.GONE);
        }
    }


    /**
     * Wires all five icons to menuItemClickListener. The launcher toggles the card based on its
     * current visibility.
     */
    private void setupElasticMenu() {
        elasticMenuLayout = binding.elasticMenu.elasticMenu;
        ImageButton elasticMenuLauncher = binding.elasticMenu.elasticMenuLauncher;
        elasticMenuCardContainer = binding.elasticMenu.elasticMenuCardContainer;

        ImageButton notesMenuIcon = binding.elasticMenu.notesMenuIcon;
        ImageButton voiceNotesMenuIcon = binding.elasticMenu.voiceNotesMenuIcon;
        ImageButton fontPlusMenuIcon = binding.elasticMenu.fontPlusMenuIcon;
        ImageButton fontMinusMenuIcon = binding.elasticMenu.fontMinusMenuIcon;
        ImageButton searchMenuIcon = binding.elasticMenu.searchMenuIcon;

        notesMenuIcon.setOnClickListener(menuItemClickListener);
        voiceNotesMenuIcon.setOnClickListener(menuItemClickListener);
        fontPlusMenuIcon.setOnClickListener(menuItemClickListener);
        fontMinusMenuIcon.setOnClickListener(menuItemClickListener);
        searchMenuIcon.setOnClickListener(menuItemClickListener);

        elasticMenuLauncher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elasticMenuCardContainer.getVisibility() == View.VISIBLE) {
                    closeElasticMenu();
                } else {
                    openElasticMenu();
                }
            }
        });
    }

    /**
     * Reveals the card from its centre. For a 300 × 200 px card, the centre is (150, 100) and the
     * final radius is 150, half the longer side. The card is made visible before the animation
     * starts so the reveal has something to draw.
     */
    private void openElasticMenu() {
        // Reveal animation
        int cx = elasticMenuCardContainer.getMeasuredWidth() / 2;
        int cy = elasticMenuCardContainer.getMeasuredHeight() / 2;
        int finalRadius = Math.max(elasticMenuCardContainer.getWidth(), elasticMenuCardContainer.getHeight()) / 2;
        Animator anim =
                ViewAnimationUtils.createCircularReveal(elasticMenuCardContainer, cx, cy, 0, finalRadius);
        elasticMenuCardContainer.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * Shrinks the circle from half the width to zero and only then hides the card. INVISIBLE
     * rather than GONE keeps the card laid out, so openElasticMenu can read its measured size next
     * time.
     */
    private void closeElasticMenu() {
        int cx = elasticMenuCardContainer.getMeasuredWidth() / 2;
        int cy = elasticMenuCardContainer.getMeasuredHeight() / 2;
        int initialRadius = elasticMenuCardContainer.getWidth() / 2;
        Animator anim =
                ViewAnimationUtils.createCircularReveal(elasticMenuCardContainer, cx, cy, initialRadius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                elasticMenuCardContainer.setVisibility(View.INVISIBLE);
            }
        });
        anim.start();
    }

    /**
     * Switches the window to pan mode while the search overlay is in use, paints the overlay with
     * a blurred background, loads saved queries into the dropdown, and wires the search, clear and
     * cancel buttons. closeSearchInTopicView restores resize mode afterwards.
     */
    private void initSearchViews() {
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Initialising search topic views
        mSearchView = binding.searchView;
        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.search_topic_bg);
        mSearchView.setBackground(BitmapOperations.getBlurredLayerDrawable(mActivity, bmp));
        Button btnSearch = binding.btnSearch;
        Button btnClearSearch = binding.btnClearSearch;
        Button btnCancelSearch = binding.btnCancelSearch;
        // Works on a copy of the stored history; addSearchToHistory writes the copy back.
        mSearchHistory = new HashSet<>(PrefUtils.getSearchHistory());
        mSearchQuery = mSearchView.findViewById(R.id.txt_search_query);
        ImageView imgPlus = mSearchView.findViewById(R.id.img_plus);
        setAdapterForSearchQuery();
        imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchQuery.showDropDown();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank query shows an alert instead. For a real query, the overlay closes
                // before the search starts, so the WebView is visible when matches are
                // highlighted.
                String searchQuery = mSearchQuery.getText().toString().trim();
                if (searchQuery.length() > 0) {
                    closeSearchInTopicView();
                    addSearchToHistory(searchQuery);
                    findInTopic(searchQuery);
                } else {
                    DialogUtils.showAlertDialog(mActivity, getResources().getString(R.string.app_name), getResources().getString(R.string.empty_Search_text));
                }
            }
        });

        // The WebView reports counts as they accumulate, and a toast appears only once counting is
        // done. Nothing is shown while the query field is empty, which keeps the clear action
        // silent.
        mTopicView.setFindListener(new WebView.FindListener() {
            public void onFindResultReceived(int activeMatchOrdinal,
                                             int numberOfMatches, boolean isDoneCounting) {
                String searchTerm = mSearchQuery.getText().toString().trim();

                if (!searchTerm.equals("")) {
                    if (isDoneCounting && numberOfMatches >= 1) {
                        Toast.makeText(mActivity, "\"" + numberOfMatches + "\" occurrences", Toast.LENGTH_LONG).show();
                    } else if (isDoneCounting) {
                        Toast.makeText(mActivity, "\"" + searchTerm + "\" not found", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchInTopicView();
            }
        });

        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear action searches for the empty string, which removes the highlighted
                // matches.
                closeSearchInTopicView();
                showToast(mActivity.getResources().getString(R.string.msg_clear_search));
                findInTopic("");
            }
        });
    }

    /**
     * Starts an asynchronous search whose results arrive at the find listener. setFindIsUp is not
     * public API and is called by reflection; if it is missing, the exception is printed and the
     * search still runs.
     */
    private void findInTopic(String word) {
        mTopicView.findAllAsync(word);
        try {
            Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
            m.invoke(mTopicView, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Skips empty and already stored queries. Otherwise it rebuilds the dropdown adapter and saves
     * the whole set.
     */
    private void addSearchToHistory(String query) {
        if (!mSearchHistory.contains(query) && !query.equals("")) {
            mSearchHistory.add(query);
            setAdapterForSearchQuery();
            PrefUtils.saveSearchHistory(mSearchHistory);
        }
    }


    /**
     * Builds a fresh adapter each time, because an ArrayAdapter made from an array works on that
     * snapshot and would not see later additions to the set.
     */
    private void setAdapterForSearchQuery() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                android.R.layout.simple_list_item_1, mSearchHistory.toArray(new String[0]));
        mSearchQuery.setAdapter(adapter);
    }


    /**
     * Undoes openSearchInTopicView and the pan mode set by initSearchViews, and hides the keyboard
     * before the WebView returns.
     */
    private void closeSearchInTopicView() {
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideSoftKeyboard();
        mTopicView.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.GONE);
        elasticMenuLayout.setVisibility(View.VISIBLE);
    }

    /*
     * Add history item to history table
     * */
    private void addTopicToHistoryTable() {
        // Nothing is pushed when the loaded page does not map to a known topic.
        HistoryItem item = getHistoryItem();
        if (item != null) {
            AppUtils.pushHistoryTableItemLIFO(item);
        }
    }

    private HistoryItem getHistoryItem() {
        HistoryItem historyItem = null;
        Topic topic;

        try {
            String index = "";
            String topicContentUrl = "";
            String topicTitle = "";
            int nIndexOf = 0;
            if (mLoadedViewUrl.contains("output")) {
                nIndexOf = mTopicUrl.indexOf("content");
                index = mTopicUrl.substring(nIndexOf);
            } else {
                nIndexOf = mLoadedViewUrl.indexOf("content");
                index = mLoadedViewUrl.substring(nIndexOf);
            }
            nIndexOf = index.indexOf("/");
            topicContentUrl = index.substring(nIndexOf);
            if (topicContentUrl.contains("#")) {
                nIndexOf = topicContentUrl.indexOf("#");
                topicContentUrl = topicContentUrl.substring(0, nIndexOf);
            }
            if (topicContentUrl.contains("%20")) {
                topicContentUrl = topicContentUrl.replace("%20", " ");
            }

            topicTitle = topicContentUrl;
            // For the output copy, every '/.' sequence is removed before the lookup.
            if (mLoadedViewUrl.contains("output") && topicTitle.contains(".")) {
                topicTitle = topicTitle.replace("/.", "");
            }
            topic = getTopicFromTopicUrl(topicTitle);
            if (topic != null) {
                historyItem = new HistoryItem();
                historyItem.setTargetId(topic.getTargetId());
                historyItem.setTopicTitle(topic.getTopicTitle());
                historyItem.setTopicURL(topic.getTopicUrl());
                historyItem.setHiddenId(topic.getTopicHiddenId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return historyItem;
    }


    /**
     * Initialize view and variables
     */
    private void initViews(LayoutInflater inflater) {
        // Builds the WebView, toolbar and popup, reads the arguments and starts loading the topic.
        TopicWebViewClient topicWebViewClient = new TopicWebViewClient();
        mHomeView = binding.homeview;
        // When the view is recreated, save the old WebView's audio position and pause it.
        if (mTopicView != null && isAudioBookTitle() && AudioPlayerService.isRunning()) {
            // Setting _transitioning makes the custom player's pause handler skip this one pause,
            // so the service is not told that playback stopped while the view is being replaced.
            mTopicView.evaluateJavascript(
                    "(function(){" +
                    "var a=document.querySelector('audio');" +
                    "if(a&&!a.paused){a._transitioning=true;var s=a.currentSrc||a.src;if(s)JSInterface.onAudioProgress(s,Math.floor(a.currentTime*1000));a.pause();}" +
                    "})()", null);
        }
        mTopicView = binding.topicView;

        mToolbar = binding.topicToolbar.universalToolbar;
        mPopupContainer = binding.indexEntryPopupContainer;
        // Inflated without a parent; loadURLinPopup later shows the view inside a PopupWindow.
        PopupWebviewBinding popupWebviewBinding = PopupWebviewBinding.inflate(inflater);
        mPopupView = popupWebviewBinding.getRoot();
        mPopupWebView = popupWebviewBinding.webviewPopup;
        // Popup pages are local files, so file access must be on.
        mPopupWebView.getSettings().setAllowFileAccess(true);

        // A tap anywhere on the popup view closes an open popup.
        mPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsPopShown) {
                    dismissPopUp();
                }
            }
        });

        ((AppCompatActivity) mActivity).setSupportActionBar(mToolbar);
        // The action bar can only be fetched after setSupportActionBar, and setupToolBar needs it.
        actionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        setupToolBar();
        Bundle bundle = getArguments();

        if (bundle != null) {
            mTopicUrl = bundle.getString("topic_url");
            mAnchor = bundle.getString("anchor");
            mTargetId = bundle.getString("target_id");
            mTopicTitle = bundle.getString("topic_displayName");
            isFromNotes = bundle.getBoolean("Notes");
            isFromAudioNotes = bundle.getBoolean("AudioNotes");
            // The argument title is shown until the page finishes loading. onPageFinished then
            // replaces it with the page's own title, if the page has one.
            mToolbar.setTitle(mTopicTitle);
            mNotesTitle = mTopicTitle;
        } else {
            Log.e(TAG, "Arguments are null");
        }

        mTopicView.setWebViewClient(topicWebViewClient);
        mTopicView.setWebChromeClient(new WebChromeClient());
        mTopicView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The bridge name must match the 'JSInterface' object the injected scripts call.
        mTopicView.addJavascriptInterface(new WebAppInterface(mContext), "JSInterface");
        mTopicView.getSettings().setAllowFileAccess(true);

        // Detects horizontal flings for moving between topics. A fling counts only when the swipe
        // preference is on, the topic was reached from the hierarchical list, horizontal travel
        // exceeds vertical, and both distance and speed exceed 450. A rightward fling calls
        // onTopicSwipeLeft and a leftward one calls onTopicSwipeRight: dx = -500 px, dy = 80 px at
        // -900 px/s calls onTopicSwipeRight. With the preference off, every fling shows a toast.
        final GestureDetector swipeDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (SharedPreferanceManager.getInstance().getUseSwipeFeature()) {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    if (PrefUtils.isNavigatedFromHierarchicalList()) {
                        if (Math.abs(diffX) > Math.abs(diffY)) {
                            if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                                if (diffX > 0) {
                                    if (iSplitScreenUtils != null)
                                        iSplitScreenUtils.onTopicSwipeLeft();
                                } else {
                                    if (iSplitScreenUtils != null)
                                        iSplitScreenUtils.onTopicSwipeRight();
                                }
                            }
                        }
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                } else {
                    Toast.makeText(mContext, "Please enable swipe feature", Toast.LENGTH_SHORT).show();
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });

        mTopicView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned, so touches the detector does not consume
                // still reach the WebView for scrolling and links.
                return swipeDetector.onTouchEvent(event);
            }
        });

        mWebSettings = mTopicView.getSettings();
        // JavaScript must be on for the injected player, tracking and highlighting scripts, and
        // for the save and print commands.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);

        // Lets play() calls from the service callback and the resume scripts start audio without a
        // user tap.
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);

        // Must come after mWebSettings is assigned, because it reads and sets the default font
        // size.
        setTopicWebViewFontSize();

        // This encoded form is the one later compared with link URLs and with the service's topic
        // URL.
        if (mTopicUrl.contains(" ")) {
            mTopicUrl = mTopicUrl.replace(" ", "%20");
        }
        if (mAnchor != null) {
            // The anchor is appended exactly as given, with no '#' added.
            mTopicView.loadUrl(mTopicUrl + mAnchor);
        } else {
            mTopicView.loadUrl(mTopicUrl);
        }

        if(isInteractive){
            // On interactive titles, checkAlreadyNotes may load the topic a second time, as a copy
            // holding the saved form values.
            checkAlreadyNotes(mTopicView,mTopicUrl);
        }


    }

    public void logViewedContentEvent(String topicTitle, String targetId) {
        Bundle params = new Bundle();
        params.putString("fb_description", topicTitle);
        params.putString("fb_content_id", targetId);
        params.putString("fb_content_type", "Product");
        fbEventLogger.logEvent("fb_mobile_content_view", params);
    }

    /**
     * Set state of the favorites button
     */
    private void setFavoriteBtnState() {
        // Looks up the favorite state by the WebView's page title.
        mIsFavoriteTopic = AppUtils.checkIfTopicIsFavorite(mTopicView.getTitle());
    }

    /**
     * Toggle between add to favorites and remove from favorites
     *
     * @param isFavorite
     */
    private void toggleFavorite(boolean isFavorite) {
        // The flag is updated even when the page maps to no history item; in that case the stored
        // favorites stay unchanged.
        this.mIsFavoriteTopic = isFavorite;
        HistoryItem historyItem = getHistoryItem();
        if (historyItem != null) {
            if (isFavorite) {
                AppUtils.addTopicToFavorites(historyItem);
            } else {
                AppUtils.removeTopicFromFavorites(historyItem);
            }
        }
    }

    /*
     * Set default font size of topic webview
     */
    private void setTopicWebViewFontSize() {
        // A stored size of 0 means none has been saved. The WebView's default is then stored, so
        // later resizeFont steps start from it.
        int fontSize = PrefUtils.getTopicWebViewFontSize();
        if (fontSize == 0) {
            fontSize = mWebSettings.getDefaultFontSize();
            PrefUtils.setTopicWebViewFontSize(fontSize);
        }
        mWebSettings.setDefaultFontSize(fontSize);
    }

    /**
     * Back first closes the search overlay, then walks back through the page history, and leaves
     * only from the first page. Interactive titles save the form first and pop the back stack from
     * the save callback; other titles finish the activity.
     */
    @Override
    public void performBackOperation() {
        if (mSearchView.getVisibility() == View.VISIBLE) {
            closeSearchInTopicView();
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            if (mTopicView.canGoBack()) {
                mTopicView.goBack();
            } else {
                if (isInteractive) {
                    mIsBackCalled = true;
                    saveNotes();
                } else {
                    mActivity.finish();
                }
            }
        }
    }

    /**
     * Steps the size by 2. Decreasing happens only from 10 or more, so stepping down from 16 goes
     * 14, 12, 10, 8 and then stays at 8. The page reloads to apply the new size.
     */
    @Override
    public void resizeFont(boolean increase) {
        int fontSize = PrefUtils.getTopicWebViewFontSize();
        if (increase) {
            fontSize += 2;
        } else if (fontSize >= 10) {
            fontSize -= 2;
        }
        PrefUtils.setTopicWebViewFontSize(fontSize);
        mWebSettings.setDefaultFontSize(fontSize);
        mTopicView.reload();
    }


    @Override
    public void openSearchInTopicView() {
        // Hides the WebView and the menu while the overlay is up, and empties the query field.
        mTopicView.setVisibility(View.GONE);
        mSearchView.setVisibility(View.VISIBLE);
        mSearchQuery.setText("");
        elasticMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Any dialog already tagged 'dialog' is removed in the same transaction, so only one notes
     * dialog exists at a time. Request code 9 is the code onActivityResult checks when the dialog
     * reports back.
     */
    @Override
    public void addOrEditNotes(boolean topicNotes) {
        Bundle bundle = new Bundle();
        bundle.putString(NotesPopUpFragment.ARG_NOTES_TITLE, mNotesTitle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag("dialog");

        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        fragmentTransaction.addToBackStack(null);
        DialogFragment newFragment = new NotesPopUpFragment();
        newFragment.setArguments(bundle);
        newFragment.setTargetFragment(this, 9);
        newFragment.show(fragmentTransaction, "dialog");
    }

    /**
     * Opens the text notes dialog for a highlighted section, passing the section text and
     * category. A tap outside this dialog does not dismiss it.
     */
    private void editNotes(String text) {
        Bundle bundle = new Bundle();
        bundle.putString(NotesPopUpFragment.ARG_NOTES_TITLE, mNotesTitle);
        bundle.putString(NotesPopUpFragment.ARG_NOTES_CATEGORY, NotesPopUpFragment.CATEGORY_SECTION_NOTES);
        bundle.putString(NotesPopUpFragment.ARG_SECTION_TEXT, text);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag("dialog");

        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        fragmentTransaction.addToBackStack(null);
        DialogFragment newFragment = new NotesPopUpFragment();
        newFragment.setArguments(bundle);
        newFragment.setTargetFragment(this, 9);
        newFragment.show(fragmentTransaction, "dialog");
        // The dialog only exists once the transaction has been executed
        getFragmentManager().executePendingTransactions();
        if (newFragment.getDialog() != null) {
            newFragment.getDialog().setCanceledOnTouchOutside(false);
        }
    }

    private void pauseTopicMediaIfPlaying() {
        // Save the playback position and pause the topic's audio before a notes dialog opens.
        if (mTopicView != null && isAudioBookTitle()) {
            // The pause this triggers is reported through onAudioPaused, which releases the wake
            // lock and marks the service as not playing.
            mTopicView.evaluateJavascript(
                    "(function(){var a=document.querySelector('audio');" +
                            "if(a&&!a.paused){var s=a.currentSrc||a.src;if(s)JSInterface.onAudioProgress(s,Math.floor(a.currentTime*1000));a.pause();}})()",
                    null);
        }
    }

    /**
     * Voice counterpart of editNotes: it pauses the topic audio, then opens the audio notes dialog
     * with the section text.
     */
    private void editVoiceNotes(String text) {
        pauseTopicMediaIfPlaying();
        Bundle bundle = new Bundle();
        bundle.putString(NotesPopUpFragment.ARG_NOTES_TITLE, mNotesTitle);
        bundle.putString(NotesPopUpFragment.ARG_NOTES_CATEGORY, NotesPopUpFragment.CATEGORY_SECTION_NOTES);
        bundle.putString(NotesPopUpFragment.ARG_SECTION_TEXT, text);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag("dialog");

        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        fragmentTransaction.addToBackStack(null);
        DialogFragment newFragment = new AudioNotesPopUpFragment();
        newFragment.setArguments(bundle);
        newFragment.setTargetFragment(this, 9);
        newFragment.show(fragmentTransaction, "dialog");
    }

    @Override
    public void addOrEditVoiceNotes(boolean topicNotes) {
        openPopUpAudioNotes(topicNotes);

    }

    /**
     * Opens the audio notes dialog for the whole topic, replacing any open notes dialog with the
     * same transaction steps as addOrEditNotes.
     */
    private void openPopUpAudioNotes(boolean topicNotes) {
        pauseTopicMediaIfPlaying();
        Bundle bundle = new Bundle();
        bundle.putString(NotesPopUpFragment.ARG_NOTES_TITLE, mNotesTitle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag("dialog");

        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        fragmentTransaction.addToBackStack(null);
        DialogFragment newFragment = new AudioNotesPopUpFragment();
        newFragment.setArguments(bundle);
        newFragment.setTargetFragment(this, 9);
        newFragment.show(fragmentTransaction, "dialog");
    }


    @Override
    public void onPause() {
        super.onPause();
        // Set before the script below runs, so pause events the page fires from now on are ignored
        // by onAudioPaused while the service still reports playing.
        mFragmentPaused = true;
        // Positions are saved only with a linked account, matching the checks in the bridge
        // methods.
        if (mTopicView != null && isAudioBookTitle() && PrefUtils.isSkyscapeAccountLinked()) {
            // Just save the current position so it can be restored when played again after resume
            mTopicView.evaluateJavascript(
                "(function(){ var a = document.querySelector('audio'); if (a) { var src = a.currentSrc || a.src; if (src) JSInterface.onAudioProgress(src, Math.floor(a.currentTime * 1000)); } })()",
                null);
        }
        // Pause the ExoPlayer when the fragment goes to background (e.g., user navigates away).
        if (player != null) player.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Slides the toolbar back into view, since scrolling may have hidden it.
        mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        isToolbarShown = true;
        // Reapplies the note highlights, since notes may have changed while the fragment was away.
        checkIfSectionNotesExistAndHighlightSection();
        mFragmentPaused = false;
        // Resume playback for ExoPlayer (video/media) if applicable.
        if (player != null) player.play();
        // Sync the WebView's audio player with the playback service.
        if (mTopicView != null && isAudioBookTitle()) {
            mTopicView.resumeTimers();
            // Playback is forced on only when the service is playing and its topic URL equals this
            // topic's. Otherwise the bar just mirrors the element's own state.
            if (AudioPlayerService.isRunning() && AudioPlayerService.isCurrentlyPlaying()) {
                String svcUrl = AudioPlayerService.getTopicUrl();
                if (mTopicUrl != null && mTopicUrl.equals(svcUrl)) {
                    // The service is playing this topic: show the pause icon and continue playback.
                    mTopicView.evaluateJavascript(
                            "(function(){" +
                            "  document.querySelectorAll('audio').forEach(function(a){" +
                            "    if(a._playBtn) a._playBtn.textContent='\u23f8';" +
                            "    if(a.paused){var p=a.play();if(p&&p.catch)p.catch(function(){});}" +
                            "  });" +
                            "})()", null);
                    return;
                }
            }
            // Only elements already processed by the seek controls script have _syncUI; other
            // elements are skipped.
            mTopicView.evaluateJavascript(
                    "(function(){document.querySelectorAll('audio').forEach(function(a){if(a._syncUI)a._syncUI();});})()",
                    null);
        }
    }

    /**
     * Slides the toolbar up by its own height when the callback reports scrolling up, and shows it
     * again on scrolling down. Nothing happens before the toolbar is set up.
     */
    @Override
    public void onScroll(int l, int t, boolean scrollingRight, boolean scrollingDown) {
        if (mToolbar == null){
            return;
        }
        if (scrollingDown) {
            if (!isToolbarShown) {
                isToolbarShown = true;
                mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }
        } else {
            if (isToolbarShown) {
                isToolbarShown = false;
                mToolbar.animate().translationY(-mToolbar.getMeasuredHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        }
    }

    private Drawable getNoteDrawable() {
        int noteType = checkIfNotesExist();
        switch (noteType) {
            case 1:
                return getResources().getDrawable(R.drawable.menu_notes_solid);
            case 2:
                return getResources().getDrawable(R.drawable.menu_voice_notes_solid);
            case 3:
                return mergedDrawable();
            default:
                return null;
        }
    }

    private Drawable mergedDrawable() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_notes_solid);
        Bitmap bitmapTwo = BitmapFactory.decodeResource(getResources(), R.drawable.menu_voice_notes_solid);
        if (bitmap == null)
            bitmap = getBitmap(mContext.getDrawable(R.drawable.menu_notes_solid)); //Convert vector Drawable to bitmap
        if (bitmapTwo == null)
            bitmapTwo = getBitmap(mContext.getDrawable(R.drawable.menu_voice_notes_solid)); //Convert vector Drawable to bitmap
        if (bitmap != null && bitmapTwo != null) {
            Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth() + bitmapTwo.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(mutableBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(bitmapTwo, bitmap.getWidth(), 0, null);
            return new BitmapDrawable(getResources(), mutableBitmap);
        } else return null;
    }

    private Bitmap getBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    @Override
    public String getFragmentTag() {
        return "TopicFragment";
    }


    @Override
    public void callback(boolean needHomeView) {
    }

    /**
     * Methods marked JavascriptInterface are called by the page on a WebView background thread,
     * not the UI thread. The methods that touch the wake lock or the service therefore post their
     * work with runOnUiThread. The mContext field here shadows the fragment's field of the same
     * name.
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Saved positions are keyed by the audio source URL and stored only with a linked account.
         */
        @JavascriptInterface
        public void onAudioProgress(String src, long positionMs) {
            if (!AppUtils.isAudioBookForTitle()) return;
            if (PrefUtils.isSkyscapeAccountLinked()) {
                PrefUtils.saveAudioBookProgress(src, positionMs);
            }
        }

        /**
         * Forwards position and duration, both in milliseconds, to the service; the duration is 0
         * while the element does not know it yet.
         */
        @JavascriptInterface
        public void onAudioTime(long positionMs, long durationMs) {
            if (AudioPlayerService.isRunning()) {
                AudioPlayerService.updateProgress(positionMs, durationMs);
            }
        }

        /**
         * Returns -1 when positions are not kept. The injected scripts apply a saved position only
         * when it is above zero.
         */
        @JavascriptInterface
        public long getSavedAudioPosition(String src) {
            if (AppUtils.isAudioBookForTitle() && PrefUtils.isSkyscapeAccountLinked()) {
                return PrefUtils.getAudioBookProgress(src);
            }
            return -1L;
        }

        @JavascriptInterface
        public String getSegmentsJson(String audioSrc) {
            if (!AppUtils.isAudioBookForTitle() || !PrefUtils.isSkyscapeAccountLinked()) return null;
            if (mTopicUrl == null || mTopicUrl.isEmpty()) return null;
            try {
                // mTopicUrl is a file:// path; derive the sidecar path by replacing .htm or .html with .json
                String topicPath = Uri.decode(mTopicUrl).replace("file://", "");
                String jsonPath = topicPath.endsWith(".htm") || topicPath.endsWith(".html")
                        ? topicPath.substring(0, topicPath.lastIndexOf('.')) + ".json"
                        : topicPath;
                Log.d(TAG, "getSegmentsJson: path=" + jsonPath + " exists=" + FileUtils.checkIfExist(jsonPath));
                if (FileUtils.checkIfExist(jsonPath)) {
                    return FileUtils.readFile(mContext, jsonPath);
                }
            } catch (Exception e) {
                Log.e(TAG, "getSegmentsJson", e);
            }
            return null;
        }

        @JavascriptInterface
        public void logHighlighter(String msg) {
            Log.d(TAG, "Highlighter: " + msg);
        }

        /**
         * Reported from the page's play event, which also fires when the fragment forces play on
         * resume.
         */
        @JavascriptInterface
        public void onAudioPlaying() {
            mActivity.runOnUiThread(() -> acquireAudioResources());
        }

        @JavascriptInterface
        public void onAudioPaused() {
            mActivity.runOnUiThread(() -> {
                // Ignore the pause while the fragment is hidden and the service is still playing.
                if (mFragmentPaused && AudioPlayerService.isRunning()
                        && AudioPlayerService.isCurrentlyPlaying()) return;
                // Audio paused → release the wake lock but keep the service running.
                if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
                // The service stays running and can still send commands; it is only told that
                // playback is not active.
                if (isAudioBookTitle()) {
                    AudioPlayerService.updateState(false);
                }
            });
        }

        /**
         * Reported when the track ends.
         */
        @JavascriptInterface
        public void onAudioStopped() {
            mActivity.runOnUiThread(() -> releaseAudioResources());
        }

        @JavascriptInterface
        public void getText(String text) {
        }
    }

    /**
     * Both overloads route to one handler; the String overload is the one older platform versions
     * call.
     */
    private class TopicWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return topicWebviewShouldOverrideUrlLoad(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return topicWebviewShouldOverrideUrlLoad(view, request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            System.out.print(url);
        }


        /**
         * Runs after each page load in this WebView, including linked pages and reloads. It
         * records the URL and updates the title, history, favorites and note highlights. It also
         * opens a requested notes dialog once, then injects the audio scripts and syncs with the
         * service.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoadedViewUrl = url;
            if (view.getTitle() != null) {
                mToolbar.setTitle(view.getTitle());
            }
            // The view event is logged once per redirect and skipped for URLs containing 'nodata'
            // in any case. The flag stays set until a load finishes with a title.
            if (mIsRedirected) {
                if (view.getTitle() != null) {
                    if (!url.toLowerCase().contains("nodata")) {
                        sendViewTopicEventForAnalytics(view.getTitle());
                    }
                    mIsRedirected = false;
                }
            }
            // Failures in this block are printed and do not stop the audio scripts below.
            try {
                addTopicToHistoryTable();
                setFavoriteBtnState();

                mNotesTitle = mTopicTitle;

                checkIfSectionNotesExistAndHighlightSection();

                // Auto-open notes if requested
                if (isFromNotes && !isNotesShown) {
                    addOrEditNotes(true);
                    isNotesShown = true;
                } else if (isFromAudioNotes && !isNotesShown) {
                    openPopUpAudioNotes(true);
                    isNotesShown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Progress tracking and highlighting need saved state, so they run only for audiobooks
            // with a linked account. The player bar is injected on every page.
            if (isAudioBookTitle() && PrefUtils.isSkyscapeAccountLinked()) {
                injectAudioProgressTracking(view);
                injectSentenceHighlighter(view);
            }
            // Replace the native audio controls with the custom player bar.
            injectAudioSeekControls(view);
            // If audio is already running for this page (resumed from notification or returned
            // to this fragment), sync fresh WebView to service state
            if (isAudioBookTitle() && AudioPlayerService.isRunning()) {
                // Reads the service's current callback and topic, so this page can be matched
                // against them.
                AudioPlayerService.AudioControlCallback cb = AudioPlayerService.getCallback();
                String svcUrl = AudioPlayerService.getTopicUrl();
                boolean thisIsCurrent = mTopicUrl != null && mTopicUrl.equals(svcUrl);
                // Take over the service callback when the service plays this topic for another fragment.
                if (cb != null && cb != audioControlCallback && thisIsCurrent) {
                    AudioPlayerService.setCallback(audioControlCallback);
                }
                if (thisIsCurrent && AudioPlayerService.isCurrentlyPlaying()) {
                    // Once metadata is loaded, seek to the saved position and play.
                    view.evaluateJavascript(
                            "(function(){" +
                            "  var a=document.querySelector('audio');" +
                            "  if(!a)return;" +
                            "  if(a._playBtn)a._playBtn.textContent='\u23f8';" +
                            "  var s=a.currentSrc||a.src;" +
                            "  var ms=s?JSInterface.getSavedAudioPosition(s):0;" +
                            "  function go(){" +
                            "    if(ms>0)a.currentTime=ms/1000.0;" +
                            "    var p=a.play();if(p&&p.catch)p.catch(function(){});" +
                            "  }" +
                            "  if(a.readyState>=1)go();else a.addEventListener('loadedmetadata',go);" +
                            "})()", null);
                }
            }
        }
    }


    /**
     * Returning true stops the WebView from loading the link; only an existing local page returns
     * false. Branches are tested in order: the topic's own URL reloads it, pronounce: speaks, and
     * generatetopdf, source and savenotes are form commands on interactive titles. After those
     * come web links, media, popups, local pages, voice notes and notes.
     */
    private boolean topicWebviewShouldOverrideUrlLoad(WebView view, String uri) {

        if (uri.equals(mTopicUrl)) {
            view.reload();
        } else if (uri.startsWith("pronounce:")) {
            // The spoken text is everything after the first '=', with %20 read as a space, so
            // "pronounce:x=heart%20rate" says "heart rate". A new TextToSpeech engine is created
            // for each tap, in place of the last one, and speaks in US English.
            final String text = uri.substring(uri.indexOf("=") + 1).replace("%20", " ");
            // The text is shown as a toast while the speech engine starts.
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = tts.setLanguage(Locale.US);
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS", "This Language is not supported");
                        } else {
                            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                        }
                    } else {
                        Log.e("TTS", "Initilization Failed!");
                    }
                }
            });
        } else if ((uri.contains("generatetopdf") || uri.startsWith("source")) && isInteractive) {
            pdfPrintableHtml = uri.replace("generatetopdf://", "");
            // The page's HTML comes back as a JSON string of the encodeURI result. The next stage
            // runs only when at least one textarea holds text and the JSON file was written.
            mTopicView.evaluateJavascript("(function() { return encodeURI(document.documentElement.outerHTML) })();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //process the html as needed by the app
                    String decodedValue = Uri.decode(Uri.decode(value));
                    if (parseValues(decodedValue)) {
                        parseToSaveOrPdf(view, pdfPrintableHtml);
                    } else {
                        Toast.makeText(getContext(), "Notes is empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if (mJustSaveData) {
                mJustSaveData = false;
            }
            mTopicView.clearCache(true);
        } else if (uri.contains("savenotes") && isInteractive) {
            // Marks this as a plain save, so no print follows.
            mJustSaveData = true;
            saveNotes();
        } else {
            uri = uri.trim();
            if (uri.startsWith("http:") || uri.startsWith("https:") || uri.contains("www")) {
                if (uri.contains("www"))
                    uri = "http://" + uri.substring(uri.indexOf("www"));
                final String finalUri = uri;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTopicView.stopLoading();
                        AppUtils.openInExternalBrowser(finalUri, mActivity);

                    }
                });
            } else if (uri.startsWith("artinart:")) {
                // The first 18 characters of the link are dropped and the rest is appended to the
                // edition's media URL, which is then played with ExoPlayer on the UI thread.
                String baseUrl = "";
                if (BaseActivity.title != null) baseUrl = getMediaURL();
                String newPath = baseUrl + uri.substring(18);
                AppUtils.mapToMime(newPath);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTopicView.stopLoading();
                        prepareAndPlayAudio(newPath);

                    }
                });
            } else if (uri.startsWith("popup:")) {
                // A popup link with a fragment and no page name points into the current topic:
                // 'popup:#fig2' opens mTopicUrl + '#fig2'. Links inside that popup are ignored.
                if (uri.contains("#") && !uri.contains("htm") && !uri.contains("html")) {
                    String newUrl = mTopicUrl + uri.substring(6);
                    loadURLinPopup(newUrl);
                    mPopupWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            return true;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return true;
                        }
                    });
                } else if (uri.contains("htm") || uri.contains("html")) {
                    String x = uri.substring(6);
                    if (x.contains("#")) {
                        int nIndexOf = x.indexOf("#");
                        x = x.substring(0, nIndexOf);
                    }
                    if (x.contains("%20")) {
                        x = x.replace("%20", " ");
                    }
                    String scrt = mTopicUrl.substring(0, mTopicUrl.indexOf("HTML") + 4);
                    String y = x.replace("..", scrt);
                    if (FileUtils.checkIfExist(y.replace("file://", ""))) {
                        loadURLinPopup(y);
                        mPopupWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return popupWebViewShouldOverrideUrlLoading(url);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                return popupWebViewShouldOverrideUrlLoading(request.getUrl().toString());
                            }

                        });
                    } else {
                        lockedTopicAction();
                    }
                }
            } else if (uri.contains("html") || uri.contains("htm")) {
                // A link to a local page may load only when the file exists; the check drops the
                // fragment and reads %20 as a space. Otherwise the locked-topic action runs.
                String newUrl = uri.replace("file://", "");
                if (newUrl.contains("#")) {
                    int nIndexOf = newUrl.indexOf("#");
                    newUrl = newUrl.substring(0, nIndexOf);
                }
                if (newUrl.contains("%20")) {
                    newUrl = newUrl.replace("%20", " ");
                }
                if (FileUtils.checkIfExist(newUrl)) {
                    // Flags the load so onPageFinished logs a view event for it.
                    mIsRedirected = true;
                    return false;
                } else {
                    lockedTopicAction();
                }
            } else if (uri.contains("voice_notes:")) {
                // The note title is the rest of the link after the 12-character 'voice_notes:'
                // marker, URL-decoded.
                String title = uri.substring(uri.indexOf("voice_notes:") + 12);
                editVoiceNotes(Uri.decode(title));
            } else if (uri.contains("notes:")) {
                // This test comes after the voice_notes test because 'voice_notes:' also contains
                // 'notes:'. The 6-character marker is skipped and the rest is decoded as the
                // section text; links added by highlightText end up here.
                editNotes(Uri.decode(uri.substring(uri.indexOf("notes:") + 6)));
            }
        }
        return true;
    }


    /**
     * Handles links inside a page popup. An existing local page closes the popup and loads in the
     * main WebView as a redirect; a missing page closes the popup and runs the locked-topic
     * action. The method returns true in every case, so the popup itself does not navigate.
     */
    private boolean popupWebViewShouldOverrideUrlLoading(String url) {

        if (url != null && url.contains("html") || url.contains("htm")) {
            String newUrl = url.replace("file://", "");
            if (newUrl.contains("#")) {
                int nIndex = newUrl.indexOf("#");
                newUrl = newUrl.substring(0, nIndex);
            }
            if (FileUtils.checkIfExist(newUrl)) {
                dismissPopUp();
                mTopicView.loadUrl(url);
                mIsRedirected = true;
            } else {
                dismissPopUp();
                lockedTopicAction();
            }
        }
        return true;
    }

    /**
     * Picks the media URL of the edition that matches the purchased edition for buyers, or the
     * current edition otherwise. It falls back to the title's own media URL when no edition
     * matches or the match has none. Returns an empty string when there is no title or edition
     * list, or when an exception occurs.
     */
    private String getMediaURL() {
        String mediaURL = "";

        try {
            if (BaseActivity.title != null && BaseActivity.title.getEditions() != null) {
                for (Edition edition : BaseActivity.title.getEditions()) {
                    // Set the media url to the sample title media url
                    // if the purchased edition id does not match with the sample edition
                    String id = "";
                    if (DataManager.getInstance(mActivity).isPurchasedUser()) {
                        id = PrefUtils.getPurchasedEdition();
                    } else {
                        id = BaseActivity.title.getCurrentEdition();
                    }

                    if (id != null && id.equals(edition.getEditionId())) {
                        mediaURL = edition.getMediaURL();
                    }
                }
                if (mediaURL == null || mediaURL.equals("")) {
                    mediaURL = BaseActivity.title.getMediaURL();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaURL;
    }


    /* check if section notes exist and highlight that text in the ui*/

    private void checkIfSectionNotesExistAndHighlightSection() {
        // Notes for this topic are files inside a folder named after mNotesTitle. Each file's name
        // without its extension is the text to highlight, and the extension picks the colour and
        // the link scheme of the highlight. The colour is the resource colour as hex with its
        // alpha byte removed: 0xFFFFEB3B becomes '#ffeb3b'.
        String currentUUID = getResources().getString(R.string.productUUID);
        String notes_path = TitleSchemaHelper.getNotesStorePath(mContext, currentUUID);
        try {

            File file = new File(notes_path + File.separator + mNotesTitle);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length != 0) {

                    for (File child : files) {
                        String fileName = child.getName();
                        String colorString = "#";
                        String idToSend = "";
                        String urlToSend = "";
                        if (fileName.contains(TitleSchemaHelper.NOTES_EXTENSION)) {
                            idToSend = fileName.replace(TitleSchemaHelper.NOTES_EXTENSION, "");
                            colorString += Integer.toHexString(ContextCompat.getColor(mActivity, R.color.highlight_notes) & 0xffffff);
                            urlToSend = "notes:" + idToSend;
                        } else if (fileName.contains(TitleSchemaHelper.VOICE_NOTES_EXTENSION)) {
                            idToSend = fileName.replace(TitleSchemaHelper.VOICE_NOTES_EXTENSION, "");
                            colorString += Integer.toHexString(ContextCompat.getColor(mActivity, R.color.highlight_voice_notes) & 0xffffff);
                            urlToSend = "voice_notes:" + idToSend;
                        }


                        highlightText(idToSend, colorString, urlToSend);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(String message) {
        if (message.equals("")) {
            return;
        }
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    /*
     * Called when a locked topic is clicked either in content list or search
     * */
    private void lockedTopicAction() {
        // While the background service is running, a download-in-progress message is shown instead
        // of the purchase screen.
        if (!AppUtils.isServiceRunning()) {
            sendOpenPurchaseEventForAnalytics();
            launchPurchaseScreen();
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a new PopupWindow around the shared popup view on each call, and the shared popup
     * WebView loads the URL. The window is shown only when mIsPopShown is false, and a timer
     * dismisses whichever window is current 15 seconds later.
     */
    private void loadURLinPopup(String url) {

        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWebView.loadUrl(url);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopUp();
            }
        });

        if (!mIsPopShown) {
            mPopupContainer.setVisibility(View.VISIBLE);
            mPopupWindow.showAtLocation(mPopupView, Gravity.CENTER_HORIZONTAL, 0, -40);
            mIsPopShown = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPopupWindow.dismiss();
                    mPopupContainer.setVisibility(View.INVISIBLE);
                    mIsPopShown = false;
                }
            }, 15000);
        } else {
            dismissPopUp();
        }

    }

    private String getTopicURLFromContents(String topicUrl) {SkyscapeTitleAPI titleManager = mListener.getTitleManager();
        String skyscapeCustomerId = PrefUtils.getSkyscapeCustomerId();
        String productKey = getResources().getString(R.string.product_key_name);
        String topicURLFromContents = null;
        if (titleManager != null) {
            Boolean aBoolean = DataManager.getInstance(mActivity).isPurchasedUser();
            topicURLFromContents = titleManager.getTopicURLFromContents(skyscapeCustomerId, aBoolean ? productKey + "." + PrefUtils.getPurchasedEdition() : productKey + "." + BaseActivity.title.getSample(), topicUrl, aBoolean);
        }
        return topicURLFromContents;
    }

    /**
     * Uses the same product key rule as getTopic, but looks the topic up by its relative URL.
     * Returns null when there is no title manager.
     */
    private Topic getTopicFromTopicUrl(String topicUrl) {
        SkyscapeTitleAPI titleManager = mListener.getTitleManager();
        String skyscapeCustomerId = PrefUtils.getSkyscapeCustomerId();
        String productKey = getResources().getString(R.string.product_key_name);
        Topic topic = null;
        if (titleManager != null) {
            Boolean aBoolean = DataManager.getInstance(mActivity).isPurchasedUser();
            topic = titleManager.getTopicFromTopicUrl(skyscapeCustomerId, aBoolean ? productKey + "." + PrefUtils.getPurchasedEdition() : productKey + "." + BaseActivity.title.getSample(), topicUrl, aBoolean);
        }
        return topic;
    }


    /**
     * Logged just before the purchase screen opens for a locked topic.
     */
    private void sendOpenPurchaseEventForAnalytics() {
        Map<String, String> map = new HashMap<>();
        map.put("Source", "LockedTopic");
        mAnalyticsManager.logFirebaseEvent("Opened_Purchase_Screen", map);
    }


    /**
     * Logged from onPageFinished for redirected loads that have a title.
     */
    private void sendViewTopicEventForAnalytics(String topicName) {
        Map<String, String> map = new HashMap<>();
        map.put("TopicName", topicName);
        mAnalyticsManager.logFirebaseEvent("Viewed_Topic", map);
    }

    /**
     * Logged on every tap of the btnQuerious button, before any account check.
     */
    private void sendQueriousAiAccessedEventForAnalytics() {
        Map<String, String> map = new HashMap<>();
        map.put("Source", "Topic");
        mAnalyticsManager.logFirebaseEvent("Accessed_Querious_AI", map);
    }

    /**
     * Logged only after the assistant address has been handed to the host.
     */
    private void sendQueriousAiLaunchedEventForAnalytics() {
        Map<String, String> map = new HashMap<>();
        map.put("Source", "Topic");
        mAnalyticsManager.logFirebaseEvent("Opened_Querious_AI_Screen", map);
    }


    /**
     * launch purchase activity
     */
    private void launchPurchaseScreen() {
        // Started from the activity, so the result for request code 2 goes to the activity's
        // onActivityResult, not this fragment's.
        Intent intent = new Intent(mActivity, PurchaseActivity.class);
        intent.putExtra("show_carousel", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mActivity.startActivityForResult(intent, 02);
    }

    /**
     * Does nothing before any popup has been built. It also runs from the popup's own dismiss
     * listener, so the container is hidden however the popup closes.
     */
    private void dismissPopUp() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupContainer.setVisibility(View.INVISIBLE);
            mIsPopShown = false;
        }
    }


    /**
     * get selected text from the webview
     */
    private void setSelectedText() {
        String jsCommand = "javascript:(function setSelectedText() {" +
                "var txt;" +
                "if (window.getSelection) {" +
                "txt = window.getSelection().toString();" +
                "} else if (window.document.getSelection) {" +
                "txt = window.document.getSelection().toString();" +
                "} else if (window.document.selection) {" +
                "txt = window.document.selection.createRange().text;" +
                "}JSInterface.getText(txt);})()";
        mTopicView.evaluateJavascript(jsCommand, null);

    }

    /**
     * highlighting the text content
     */
    private void highlightText(String mTextToHighlight, String colorString, String notesUrl) {
        // Values are passed as escaped JS string literals
        String js = "javascript:" +
                "var text=" + JSONObject.quote(mTextToHighlight) + ";" +
                "if (window.find) {" +
                "document.designMode ='on';" +
                "var sel = window.getSelection();" +
                "sel.collapse(document.body, 0);" +
                "while (window.find(text)) {" +
                " document.execCommand('HiliteColor', false, " + JSONObject.quote(colorString) + ");" +
                " document.execCommand('createLink', true, " + JSONObject.quote(notesUrl) + ");" +
                "sel.collapseToEnd();" +
                "}" +
                "document.designMode = 'off';" +
                "} " +
                "else if (document.body.createTextRange) {" +
                " var textRange = document.body.createTextRange();" +
                " while (textRange.findText(text)) {" +
                "textRange.execCommand('BackColor', false, " + JSONObject.quote(colorString) + ");" +
                "  textRange.execCommand('createLink', true, " + JSONObject.quote(notesUrl) + ");" +
                "textRange.collapse(false);" +
                "}" +
                "}";

        // Searches from the top of the body for each occurrence of the text, gives it the
        // background colour and wraps it in a link to the notes URL. Tapping a highlight therefore
        // goes through topicWebviewShouldOverrideUrlLoad to the notes dialogs. designMode is on
        // during the loop because execCommand edits need an editable document. Values are inserted
        // as JSON-quoted literals, so quotes in the text cannot end the string.
        mTopicView.evaluateJavascript(js, null);
    }


    /**
     * Request code 9 is the notes dialogs' target code. When a note was deleted, the page reloads,
     * which drops its highlight.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9 && data != null) {
            String notesAction = data.getStringExtra("notes_action");
            if (notesAction != null && notesAction.equals("action_deleted")) {
                mTopicView.reload();
            }
        }
    }

    /**
     * The index-list icon is hidden when the host is HomeActivity, or on a tablet whose index list
     * is already visible.
     */
    private void setupToolBar() {
        if (actionBar != null) {
            mToolbar.setTitleTextColor(getResources().getColor(R.color.Gray50));
            mToolbar.setDrawingCacheBackgroundColor(getResources().getColor(R.color.Gray50));
            if (mActivity instanceof HomeActivity || (isTablet&&SplitScreenActivity.isIndexListVisible)) hideOpenIndexListIcon();
        }
    }

    /**
     * Rebuilds the toolbar menu each time and sets the star from the favorite state of
     * mTopicTitle.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isAdded()) {
            menu.clear();
            inflater.inflate(R.menu.topic_toolbar_menu, menu);
            final MenuItem menuItem = menu.findItem(R.id.action_favourites);
            menu.findItem(R.id.topic_action_search);
            menuItem.setChecked(AppUtils.checkIfTopicIsFavorite(mTopicTitle));
            if (menuItem.isChecked()) {
                menuItem.setIcon(getResources().getDrawable(R.drawable.ic_baseline_star_24px));
            } else {
                menuItem.setIcon(getResources().getDrawable(R.drawable.ic_round_star_border_24px));
            }
            AppUtils.tintMenuIcon(mContext, menuItem, R.color.Gray50);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home button opens the index list through the static split-screen helper.
            iSplitScreenUtils.openIndexList();
            return true;
        } else if (id == R.id.action_favourites) {
            // The popup menu anchors to the toolbar view that carries the menu item's id.
            View menuItemView = mActivity.findViewById(R.id.action_favourites); // SAME ID AS MENU ID
            showPopupMenu(menuItemView, item);

            return true;
        } else if (id == R.id.topic_action_search) {
            openSearchInTopicView();
            // Opening search from the toolbar sets no-adjust mode rather than the pan mode from
            // initSearchViews.
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPopupMenu(View view, MenuItem mainitem) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mActivity, view);
        popup.inflate(R.menu.favourites_notes_menu);
        // Labels are set from the current favorite state and note files before the menu is shown.
        updateMenuText(popup.getMenu());
        popup.setOnMenuItemClickListener(popupMenuListener(mainitem));
        popup.show();

    }

    private PopupMenu.OnMenuItemClickListener popupMenuListener(final MenuItem mainItem) {
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                //noinspection SimplifiableIfStatement
                if (id == R.id.action_bookmark) {
                    addToFavourites(mainItem);
                    return true;
                } else if (id == R.id.action_notes) {
                    addOrEditNotes(true);
                    return true;
                } else if (id == R.id.action_audio_notes) {
                    addOrEditVoiceNotes(true);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Flips the checked state and the icon; only adding logs a bookmark event. toggleFavorite then
     * receives the new state.
     */
    private void addToFavourites(MenuItem mainItem) {
        final MenuItem menuItem = mainItem;
        if (menuItem.isChecked()) {
            menuItem.setIcon(getResources().getDrawable(R.drawable.ic_round_star_border_24px));
            menuItem.setChecked(false);
        } else {
            menuItem.setIcon(getResources().getDrawable(R.drawable.ic_baseline_star_24px));
            menuItem.setChecked(true);
            Map<String, String> map = new HashMap<>();
            map.put("TopicName", mTopicTitle);
            mAnalyticsManager.logFirebaseEvent("Bookmarked_Page", map);
        }
        AppUtils.tintMenuIcon(mContext, menuItem, R.color.Gray50);
        toggleFavorite(menuItem.isChecked());
    }
    private void updateMenuText(Menu menu) {
        // Favorite state comes from the page title. Note files are checked directly in the notes
        // store, named as the title plus an extension.
        boolean isFavorite = AppUtils.checkIfTopicIsFavorite(mTopicView.getTitle());

        if (isFavorite) {
            MenuItem itemBookmark = menu.findItem(R.id.action_bookmark);
            itemBookmark.setTitle("Remove From Favorites");
        } else {
            MenuItem itemBookmark = menu.findItem(R.id.action_bookmark);
            itemBookmark.setTitle("Add To Favorites");
        }

        String currentUUID = getResources().getString(R.string.productUUID);
        String audioPath = TitleSchemaHelper.getNotesStorePath(mContext, currentUUID) + File.separator + mNotesTitle + TitleSchemaHelper.VOICE_NOTES_EXTENSION;
        String notesPath = TitleSchemaHelper.getNotesStorePath(mContext, currentUUID) + File.separator + mNotesTitle + TitleSchemaHelper.NOTES_EXTENSION;

         boolean isAudioNotes = FileUtils.checkIfExist(audioPath);
         boolean isTextNotes = FileUtils.checkIfExist(notesPath);

        if (isAudioNotes) {
            MenuItem itemAudioNotes = menu.findItem(R.id.action_audio_notes);
            itemAudioNotes.setTitle("Edit Audio Note");
        } else {
            MenuItem itemAudioNotes = menu.findItem(R.id.action_audio_notes);
            itemAudioNotes.setTitle("Add Audio Note");
        }

        if (isTextNotes) {
            MenuItem itemNotes = menu.findItem(R.id.action_notes);
            itemNotes.setTitle("Edit Text Note");
        } else {
            MenuItem itemNotes = menu.findItem(R.id.action_notes);
            itemNotes.setTitle("Add Text Note");
        }

    }

    private void checkAlreadyNotes(WebView  webView , String sourceUri){

        try {
            String latest_commaon = mActivity.getFilesDir() + "/Notes/latest_common.json";
            if (FileUtils.checkIfExist(latest_commaon)){
                if (FileUtils.checkIfExist(Uri.decode(sourceUri).replaceAll("file://",""))){
                    Log.i("TF",  "html file is exist");

                    String fileContents = FileUtils.readFile(mActivity, Uri.decode(sourceUri).replaceAll("file://",""));

                    try {
                        Document doc = Jsoup.parse(fileContents);
                        Elements textAreaElements = doc.select("textarea");

                        JSONObject parent = new JSONObject(FileUtils.readFile(mActivity, latest_commaon));
                        JSONArray subTopicsArray = parent.getJSONArray("subTopics");

                        // Entries are matched to this topic by subTopicName, ignoring case.
                        if (topicExistsInJsonArray(subTopicsArray)){ //if already file exist then get position
                                int position = topicExistsInJsonArrayReturnPosition(subTopicsArray);

                                for (Element textArea : textAreaElements) {
                                    // Both the value attribute and the inner text are set, so the
                                    // value is displayed and parseValues can read it back from the
                                    // attribute.
                                    textArea.attr("value",subTopicsArray.getJSONObject(position).getString(textArea.id()));
                                    textArea.html(subTopicsArray.getJSONObject(position).getString(textArea.id()));
                                }
                        }

                        FileOutputStream stream;
                        String topicUrl = this.mTopicUrl;
                        int indexOfSeparator = topicUrl.lastIndexOf('/');
                        System.out.println(topicUrl.substring(0, indexOfSeparator));
                        System.out.println("------------------"+topicUrl.substring(0, indexOfSeparator));
                        topicUrl = topicUrl.substring(0, indexOfSeparator);
                        indexOfSeparator = topicUrl.lastIndexOf('/');
                        topicUrl = topicUrl.substring(0, indexOfSeparator) + "/output/";
                        String filePath = topicUrl.replace("file:/", "");
                        System.out.println("-----outPut-------------"+topicUrl);

                        File dir = new File(filePath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File tempHTML = new File(dir, "tempHTML.html");
                        try {
                            tempHTML.createNewFile();
                            stream = new FileOutputStream(tempHTML);
                            OutputStreamWriter out = new OutputStreamWriter(stream);
                            out.append(doc.html());
                            out.close();
                            stream.flush();
                            stream.close();
                            String URL = topicUrl + "tempHTML.html";
                            Log.i("TF>>>URL>>>>>>",">>newURL>>>>>>>"+ URL);
                            mTopicView.loadUrl(URL);

                        } catch (IOException e) {
                            Log.e("Exception", "File write failed: " + e.toString());

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Log.i("TF",  "html file is not exist");
                }
            }else{
                if (mAnchor != null) {
                    mTopicView.loadUrl(mTopicUrl + mAnchor);
                } else {
                    mTopicView.loadUrl(mTopicUrl);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private void parseToSaveOrPdf(final WebView mWebView, String URI) {
        try {
            if (!URI.contains("source")) {
                mWebView.loadUrl("javascript:this.document.location.href = 'source://' + encodeURI(document.documentElement.outerHTML);");
            } else {

                String html = URLDecoder.decode(URI, "UTF-8").substring(9);
                Document doc = Jsoup.parse(html);
                Elements textAreaElements = doc.select("textarea");
                HashMap<String, String> keyValue = new HashMap<>();
                HashMap<String, Object> mContentValue = new HashMap<>();

                for (Element textArea : textAreaElements) {
                    keyValue.put(textArea.id(), textArea.attr("value"));
                }

                mContentValue.put(mTopicTitle, keyValue);

                createLatestCommonJSON(keyValue);

                if (mIsBackCalled) {

                    mIsBackCalled = false;
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                } else if (mJustSaveData) {
                    Toast.makeText(mActivity, "Note saved!", Toast.LENGTH_SHORT).show();
                } else {
                    String topicUrl = mTopicUrl;
                    int indexOfSeparator = topicUrl.lastIndexOf('/');
                    topicUrl = topicUrl.substring(0, indexOfSeparator);
                    indexOfSeparator = topicUrl.lastIndexOf('/');
                    topicUrl = topicUrl.substring(0, indexOfSeparator);
                    indexOfSeparator = topicUrl.lastIndexOf('/');
                    topicUrl = topicUrl.substring(0, indexOfSeparator);
                    String filePath = topicUrl.substring(0, topicUrl.length() - 1);
                    String printablePageUrl = filePath + getTopic(mTargetId).getTopicHiddenId();
                    String printablePagePath = printablePageUrl.substring(7);

                    String fileContents = FileUtils.readFile(mActivity, printablePagePath);

                    Document docOutput = Jsoup.parse(fileContents);

                    Elements tables = docOutput.select("table");
                    for (Element element : tables) {
                        // Only divs inside tables whose id contains 'note' followed by digits are
                        // filled, each with the saved value of the textarea that has the same id.
                        Elements noteDivs = element.select("div[id~=note[0-9]+]");
                        for (Element noteDiv : noteDivs) {
                            if (keyValue.containsKey(noteDiv.id())) {
                                noteDiv.text(keyValue.get(noteDiv.id()));
                            }
                        }
                    }

                    writeHtmlFileForPDF(docOutput);

                    // Reloads the topic with the saved values before the print page is shown.
                    checkAlreadyNotes(mWebView, mTopicUrl);

                    // After 2 seconds, the same WebView loads Notes/newFile.html, and a print job
                    // named after the title without spaces is sent to the print service.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            String filePath = mActivity.getFilesDir() + "/Notes/newFile.html";

                            PrintManager printManager;
                            mWebView.clearHistory();
                            mWebView.setInitialScale(1);
                            mWebView.getSettings().setUseWideViewPort(true);
                            mWebView.getSettings().setLoadWithOverviewMode(true);
                            mWebView.loadUrl("file://" + filePath);
                            printManager = (PrintManager) mActivity.getSystemService(Context.PRINT_SERVICE);
                            String jobName = mTopicTitle.replaceAll(" ", "") + "_Print";
                            PrintDocumentAdapter printAdapter = mWebView.createPrintDocumentAdapter(jobName);
                            PrintAttributes.Builder builder = new PrintAttributes.Builder();
                            if (printManager != null) {
                                printManager.print(jobName, printAdapter, builder.build());
                            }

                        }
                    }, 2000);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces Notes/newFile.html with the given document, creating the folder first. Write
     * failures are only printed.
     */
    private synchronized void writeHtmlFileForPDF(Document doc) {
        FileOutputStream stream;
        String filesPath = mActivity.getFilesDir() + "/Notes/newFile.html";
        if (FileUtils.checkIfExist(filesPath)) {
            File myFile = new File(filesPath);
            myFile.delete();
        }

        File dir = new File(mActivity.getFilesDir() + "/Notes/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File listFile = new File(dir, "newFile.html");
        try {
            listFile.createNewFile();
            stream = new FileOutputStream(listFile);
            OutputStreamWriter out = new OutputStreamWriter(stream);
            out.append(doc.html());
            out.close();
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds this topic's record: subTopicName plus one field per textarea id. If
     * latest_common.json exists, the entry with the same title (ignoring case) is replaced in
     * place, or else the record is appended; the header fields are written fresh on every save.
     * The whole file is then rewritten. Returns false if reading or building the JSON fails, or if
     * the write fails.
     */
    private boolean createLatestCommonJSON(HashMap<String, String> keyvalue) {
        JSONObject parent = new JSONObject();
        JSONArray subTopicsArray = new JSONArray();
        JSONObject subTopic;

        JSONArray mParentArray = new JSONArray();
        JSONObject dateTimeJsonObject = new JSONObject();

        try {
            parent.put("customer_id", PrefUtils.getSkyscapeCustomerId());
            parent.put("lonestar_product_key", getResources().getString(R.string.product_key_name));
            parent.put("sml_product_key", "");
            parent.put("platform", "LS");
            parent.put("backup_from", "and");


            subTopic =  new JSONObject();

            dateTimeJsonObject =  new JSONObject();
            subTopic.put("subTopicName",mTopicTitle);
            for (Map.Entry<String, String> entry : keyvalue.entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                subTopic.put(entry.getKey(),entry.getValue());
            }
            subTopicsArray.put(subTopic);

            // If the file already exists, replace this topic's entry or append it
            String latest_commaon = mActivity.getFilesDir() + "/Notes/latest_common.json";
            if (new File(latest_commaon).exists()) {
                JSONObject parentObject = new JSONObject(FileUtils.readFile(mActivity, latest_commaon));
                JSONArray subTopicsArrayFromFile = parentObject.getJSONArray("subTopics");
                if (topicExistsInJsonArrayReturnPosition(subTopicsArrayFromFile)!=-1){
                    subTopicsArrayFromFile.put(topicExistsInJsonArrayReturnPosition(subTopicsArrayFromFile),subTopic);
                }else{
                    subTopicsArrayFromFile.put(subTopic);
                }
                parent.put("subTopics", subTopicsArrayFromFile);
            } else {
                parent.put("subTopics", subTopicsArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        File dir = new File(mActivity.getFilesDir() + "/Notes");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File latest_file = new File(dir, "latest_common.json");
        try {
            latest_file.createNewFile();
            FileOutputStream	stream = new FileOutputStream(latest_file);
            OutputStreamWriter out = new OutputStreamWriter(stream);
            out.append(parent.toString());
            out.close();
            stream.flush();
            stream.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            return false;
        }
        return true;
    }


    private String addTitleDetails(String backupString){

        String data = "lonestar_product_key: " + getResources().getString(R.string.product_key_name);
        data += "\nsml_product_key: ";
        data += "\nplatform: LS";

        return null;
    }
    /*
    * 1. is this json exist for this title, if already exist then edit and create new JSON, if not exist then save as new
     2. Perfom encoding and save value
    * */
    synchronized private void saveNotes() {
        // The page HTML is read asynchronously. The callback runs on the UI thread, writes the
        // JSON only when some textarea has text, and then handles any pending back navigation.
        mTopicView.evaluateJavascript("(function() { return encodeURI(document.documentElement.outerHTML) })();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //process the html as needed by the app
                String decodedValue = Uri.decode(Uri.decode(value));
                if (parseValues(decodedValue)) {
                    Toast.makeText(getContext(), "Note Saved", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Notes is empty", Toast.LENGTH_SHORT).show();
                }
                // A save started by back navigation then closes the topic.
                if (mIsBackCalled) {
                    mIsBackCalled = false;
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                }
            }
        });

        mTopicView.clearCache(true);
    }

    /**
     * True unless a save started by the back action is still pending.
     */
    public boolean notGetBackState() {
        return !mIsBackCalled;
    }

    /**
     * Entries without a subTopicName are printed and skipped.
     */
    private  boolean topicExistsInJsonArray(JSONArray subTopicsArray){
        for (int i = 0; i < subTopicsArray.length(); i++) {
                try {
                    if (subTopicsArray.getJSONObject(i).getString("subTopicName").equalsIgnoreCase(mTopicTitle)) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
         return false;
    }
    /**
     * Index of the first entry whose subTopicName matches mTopicTitle ignoring case, or -1 if none
     * does.
     */
    private int topicExistsInJsonArrayReturnPosition(JSONArray subTopicsArray){
        for (int i = 0; i < subTopicsArray.length(); i++) {
            try {
                if (subTopicsArray.getJSONObject(i).getString("subTopicName").equalsIgnoreCase(mTopicTitle)) {
                    return i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }


    /**
     * Creates the notes store if it is missing, then reports which note files exist for this
     * topic, using the codes below.
     */
    private int checkIfNotesExist() {
        String currentUUID = getResources().getString(R.string.productUUID);

        String notes_path = TitleSchemaHelper.getNotesStorePath(mContext, currentUUID);

        File temp = new File(notes_path);
        if (!temp.exists()) {
            TitleSchemaHelper.createNotesStorePath(mContext, currentUUID);
        }

        String notes_path_text = notes_path + File.separator + mNotesTitle + TitleSchemaHelper.NOTES_EXTENSION;

        notes_path = TitleSchemaHelper.getNotesStorePath(mContext, currentUUID);

        temp = new File(notes_path);
        if (!temp.exists()) {
            TitleSchemaHelper.createNotesStorePath(mContext, currentUUID);
        }

        notes_path = notes_path + File.separator + mNotesTitle + TitleSchemaHelper.VOICE_NOTES_EXTENSION;

        boolean isAudioNotesExist = new File(notes_path).exists();
        boolean isTextNotesExist = new File(notes_path_text).exists();

        // 3: audio and text notes, 2: audio notes, 1: text notes, 0: none
        if (isAudioNotesExist && isTextNotesExist) {
            return 3;
        } else if (isAudioNotesExist) {
            return 2;
        } else if (isTextNotesExist) {
            return 1;
        } else
            return 0;
    }

    /**
     * Needs a focused view for its window token; does nothing when no view has focus.
     */
    private void hideSoftKeyboard() {
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    public void hideOpenIndexListIcon() {
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Shows the side-panel icon; tapping it opens the index list and closes the expanding menu.
     */
    public void showOpenIndexListIcon() {
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_show_sidepanel);
        actionBar.setHomeActionContentDescription(R.string.show_index_list_description);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iSplitScreenUtils.openIndexList();
                closeElasticMenu();
            }
        });
    }

    /**
     * Clears the binding and releases the wake lock, the media player and the speech engine along
     * with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        // Release the wake lock so it doesn't leak.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();

        if (player != null) {
            player.release();
            player = null;
        }
        if (tts != null) {
            tts.shutdown();
        }
    }

    /**
     * True when no textarea holds text, including when there are no textareas: {'n1': '', 'n2':
     * ''} counts as empty, {'n1': 'x'} does not.
     */
    private boolean isRecordEmpty(HashMap<String, String> keyvalue) {

        for (Map.Entry<String, String> entry : keyvalue.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private JSONObject getRecordData(HashMap<String, String> keyvalue) throws JSONException {

        JSONObject recordData = new JSONObject();
        recordData.put("subTopicName", mTopicTitle);

        for (Map.Entry<String, String> entry : keyvalue.entrySet()) {
            recordData.put(entry.getKey(), entry.getValue());
        }

        return recordData;
    }

    /**
     * Reads each textarea's value from its value attribute, where a missing attribute reads as an
     * empty string. Returns true only when some value is non-empty and createLatestCommonJSON
     * succeeds.
     */
    private boolean parseValues(String data) {

        try {
            Document doc = Jsoup.parse(data);
            Elements textAreaElements = doc.select("textarea");
            HashMap<String, String> keyValue = new HashMap<>();
            for (Element textArea : textAreaElements) {
                keyValue.put(textArea.attr("id"), textArea.attributes().get("value"));
            }
            boolean isEmpty = isRecordEmpty(keyValue);
            if (!isEmpty) {
                return createLatestCommonJSON(keyValue)?true:false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Reuses one player and replaces its current item, so a new media link stops the previous one.
     */
    public void prepareAndPlayAudio(String url) {

        if (player == null) {
            player = new ExoPlayer.Builder(requireContext()).build();
        }

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();

    }

}
