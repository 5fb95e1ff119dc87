/*
 * Drives a title's home screen. It wires cards and toolbar buttons to history, favourites and
 * notes, a beats web page, a drug-shortage page, an AI query screen, purchase screens and the
 * index browser, and it shows download and extraction progress that arrives through the
 * BaseFragment callbacks. Most buttons refuse to act while AppUtils reports the download service
 * running, then check that index lists exist locally; the history and favourites paths also check
 * the subscription state. Content requests go through the host's title manager with a product id
 * built from the product key, a dot, and either the purchased edition or the title's sample
 * edition, chosen by DataManager's purchase flag. onServiceConnected reloads the logo, version and
 * edition labels, index lists and card visibility, and extractionCompleted does the same except
 * for the logo; both use views bound in onCreateView.
 */
package com.telbeza.lonestar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telbeza.lonestar.R;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.NavigationDrawerEventListener;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.RegistrationWebActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.activities.WebViewActivity;
import com.telbeza.lonestar.adapters.IndexSelectionAdapter;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.api.WebServiceManager;
import com.telbeza.lonestar.databinding.FooterLayoutBinding;
import com.telbeza.lonestar.databinding.FragmentHomeScreenBinding;
import com.telbeza.lonestar.databinding.PopupIndexBinding;
import com.telbeza.lonestar.databinding.PopupInfoBinding;
import com.telbeza.lonestar.inapp.BillingUtilsKt;
import com.telbeza.lonestar.logger.FileLogger;
import com.telbeza.lonestar.managers.DataManager;
import com.telbeza.lonestar.models.EmbedIdModelItem;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;
import com.telbeza.lonestar.repository.models.Edition;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.repository.utils.FileUtils;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;
import com.telbeza.lonestar.util.AppUtils;
import com.telbeza.lonestar.util.ConnectionDetector;
import com.telbeza.lonestar.util.DialogUtils;
import com.telbeza.lonestar.util.PrefUtils;
import com.telbeza.lonestar.util.SharedPreferanceManager;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeScreenFragment extends BaseFragment{

	private final String TAG = "HomeScreenFragment";
	/**
	 * Rebuilt on every bindIndices call rather than updated in place; null until the first
	 * non-empty list is bound.
	 */
	private IndexSelectionAdapter mIndexAdapter;
	/**
	 * Shared by loadIndices, bindIndices, the search button and onActivityResult; positions in
	 * this list are what PrefUtils stores as the last selected index.
	 */
	private List<HierarchicalList> mHierarchicalLists;
	private NavigationDrawerEventListener mDrawerListener;
	private View mInfoPopupView;
	private TextView mAuthorEditor;
	/**
	 * Tracks whether the info popup is on screen, so showInfoPopup works as a toggle and taps on
	 * the popup or its container know whether to dismiss it.
	 */
	private boolean mIsInfoPopShown;
	private PopupWindow mInfoPopupWindow;
	private RelativeLayout mPopupContainer;
	private ImageView mPopupTitleImage;
	private FragmentHost mListener;
	/**
	 * Snapshot of the history table taken when the history card is tapped; the popup's item
	 * positions index straight into it, so it must not change while the popup is open.
	 */
	private HistoryItem []mHistoryList;
	private PopupWindow mHistoryPopupWindow;
	private View mHistoryPopupView;
	private ListView mHistoryPopupList;
	private boolean mIsHistoryPopShown;
	private TextView mHistoryPopupTitle;	
	private Context mContext;
	private AnalyticsManager mAnalyticsManager;
	private TextView mDownloadProgressText;
	private TextView mDownloadProgressBarText;
	private ProgressBar mDownloadProgressIndicator;
	private TextView mEditionDisplayName;
	private TextView mAppVersion;
	private TextView mIndicesLabel;
	private RecyclerView mIndicesList;
	private ImageView mTitleLogo;
	/**
	 * Logo read from the downloaded contents, or null when there is none; showInfoPopup reuses it
	 * for the popup header.
	 */
	private Bitmap mLogoFromContents;
	/**
	 * Kept so downloadResumed can close the dialog that downloadPaused opened.
	 */
	private AlertDialog mPausedDialog;
	private ImageButton mShoppingCart;
	private FragmentHomeScreenBinding binding;
	private BlurView blurView;
	/**
	 * Mirrors the blur overlay's visibility for callers of isBlurViewVisible; every path that
	 * shows or hides the overlay updates it.
	 */
	private boolean isBlurViewVisible;
	private AppCompatButton btnOk;
	private LinearLayout llMessage;
	private String customerEmail;
	private FragmentInteractionListener fragmentInteractionListener;
	/**
	 * Empty until getEmbedIdFromList finds an item whose product key matches; the community card
	 * checks this before opening.
	 */
	private String embedId;
	/**
	 * Starts as the product key resource and may be replaced by the matched embed item's own
	 * spelling of the key; loadIndices builds product ids from this field.
	 */
	private String productKey;

	private String lastProductKey;
	/**
	 * Final and reused: each successful embed-id response clears it and refills it in place.
	 */
	private final List<EmbedIdModelItem> embedIdList;
	private String appName;
	private MaterialCardView cvCommunity;

	private FooterLayoutBinding footerLayout;



	public HomeScreenFragment() {
		// Required empty public constructor


		fragmentInteractionListener = null;
		// An empty embed id makes the community card show a loading toast instead of opening,
		// until the network fetch fills it in.
		embedId="";
		lastProductKey="";
		embedIdList = new ArrayList<>();
	}

	/**
	 * Keeps the context for AppUtils and dialog calls and takes on the drawer and interaction
	 * listeners only when the host implements those interfaces; otherwise they stay null.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mContext = activity;
		if(activity instanceof NavigationDrawerEventListener)
			mDrawerListener = (NavigationDrawerEventListener) activity;
		if (activity instanceof FragmentInteractionListener) {
            fragmentInteractionListener = (FragmentInteractionListener) activity;
        }
	}

	/**
	 * Unlike the Context overload, this one sets only the context and drawer listener, never the
	 * interaction listener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		if(activity instanceof NavigationDrawerEventListener)
			mDrawerListener = (NavigationDrawerEventListener) activity;
	}

	/**
	 * Re-runs every load that needs the title manager, since those loads skip their work when
	 * getTitleManager returns null.
	 */
	@Override
	public void onServiceConnected() {
		updateHomescreenTitleLogo();
		loadData();
		loadIndices();
		updateCommunityVisibility();
		updateQueriousCardVisibility();
		updateDrugShortageVisibility();
		updateNurseBeatAndMedBeats();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity must implement FragmentHost; the cast throws otherwise, and every
		// title-manager lookup in this class goes through this reference.
		mListener = (FragmentHost) getActivity();
		binding = FragmentHomeScreenBinding.inflate(inflater,container,false);
		mAnalyticsManager = AnalyticsManager.getInstance();
		// Read once here; getEmbedIdFromList matches against it, and loadIndices prefixes product
		// ids with it.
		productKey = getResources().getString(R.string.product_key_name);
		setupToolbar();
		setupBottomBar();


		/*get the views*/
		mTitleLogo = binding.imgTitleLogo;
		this.mDownloadProgressText = binding.txtDownloaded;
		this.mDownloadProgressBarText = binding.txtProgressBarText;
		this.mDownloadProgressIndicator = binding.progressBarDownload;
		mIndicesLabel = binding.indiceslistlabel;
		// Hidden until loadIndices finds a local index list.
		mIndicesLabel.setVisibility(View.GONE);
		mIndicesList = binding.indicesList;
		blurView = binding.blurView;
		btnOk = binding.btnOk;
		cvCommunity = binding.cvCommunity;
		llMessage = binding.llMessage;
		footerLayout = binding.footerLayout;

		// Initialize the BlurView.
		if (getActivity() != null) {
			// The blur samples the fragment's own root view, so whatever sits behind the overlay
			// is blurred when the community panel is open.
			blurView.setupWith((ViewGroup) binding.getRoot())
					.setBlurEnabled(true)
					.setBlurRadius(25f);
		}


		mPopupContainer = binding.popupContainer;
		// Product info popup
		PopupInfoBinding popupInfoBinding = PopupInfoBinding.inflate(inflater);
		mInfoPopupView = popupInfoBinding.getRoot();
		mPopupTitleImage = popupInfoBinding.imgTitle;
		mEditionDisplayName = popupInfoBinding.txtTitle;
		mAuthorEditor = popupInfoBinding.txtAuthor;
		mAppVersion = popupInfoBinding.txtAppVersion;
		PopupIndexBinding popupIndexBinding = PopupIndexBinding.inflate(inflater);
		mHistoryPopupView = popupIndexBinding.getRoot();
		mHistoryPopupTitle = popupIndexBinding.txtIndexEntry;
		mHistoryPopupList = popupIndexBinding.listIndexEntry;

		customerEmail = PrefUtils.getSkyscapeUserName();
		Log.e("Email : ", customerEmail);
		SharedPreferanceManager sharedPreferanceManager = SharedPreferanceManager.getInstance();

		// The community message appears until the user presses OK once; that press persists the
		// flag, so later launches keep it hidden.
		if (sharedPreferanceManager.getCommunityMsgDisplay()) {

			llMessage.setVisibility(View.GONE);

		} else {
			llMessage.setVisibility(View.VISIBLE);
		}

		// Tapping the info popup itself closes it; taps elsewhere are handled by the popup
		// container listener.
		mInfoPopupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mIsInfoPopShown){
					dismissInfoPopUp();
				}				
			}

		});

		mHistoryPopupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsHistoryPopShown) {
					dismissHistoryPopUp();
				}
			}
		});

		// Consume clicks so they don't reach the views behind the blur
		blurView.setOnClickListener(v -> {
		});

		// Persists the dismissal before hiding the message, so it stays hidden after the view is
		// recreated.
		btnOk.setOnClickListener(v -> {
			SharedPreferanceManager.getInstance().setCommunityMsgDisplay(true);
			llMessage.setVisibility(View.GONE);

		});

		// Opening needs an embed id from the network fetch; until it arrives only a toast is shown
		// and nothing is persisted or logged.
		cvCommunity.setOnClickListener(v -> {
			if (embedId == null || TextUtils.isEmpty(embedId)) {
				Toast.makeText(requireContext(), "Loading community", Toast.LENGTH_SHORT).show();
			} else {
				isBlurViewVisible = true;
				blurView.setVisibility(View.VISIBLE);
				SharedPreferanceManager.getInstance().setCommunityExpandCollapsed(true);
				logCommunityAccess();
			}
		});

		// Closing the overlay persists the collapsed state and logs a close event, unlike
		// hideCommunity, which only hides the view.
		binding.ivUpArrow.setOnClickListener(v -> {
			isBlurViewVisible = false;
			blurView.setVisibility(View.GONE);
			SharedPreferanceManager.getInstance().setCommunityExpandCollapsed(false);
			AnalyticsManager.communityClosed(AnalyticsManager.AccessFrom.HOME);
		});


		// Three outcomes: a toast while downloading, the history popup when index lists exist
		// locally, otherwise a dialog that tells offline users to connect and online users that
		// there is no history.
		binding.historyCard.setOnClickListener(v -> {

			if (AppUtils.isServiceRunning()) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
			} else if (AppUtils.checkIfIndexListExists(mContext)) {

				// Get list of items stored in history table
				mHistoryList = AppUtils.getItemsInHistoryTable();
				// A null or empty history falls through to the no-history toast without creating a
				// popup.
				if(mHistoryList!=null && mHistoryList.length > 0)
				{
					// Start History Pop-up window
					mHistoryPopupWindow = new PopupWindow(mHistoryPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					mHistoryPopupWindow.setOutsideTouchable(true);
					mHistoryPopupWindow.setFocusable(true);
					mHistoryPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					mHistoryPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							dismissHistoryPopUp();
						}
					});
					mHistoryPopupTitle.setText(getResources().getString(R.string.header_history_popup));
					// Built in the same order as mHistoryList, so the adapter position picked in
					// the list is a valid index into the snapshot.
					String[] titleArray = new String[mHistoryList.length];
					for(int i=0; i<mHistoryList.length; i++)
					{
						titleArray[i] = mHistoryList[i].getTopicTitle();
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.list_item,R.id.txt_item, titleArray);
					mHistoryPopupList.setAdapter(adapter);
					mHistoryPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							// Cleared before any outcome so the topic screen does not treat this
							// launch as coming from the index browser.
							PrefUtils.markNavigatedFromHierarchicalList(false);
							// An expired subscription shows the expired dialog and closes the
							// popup here, skipping the dismiss at the end of this handler.
							if (!BillingUtilsKt.isInAppSubscriptionModelActive()) {

								BillingUtilsKt.showInAppOrSubscriptionExpiredDialog(getActivity(), false);
								dismissHistoryPopUp();
								return;

							}

							String targetId = mHistoryList[position].getTargetId();
							String anchor = mHistoryList[position].getAnchor();
							String relativeTopicUrl = mHistoryList[position].getTopicURL();
							String topicTitle = mHistoryList[position].getTopicTitle();
							// With a targetId, the topic is resolved through the title manager.
							// Without one, relativeTopicUrl is taken as relative to the local store path
							// and must exist on disk.
							if(targetId != null)
							{
								//invoke the api to get the topic entry path from the targetId
								Topic topic = getTopic(targetId);
								// A null topic can mean either that no title manager is available
								// or that the manager found no topic for the id; both show the
								// same toast.
								if(topic != null)
								{
									String topicUrl = topic.getTopicUrl();
									sendViewTopicEventForAnalytics(topicTitle,
											"UnlockedTopic");
									Log.i(TAG, "anchor :: " + anchor);
									Log.i(TAG, "topicUrl :: " + topicUrl);
									Log.i(TAG, "topicTitle :: " + topicTitle);
									Log.i(TAG, "targetId :: " + targetId);
									launchTopicFragment(anchor, topicUrl, topicTitle, targetId);
								}
								else
									Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_topic_not_available), Toast.LENGTH_LONG).show();
							}
							else
							{
								try
								{
									// The existence check needs a plain file path, so the location
									// prefix and any anchor are stripped, e.g. prefix +
									// ".../topic.html#sec2" is checked as ".../topic.html".
									String topicStorePath = getTopicStorePath();
									String topicPath = topicStorePath + relativeTopicUrl;
									topicPath = topicPath.replace(TitleSchemaHelper.LOCATION_FILE, "");
									if(topicPath.contains("#")){
										topicPath = topicPath.substring(0, topicPath.indexOf("#"));
									}
									boolean bFileExist = FileUtils.checkIfExist(topicPath);
									if(bFileExist)
									{
										sendViewTopicEventForAnalytics(topicTitle,
												"UnlockedTopic");
										// The launch passes the unstripped path, location prefix
										// and anchor included, and the saved anchor separately as
										// the keyword.
										launchTopicFragment(anchor, topicStorePath+relativeTopicUrl, topicTitle, targetId);
									}
									else
										Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_topic_not_available), Toast.LENGTH_LONG).show();
								}
								catch(Exception e)
								{
									// The exception is logged three ways and the user sees the
									// same not-available toast as for a missing file.
									FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
									FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
									FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
									Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_topic_not_available), Toast.LENGTH_LONG).show();
								}
							}
							// Runs after each outcome of the target-id and file-path branches, so
							// the popup closes whether or not a topic opened.
							dismissHistoryPopUp();
						}
					});

					// A new window is built on every tap; the flag decides whether this tap shows
					// it or closes the one already showing.
					if(!mIsHistoryPopShown)
					{
						mPopupContainer.setVisibility(View.VISIBLE);
						// Placed centred horizontally, 40 pixels above the anchor's default
						// position, matching the info popup.
						mHistoryPopupWindow.showAtLocation(mHistoryPopupView, Gravity.CENTER_HORIZONTAL, 0, -40);
						mIsHistoryPopShown = true;
					}
					else
					{
						dismissHistoryPopUp();
					}
				}
				else
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_no_history), Toast.LENGTH_LONG).show();
			} else {
				// Without local index lists the message depends on connectivity: a connect prompt
				// when offline, otherwise a no-history notice.
				if (!ConnectionDetector.isConnected())
					DialogUtils.showAlertDialog(getActivity(), getResources().getString(R.string.dialog_title_no_internet), getResources().getString(R.string.message_connect_internet));
				else
					DialogUtils.showAlertDialog(getActivity(), "", "No Content History Available");
			}
		});
		

		binding.favouritesNotesCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isServiceRunning()) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
				} else {

					// The opened event is logged with an empty parameter map.
					HashMap<String, String> medBeatsOpenedEventMap = new HashMap<String, String>();
					mAnalyticsManager.logFirebaseEvent("Opened_MedBeats", medBeatsOpenedEventMap);


					String beatsUrlWithCustomerIdAppended;

					String beatsUrl;
					// The title's nurse flag picks which of the two beats pages to open; the same
					// flag picks the card label in updateNurseBeatAndMedBeats.
					if (AppUtils.nurseBeatsEnabledForThisTitle(mContext)) {
						beatsUrl = "https://nursebeats.example/?utm_source=LSAND&utm_medium=App&utm_campaign=Content";
					} else {
						beatsUrl = "https://medbeats.example/?utm_source=LSAND&utm_medium=App&utm_campaign=Content";
					}

					// String.replace swaps every "?", so with the single "?" here
					// "base?utm_source=LSAND" becomes
					// "base?customerId=C&productKey=K&utm_source=LSAND", putting the ids first and
					// keeping the original parameters after them.
					if (beatsUrl.contains("?")) {

						beatsUrlWithCustomerIdAppended = beatsUrl.replace("?", "?customerId=" + PrefUtils.getSkyscapeCustomerId() + "&productKey=" + getResources().getString(R.string.product_key_name) + "&");
					} else {
						beatsUrlWithCustomerIdAppended = beatsUrl;
					}


					Intent medbeatsWebviewIntent = new Intent(getActivity(
							).getApplicationContext(), WebViewActivity.class);
					medbeatsWebviewIntent.putExtra("web_view_url", beatsUrlWithCustomerIdAppended);
					// Clear-top plus single-top reuses a web view activity already on the stack
					// instead of stacking another copy.
					medbeatsWebviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					medbeatsWebviewIntent.putExtra("is_bottom_toolbar_enable", true);
					medbeatsWebviewIntent.putExtra("is_close_enable", false);
					medbeatsWebviewIntent.putExtra("from_Medbeats_Card", true);
					startActivity(medbeatsWebviewIntent);
				}
			}
		});
		
		binding.drugShortageCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isServiceRunning()) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
				} else {

					Map<String, String> eventMapAccessed = new HashMap<>();
					eventMapAccessed.put("accessedFrom", "HomeScreem");
					// BaseActivity.title must be set here because its SKU goes into the analytics
					// event.
					eventMapAccessed.put("productKey", BaseActivity.title.getSKU());
					mAnalyticsManager.logFirebaseEvent("Opened_Drug_Shortage", eventMapAccessed);

					Intent drugShortageWebViewIntent = new Intent(getActivity(
							).getApplicationContext(), WebViewActivity.class);
					drugShortageWebViewIntent.putExtra("web_view_url", "https://druginfo.example/?utm_source=LSAND&utm_medium=App&utm_campaign=Content");
					drugShortageWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					drugShortageWebViewIntent.putExtra("is_bottom_toolbar_enable", true);
					drugShortageWebViewIntent.putExtra("is_close_enable", false);
					drugShortageWebViewIntent.putExtra("from_Medbeats_Card", true);
					startActivity(drugShortageWebViewIntent);
				}
			}
		});

		// Opens the index browser at the last selected or main contents list, with neither sample
		// topics nor search; it does nothing without local index lists.
		mTitleLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (AppUtils.isServiceRunning()) {
					Toast.makeText(getActivity(), getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
				} else if (AppUtils.checkIfIndexListExists(mContext)) {
				
					launchHierarchicalListFragment(false, false);
				}
			}
		});

		// If click on background while info pop up
		// displayed, dismiss info pop up
		mPopupContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Handles only the info popup; the history popup closes through its own window's
				// outside-touch dismissal.
				if(mIsInfoPopShown){
					mInfoPopupWindow.dismiss();
					mPopupContainer.setVisibility(View.INVISIBLE);
					mIsInfoPopShown = false;
				}
			}
		});

		// Checks run in order: analytics first, then internet, then account linking, then the
		// free-user attempt limit, and only then is the AI query screen opened.
		binding.queriousCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendQueriousAiAccessedEventForAnalytics();
				// Purchasers skip the attempt-limit check entirely; only non-purchasers can be
				// stopped by it.
				Boolean isPurchase = DataManager.getInstance(getActivity()).isPurchasedUser();
				if (!BaseActivity.isInternetConnected()) {
					DialogUtils.showAlertDialog(getContext(), "", getString(R.string.dialog_title_no_internet));
				} else if (!PrefUtils.isSkyscapeAccountLinked()) {
					try {
						// An unlinked account is sent to registration, flagged so that screen
						// knows it came from the AI query card.
						Intent intent = new Intent (getActivity(), RegistrationWebActivity.class);
						intent.putExtra("isLaunchedFromQuerious", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} catch (Exception e) {
						Log.e(TAG, "Exception Caught", e);
					}
				} else if (!isPurchase && AppUtils.isQueriousAIQueryAttemptsExceeded(mContext) ) {
					DialogUtils.createAlertDialog(mContext, "", mContext.getResources().getString(R.string.querious_attempt_exceeded), "OK", "Purchase", () -> {
						// OK button clicked, nothing to do
					}, () -> {
						// Purchase button clicked
						launchPurchaseScreenWithoutCarousel();
					},false);
				} else {
					// With no interaction listener, the handler ends after the accessed event and
					// nothing opens.
					if (fragmentInteractionListener != null) {
						// The edition comes from getDownloadedEdition, e.g. key "K" and purchased
						// edition "ed3" give product id "K.ed3".
						String productId = getString(R.string.product_key_name) + "." + getDownloadedEdition();
						String queriousAIUrl = "https://querious.example/" +
								"?title_source=Lonestar" +
								"&product_id=" + productId +
								"&user_id=" + PrefUtils.getSkyscapeCustomerId();

						fragmentInteractionListener.addQueriousFragment(queriousAIUrl);
						sendQueriousAiLaunchedEventForAnalytics();
					}
				}
			}
		});

		// Initial pass over what can load without the title manager; the logo and labels wait for
		// onServiceConnected.
		loadIndices();
		updateCommunityVisibility();
		updateQueriousCardVisibility();
		updateDrugShortageVisibility();
		updateNurseBeatAndMedBeats();
		// Runs off the main thread; see determineAdvertisingInfo.
		determineAdvertisingInfo();

		return binding.getRoot();
	}

	private void sendQueriousAiAccessedEventForAnalytics() {
		Map<String, String> eventMapAccessed = new HashMap<>();
		eventMapAccessed.put("Source", "Home");
		mAnalyticsManager.logFirebaseEvent("Accessed_Querious_AI", eventMapAccessed);
	}

	private void sendQueriousAiLaunchedEventForAnalytics() {
		Map<String, String> logEventActivityOpenedEvent = new HashMap<>();
		logEventActivityOpenedEvent.put("Source", "Home");
		mAnalyticsManager.logFirebaseEvent("Opened_Querious_AI_Screen", logEventActivityOpenedEvent);
	}

	/**
	 * Only starts the embed-id fetch; the card is hidden later by the fetch callback, and when
	 * community is disabled this method leaves the card's visibility unchanged.
	 */
	private void updateCommunityVisibility() {
		if (AppUtils.isCommunityEnabledForTitle()) {
			getEmbedIds();
		}
	}

	private void updateQueriousCardVisibility() {
		if (AppUtils.isQueriousAIEnabledForTitle(mContext)) {
			binding.queriousCard.setVisibility(View.VISIBLE);
		} else {
			binding.queriousCard.setVisibility(View.GONE);
		}
	}

	private void updateDrugShortageVisibility() {
		if (AppUtils.isDrugShortageEnabledForTitle()) {
			binding.drugShortageCard.setVisibility(View.VISIBLE);
		} else {
			binding.drugShortageCard.setVisibility(View.GONE);
		}
	}

	/**
	 * Nurse titles get the nurse label; other titles get the beats label, and the card is hidden
	 * only when the title asks for it; nothing here shows the card again once it has been hidden.
	 */
	private void updateNurseBeatAndMedBeats()
	{
		if(AppUtils.nurseBeatsEnabledForThisTitle(mContext))
		{
			binding.favouritesNotesCardTextview.setText(getString(R.string.nursebeats_txt));
		}
		else {
			binding.favouritesNotesCardTextview.setText(getString(R.string.medbeats_text));

			if(BaseActivity.title != null && BaseActivity.title.ismHideMedBeats())
				binding.favouritesNotesCard.setVisibility(View.GONE);
		}
	}
	/**
	 * Both toolbar buttons need mDrawerListener or the cart action; the drawer opens only when the
	 * host implements the drawer interface.
	 */
	private void setupToolbar() {
		ImageButton galaxyButton = binding.homeToolbar.galaxy;
		mShoppingCart = binding.homeToolbar.imgCart;

		galaxyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.isServiceRunning()) {
					Toast.makeText(getActivity(), getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
				} else {
					// Opens the drawer and then shows a hint toast naming what it contains.
					mDrawerListener.openDrawer(v);
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_open_galaxy_apps), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mShoppingCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shoppingCartClickAction();
			}
		});
	}

	/**
	 * The favourites and notes button opens FavouritesNotesFragment after the same download and subscription
	 * checks.
	 */
	private void setupBottomBar() {
		FloatingActionButton search = binding.homeBottombar.search;
		ImageButton settingsButton = binding.homeBottombar.navigationForward;
		ImageButton favouritesNotesButton = binding.homeBottombar.toolbarBtnClose;

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same download guard as the other buttons, then the drawer opens and a
				// settings-opened event is logged.
				if (AppUtils.isServiceRunning()) {
					Toast.makeText(getActivity(), getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
				} else {
					mDrawerListener.openDrawer(v);
					HashMap<String, String> eventMapAccessed = new HashMap<>();
					mAnalyticsManager.logFirebaseEvent("Opened_Settings", eventMapAccessed);
				}
			}
		});

		favouritesNotesButton.setOnClickListener(view -> {
			if (AppUtils.isServiceRunning()) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
			} else if (AppUtils.checkIfIndexListExists(mContext)) {
				if (!BillingUtilsKt.isInAppSubscriptionModelActive()) {

					BillingUtilsKt.showInAppOrSubscriptionExpiredDialog(getActivity(), false);
					return;
				}
				// Added to the back stack so Back returns to the home screen.
				getFragmentManager().beginTransaction().replace(R.id.fragment_container, new FavouritesNotesFragment()).addToBackStack(null).commit();
			} else {
				if (!ConnectionDetector.isConnected())
					DialogUtils.showAlertDialog(getActivity(), getResources().getString(R.string.dialog_title_no_internet), getResources().getString(R.string.message_connect_internet));
				else
					DialogUtils.showAlertDialog(getActivity(), "", "No Content Available");
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isServiceRunning()) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
				} else if (AppUtils.checkIfIndexListExists(mContext)) {
					// Reloads the lists and selects the one stored as "Main Index.json" before
					// opening the browser with search shown.
					SkyscapeTitleAPI titleManager = mListener.getTitleManager();
					String customerId = PrefUtils.getSkyscapeCustomerId();
					String productKeyName = getResources().getString(R.string.product_key_name);
					try {
						if (titleManager != null) {
							boolean isPurchase = DataManager.getInstance(getActivity()).isPurchasedUser();
							String productId = isPurchase ? productKeyName + "." + PrefUtils.getPurchasedEdition() : productKeyName + "." + BaseActivity.title.getSample();
							mHierarchicalLists = titleManager.getHierarchicalList(customerId, productId, isPurchase);
						}
						// Tracks the position of each list, e.g. lists [A, B, Main Index.json]
						// store index 2; when no name matches, the previously stored index stays.
						int i = -1;
						// With no title manager the previously loaded lists are reused; an
						// exception here is printed and the browser is not opened.
						for (HierarchicalList hierarchicalList : mHierarchicalLists) {
							i++;

							if (hierarchicalList.getFileName() != null && hierarchicalList.getFileName().equalsIgnoreCase("Main Index.json")) {
								PrefUtils.setLastSelectedIndex(i);
								break;
							}
						}

						launchHierarchicalListFragment(false, true);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (!ConnectionDetector.isConnected())
						DialogUtils.showAlertDialog(getActivity(), getResources().getString(R.string.dialog_title_no_internet), getResources().getString(R.string.message_connect_internet));
					else
						DialogUtils.showAlertDialog(getActivity(), "", "No Content Available");
				}
			}
		});
	}

	@Override
	public void showInfoPopup() {		
		// Acts as a toggle: a first call shows the popup with a 15 second auto-close, a second
		// call closes it.
		if(!mIsInfoPopShown){
			mInfoPopupWindow = new PopupWindow(mInfoPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
			mPopupContainer.setVisibility(View.VISIBLE);
			mInfoPopupWindow.showAtLocation(mInfoPopupView, Gravity.CENTER_HORIZONTAL, 0, -40);
			mIsInfoPopShown = true;
			// Captured so the delayed close can tell whether the popup it was scheduled for is
			// still the current one.
			final PopupWindow shownPopup = mInfoPopupWindow;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// A popup closed and opened again since then keeps its own 15 s.
					if (shownPopup != mInfoPopupWindow) {
						return;
					}
					mInfoPopupWindow.dismiss();
					mPopupContainer.setVisibility(View.INVISIBLE);
					mIsInfoPopShown = false;
				}
			}, 15000);
			// The header image is updated only when a contents logo exists; otherwise the layout's
			// own image stays.
			if(mLogoFromContents != null){
				mPopupTitleImage.setImageBitmap(mLogoFromContents);
			}
		}else{			
			mInfoPopupWindow.dismiss();
			mPopupContainer.setVisibility(View.INVISIBLE);
			mIsInfoPopShown = false;
		}
	}

	@Override
	public void shoppingCartClickAction() {
		// Order matters: the download guard first, then a missing title (shown as a connectivity
		// problem), then the carousel check.
		if (AppUtils.isServiceRunning()) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
		} else if(BaseActivity.title == null){
			DialogUtils.showAlertDialog(getActivity(), getResources().getString(R.string.dialog_title_no_internet), getResources().getString(R.string.no_internet_msg));
		}else if(!isCatalogAvailable()){
			Map<String, String> eventMapAccessed = new HashMap<>();
			eventMapAccessed.put("Source", "Home");
			mAnalyticsManager.logFirebaseEvent("Opened_Purchase_Screen", eventMapAccessed);
			launchPurchaseScreenWithoutCarousel();
		}else {
			Map<String, String> eventMapAccessed = new HashMap<>();
			eventMapAccessed.put("Source", "Home");
			mAnalyticsManager.logFirebaseEvent("Opened_Purchase_Screen", eventMapAccessed);
			launchPurchaseScreenWithCarousel();
		}
	}

	/**
	 * Refreshes BaseActivity.catalog as a side effect; with no title manager the images flag stays
	 * false, so the result is false whatever catalog is stored.
	 */
	private boolean isCatalogAvailable(){
		SkyscapeTitleAPI titleManager = mListener.getTitleManager();
		boolean isCatalogImagesAvailable = false;
		if (titleManager != null) {
			BaseActivity.catalog = titleManager.getCatalog();
			isCatalogImagesAvailable = titleManager.checkIfCatalogImagesAvailable();
		}
		return BaseActivity.catalog!= null && isCatalogImagesAvailable;
	}

	/**
	 * Reloads only the labels and progress views, not the index lists or the logo.
	 */
	@Override
	public void titleContentChanged(Long timestamp) {
		loadData();
	}

	private void setTitleInfoAndIsReceiptAvailable()
	{
		// The title must be loaded first, because the receipt step does nothing while
		// BaseActivity.title is null.
		setTitleInformationFromMainManifest();
		if (!AppUtils.isServiceRunning()) {
			setIsReceiptAvailableAndPurchasedEdition();
		}
	}

	/**
	 * Returns null when no title is loaded; otherwise the location prefix, the store path, the
	 * product id and the contents folder joined by separators, e.g. prefix + "S/K.ed2/" + contents
	 * folder.
	 */
	private String getTopicStorePath(){
		String topicStorePath = null;
		String productKeyName = getResources().getString(R.string.product_key_name);
		if (BaseActivity.title != null) {
			boolean isPurchase = DataManager.getInstance(getActivity()).isPurchasedUser();
			String productId = isPurchase ? productKeyName + "." + PrefUtils.getPurchasedEdition() : productKeyName + "." + BaseActivity.title.getSample();
			topicStorePath = TitleSchemaHelper.LOCATION_FILE + TitleSchemaHelper.getTitleStorePath(getActivity().getApplicationContext(), PrefUtils.getSkyscapeCustomerId(), isPurchase) + File.separator + productId + File.separator + TitleSchemaHelper.LOCATION_CONTENTS;
		}
		return topicStorePath;
	}

	/**
	 * Picks which list the browser opens and passes it whole in the intent along with the sample
	 * and search flags.
	 */
	private void launchHierarchicalListFragment(boolean viewSampleTopics, boolean showSearch){
		SkyscapeTitleAPI titleManager = mListener.getTitleManager();
		String customerId = PrefUtils.getSkyscapeCustomerId();
		String productKeyName = getResources().getString(R.string.product_key_name);
		try {
			List<HierarchicalList> hierarchicalList = null;
			if(titleManager != null){
				boolean isPurchase = DataManager.getInstance(getActivity()).isPurchasedUser();
				String productId = isPurchase?productKeyName + "." + PrefUtils.getPurchasedEdition():productKeyName + "." + BaseActivity.title.getSample();
				hierarchicalList = titleManager.getHierarchicalList(customerId, productId, isPurchase);
			}
			// Defaults to the first list; a failure while building the intent is printed and
			// nothing is launched.
			HierarchicalList list = hierarchicalList.get(0);
			// Select previously selected hierarchical list
			int lastSelectedIndex = PrefUtils.getLastSelectedIndex();

			// A stored index is used only if it is set (not -1) and still in range for the freshly
			// loaded lists.
			if(lastSelectedIndex != -1 && lastSelectedIndex < hierarchicalList.size())
			{
				list = hierarchicalList.get(lastSelectedIndex);
			}
			else
			{
				// Without a usable stored index, the main contents list is chosen; the loop does
				// not stop, so the last match wins.
				for (HierarchicalList indexList : hierarchicalList) {
					if (indexList.getFileName() != null && indexList.getFileName().equalsIgnoreCase(TitleSchemaHelper.MAIN_CONTENTS_FILE)) {
						list = indexList;
					}
				}
			}

			Intent intent = new Intent(getActivity(), SplitScreenActivity.class);
			intent.putExtra("VIEW_SAMPLE_TOPICS", viewSampleTopics);
			intent.putExtra("SHOW_SEARCH", showSearch);
			intent.putExtra("HIERARCHICAL_LIST", list);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Started from the activity, so the result goes to the activity with request code 7
			// rather than to this fragment.
			getActivity().startActivityForResult(intent, 7);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendViewTopicEventForAnalytics(String topicName, String topicType) {
		Map<String, String> eventMapTopicViewed = new HashMap<>();
		eventMapTopicViewed.put("TopicName", topicName);
		eventMapTopicViewed.put("TopicType", topicType);
		mAnalyticsManager.logFirebaseEvent("Viewed_Topic", eventMapTopicViewed);
	}

	/**
	 * Hides this fragment, then replaces the container and adds to the back stack so Back returns
	 * here; the keyword argument carries the history anchor.
	 */
	private void launchTopicFragment(String keyword, String topicUrl, String topicTitle, String topicId){
		TopicFragment fragment = TopicFragment.newInstance(topicUrl, topicTitle, keyword, topicId, false, false);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.hide(this);
		fragmentTransaction.replace(R.id.fragment_container, fragment, "TopicFragment").addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Returns null when there is no title manager or the manager finds no topic for the id.
	 */
	private Topic getTopic(String targetId) {
		SkyscapeTitleAPI titleManager = mListener.getTitleManager();
		Log.i(TAG, "getTopic titleManager :: " + titleManager);
		String customerId = PrefUtils.getSkyscapeCustomerId();
		String productKeyName = getResources().getString(R.string.product_key_name);
		Topic topic = null;
		if (titleManager != null) {
			boolean isPurchase = DataManager.getInstance(getActivity()).isPurchasedUser();
			String productId = isPurchase ? productKeyName + "." + PrefUtils.getPurchasedEdition() : productKeyName + "." + BaseActivity.title.getSample();
			topic = titleManager.getTopic(customerId, productId, targetId, isPurchase);
		}
		return topic;
	}

	/**
	 * mContext must be a HomeActivity; the result returns to that activity with request code 2.
	 */
	private void launchPurchaseScreenWithCarousel(){
		Intent intent = new Intent(getActivity(), PurchaseActivity.class);
		intent.putExtra("show_carousel", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((HomeActivity)mContext).startActivityForResult(intent, 2);
	}

	private void launchPurchaseScreenWithoutCarousel(){
		Intent intent = new Intent(getActivity(), PurchaseActivity.class);
		intent.putExtra("show_carousel", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((HomeActivity)mContext).startActivityForResult(intent, 2);
	}

	/**
	 * Skipped when there is no title manager.
	 */
	private void deleteSampleContentsIfExists(){
		SkyscapeTitleAPI titleManager = mListener.getTitleManager();
		if(titleManager != null){

			titleManager.deleteSampleContents();
		}
	}

	/**
	 * Runs only when both the manager and the title exist; a receipt stores its product id and
	 * edition from slots 0 and 1, and no receipt clears both and the receipt flag.
	 */
	private void setIsReceiptAvailableAndPurchasedEdition(){
		SkyscapeTitleAPI titleManager = mListener.getTitleManager();
		String customerId = PrefUtils.getSkyscapeCustomerId();
		if(titleManager != null && BaseActivity.title != null){
			boolean receiptAvailable = titleManager.checkIfReceiptAvailable(customerId);
			PrefUtils.markReceiptAvailable(receiptAvailable);
			if(receiptAvailable){
				String productDetails[] = titleManager.getPurchaseDetailsFromReceipt(customerId);
				PrefUtils.setPurchasedProductId(productDetails[0]);
				PrefUtils.setPurchasedEdition(productDetails[1]);
			}else{
				PrefUtils.setPurchasedProductId(null);
				PrefUtils.setPurchasedEdition(null);
				PrefUtils.markReceiptAvailable(false);
			}

		}
	}

	/**
	 * Replaces the shared BaseActivity.title with the manager's copy for this product key.
	 */
	private void setTitleInformationFromMainManifest(){
		SkyscapeTitleAPI titleManager = mListener.getTitleManager();
		if(titleManager != null){
			BaseActivity.title = titleManager.getTitle(getResources().getString(R.string.product_key_name));
		}		
	}

	/**
	 * Reports only the info popup's state, not the history popup's.
	 */
	public boolean getPopStatus(){

		return mIsInfoPopShown;
	}

	/**
	 * Hides the overlay without persisting the collapsed state or logging a close event.
	 */
	public void hideCommunity(){
		blurView.setVisibility(View.GONE);
		isBlurViewVisible = false;
	}
	
	public boolean isBlurViewVisible(){
		return isBlurViewVisible;
	}

	/**
	 * A no-op before the first showInfoPopup call, since the window is created there.
	 */
	public void dismissInfoPopUp(){
		if(mInfoPopupWindow != null){
			mInfoPopupWindow.dismiss();
			mPopupContainer.setVisibility(View.INVISIBLE);
			mIsInfoPopShown = false;
		}
	}
	/**
	 * A no-op until the history popup has been created at least once.
	 */
	public void dismissHistoryPopUp(){
		if(mHistoryPopupWindow != null){
			mHistoryPopupWindow.dismiss();
			mPopupContainer.setVisibility(View.INVISIBLE);
			mIsHistoryPopShown = false;
		}
	}

	/**
	 * Also called from titleContentChanged, so it must be safe to repeat; every view it touches is
	 * overwritten rather than appended to.
	 */
	private void loadData() {

		// Titles whose key appears in the no-author list show the editor alone; others show the
		// authors label followed by the editor.
		if (getActivity().getResources().getString(R.string.product_list_no_author).contains(getActivity().getResources().getString(R.string.product_key_name))) {
			mAuthorEditor.setText(getActivity().getResources().getString(R.string.editor));
		} else {
			mAuthorEditor.setText(getActivity().getResources().getString(R.string.label_authors) + " " + getActivity().getResources().getString(R.string.editor));
		}
		try {
			// The version resource is a format string filled with the package's version name,
			// prefixed by the short title name.
			mAppVersion.setText(getResources().getString(R.string.shortName) + " " + String.format(Locale.getDefault(), getActivity().getResources().getString(R.string.version), getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
			FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
			FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
			e.printStackTrace();
		}

		SkyscapeTitleAPI titleManager = mListener.getTitleManager();
		Log.i(TAG, "loadData titleManager :: " + titleManager);
		if (titleManager != null) {
			if (BaseActivity.title != null && BaseActivity.title.getEditions() != null) {
				// The edition label is set to each edition whose id matches the downloaded one;
				// when none matches, the previous text remains.
				String editionId = getDownloadedEdition();
				for (Edition edition : BaseActivity.title.getEditions()) {
					if (edition.getEditionId().equals(editionId)) {
						String longDisplayName = edition.getLongDisplayName();
						mEditionDisplayName.setText(longDisplayName);
					}
				}
			}

			// The progress views follow the download service's state, which covers a download that
			// started while this view did not exist.
			if (AppUtils.isServiceRunning()) {
				mDownloadProgressText.setVisibility(View.VISIBLE);
				mDownloadProgressBarText.setVisibility(View.VISIBLE);
				mDownloadProgressIndicator.setVisibility(View.VISIBLE);
			} else {
				mDownloadProgressText.setVisibility(View.INVISIBLE);
				mDownloadProgressBarText.setVisibility(View.INVISIBLE);
				mDownloadProgressIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Purchasers get the stored purchased edition; others get the title's current edition, so
	 * BaseActivity.title must be set for them.
	 */
	private String getDownloadedEdition(){
		boolean isPurchase = DataManager.getInstance(getActivity()).isPurchasedUser();
		String editionId = isPurchase ? PrefUtils.getPurchasedEdition() : BaseActivity.title.getCurrentEdition();
		return editionId;
	}

	private void checkForNewInAppNotification() {
		SharedPreferanceManager sharedPreferanceManager = SharedPreferanceManager.getInstance();
		// Shows the pending in-app notification once: the shown flag is set only after the popup
		// has been displayed.
		if(sharedPreferanceManager.isNewNotificationReceived() ) {
			HashMap<String, String> notificationMessageMap = new HashMap<>();
			try {
				String pushNotification = sharedPreferanceManager.getPushToInAppNotificationsArraylist();
				// An empty stored string skips the popup and leaves the shown flag unset.
				if(!pushNotification.contentEquals("")) {
					JSONObject jsonObject = new JSONObject(pushNotification);
					Iterator<String> keys = jsonObject.keys();
					// Flattens the top-level JSON into a string map, e.g. {"title":"A","count":2}
					// becomes title to "A" and count to "2".
					while(keys.hasNext()) {
						String key = keys.next();
						notificationMessageMap.put(key, jsonObject.get(key).toString());

					}
					NotificationPopUpFragment notificationPopUpFragment = new NotificationPopUpFragment();
					Bundle args = new Bundle();
					args.putSerializable("DATA_RECEIVED", notificationMessageMap);
					notificationPopUpFragment.setArguments(args);
					notificationPopUpFragment.show(getChildFragmentManager().beginTransaction(), "notificationPopUpFragment");
					sharedPreferanceManager.setNewNotificationShowedFlagAs(true);
				}

			} catch (Exception e) {
				FileLogger.log(StandaloneApplication.getAppContext(), e.getMessage());
				FileLogger.log(StandaloneApplication.getAppContext(), e.getLocalizedMessage());
				FileLogger.log(StandaloneApplication.getAppContext(), e.toString());
				e.printStackTrace();
			}

		}
	}

	@Override
	public void loadIndices() {
		Log.i(TAG, "loadIndices");
		
		// Without local index lists the label stays hidden and bindIndices reuses any lists
		// already held.
		if (AppUtils.checkIfIndexListExists(mContext)) {
			mIndicesLabel.setVisibility(View.VISIBLE);
			
			SkyscapeTitleAPI titleManager = mListener.getTitleManager();
			Log.i(TAG, "loadIndices titleManager :: " + titleManager);
			final String customerId = PrefUtils.getSkyscapeCustomerId();
			if (titleManager != null) {
				final boolean isPurchase = DataManager.getInstance(getActivity()).isPurchasedUser();
				// Captured as finals so the background task uses the values of this call.
				final String productId = isPurchase ? productKey + "." + PrefUtils.getPurchasedEdition() : productKey + "." + BaseActivity.title.getSample();

				// Load the lists off the main thread, then bind them on the UI thread
				AsyncTask.execute(() -> {

					// The list is read on a background thread; only the UI step below touches
					// views.
					List<HierarchicalList> updatedHierarchicalLists = titleManager.getHierarchicalList(customerId, productId, isPurchase);

					Activity activity = getActivity();
					// The fragment may have been detached while the read ran, in which case the
					// result is dropped.
					if (activity != null && isAdded()) {
						activity.runOnUiThread(() -> {

							// Assigned on the UI thread so bindIndices and the click handlers
							// never see a half-updated field.
							mHierarchicalLists = updatedHierarchicalLists;

							bindIndices();

						});
					}

				});
			} else {
				// With no title manager the lists already held are bound again.
				bindIndices();
			}
		} else {
			bindIndices();
		}
		
	}

	/**
	 * Binds nothing when the lists are null or empty, so an older adapter and the
	 * indices-available flag stay as they were.
	 */
	private void bindIndices() {
		if (mHierarchicalLists != null && !mHierarchicalLists.isEmpty()) {

			if (mIndexAdapter != null) {
				mIndexAdapter.notifyDataSetChanged();
			}

			// The adapter takes the field cast to ArrayList, so mHierarchicalLists must hold an
			// ArrayList.
			mIndexAdapter = new IndexSelectionAdapter(getActivity().getApplicationContext(),
					(ArrayList<HierarchicalList>) mHierarchicalLists,
					new IndexSelectionAdapter.onItemClickListener() {
						@Override
						public void onItemClick(HierarchicalList hierarchicalList) {
							// The download state and connectivity are read at tap time, not when
							// the adapter was built.
							boolean isDownloadServiceRunning = AppUtils.isServiceRunning();
							boolean isUserInternetConnected = new ConnectionDetector(getActivity().getApplicationContext()).isConnectedToInternet();

							SkyscapeTitleAPI titleManager = mListener.getTitleManager();
							Log.i(TAG, "titleManager in IndexSelectionAdapter inner class :: " + titleManager);
							if (isDownloadServiceRunning) {
								Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
							} else if (AppUtils.checkIfIndexListExists(getActivity().getApplicationContext())) {
								Log.i(TAG, "hierarchicalList :: " + hierarchicalList);
								Intent intent = new Intent(getActivity(), SplitScreenActivity.class);
								intent.putExtra("VIEW_SAMPLE_TOPICS", false);
								intent.putExtra("SHOW_SEARCH", false);
								intent.putExtra("HIERARCHICAL_LIST", hierarchicalList);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// Same launch as launchHierarchicalListFragment but with the
								// tapped list, result code 7 on the activity.
								getActivity().startActivityForResult(intent, 7);
							} else {
								if (!isUserInternetConnected)
									DialogUtils.showAlertDialog(getActivity(), getResources().getString(R.string.dialog_title_no_internet), getResources().getString(R.string.message_connect_internet));
								else
									DialogUtils.showAlertDialog(getActivity(), getResources().getString(R.string.longName), getResources().getString(R.string.content_not_available_msg));
							}
						}
					});

			mIndicesList.setAdapter(mIndexAdapter);

			// Set only after a non-empty list has been bound.
			PrefUtils.setIndicesAvailable(true);
		}

	}

	@Override
	public String getFragmentTag() {
		return "HomeScreenFragment";
	}

	/**
	 * Re-shows the views if they were hidden; e.g. progress 42 shows the download message plus "
	 * 42%", "42%" on the bar text, and bar value 42.
	 */
	@Override
	public void updateProgress(int progress){
		if(mDownloadProgressText.getVisibility() != View.VISIBLE){
			mDownloadProgressText.setVisibility(View.VISIBLE);
			mDownloadProgressBarText.setVisibility(View.VISIBLE);
			mDownloadProgressIndicator.setVisibility(View.VISIBLE);
		}

		mDownloadProgressText.setText(getActivity().getResources().getString(R.string.download_progress_msg) + " " + progress + "%");
		mDownloadProgressBarText.setText(Integer.toString(progress) + "%");
		mDownloadProgressIndicator.setProgress(progress);
	}

	/**
	 * Hides the progress views, confirms success, then reloads everything except the logo.
	 */
	@Override
	public void extractionCompleted(){
		mDownloadProgressText.setVisibility(View.INVISIBLE);
		mDownloadProgressBarText.setVisibility(View.INVISIBLE);
		mDownloadProgressIndicator.setVisibility(View.INVISIBLE);
		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.download_success_msg), Toast.LENGTH_LONG).show();		
		loadData();
		loadIndices();
		updateCommunityVisibility();
		updateQueriousCardVisibility();
		updateDrugShortageVisibility();
		updateNurseBeatAndMedBeats();

	}

	@Override
	public void showExtractionStartMessage(){
		// Only the message changes; visibility stays as updateProgress left it.
		mDownloadProgressText.setText(getActivity().getResources().getString(R.string.extraction_start_msg));
	}

	@Override
	public void showExtractionWaitMessage(){
		mDownloadProgressText.setText(getActivity().getResources().getString(R.string.extraction_wait_msg));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		// Results arrive here only when something forwards them to this fragment.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 5 && data != null){
			// The returned display name is matched against the current lists; a match is stored as
			// the last selected index before the browser opens.
			String whichIndex = data.getStringExtra("selected_index");
			int i = -1;
			// A name that matches no list keeps the index saved before.
			for (HierarchicalList hierarchicalList : mHierarchicalLists) {
				i++;

				if (whichIndex.equals(hierarchicalList.getDisplayName())) {
					PrefUtils.setLastSelectedIndex(i);
					break;
				}
			}
			launchHierarchicalListFragment(false, false);
		}		
		// A purchase result asking for sample topics reloads the lists, selects the main contents
		// list, and opens the browser in sample mode.
		if(requestCode == 2 && data != null){
			boolean viewSampleContents = data.getBooleanExtra("view_sample_topics", false);
			if(viewSampleContents){
				SkyscapeTitleAPI titleManager = mListener.getTitleManager();
				Log.i(TAG, "onActivityResult titleManager :: " + titleManager);
				String customerId = PrefUtils.getSkyscapeCustomerId();
				String productKeyName = getResources().getString(R.string.product_key_name);
				if (titleManager != null) {
					boolean isPurchase = DataManager.getInstance(getActivity()).isPurchasedUser();
					String productId = isPurchase ? productKeyName + "." + PrefUtils.getPurchasedEdition() : productKeyName + "." + BaseActivity.title.getSample();
					// With no title manager the lists loaded earlier are used for the main
					// contents search.
					mHierarchicalLists = titleManager.getHierarchicalList(customerId, productId, isPurchase);
				}
				// Mark the toc list as last selected index
				int i = -1;
				for (HierarchicalList hierarchicalList : mHierarchicalLists) {
					i++;
					if (hierarchicalList.getFileName() != null && hierarchicalList.getFileName().equalsIgnoreCase(TitleSchemaHelper.MAIN_CONTENTS_FILE)) {

						PrefUtils.setLastSelectedIndex(i);
						break;
					}
				}
				launchHierarchicalListFragment(true, false);
			}
		}
	}

	/**
	 * Compares edition numbers after removing "ed", e.g. purchased "ed5" and current "ed6" give 6
	 * > 5, so true; any parse or null failure returns false.
	 */
	public boolean isNewEditionAvailable(){
		boolean newEditionAvailable = false;
		try{
			int purchasedItemEditionNumber = Integer.parseInt(PrefUtils.getPurchasedEdition().replace("ed", ""));
			int currentEditionNumber = Integer.parseInt(BaseActivity.title.getCurrentEdition().replace("ed", ""));
			if(currentEditionNumber > purchasedItemEditionNumber)
				newEditionAvailable = true;
		}
		catch(Exception e){

		}		
		return newEditionAvailable;
	}


	/**
	 * Purchasers with a stored edition get that edition's contents logo, others the title's sample
	 * logo, and the drawable resource is used when neither exists.
	 */
	@Override
	public void updateHomescreenTitleLogo(){
		SkyscapeTitleAPI titleManager = mListener.getTitleManager();
		String customerId = PrefUtils.getSkyscapeCustomerId();
		String productKeyName = getResources().getString(R.string.product_key_name);
		Bitmap logoFromAssets = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.home_logo);
		mLogoFromContents = null;
		if (titleManager != null) {
			Boolean isPurchase = DataManager.getInstance(getActivity()).isPurchasedUser();
			if(isPurchase && PrefUtils.getPurchasedEdition() != null)
				mLogoFromContents = titleManager.getTitleLogoFromContents(customerId, productKeyName + "." + PrefUtils.getPurchasedEdition(), isPurchase);
			else if(BaseActivity.title != null)
				mLogoFromContents = titleManager.getTitleLogoFromContents(customerId, productKeyName + "." + BaseActivity.title.getSample(), isPurchase);
			// Falls back to the bundled drawable when the contents have no logo.
			logoFromAssets = mLogoFromContents!= null?mLogoFromContents:logoFromAssets;
		}

		if(mLogoFromContents != null)
			mTitleLogo.setImageBitmap(mLogoFromContents);
		else
			mTitleLogo.setImageBitmap(logoFromAssets);
	}

	@Override
	public void cancelDownload()
	{
		// Resets the text to 0% and the bar to 0, so the next download starts from a clean
		// display.
		mDownloadProgressText.setVisibility(View.INVISIBLE);
		mDownloadProgressBarText.setVisibility(View.INVISIBLE);
		mDownloadProgressText.setText(getActivity().getResources().getString(R.string.download_progress_msg) + " 0%");
		mDownloadProgressIndicator.setVisibility(View.INVISIBLE);
		mDownloadProgressIndicator.setProgress(0);
		DialogUtils.showAlertDialog(getActivity(), getResources().getString(R.string.download_warning_title), getResources().getString(R.string.download_failed_msg));
	}

	@Override
	public void downloadPaused()
	{
		Log.i(TAG, "downloadPaused");
		// The dialog is stored so downloadResumed can close it; a second pause overwrites the
		// reference with the new dialog.
		mPausedDialog = DialogUtils.showAlertDialog(
				getActivity(), "Download Paused", "Please check your internet connection");
	}

	@Override
	public void downloadResumed()
	{
		Log.i(TAG, "downloadPaused");
		// Closes the pause dialog only if it is still showing; the resumed toast appears either
		// way.
		if (mPausedDialog != null && mPausedDialog.isShowing()) {
			mPausedDialog.dismiss();
		}
		Toast.makeText(getActivity(), getString(R.string.download_resumed), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so a notification that arrives while the app is in the
		// background is shown on return.
		checkForNewInAppNotification();

		mShoppingCart.setEnabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the binding; the view fields cached in onCreateView still point to the old
		// views.
		binding = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so the AI query card cannot call into a destroyed host.
		fragmentInteractionListener = null;
	}


	/**
	 * Runs on a background thread because the advertising id lookup blocks; failures are only
	 * logged.
	 */
	private void determineAdvertisingInfo() {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(StandaloneApplication.getAppContext());
					// With ad tracking limited, the stored id is cleared; otherwise an event is
					// logged only when the id differs from the stored one, e.g. stored "a1" and
					// fetched "b2" log "b2", and the new id is stored either way.
					if(info.isLimitAdTrackingEnabled() == false){
						String advertisingId = info.getId();
						if (PrefUtils.getAddvertisingId() == null || !PrefUtils.getAddvertisingId().equals(advertisingId)) {
							HashMap<String, String> advertisingIdEvent = new HashMap<String, String>();
							advertisingIdEvent.put("advertising_id", advertisingId);
							mAnalyticsManager.logFirebaseEvent("advertising_id_event", advertisingIdEvent);
						}
						PrefUtils.storeAddvertisingID(advertisingId);
					}else{
						PrefUtils.storeAddvertisingID(null);
					}
				} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
					FileLogger.log(StandaloneApplication.getAppContext(),e.getMessage());
					FileLogger.log(StandaloneApplication.getAppContext(),e.getLocalizedMessage());
					FileLogger.log(StandaloneApplication.getAppContext(),e.toString());
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Writes the embed id and the stored user details to the debug log and records a
	 * community-accessed event.
	 */
	private void logCommunityAccess() {

		if (cvCommunity != null) {
			String email = PrefUtils.getSkyscapeUserName();
			String customerId = PrefUtils.getSkyscapeCustomerId();
			String firstName = PrefUtils.getFirstName();
			String lastName = PrefUtils.getLastName();

			// Log community user details
			Log.d("community_testing", "EMBED ID: " + embedId);
			Log.d("community_testing", "EMAIL: " + email);
			Log.d("community_testing", "CUSTOMER ID: " + customerId);
			Log.d("community_testing", "FIRST NAME: " + firstName);
			Log.d("community_testing", "LAST NAME: " + lastName);
			AnalyticsManager.communityAccessed(AnalyticsManager.AccessFrom.HOME);

		}

	}


	// Fetches the community embed ids and hides the community card if none matches this title
	public void getEmbedIds() {
		// The service may return no call; then nothing is fetched and the card keeps its current
		// visibility.
		Call<List<EmbedIdModelItem>> embedIdModelItemCall = WebServiceManager.getINSTANCE().getEmbedIds();

		if (embedIdModelItemCall != null) {
			embedIdModelItemCall.enqueue(new Callback<List<EmbedIdModelItem>>() {
				@Override
				public void onResponse(Call<List<EmbedIdModelItem>> call, Response<List<EmbedIdModelItem>> response) {
					if (response.isSuccessful()) {

						// Each successful response replaces the list wholesale before the title's
						// key is matched again.
						embedIdList.clear();
						embedIdList.addAll(response.body());

						/* check embed id */
						getEmbedIdFromList();
						// A successful response with no matching item hides the card; an
						// unsuccessful response leaves it unchanged.
						if(embedId == null || TextUtils.isEmpty(embedId)){
							cvCommunity.setVisibility(View.GONE);
						}
					}


				}

				@Override
				public void onFailure(Call<List<EmbedIdModelItem>> call, Throwable t) {
					// Network failure hides the card for this view.
					cvCommunity.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Takes the first item whose key matches after trimming and ignoring case, e.g. productKey
	 * "abc " matches "ABC", and productKey then becomes "ABC"; with no match embedId keeps its
	 * previous value.
	 */
	private void getEmbedIdFromList() {
		for (int i = 0; i < embedIdList.size(); i++) {

			if (embedIdList.get(i).getProductKey().trim().equalsIgnoreCase(productKey.trim())) {
				embedId = embedIdList.get(i).getEmbedId();
				productKey = embedIdList.get(i).getProductKey();
				Log.e("========getEmbedIdFromList==", " " + embedId);
				break;
			}

		}
	}
}
