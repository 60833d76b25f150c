/*
 * Shows the restore page. On creation it lists the planktone storage directory and passes each
 * file whose name ends in .plankbackup to RestoreView, which also receives the tracker. A file
 * returned with request code 11 comes back through onActivityResult and is opened by the same
 * view. A storage error while listing ends in an error dialog.
 */
package com.dalnovan.planktone.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dalnovan.common.StorageException;
import com.dalnovan.common.StorageUtils;
import com.dalnovan.common.dialog.CallbackConfirmDialog;
import com.dalnovan.common.toast.ToastUtils;
import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.backup.RestoreView;
import com.dalnovan.planktone.activities.common.PTBaseActivity;
import com.dalnovan.planktone.analytics.screen.RestorePageTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PTRestoreActivity extends PTBaseActivity {
    private final String pageName = "Restore";

    private PreferenceStore preferences;
    private RestoreView restorePresenter;
    private RestorePageTracker restoreTracker;

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pt_activity_restore);
        restoreTracker = new RestorePageTracker(this, ((PlankToneApplication)getApplication()).getTracker());

        preferences = new PreferenceStore(this);
        restorePresenter = new RestoreView(
                this,
                findViewById(R.id.root_view),
                preferences.getCurrentTheme(),
                preferences.getCurrentThemePackage(),
                restoreTracker);

        // Runs once on creation, after RestoreView exists, because any files found are handed to
        // it.
        this.scanBackupFiles();
    }

    protected void onResume() {
        super.onResume();
        restoreTracker.sendScreenView();
    }

    /**
     * Nothing is shown when the directory is missing or empty, when listFiles returns null, or
     * when no name matches. The view is called only with a non-empty list.
     */
    public void scanBackupFiles() {
        try {
            String backupDirPath = StorageUtils.getPlanktoneDir();

            File backupDir = new File(backupDirPath);

            if (backupDir.exists()) {
                File[] listFiles = backupDir.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    List<File> backupFiles = new ArrayList<File>();

                    for (File backupFile : listFiles) {
                        String backupFileName = backupFile.getName();
                        if (backupFileName.endsWith(".plankbackup")) {
                            backupFiles.add(backupFile);
                        }
                    }

                    if (backupFiles.size() > 0) {
                        restorePresenter.showBackupFiles(backupFiles);
                    }
                }
            }

        } catch (StorageException e) {
            // A StorageException is logged and then shown as the read/write error dialog.
            Log.e("Restore", e.getMessage(), e);
            new CallbackConfirmDialog(PTRestoreActivity.this, PTRestoreActivity.this.getString(R.string.err_fail_to_read_write_storage), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is checked first, so a result other than RESULT_OK for any request shows
        // the canceled toast. With RESULT_OK only request code 11 is handled, opening the returned
        // file URI in RestoreView.
        switch(resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 11:
                        Uri backupFileUri = data.getData();
                        restorePresenter.openBackupFile(backupFileUri);
                        break;
                }
                break;
            default:
                ToastUtils.showToast(this, this.getString(R.string.canceled));
        }
    }
}
