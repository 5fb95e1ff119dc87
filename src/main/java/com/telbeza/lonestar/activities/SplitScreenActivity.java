/*
 * Hosts the hierarchical index list and the topic viewer. On tablets they sit side by side, in
 * topiclist_fragment and topicviewer_fragment. On phones they stack in the single fragment_holder.
 * onCreate adds the list fragment from the intent's HIERARCHICAL_LIST, then connects to the title
 * manager. Connect and disconnect events are forwarded to the active fragment. Fragments call back
 * through the host interfaces to open topics, show or hide the index list, forward swipes and add
 * a Querious page. The static flags isIndexListVisible and isFirstTopicLaunched are shared across
 * instances, and only the first is reset in onCreate.
 */
package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.fragments.BaseFragment;
import com.telbeza.lonestar.fragments.FragmentHost;
import com.telbeza.lonestar.fragments.FragmentInteractionListener;
import com.telbeza.lonestar.fragments.HierarchicalListFragment;
import com.telbeza.lonestar.fragments.QueriousFragment;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.inapp.BillingUtilsKt;
import com.telbeza.lonestar.repository.ConnectionCallback;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;
import com.telbeza.lonestar.repository.SkyscapeTitleManager;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.util.ISplitScreenUtils;
import com.telbeza.lonestar.util.InsetUtils;

import java.util.List;
import java.util.Objects;

public class SplitScreenActivity extends BaseActivity implements FragmentHost, ISplitScreenUtils, FragmentInteractionListener {

  private final String TAG = SplitScreenActivity.class.getSimpleName();
  /*
 Whether the active screen is tablet or phone
 */
  private boolean isTablet;
  /**
   * Assigned once when the list is launched. topicFragment is replaced with a new instance on each
   * topic launch.
   */
  private HierarchicalListFragment hierarchicalListFragment;
  private TopicFragment topicFragment;
  private TextView mLaunchText;
  private Toolbar mToolbar;

  /**
   * Cached from mSkyscapeTitleManager once connected. Both are set to null on disconnect.
   */
  public SkyscapeTitleAPI skyscapeTitleAPI = null;

  /**
   * Tells whether the Index List is visible
   */
  public static boolean isIndexListVisible;

  /**
   * Tells whether the First topic is already launched.
   * isIndexListVisible && isFirstTopicLaunched are used together
   */
  public static boolean isFirstTopicLaunched;
  /**
   * The divider and the list container are always shown or hidden together by openIndexList and
   * closeIndexList.
   */
  private View dividebar;
  private View topicListContainer;
  public SkyscapeTitleManager mSkyscapeTitleManager = null;

  /**
   * The container used by the most recent list or topic launch. addQueriousFragment uses its own
   * local value instead.
   */
  private int fragmentContainerId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_topic);

    // Enable edge-to-edge and apply insets
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    InsetUtils.applySystemAndImeInsets(findViewById(R.id.topic_activity_drawer));
    ViewCompat.requestApplyInsets(findViewById(R.id.topic_activity_drawer));

    // Previous hiding
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    //Init isTablet variable
    isTablet = this.getResources().getBoolean(R.bool.isTablet);
    // Set again on each create because a static value carries over from any earlier instance.
    isIndexListVisible = true;
    String appName = getString(R.string.app_name);
    dividebar = findViewById(R.id.dividebar);
    topicListContainer = findViewById(R.id.topiclist_fragment);
    // The toolbar exists only on tablets and mLaunchText only on phones, so mLaunchText is touched
    // only in phone branches.
    if (isTablet) {
      mToolbar = findViewById(R.id.universal_toolbar);
      setupToolBar();
    } else {
      mLaunchText = findViewById(R.id.topic_activity_launch_text);
      mLaunchText.setText(appName);
    }
    Intent callingIntent = getIntent();
    boolean viewSampleTopics = callingIntent.getBooleanExtra("VIEW_SAMPLE_TOPICS", false);
    boolean showSearch = callingIntent.getBooleanExtra("SHOW_SEARCH", false);
    // requireNonNull throws if the intent has no extras at all. A missing HIERARCHICAL_LIST entry
    // still yields null.
    HierarchicalList root = Objects.requireNonNull(callingIntent.getExtras()).getParcelable("HIERARCHICAL_LIST");

    //Launching the HierarchicalListFragment
    launchHierarchicalListFragment(viewSampleTopics, showSearch, root);

    //Skyscape API initialisation
    mSkyscapeTitleManager = new SkyscapeTitleManager(getApplicationContext());
    // onConnected caches the API and notifies the active fragment. onDisconnected notifies first,
    // then clears both fields. After that, getTitleManager returns null and onDestroy skips
    // disconnect.
    mSkyscapeTitleManager.connect(new ConnectionCallback() {
      @Override
      public void onConnected() {
        Log.i(TAG, "onConnected");
        skyscapeTitleAPI = mSkyscapeTitleManager.getTitleManager();
        BaseFragment activeFragment = getActiveFragment();
        if (activeFragment != null) {
          activeFragment.onServiceConnected();
        }
      }

      @Override
      public void onDisconnected() {
        Log.i(TAG, "onDisconnected");
        BaseFragment activeFragment = getActiveFragment();
        if (activeFragment != null) {
          activeFragment.onServiceDisconnected();
        }
        mSkyscapeTitleManager = null;
        skyscapeTitleAPI = null;
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mSkyscapeTitleManager != null) {
      mSkyscapeTitleManager.disconnect();
    }
  }

  private void setupToolBar() {
    mToolbar.setTitle(getString(R.string.app_name));
    mToolbar.setTitleTextColor(this.getResources().getColor(R.color.Gray50));
    mToolbar.setElevation(0.5F);
  }

  @Override
  public void onBackPressed() {
    // The list's initial back-stack entry is never popped. For example, a phone showing the list
    // plus one topic has 2 entries, so back pops to the list. The list alone has 1 entry, so back
    // finishes the activity.
    int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
    if (backStackEntryCount > 1) {
      super.onBackPressed();
    } else {
      finish();
    }
  }

  /**
   * Launching the HierarchicalListFragment.
   *
   * @param viewSampleTopics
   * @param showSearch
   * @param root
   */
  private void launchHierarchicalListFragment(boolean viewSampleTopics, boolean showSearch, HierarchicalList root) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // On phones, the expired-subscription dialog is shown when the model is inactive, but the list
    // is still added.
    if (!isTablet) {
      if (!BillingUtilsKt.isInAppSubscriptionModelActive()) {
        BillingUtilsKt.showInAppOrSubscriptionExpiredDialog(this, true);
      }
      mLaunchText.setVisibility(View.GONE);
      fragmentContainerId = R.id.fragment_holder;
    } else {
      fragmentContainerId = R.id.topiclist_fragment;
    }

    hierarchicalListFragment = HierarchicalListFragment.newInstance(root, viewSampleTopics, showSearch, this);
    // The entry named "HierarchicalListFragment" is the one onBackPressed counts as the base
    // entry.
    fragmentTransaction.add(fragmentContainerId, hierarchicalListFragment, hierarchicalListFragment.getFragmentTag()).addToBackStack("HierarchicalListFragment");
    fragmentTransaction.commit();
  }

  /**
   * Returns the title API, fetching it from the title manager if it is connected.
   *
   * @return
   */
  @Override
  public SkyscapeTitleAPI getTitleManager() {
    // The API is fetched lazily when the manager is connected. When the manager is missing or
    // disconnected, the cached field, still null in that branch, is returned.
    if (skyscapeTitleAPI == null) {
      if (mSkyscapeTitleManager != null && mSkyscapeTitleManager.isConnected()) {
        skyscapeTitleAPI = mSkyscapeTitleManager.getTitleManager();
      } else {
        return skyscapeTitleAPI;
      }
    }
    return skyscapeTitleAPI;
  }

  private BaseFragment getActiveFragment() {
    // The list fragment's tag is preferred whenever that field is set, so the topic fragment is
    // checked only if no list fragment was created. With neither set, the empty tag is looked up.
    String tag = "";
    if (hierarchicalListFragment != null) {
      tag = hierarchicalListFragment.getFragmentTag();
    } else if (topicFragment != null) {
      tag = topicFragment.getFragmentTag();
    }
    if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
      return null;
    }
    return (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
  }

  /**
   * This is an interface used by the TopicFragment. When user clicks
   * on the open topic list on tablet
   */
  @Override
  public void openIndexList() {
    // Acts only on tablets while the list is hidden. It shows the list and divider and tells the
    // topic fragment to hide its open-list icon.
    if (isTablet) {
      if (!isIndexListVisible) {
        topicListContainer.setVisibility(View.VISIBLE);
        isIndexListVisible = true;
        dividebar.setVisibility(View.VISIBLE);
        topicFragment.hideOpenIndexListIcon();
      }
    }
  }

  /**
   * This is an interface used by the TopicFragment when user clicks
   * on the close IndexList on tablet
   */
  @Override
  public void closeIndexList() {
    if (topicFragment != null && isTablet) {
      // Both static flags must be true, so the list cannot be hidden until isFirstTopicLaunched
      // has been set.
      if (isIndexListVisible && isFirstTopicLaunched) {
        topicListContainer.setVisibility(View.GONE);
        isIndexListVisible = false;
        dividebar.setVisibility(View.GONE);
        topicFragment.showOpenIndexListIcon();
      }
    }
  }

  /**
   * Passes a swipe on the topic to the HierarchicalListFragment.
   */
  @Override
  public void onTopicSwipeLeft() {
    // Swipes are delegated to the list fragment held in the field, which onCreate creates.
    hierarchicalListFragment.onSwipeLeft();
  }

  @Override
  public void onTopicSwipeRight() {
    hierarchicalListFragment.onSwipeRight();
  }

  /**
   * Gets all the fragments available in this Activity and return the HierarchicalListFragment
   */
  HierarchicalListFragment getHierarchicalListFragment() {
    // Scans the manager's current fragments rather than using the field, and returns the first
    // list fragment found or null.
    FragmentManager fragmentManager = getSupportFragmentManager();
    List<Fragment> fragmentList = fragmentManager.getFragments();
    for (Fragment fragment : fragmentList) {
      if (fragment instanceof HierarchicalListFragment) {
        return (HierarchicalListFragment) fragment;
      }
    }
    return null;
  }

  /**
   * Responsible for launching the initial topic fragment on tablet
   *
   * @param anchor
   * @param topicUrl
   * @param topicTitle
   * @param targetId
   */
  @Override
  public void launchFirstTopicFragment(String anchor, String topicUrl, String topicTitle, String targetId, boolean isFromNotes, boolean isFromAudioNotes) {
    // The subscription check blocks on every device. After it, only tablets load a topic, so on
    // phones this method does nothing further.
    if (!BillingUtilsKt.isInAppSubscriptionModelActive()) {
      BillingUtilsKt.showInAppOrSubscriptionExpiredDialog(this, true);
      return;
    }
    if (isTablet) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      // The previous topic is removed, and the new one replaces the viewer's content with no tag
      // and no back-stack entry.
      if (topicFragment != null && topicFragment.isAdded()) {
        fragmentTransaction.remove(topicFragment);
      }
      topicFragment = TopicFragment.newInstance(topicUrl, topicTitle, anchor, targetId, isFromNotes, isFromAudioNotes, this);
      fragmentTransaction.replace(R.id.topicviewer_fragment, topicFragment);
      fragmentTransaction.commit();
    }
  }

  /**
   * Launching the TopicFragment for a topic url.
   *
   * @param anchor
   * @param topicUrl
   * @param topicTitle
   * @param targetId
   */
  @Override
  public void launchTopicFragment(String anchor, String topicUrl, String topicTitle, String targetId, boolean isFromNotes, boolean isFromAudioNotes, boolean addToBackStack) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // On phones, each topic is added on top of the holder with a back-stack entry named by its
    // tag, so back returns to the previous page.
    if (!isTablet) {
      mLaunchText.setVisibility(View.GONE);
      fragmentContainerId = R.id.fragment_holder;
      topicFragment = TopicFragment.newInstance(topicUrl, topicTitle, anchor, targetId, isFromNotes, isFromAudioNotes, this);
      Log.d("SplitScreen", "addToBackStack :: " + addToBackStack);
      if (!addToBackStack) {
        // topicFragment already refers to the new instance here, so the top entry is popped only
        // if its name equals the new fragment's tag.
        removeTopicFragmentFromStack();
      }
      fragmentTransaction.add(fragmentContainerId, topicFragment, topicFragment.getFragmentTag());
      fragmentTransaction.addToBackStack(topicFragment.getFragmentTag());
    } else {
      fragmentContainerId = R.id.topicviewer_fragment;
      topicFragment = TopicFragment.newInstance(topicUrl, topicTitle, anchor, targetId, isFromNotes, isFromAudioNotes, this);
      // On tablets, the topic replaces the viewer's content and adds no back-stack entry.
      fragmentTransaction.replace(fragmentContainerId, topicFragment, topicFragment.getFragmentTag());
    }
    fragmentTransaction.commit();
  }

  /**
   * Pops the top back stack entry if it belongs to the current TopicFragment
   */
  private void removeTopicFragmentFromStack() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    // The index is -1 when the back stack is empty, and then nothing is popped. popBackStack is
    // queued, so it runs before the commit made afterwards by the caller.
    int topEntryIndex = fragmentManager.getBackStackEntryCount() - 1;
    if (topEntryIndex >= 0) {
      FragmentManager.BackStackEntry topEntry = getSupportFragmentManager().getBackStackEntryAt(topEntryIndex);
      if (topEntry.getName() != null && topEntry.getName().equals(topicFragment.getFragmentTag())) {
        fragmentManager.popBackStack();
      }
    }
  }

  /**
   * Handles the result of a search by loading the selected index in the
   * HierarchicalListFragment, and passes an account link result back to the caller.
   *
   * @param requestCode
   * @param resultCode
   * @param data
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Codes 5 and 7 are handled independently. Null data is ignored for both.
    if (requestCode == 5) {
      if (null != data) {
        String indexSelected = data.getStringExtra("selected_index");
        if (hierarchicalListFragment != null) {
          hierarchicalListFragment.loadSelectedIndex(indexSelected);
        } else {
          Log.i(TAG, "HierarchicalListFragment is null");
        }
      }
    }

    // The account-link action and flags are copied into a new intent, returned with result code 7,
    // and the activity finishes. voucherCode is copied only when isVoucherRedeemAttempted is true.
    if (requestCode == 7) {
      if(null != data) {
        Intent dataToSend = new Intent();
        String action = data.getStringExtra("account_link_action");
        dataToSend.putExtra("account_link_action",action);
        dataToSend.putExtra("isVoucherRedeemAttempted", data.getBooleanExtra("isVoucherRedeemAttempted",false));
        if (data.getBooleanExtra("isVoucherRedeemAttempted",false)) {
          dataToSend.putExtra("voucherCode", data.getStringExtra("voucherCode"));
        }
        dataToSend.putExtra("askForRedeemDialog",data.getBooleanExtra("askForRedeemDialog",false));
        setResult(7,dataToSend);
        finish();
      }

    }
  }

  /**
   * This will add the QueriousFragment on top of the container of the calling fragment's
   * container.
   */
  @Override
  public void addQueriousFragment(String queriousUrl) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // This local value leaves the field unchanged. The page is added on top rather than replacing,
    // and gets an unnamed back-stack entry, so back removes it.
    int fragmentContainerId = isTablet ? R.id.topicviewer_fragment : R.id.fragment_holder;
    fragmentTransaction.add(fragmentContainerId, QueriousFragment.newInstance(queriousUrl), "QueriousFragment").addToBackStack(null);
    fragmentTransaction.commit();
  }
}
