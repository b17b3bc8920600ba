/*
 * Stand-in for the modem's NV item memory, which a phone reaches through its radio interface
 * layer. Each item is kept as the file nv/<item> under the app's files directory, so the bytes
 * a reader gets are whatever was put there.
 */
package com.qualcomm.qcnvitems;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class QcNvItems {
    private final File mDir;

    public QcNvItems(Context context) {
        mDir = new File(context.getFilesDir(), "nv");
    }

    /** Returns the bytes of NV item {@code item}; an item that was never written throws. */
    public byte[] doNvRead(int item) throws IOException {
        return Files.readAllBytes(new File(mDir, Integer.toString(item)).toPath());
    }
}
