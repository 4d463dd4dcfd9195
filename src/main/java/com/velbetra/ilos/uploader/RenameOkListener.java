package com.velbetra.ilos.uploader;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

/**
 * Renames the recording to the typed name, keeping its extension, then reloads the list. An empty
 * or unchanged name, or one already taken, keeps the file as it is.
 */
final class RenameOkListener implements DialogInterface.OnClickListener {
    private ScreencapActivity activity;
    private EditText titleInput;
    private String oldFileName;
    private File file;
    private String fileExt;

    RenameOkListener(ScreencapActivity activity, EditText titleInput, String oldFileName, File file, String fileExt) {
        this.activity = activity;
        this.titleInput = titleInput;
        this.oldFileName = oldFileName;
        this.file = file;
        this.fileExt = fileExt;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String newName = titleInput.getText().toString().trim();
        if (newName.length() == 0 || newName.equals(oldFileName)) {
            return;
        }
        File renamed = new File(file.getParentFile(), newName + (fileExt != null ? fileExt : ""));
        // An existing recording of that name is never replaced.
        if (!renamed.exists()) {
            file.renameTo(renamed);
        }
        activity.refreshList();
    }
}
