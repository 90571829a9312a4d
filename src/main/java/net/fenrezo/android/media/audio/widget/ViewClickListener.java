/*
 * Callback interface with one handler per action, record, play, delete and cancel, each receiving
 * the clicked view.
 */
package net.fenrezo.android.media.audio.widget;

import android.view.View;

public interface ViewClickListener {
    void onRecordClick(View v);

    void onPlayClick(View v);

    void onDeleteClick(View v);

    void onCancelClick(View v);
}
