/*
 * Drives a navigable index. loadItems() parses the chosen index file on a Parser thread, and
 * showLevel() filters the result and fills the adapter. Going down pushes the current level onto
 * mParentLevels, and the up button pops it. Topics are resolved through the host's title API and
 * opened in the split screen through ISplitScreenUtils; swipes step to the previous or next topic
 * in the shown level. On a tablet the first reachable topic opens automatically once both the
 * parse and the title service are ready, whichever comes last.
 */
package com.telbeza.lonestar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SelectIndexActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.databinding.FragmentHierarchicalListBinding;
import com.telbeza.lonestar.managers.DataManager;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Item;
import com.telbeza.lonestar.repository.models.Parser;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.repository.parsertasks.ParseResult;
import com.telbeza.lonestar.util.AppUtils;
import com.telbeza.lonestar.util.ISplitScreenUtils;
import com.telbeza.lonestar.util.PrefUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one index of the title (its file read by Parser) a level at a time. Choosing an entry
 * with entries below it opens that level; choosing a topic opens it through the split screen;
 * a locked entry offers the purchase screen instead. In search mode the entries are those Parser
 * finds for the typed text. With viewSampleTopics the locked entries are left out.
 */
public class HierarchicalListFragment extends BaseFragment {

    /**
     * Also returned as the fragment tag.
     */
    private static final String TAG = "HierarchicalListFragment";
    private static final String ARG_ROOT = "HIERARCHICAL_LIST";
    private static final String ARG_VIEW_SAMPLE_TOPICS = "VIEW_SAMPLE_TOPICS";
    private static final String ARG_SHOW_SEARCH = "SHOW_SEARCH";

    /**
     * Set by newInstance() and replaced in onAttach() when the host activity implements the
     * interface.
     */
    private ISplitScreenUtils mSplitScreenUtils;
    /**
     * Null when the attaching context is not a FragmentHost, and every title lookup then gives
     * nothing.
     */
    private FragmentHost mHost;
    private FragmentHierarchicalListBinding binding;
    /**
     * The index being shown. Null shows an empty list without parsing.
     */
    private HierarchicalList mRoot;
    private boolean mViewSampleTopics;
    private boolean mIsTablet;
    /**
     * The parser whose result is wanted. A callback from any other parser is ignored.
     */
    private Parser mParser;
    /**
     * True while a parse is pending. It keeps the empty message hidden and holds back the
     * first-topic launch.
     */
    private boolean mLoading;
    /**
     * The levels above the one shown, the nearest last.
     */
    private final List<List<Item>> mParentLevels = new ArrayList<>();
    /**
     * The filtered entries of the shown level, in adapter order, so list positions index it
     * directly.
     */
    private List<Item> mShownItems = new ArrayList<>();
    private ArrayAdapter<Item> mAdapter;
    /**
     * Position in mShownItems of the topic opened last, the start of a swipe; -1 when none.
     */
    private int mOpenTopicPosition = -1;
    /**
     * Per instance: once a first topic has opened, later loads in this fragment do not open
     * another.
     */
    private boolean mFirstTopicLaunched;
    private PopupWindow mPopupWindow;

    public static HierarchicalListFragment newInstance(HierarchicalList root, boolean viewSampleTopics, boolean showSearch,
                                                       ISplitScreenUtils splitScreenUtils) {
        HierarchicalListFragment fragment = new HierarchicalListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ROOT, root);
        args.putBoolean(ARG_VIEW_SAMPLE_TOPICS, viewSampleTopics);
        args.putBoolean(ARG_SHOW_SEARCH, showSearch);
        fragment.setArguments(args);
        // Kept in a field, not in the arguments.
        fragment.mSplitScreenUtils = splitScreenUtils;
        // A new split screen starts with no topic shown.
        SplitScreenActivity.isFirstTopicLaunched = false;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentHost) {
            mHost = (FragmentHost) context;
        }
        // A fragment the system recreates gets its split screen from the host again.
        if (context instanceof ISplitScreenUtils) {
            mSplitScreenUtils = (ISplitScreenUtils) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHierarchicalListBinding.inflate(inflater, container, false);
        Bundle args = requireArguments();
        mViewSampleTopics = args.getBoolean(ARG_VIEW_SAMPLE_TOPICS);
        mIsTablet = getResources().getBoolean(R.bool.isTablet);

        mAdapter = new EntryAdapter(requireContext());
        binding.listEntries.setAdapter(mAdapter);
        binding.listEntries.setOnItemClickListener((parent, view, position, id) -> onEntrySelected(position));
        // The button is visible only while a parent level exists (see showLevel()), so the pop
        // always has a level to remove.
        binding.btnListUp.setOnClickListener(v -> showLevel(mParentLevels.remove(mParentLevels.size() - 1)));
        binding.txtIndexName.setOnClickListener(v -> openIndexSelection());
        if (mIsTablet) {
            binding.btnCloseList.setVisibility(View.VISIBLE);
            binding.btnCloseList.setOnClickListener(v -> mSplitScreenUtils.closeIndexList());
        }
        if (args.getBoolean(ARG_SHOW_SEARCH)) {
            binding.editSearch.setVisibility(View.VISIBLE);
            binding.editSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit restarts the parse with the new text and returns to the top
                    // level.
                    loadItems();
                }
            });
            binding.editSearch.requestFocus();
        }
        // Null when newInstance() was given null, which shows an empty list.
        showIndex(args.getParcelable(ARG_ROOT));
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mParser != null) {
            // Stops a parse that is still running. The completion callback also checks binding,
            // for a parse that had already finished.
            mParser.interrupt();
            mParser = null;
        }
        dismissPopUp();
        // Cleared last, because the parse callback and launchFirstTopic() test it to tell that the
        // view is gone.
        binding = null;
    }

    /**
     * The title service is needed to open topics, so the tablet's first topic may wait for it.
     */
    @Override
    public void onServiceConnected() {
        // If the index finished parsing before the service connected, this is when the tablet's
        // first topic opens.
        launchFirstTopic();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Shows the index with this display name, as SelectIndexActivity returns it, and keeps it
     * as the index the home screen reopens.
     */
    public void loadSelectedIndex(String displayName) {
        List<HierarchicalList> hierarchicalLists = getHierarchicalLists();
        // The first index with exactly this display name wins, and its position is stored, e.g. 2
        // for the third index. No match changes nothing.
        for (int i = 0; i < hierarchicalLists.size(); i++) {
            if (hierarchicalLists.get(i).getDisplayName().equals(displayName)) {
                PrefUtils.setLastSelectedIndex(i);
                showIndex(hierarchicalLists.get(i));
                return;
            }
        }
    }

    /**
     * Opens the topic before the one opened last in the shown level.
     */
    public void onSwipeLeft() {
        openNeighbourTopic(-1);
    }

    /**
     * Opens the topic after the one opened last in the shown level.
     */
    public void onSwipeRight() {
        openNeighbourTopic(1);
    }

    public boolean getPopStatus() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismissPopUp() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    private void showIndex(HierarchicalList root) {
        // loadItems() also discards any navigation within the previous index.
        mRoot = root;
        binding.txtIndexName.setText(root == null ? null : root.getDisplayName());
        loadItems();
    }

    /**
     * Parses the index file off the main thread, filtered by the search text, and shows its top
     * level. A newer load replaces one still running.
     */
    private void loadItems() {
        if (mParser != null) {
            // If the old parser still delivers a result, the mParser check drops it.
            mParser.interrupt();
        }
        mParser = null;
        // Set before showLevel(), so the empty message stays hidden while a parse runs.
        mLoading = mRoot != null && mRoot.getFilePath() != null;
        mParentLevels.clear();
        // The list is emptied at once, so entries of the previous index or search cannot be tapped
        // during the parse.
        showLevel(new ArrayList<>());
        if (!mLoading) {
            return;
        }
        Parser parser = new Parser() {
            @Override
            public void onComplete(Parser completedParser, ParseResult result) {
                List<Item> items = result.getItems();
                Activity activity = getActivity();
                if (activity != null) {
                    // onComplete runs on the parser's thread. The update moves to the main thread,
                    // where mParser and binding are read.
                    activity.runOnUiThread(() -> {
                        // Drops results from a parser that a newer load replaced, or one that
                        // finished after onDestroyView().
                        if (completedParser == mParser && binding != null) {
                            mLoading = false;
                            showLevel(items);
                            launchFirstTopic();
                        }
                    });
                }
            }
        };
        try {
            parser.setInputStream(new FileInputStream(mRoot.getFilePath()));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "loadItems: " + e);
            // A missing index file counts as a finished load with no entries, so the empty message
            // shows.
            mLoading = false;
            showLevel(new ArrayList<>());
            return;
        }
        // The parser gets the search text as it was when this load began.
        parser.setSearchText(binding.editSearch.getText().toString());
        // Stored before start(), so the posted completion always compares against this parser.
        mParser = parser;
        parser.start();
    }

    private void showLevel(List<Item> items) {
        mShownItems = new ArrayList<>();
        for (Item item : items) {
            // In sample mode, locked entries are dropped before positions are assigned, so
            // positions and swipes refer only to visible entries.
            if (!(mViewSampleTopics && isLocked(item))) {
                mShownItems.add(item);
            }
        }
        // Any change of level forgets the opened topic. A right swipe then starts at -1 + 1 = 0,
        // and a left swipe starts at -2 and finds nothing.
        mOpenTopicPosition = -1;
        mAdapter.clear();
        mAdapter.addAll(mShownItems);
        binding.btnListUp.setVisibility(mParentLevels.isEmpty() ? View.GONE : View.VISIBLE);
        binding.txtEmpty.setVisibility(mShownItems.isEmpty() && !mLoading ? View.VISIBLE : View.GONE);
    }

    private void onEntrySelected(int position) {
        Item item = mShownItems.get(position);
        // The lock is checked first, so a locked entry that has entries below it never opens.
        if (isLocked(item)) {
            showLockedPopup();
        } else if (hasEntries(item)) {
            // Pushes the current list itself, so up restores exactly this level.
            mParentLevels.add(mShownItems);
            showLevel(item.items);
        } else {
            // A tap adds the topic to the back stack; swipes pass false.
            openTopic(position, true);
        }
    }

    private void openTopic(int position, boolean addToBackStack) {
        Item item = mShownItems.get(position);
        Topic topic = getTopic(item.TargetId);
        // A failed lookup leaves mOpenTopicPosition unchanged, so a later swipe continues from the
        // previous topic.
        if (topic == null) {
            Toast.makeText(getActivity(), getString(R.string.message_topic_not_available), Toast.LENGTH_LONG).show();
            return;
        }
        mOpenTopicPosition = position;
        // Sets the split screen's static flag that newInstance() resets.
        SplitScreenActivity.isFirstTopicLaunched = true;
        PrefUtils.markNavigatedFromHierarchicalList(true);
        mSplitScreenUtils.launchTopicFragment(item.Anchor, topic.getTopicUrl(), item.Name, item.TargetId,
                false, false, addToBackStack);
    }

    private void openNeighbourTopic(int step) {
        // Example: with topics at 1 and 4 and mOpenTopicPosition 1, a right swipe checks 2 and 3,
        // which are not topics, and opens 4. Past either end of the list nothing opens.
        for (int position = mOpenTopicPosition + step; position >= 0 && position < mShownItems.size(); position += step) {
            Item item = mShownItems.get(position);
            if (isTopic(item)) {
                // The walk stops at the first topic even if its lookup fails. The toast shows and
                // no further topic is tried.
                openTopic(position, false);
                return;
            }
        }
    }

    /**
     * On a tablet the topic pane starts with the first topic of the index, once both the index
     * and the title service are there.
     */
    private void launchFirstTopic() {
        // Called after each parse and on each service connection. Each guard covers one state that
        // is not ready yet, and mFirstTopicLaunched limits the launch to once.
        if (!mIsTablet || mFirstTopicLaunched || mLoading || binding == null) {
            return;
        }
        Item item = findFirstTopic(mShownItems);
        // Only the first topic found is tried. If its lookup fails, for example before the service
        // connects, nothing is marked and a later call tries again.
        Topic topic = item == null ? null : getTopic(item.TargetId);
        if (topic != null) {
            mFirstTopicLaunched = true;
            SplitScreenActivity.isFirstTopicLaunched = true;
            PrefUtils.markNavigatedFromHierarchicalList(true);
            // indexOf gives -1 when the topic sits in a sub-level, so swipes then start from the
            // ends of the top level.
            mOpenTopicPosition = mShownItems.indexOf(item);
            mSplitScreenUtils.launchFirstTopicFragment(item.Anchor, topic.getTopicUrl(), item.Name, item.TargetId, false, false);
        }
    }

    private Item findFirstTopic(List<Item> items) {
        for (Item item : items) {
            if (isLocked(item)) {
                continue;
            }
            // Depth-first: a group is searched fully before its later siblings, and a locked group
            // is skipped with everything below it.
            Item topic = hasEntries(item) ? findFirstTopic(item.items) : isTopic(item) ? item : null;
            if (topic != null) {
                return topic;
            }
        }
        return null;
    }

    private void openIndexSelection() {
        ArrayList<HierarchicalList> hierarchicalLists = getHierarchicalLists();
        // With no indices, because the service is not connected or no title is loaded, the tap
        // does nothing.
        if (!hierarchicalLists.isEmpty()) {
            Intent intent = new Intent(getActivity(), SelectIndexActivity.class);
            intent.putParcelableArrayListExtra("index_list", hierarchicalLists);
            // Started from the activity, so the result goes to the activity's onActivityResult,
            // not to this fragment.
            requireActivity().startActivityForResult(intent, 5);
        }
    }

    private void showLockedPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_locked_entry, null);
        popupView.findViewById(R.id.btn_locked_purchase).setOnClickListener(v -> {
            dismissPopUp();
            launchPurchaseScreen();
        });
        // An older popup is dismissed before its reference is replaced, so at most one is open.
        dismissPopUp();
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.showAtLocation(binding.getRoot(), Gravity.CENTER, 0, 0);
    }

    private void launchPurchaseScreen() {
        // While a download service runs, the purchase screen is refused with a message.
        if (AppUtils.isServiceRunning()) {
            Toast.makeText(getActivity(), getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(getActivity(), PurchaseActivity.class);
            intent.putExtra("show_carousel", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            requireActivity().startActivityForResult(intent, 2);
        }
    }

    /**
     * The title's indices, for the edition the user may read: the purchased one for purchasers,
     * the sample for others. Empty while the title service or the title is not there.
     */
    private ArrayList<HierarchicalList> getHierarchicalLists() {
        SkyscapeTitleAPI titleManager = mHost == null ? null : mHost.getTitleManager();
        String productId = getProductId();
        // A null productId means a non-purchaser with no title loaded.
        if (titleManager == null || productId == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(titleManager.getHierarchicalList(PrefUtils.getSkyscapeCustomerId(), productId,
                DataManager.getInstance(getActivity()).isPurchasedUser()));
    }

    private Topic getTopic(String targetId) {
        SkyscapeTitleAPI titleManager = mHost == null ? null : mHost.getTitleManager();
        String productId = getProductId();
        // An entry without a target id resolves to no topic.
        if (titleManager == null || productId == null || targetId == null) {
            return null;
        }
        return titleManager.getTopic(PrefUtils.getSkyscapeCustomerId(), productId, targetId,
                DataManager.getInstance(getActivity()).isPurchasedUser());
    }

    /**
     * "<product key>.<edition>", or null for a non-purchaser while the title is not loaded.
     */
    private String getProductId() {
        String productKey = getString(R.string.product_key_name);
        if (DataManager.getInstance(getActivity()).isPurchasedUser()) {
            return productKey + "." + PrefUtils.getPurchasedEdition();
        }
        return BaseActivity.title == null ? null : productKey + "." + BaseActivity.title.getSample();
    }

    private static boolean isLocked(Item item) {
        // Locked is a string, and only "true" in any letter case counts. Null or any other text
        // means unlocked.
        return "true".equalsIgnoreCase(item.Locked);
    }

    private static boolean hasEntries(Item item) {
        return item.items != null && !item.items.isEmpty();
    }

    private static boolean isTopic(Item item) {
        // An entry with entries below it counts as a group even when it has a target, so selecting
        // it descends.
        return item.TargetId != null && !isLocked(item) && !hasEntries(item);
    }

    /**
     * Rows of list_item_entry: the entry's name, with a lock for a locked entry or an arrow for
     * one with entries below it.
     */
    private static class EntryAdapter extends ArrayAdapter<Item> {

        EntryAdapter(Context context) {
            super(context, R.layout.list_item_entry, R.id.txt_entry_name);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled row when there is one. All three views are set each time, so
            // nothing from an earlier entry stays.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.list_item_entry, parent, false);
            Item item = getItem(position);
            ((TextView) row.findViewById(R.id.txt_entry_name)).setText(item.Name);
            ImageView state = row.findViewById(R.id.img_entry_state);
            if (isLocked(item)) {
                state.setImageResource(android.R.drawable.ic_lock_lock);
            } else if (hasEntries(item)) {
                state.setImageResource(android.R.drawable.ic_media_play);
            } else {
                // A recycled row may still show a lock or an arrow, so the image is cleared
                // explicitly.
                state.setImageDrawable(null);
            }
            return row;
        }
    }
}
