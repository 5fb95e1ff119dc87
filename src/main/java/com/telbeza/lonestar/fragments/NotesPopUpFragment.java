/*
 * Lets the user write, reread or remove a topic's text note, which is kept as a UTF-8 file.
 * onCreateView derives the file from the arguments through getNoteFile, fills the editor from that
 * file on first creation, and enables Delete only when the file exists. Save writes the whole
 * editor text over the file and then closes the dialog. Delete removes the file, reports the
 * removal through notifyNoteDeleted, and closes. getNoteFile, getHeading and notifyNoteDeleted are
 * static and take everything they need as parameters, and getNoteFile takes the extension too.
 */
package com.telbeza.lonestar.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.repository.utils.FileUtils;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Dialog to write, edit or delete the text note of a topic. The note is the file
 * "<notes store>/<notes_title>.txt", or "<notes store>/<notes_title>/<section_text>.txt" when
 * "notes_category" is "section_notes". A delete is reported to the target fragment, if any, as
 * "notes_action" = "action_deleted".
 */
public class NotesPopUpFragment extends DialogFragment {

    /**
     * These argument keys are package-visible, so callers in this package can build the dialog's
     * Bundle with the same keys.
     */
    static final String ARG_NOTES_TITLE = "notes_title";
    static final String ARG_NOTES_CATEGORY = "notes_category";
    static final String ARG_SECTION_TEXT = "section_text";
    static final String CATEGORY_SECTION_NOTES = "section_notes";

    /**
     * Set once in onCreateView and used afterwards by both saveNote and deleteNote, so save and
     * delete always act on the file the dialog opened with.
     */
    private File mNoteFile;
    private EditText mNotesText;

    /**
     * Only names the file. Its folders are made when the note is written.
     */
    static File getNoteFile(Context context, Bundle args, String extension) {
        String notesPath = TitleSchemaHelper.getNotesStorePath(context, context.getResources().getString(R.string.productUUID));
        String title = args == null ? null : args.getString(ARG_NOTES_TITLE);
        if (args != null && CATEGORY_SECTION_NOTES.equals(args.getString(ARG_NOTES_CATEGORY))) {
            // For example, title "Anemia", section "Causes" and extension ".txt" give "<notes
            // store>/Anemia/Causes.txt", one folder per topic.
            return new File(new File(notesPath, title), args.getString(ARG_SECTION_TEXT) + extension);
        }
        return new File(notesPath, title + extension);
    }

    /**
     * Tells the fragment that opened the dialog, if it set itself as target, that the note is
     * gone.
     */
    static void notifyNoteDeleted(DialogFragment dialog) {
        Fragment target = dialog.getTargetFragment();
        if (target != null) {
            Intent data = new Intent();
            data.putExtra("notes_action", "action_deleted");
            // Calls the target directly with its target request code and RESULT_OK, rather than
            // going through the activity.
            target.onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_notes_popup, container, false);
        Bundle args = getArguments();
        // The file is fixed from the arguments at view creation, so a recreated dialog points at
        // the same note.
        mNoteFile = getNoteFile(requireContext(), args, TitleSchemaHelper.NOTES_EXTENSION);

        TextView title = view.findViewById(R.id.txt_notes_title);
        title.setText(getHeading(args));
        mNotesText = view.findViewById(R.id.edit_notes);
        Button btnDelete = view.findViewById(R.id.btn_notes_delete);

        // On recreation the EditText restores the user's unsaved edits itself, and reading the
        // file again would overwrite them. A failed read leaves the editor empty, but the dialog
        // still opens.
        if (mNoteFile.exists() && savedInstanceState == null) {
            try {
                mNotesText.setText(FileUtils.readFile(requireContext(), mNoteFile.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Delete works only when a saved note was on disk when the view was built.
        btnDelete.setEnabled(mNoteFile.exists());

        view.findViewById(R.id.btn_notes_save).setOnClickListener(v -> saveNote());
        btnDelete.setOnClickListener(v -> deleteNote());
        view.findViewById(R.id.btn_notes_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Done in onStart, when the dialog's window exists, so the dialog spans the screen
            // width and its height follows the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * "<title>", or "<title>: <section>" for a section note.
     */
    static String getHeading(Bundle args) {
        if (args == null) {
            return "";
        }
        // For example, title "Anemia" with category "section_notes" and section "Causes" gives
        // "Anemia: Causes"; any other category gives just "Anemia".
        String heading = args.getString(ARG_NOTES_TITLE);
        if (CATEGORY_SECTION_NOTES.equals(args.getString(ARG_NOTES_CATEGORY))) {
            heading += ": " + args.getString(ARG_SECTION_TEXT);
        }
        return heading;
    }

    /**
     * Blank text is not saved.
     */
    private void saveNote() {
        String text = mNotesText.getText().toString();
        // Whitespace-only text leaves the dialog open and any existing file as it was.
        if (text.trim().isEmpty()) {
            Toast.makeText(getActivity(), R.string.notes_popup_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // A section note lives in a per-topic folder that may not exist yet, and the
        // FileOutputStream below fails if its parent folder is missing.
        FileUtils.checkAndCreateDirectory(mNoteFile.getParent());
        // FileOutputStream replaces the file's whole content. On failure the dialog stays open, so
        // the typed text is not lost.
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(mNoteFile), StandardCharsets.UTF_8)) {
            out.write(text);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.notes_popup_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getActivity(), R.string.notes_popup_saved, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    private void deleteNote() {
        // The toast and the notice to the target happen only when the file was really removed; the
        // dialog closes in either case.
        if (FileUtils.deleteFile(mNoteFile.getPath())) {
            Toast.makeText(getActivity(), R.string.notes_popup_deleted, Toast.LENGTH_SHORT).show();
            notifyNoteDeleted(this);
        }
        dismiss();
    }
}
