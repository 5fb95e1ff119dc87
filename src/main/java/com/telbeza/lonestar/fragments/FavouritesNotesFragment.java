/*
 * Builds a flat list on every resume. First comes a favourites heading with one row per stored
 * favourite, then text and voice note headings with one row per note file in the notes store.
 * Headings are disabled and drawn bold. A tapped favourite opens directly. A note row is matched
 * by title, first against the favourites and then against the history, and the match supplies the
 * target id or URL used to open the topic. That URL comes either from the host's title API or from
 * an existing file under the title's content folder.
 */
package com.telbeza.lonestar.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.managers.DataManager;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.repository.utils.FileUtils;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;
import com.telbeza.lonestar.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the favourite topics, the text notes and the voice notes, and opens the topic of a
 * tapped line in the home screen's container. A topic note opens its topic with the note dialog
 * on top. A section note ("<topic>: <section>") opens its topic, where the section is
 * highlighted. Notes are tied to topics by title, through the favourites and the history.
 */
public class FavouritesNotesFragment extends Fragment {

    /**
     * Gets a new adapter in every onResume().
     */
    private ListView mList;

    /**
     * One line of the list: a heading, a favourite, or a note file.
     */
    private static class Row {
        /**
         * Also the text each line shows, through toString(), which the ArrayAdapter with
         * simple_list_item_1 uses.
         */
        final String text;
        final boolean heading;
        /**
         * Set only on favourite rows. openRow() uses its being non-null to tell favourites from
         * notes.
         */
        HistoryItem favourite;
        /**
         * For a section note this is the folder name, not the displayed "<topic>: <section>" text.
         */
        String noteTopicTitle;
        boolean isSectionNote;
        boolean isVoiceNote;

        Row(String text, boolean heading) {
            this.text = text;
            this.heading = heading;
        }

        @NonNull
        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourites_notes, container, false);
        TextView title = view.findViewById(R.id.txt_favourites_notes_title);
        title.setText(TitleSchemaHelper.FAVORITES_NOTES_DISPLAY_NAME);
        mList = view.findViewById(R.id.list_favourites_notes);
        mList.setOnItemClickListener((parent, v, position, id) -> openRow((Row) parent.getItemAtPosition(position)));
        return view;
    }

    /**
     * The list is rebuilt each time, so notes added or deleted in a topic show on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        List<Row> rows = new ArrayList<>();
        rows.add(new Row(TitleSchemaHelper.FAVORITES_DISPLAY_NAME, true));
        HistoryItem[] favourites = PrefUtils.getFavoriteTopics();
        // A null favourites array leaves the heading with no rows under it.
        if (favourites != null) {
            for (HistoryItem favourite : favourites) {
                Row row = new Row(favourite.getTopicTitle(), false);
                row.favourite = favourite;
                rows.add(row);
            }
        }
        rows.add(new Row(TitleSchemaHelper.NOTES_DISPLAY_NAME, true));
        addNotes(rows, TitleSchemaHelper.NOTES_EXTENSION);
        rows.add(new Row(TitleSchemaHelper.VOICE_NOTES_DISPLAY_NAME, true));
        addNotes(rows, TitleSchemaHelper.VOICE_NOTES_EXTENSION);

        mList.setAdapter(new ArrayAdapter<Row>(requireContext(), android.R.layout.simple_list_item_1, rows) {
            @Override
            public boolean isEnabled(int position) {
                // Headings cannot be tapped, so openRow() never receives one.
                return !getItem(position).heading;
            }

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTypeface(null, getItem(position).heading ? Typeface.BOLD : Typeface.NORMAL);
                return textView;
            }
        });
    }

    /**
     * "<store>/<topic><ext>" is a topic note and "<store>/<topic>/<section><ext>" a section note.
     */
    private void addNotes(List<Row> rows, String extension) {
        // listFiles() returns null for a missing or unreadable store, and then no rows are added
        // under the heading.
        File[] files = new File(TitleSchemaHelper.getNotesStorePath(requireContext(), getString(R.string.productUUID))).listFiles();
        if (files == null) {
            return;
        }
        // File sorts by path name, so topic notes and section folders appear interleaved in name
        // order.
        Arrays.sort(files);
        for (File file : files) {
            // Text and voice notes share the store, and the two calls separate them by extension.
            // Files with the other extension are skipped in each pass.
            if (file.isFile() && file.getName().endsWith(extension)) {
                String topicTitle = stripExtension(file, extension);
                rows.add(noteRow(topicTitle, topicTitle, false, extension));
            } else if (file.isDirectory()) {
                File[] sections = file.listFiles();
                if (sections == null) {
                    continue;
                }
                Arrays.sort(sections);
                for (File section : sections) {
                    if (section.getName().endsWith(extension)) {
                        // For a folder "Fever" holding "Dosage<ext>", the row reads "Fever:
                        // Dosage" and its topic title is "Fever".
                        rows.add(noteRow(file.getName() + ": " + stripExtension(section, extension), file.getName(), true, extension));
                    }
                }
            }
        }
    }

    private static String stripExtension(File file, String extension) {
        // Callers check the suffix first. For example, "Fever" followed by a 4-character extension
        // loses its last 4 characters and gives "Fever".
        return file.getName().substring(0, file.getName().length() - extension.length());
    }

    private static Row noteRow(String text, String topicTitle, boolean isSectionNote, String extension) {
        Row row = new Row(text, false);
        row.noteTopicTitle = topicTitle;
        row.isSectionNote = isSectionNote;
        // Once rows are in the list, the extension is what tells voice rows from text rows.
        row.isVoiceNote = TitleSchemaHelper.VOICE_NOTES_EXTENSION.equals(extension);
        return row;
    }

    /**
     * Favourites open with both note flags false. For a note row, a topic text note sets
     * isFromNotes, a topic voice note sets isFromAudioNotes, and a section note sets neither.
     */
    private void openRow(Row row) {
        if (row.favourite != null) {
            openTopic(row.favourite, row.favourite.getTopicTitle(), false, false);
            return;
        }
        // Notes carry no target id or URL, so the topic is found by title, favourites before
        // history. The first match wins.
        HistoryItem item = findTopicByTitle(PrefUtils.getFavoriteTopics(), row.noteTopicTitle);
        if (item == null) {
            item = findTopicByTitle(PrefUtils.getHistoryTableItems(), row.noteTopicTitle);
        }
        if (item == null) {
            showTopicNotAvailable();
            return;
        }
        // The note's title is passed as the display title, since the topic names its notes by it.
        openTopic(item, row.noteTopicTitle, !row.isSectionNote && !row.isVoiceNote, !row.isSectionNote && row.isVoiceNote);
    }

    private static HistoryItem findTopicByTitle(HistoryItem[] items, String title) {
        if (items != null) {
            for (HistoryItem item : items) {
                // Both titles are trimmed, so surrounding whitespace does not prevent a match. The
                // comparison is case-sensitive.
                if (item.getTopicTitle() != null && item.getTopicTitle().trim().equals(title.trim())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * As for the history list of the home screen: a target id is resolved through the title
     * manager, otherwise the stored URL is taken as relative to the title's content folder and
     * must exist on disk.
     */
    private void openTopic(HistoryItem item, String topicTitle, boolean isFromNotes, boolean isFromAudioNotes) {
        // Records that this navigation did not come from the hierarchical list, the opposite of
        // what HierarchicalListFragment records.
        PrefUtils.markNavigatedFromHierarchicalList(false);
        String targetId = item.getTargetId();
        String topicUrl = null;
        try {
            // A target id takes priority. The stored URL is used only when there is no target id,
            // not as a fallback when the id lookup fails.
            if (targetId != null) {
                Topic topic = getTopic(targetId);
                if (topic != null) {
                    topicUrl = topic.getTopicUrl();
                }
            } else if (BaseActivity.title != null && item.getTopicURL() != null) {
                String path = getTopicStorePath() + item.getTopicURL();
                String filePath = path.replace("file://", "");
                if (filePath.contains("#")) {
                    filePath = filePath.substring(0, filePath.indexOf("#"));
                }
                if (FileUtils.checkIfExist(filePath)) {
                    topicUrl = path;
                }
            }
        } catch (Exception e) {
            // Any failure in the lookup leaves topicUrl null and ends in the not-available toast.
            e.printStackTrace();
        }
        if (topicUrl == null) {
            showTopicNotAvailable();
            return;
        }
        TopicFragment fragment = TopicFragment.newInstance(topicUrl, topicTitle, item.getAnchor(), targetId, isFromNotes, isFromAudioNotes);
        // Goes on the back stack, so Back returns to this list, which onResume() then rebuilds.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, "TopicFragment").addToBackStack(null).commit();
    }

    private void showTopicNotAvailable() {
        Toast.makeText(getActivity(), getString(R.string.message_topic_not_available), Toast.LENGTH_LONG).show();
    }

    private String getProductId(boolean isPurchase) {
        String productKeyName = getString(R.string.product_key_name);
        // Purchasers get "<key>.<purchased edition>" and others "<key>.<sample>". Both callers
        // reach this only with BaseActivity.title set, which the second branch reads.
        return isPurchase ? productKeyName + "." + PrefUtils.getPurchasedEdition() : productKeyName + "." + BaseActivity.title.getSample();
    }

    private Topic getTopic(String targetId) {
        // Without a host that supplies the title API, or without a loaded title, there is nothing
        // to resolve the id against.
        if (!(getActivity() instanceof FragmentHost) || BaseActivity.title == null) {
            return null;
        }
        SkyscapeTitleAPI titleManager = ((FragmentHost) getActivity()).getTitleManager();
        if (titleManager == null) {
            return null;
        }
        boolean isPurchase = DataManager.getInstance(getActivity()).isPurchasedUser();
        return titleManager.getTopic(PrefUtils.getSkyscapeCustomerId(), getProductId(isPurchase), targetId, isPurchase);
    }

    private String getTopicStorePath() {
        boolean isPurchase = DataManager.getInstance(getActivity()).isPurchasedUser();
        return "file://" + TitleSchemaHelper.getTitleStorePath(requireContext().getApplicationContext(), PrefUtils.getSkyscapeCustomerId(), isPurchase)
                + File.separator + getProductId(isPurchase) + File.separator + TitleSchemaHelper.LOCATION_CONTENTS;
    }
}
