/*
 * Records, plays back and deletes one voice note file, using a MediaRecorder and a MediaPlayer
 * that are never active at the same time. The file's path comes from
 * NotesPopUpFragment.getNoteFile(). The buttons start or stop each one, and every change of state
 * ends in updateViews(). updateViews() derives the labels, enabled states and status text from
 * whether mRecorder or mPlayer is non-null and whether the file exists. A successful delete is
 * passed on through NotesPopUpFragment.notifyNoteDeleted() before the dialog closes.
 */
package com.telbeza.lonestar.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.repository.utils.FileUtils;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;

import java.io.File;
import java.io.IOException;

/**
 * Dialog to record, play or delete the voice note of a topic, stored as AAC in an MPEG-4 file:
 * "<notes store>/<notes_title>.m4a", or "<notes store>/<notes_title>/<section_text>.m4a" when
 * "notes_category" is "section_notes". A new recording replaces the old one. Recording and
 * playback stop when the dialog goes away.
 */
public class AudioNotesPopUpFragment extends DialogFragment {

    /**
     * Resolved once in onCreateView from the arguments. Every record, play, delete and existence
     * check uses this one path.
     */
    private File mNoteFile;
    /**
     * Non-null exactly while a recording runs. The record button and updateViews() both test it.
     */
    private MediaRecorder mRecorder;
    /**
     * Non-null exactly while playback runs. stopPlaying() releases and clears it, also when the
     * file plays to its end.
     */
    private MediaPlayer mPlayer;
    private TextView mStatus;
    private Button mBtnRecord;
    private Button mBtnPlay;
    private Button mBtnDelete;

    /**
     * Registered as a field initializer, so it exists before the fragment is created. A grant
     * starts the recording the user asked for; a refusal only shows a toast.
     */
    private final ActivityResultLauncher<String> mRecordPermission =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    startRecording();
                } else {
                    Toast.makeText(getActivity(), R.string.voice_notes_popup_permission, Toast.LENGTH_LONG).show();
                }
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_audio_notes_popup, container, false);
        Bundle args = getArguments();
        mNoteFile = NotesPopUpFragment.getNoteFile(requireContext(), args, TitleSchemaHelper.VOICE_NOTES_EXTENSION);

        TextView title = view.findViewById(R.id.txt_audio_notes_title);
        title.setText(NotesPopUpFragment.getHeading(args));
        mStatus = view.findViewById(R.id.txt_audio_notes_status);
        mBtnRecord = view.findViewById(R.id.btn_audio_notes_record);
        mBtnPlay = view.findViewById(R.id.btn_audio_notes_play);
        mBtnDelete = view.findViewById(R.id.btn_audio_notes_delete);

        mBtnRecord.setOnClickListener(v -> {
            // One button toggles. While recording it stops; otherwise it records, first asking for
            // the microphone permission if it has not been granted.
            if (mRecorder != null) {
                stopRecording();
            } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                mRecordPermission.launch(Manifest.permission.RECORD_AUDIO);
            }
        });
        mBtnPlay.setOnClickListener(v -> {
            if (mPlayer != null) {
                stopPlaying();
            } else {
                startPlaying();
            }
        });
        mBtnDelete.setOnClickListener(v -> {
            // Playback is stopped first, so the player no longer reads the file being deleted.
            stopPlaying();
            if (FileUtils.deleteFile(mNoteFile.getPath())) {
                Toast.makeText(getActivity(), R.string.notes_popup_deleted, Toast.LENGTH_SHORT).show();
                NotesPopUpFragment.notifyNoteDeleted(this);
            }
            // The dialog closes even when nothing was deleted.
            dismiss();
        });
        view.findViewById(R.id.btn_audio_notes_close).setOnClickListener(v -> dismiss());
        updateViews();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both calls return at once when nothing is active, so they are made without checks.
        stopRecording();
        stopPlaying();
    }

    private void startRecording() {
        // Playback and recording never overlap, since both use the same file.
        stopPlaying();
        // Section notes live in a per-topic subfolder, which may not exist yet.
        FileUtils.checkAndCreateDirectory(mNoteFile.getParent());
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(mNoteFile.getPath());
            recorder.prepare();
            recorder.start();
            // Assigned only after start() succeeds. A failed setup leaves mRecorder null, so the
            // button still offers recording.
            mRecorder = recorder;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            Toast.makeText(getActivity(), R.string.voice_notes_popup_record_failed, Toast.LENGTH_SHORT).show();
        }
        updateViews();
    }

    /**
     * A recording too short to hold any audio makes stop() throw; its file is then removed.
     */
    private void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Without this, the partial file would count as a saved note in updateViews().
            FileUtils.deleteFile(mNoteFile.getPath());
        }
        // Release happens whether or not stop() threw.
        mRecorder.release();
        mRecorder = null;
        updateViews();
    }

    private void startPlaying() {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mNoteFile.getPath());
            // At the end of the file the player is released and the buttons return to their idle
            // state.
            player.setOnCompletionListener(mp -> stopPlaying());
            player.prepare();
            player.start();
            // As with recording, a player that fails to prepare is released and never stored, so
            // the play button keeps its start label.
            mPlayer = player;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            player.release();
        }
        updateViews();
    }

    private void stopPlaying() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.release();
        mPlayer = null;
        updateViews();
    }

    /**
     * Play and delete are offered only for a recorded note, and nothing else while recording.
     */
    private void updateViews() {
        // mStatus is set in onCreateView, so a call before the view exists only changes state.
        if (mStatus == null) {
            return;
        }
        boolean recording = mRecorder != null;
        // hasNote is false while recording even if an older file exists, because the new recording
        // is overwriting it.
        boolean hasNote = !recording && mNoteFile.exists();
        mBtnRecord.setText(recording ? R.string.voice_notes_popup_stop : R.string.voice_notes_popup_record);
        mBtnPlay.setText(mPlayer != null ? R.string.voice_notes_popup_stop : R.string.voice_notes_popup_play);
        mBtnPlay.setEnabled(hasNote);
        mBtnDelete.setEnabled(hasNote);
        if (recording) {
            mStatus.setText(R.string.voice_notes_popup_recording);
        } else if (mPlayer != null) {
            mStatus.setText(R.string.voice_notes_popup_playing);
        } else {
            mStatus.setText(hasNote ? R.string.voice_notes_popup_saved : R.string.voice_notes_popup_none);
        }
    }
}
