/*
 * Robolectric test of the text note flow on a topic and of section notes. The note is saved from
 * NotesPopUpFragment into a file named after the page's title, the star menu's label changes, and
 * deleting the note removes the file and reloads the page. Section notes are files in a folder
 * named after the topic, opened by notes: and voice_notes: links. Dialogs are found by the
 * "dialog" fragment tag.
 */
package com.telbeza.lonestar.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.fragments.AudioNotesPopUpFragment;
import com.telbeza.lonestar.fragments.NotesPopUpFragment;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * PageTitleWebView makes getTitle return the loaded file's title, which the app uses for the
 * note's file name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopicTestSupport.PageTitleWebView.class)
public class TopicNotesTest {

    /**
     * Returns null when no dialog with this tag is shown, so the casts that follow would fail.
     */
    private static DialogFragment dialog(HomeActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void textNoteIsSavedListedReopenedAndDeletedAndSectionNotesOpen() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        HomeActivity activity = TopicTestSupport.openTopic("anemia.htm", "Anemia");
        WebView view = TopicTestSupport.webView(activity);
        TopicTestSupport.finishLoad(view);
        File store = new File(TitleSchemaHelper.getNotesStorePath(activity, activity.getString(R.string.productUUID)));
        // Before any note is saved, the star menu offers to add one.
        assertEquals("Add Text Note", TopicTestSupport.label(TopicTestSupport.starMenu(activity), R.id.action_notes));

        TopicTestSupport.click(TopicTestSupport.find(activity, R.id.notesMenuIcon));
        NotesPopUpFragment notes = (NotesPopUpFragment) dialog(activity);
        ((EditText) notes.getView().findViewById(R.id.edit_notes)).setText("Check ferritin");
        TopicTestSupport.click(notes.getView().findViewById(R.id.btn_notes_save));
        // The note file takes the topic title, so "Anemia" gives Anemia.txt in the notes store.
        File note = new File(store, "Anemia.txt");
        assertEquals("Check ferritin", new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));

        ListView menu = TopicTestSupport.starMenu(activity);
        // With the note on disk, the same menu item now reads as an edit.
        assertEquals("Edit Text Note", TopicTestSupport.label(menu, R.id.action_notes));
        TopicTestSupport.choose(menu, R.id.action_notes);
        TopicTestSupport.click(dialog(activity).getView().findViewById(R.id.btn_notes_delete));
        assertFalse(note.exists());
        // The topic reloads so the deleted note's highlights go.
        assertEquals(1, shadowOf(view).getReloadInvocations());

        // Section notes are highlighted as links; a tap opens that section's note.
        File section = new File(store, "Anemia");
        // The section folder takes the topic's title, and each file is named for the section's
        // text, one .txt for text and one .m4a for voice.
        section.mkdirs();
        Files.write(new File(section, "red cell mass.txt").toPath(), "RBC".getBytes(StandardCharsets.UTF_8));
        // An empty audio file is enough here; the test checks only which dialog opens and its
        // arguments.
        Files.write(new File(section, "red cell mass.m4a").toPath(), new byte[0]);

        // The %20s in the link decode to "red cell mass", the name of the text file written above.
        TopicTestSupport.tapLink(view, "notes:red%20cell%20mass");
        assertEquals("RBC", ((EditText) dialog(activity).getView().findViewById(R.id.edit_notes)).getText().toString());
        TopicTestSupport.tapLink(view, TopicTestSupport.topicUrl("voice_notes:red%20cell%20mass"));
        // The arguments belong to the newest dialog, the voice note one.
        Bundle args = dialog(activity).getArguments();
        assertTrue(dialog(activity) instanceof AudioNotesPopUpFragment);
        assertEquals("red cell mass", args.getString("section_text"));
    }
}
