/*
 * Lets the user walk the device's folders and pick a .txt file, then returns that file's path to
 * the calling activity. onCreate opens the folder last saved in shared preferences under
 * "currentfolder". showFolder rebuilds two parallel lists, display names and full paths, whose
 * indexes match the list rows. onListItemClick either opens a folder and saves it as the new start
 * folder, or asks the user to confirm a file and finishes with its path in the "selectedfile"
 * extra. onBackPressed climbs one level using currentPath, which changes only on clicks and back
 * presses.
 */
package com.minevan.lyricsengineer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Browser extends ListActivity {
	
	/**
	 * fileNames and filePaths are filled in step: the row at position n shows fileNames[n] and
	 * opens filePaths[n].
	 */
	private List<String> fileNames = null;
	private List<String> filePaths = null;
	private TextView pathView;
	/**
	 * Compared with the listed folder's File.getPath() to decide whether the "/" and "../" rows
	 * are shown.
	 */
	private String rootPath = "/";
	String searchText = "";
	String currentPath = "";
	String previousPath = "";
	String savedFolder="/";
	
	String defaultType="TYPE1";
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.browser);
		
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		savedFolder = prefs.getString("currentfolder", "/");
		
		pathView = findViewById(R.id.path);
	   	showFolder(savedFolder);
	   
	}
	
	//navigate backwards
	@Override
	public void onBackPressed() {
		// From "/a/b", lastIndexOf gives 2 and the path becomes "/a"; from "/a" it gives 0, so the
		// path becomes "/". Until a row is clicked, currentPath is empty: lastIndexOf returns -1,
		// substring throws, and the catch closes the activity.
		try{
			if (currentPath.equals("/"))
				super.onBackPressed();
			else
			if (currentPath.lastIndexOf("/")==0){
				currentPath="/";
				showFolder(currentPath);
			}
			else {
				currentPath=currentPath.substring(0, currentPath.lastIndexOf("/"));
				showFolder(currentPath);
			}
		}catch (Exception e){
			super.onBackPressed();
		}
	}

	/**
	 * Both lists are replaced before listing, so rows from the previous folder never remain.
	 */
	void showFolder(String path){
			pathView.setText("> " + path);
			
			fileNames = new ArrayList<String>();
			filePaths = new ArrayList<String>();
			
			File f = new File(path);
			
			File[] files = f.listFiles();
			
			// Any failure here, including all three listings returning null, ends the listing early;
			// the adapter below still shows the rows added so far, which match filePaths.
			try{
				//if the folder cannot be listed, fall back to the root folder, then to the default folder
				if (files==null)
			   	{
					f=new File("/");
					files = f.listFiles();
				}
				
				if (files==null)
				{
					files=MainActivity.defaultFolder.listFiles();
				}
			
			// Arrays.sort on objects is stable, so names that are equal ignoring case keep the
			// order this sort gives them; the comparator sort below sets the final order.
			Arrays.sort(files);

			Arrays.sort(files, new Comparator() {
			    @Override
				public int compare(Object o1, Object o2) {
			        return compareNames((File) o1, (File) o2);
		   		}
			    
			    public int compareNames(File file1, File file2) {
			        return file1.getName().toLowerCase(Locale.getDefault())
			               .compareTo(file2.getName().toLowerCase(Locale.getDefault()));
			    }
			});
			
			
			// Outside the root, the first two rows are a jump to "/" and "../". The folder listed
			// is checked, not the one asked for, because a fallback to "/" has no parent.
			if (!f.getPath().equals(rootPath)) {
				fileNames.add(rootPath);
				filePaths.add(rootPath);
				
				fileNames.add("../");
				filePaths.add(f.getParent());
			}
	
			// Only folders and names ending in ".txt" (case-sensitive) get a row, and each match
			// adds to both lists once, which keeps their indexes aligned.
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				
				if(file.isDirectory()||file.getName().endsWith(".txt")){
					filePaths.add(file.getPath());
				}
					
				if(file.isDirectory()){
					fileNames.add(file.getName() + "/");
				}
				else
				{
					if(file.getName().endsWith(".txt")){
						fileNames.add(file.getName());
					}
				}
			}
			
			}catch (Exception e){}
			
			ArrayAdapter<String> fileList =
			new ArrayAdapter<String>(this, R.layout.row, fileNames);
			
			setListAdapter(fileList);
		
	}
	
	//select items
	@Override
	protected void onListItemClick( ListView l, View v, int position, long id) {
		// currentPath is set to the clicked path before the readability check, so the OK handler
		// below reads the chosen file's path from it.
		final File file = new File(filePaths.get(position));

		previousPath=currentPath;
		currentPath=filePaths.get(position);
		
		if (file.isDirectory())
		{
			if (file.canRead()){

				//save current folder
				SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor ed = prefs.edit();
				// commit writes synchronously, so a later launch's onCreate starts in this folder.
				ed.putString("currentfolder", filePaths.get(position));
				ed.commit();
				
				//navigate into folder
				showFolder(filePaths.get(position));
			}
			else
			{
				new AlertDialog.Builder(this)
				.setTitle("Can not open folder: [" + file.getName() + "]")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    }
				}).show();
				
			}
		}
		else {
			//select file dialog
			new AlertDialog.Builder(this)
			.setTitle("Select " + file.getName() + "?")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    @Override
				public void onClick(DialogInterface dialog, int whichButton) {
					//send file selected to caller
					Intent data = new Intent();
					data.putExtra("selectedfile",currentPath);
					
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}).show();

		}

	}
}
