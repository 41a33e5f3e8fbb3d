/*
 * Shows a confirmation dialog as soon as the activity starts, and it has no other screen.
 * Confirming deletes the app's private databases, then its private files, then its shared
 * preferences, and closes the activity. Cancel or dismissing the dialog only closes the activity.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

public class ManageSpaceActivity extends Activity {
	
	private static final String LOGTAG = "ManageSpaceActivity";
	/**
	 * This id goes from onCreate through showDialog to onCreateDialog, whose switch builds a
	 * dialog only for this value and returns null for any other id.
	 */
	private final static int DLG_CLEAR_DATA = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialogInner(DLG_CLEAR_DATA);
	}


	private void showDialogInner(int id) {
		showDialog(id);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DLG_CLEAR_DATA:
			dialog = new AlertDialog.Builder(this)
				.setTitle("Delete")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("All of this application's data will be deleted permanently." +
						"This includes all files, settings, databases and so on.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Runs the wipe, which then calls finish itself.
						initiateClearUserData();
					}})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						finish();
						
					}
				})
				.create();
				break;
			}
			return dialog;
		}
	
	/**
	 * Order is databases, files, preferences. If any step throws, the later steps are skipped, but
	 * finally still closes the activity.
	 */
	private void initiateClearUserData() {
        try {
        	deleteDatabases();
            deleteFiles();
            deletePreferences();
        } catch (Exception e) {
            return;
        } finally {
        	finish();
        }		
		
	}
	
	private void deletePreferences() {
        File mainApplicationPath = this.getFilesDir();
        File mainApplicationPathParent = mainApplicationPath.getParentFile();        
		// The shared_prefs directory sits beside the files directory, under the same app data
		// parent.
		File sharedPrefDirectory = new File(mainApplicationPathParent.getPath() + "/shared_prefs");
        File[] preferenceFiles = sharedPrefDirectory.listFiles();
        // listFiles returns null if the directory is missing, so nothing is deleted then.
        if (preferenceFiles != null && preferenceFiles.length > 0){
        	for (File preferenceFile : preferenceFiles){
        		// Empty each preference set before removing its backing file
        		SharedPreferences.Editor tempEditor = this.getSharedPreferences(preferenceFile.getName().replace(".xml", ""), Context.MODE_PRIVATE).edit();
        		// Clearing through the editor also empties the copy held in memory for this
        		// process, not just the file on disk. For example, settings.xml is opened under
        		// the name settings.
        		tempEditor.clear();
        		tempEditor.commit();
        		preferenceFile.delete();
            }
        }
    }

	private void deleteFiles() {
        String[] privateFileNames = this.fileList();
        if (privateFileNames.length > 0){
        	for (String privateFileName : privateFileNames){
        		this.deleteFile(privateFileName);
        	}
        }
    }

	private void deleteDatabases() {
        String[] privateDbNames = this.databaseList();
        if (privateDbNames.length > 0){
        	for (String privateDbName : privateDbNames){
        		this.deleteDatabase(privateDbName);
        	}
        }
    }
}
