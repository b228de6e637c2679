/*
 * Background task that fills MainActivity.patternRules from dictionary.txt, one PatternRule per
 * "word;pattern" line, while a spinner dialog reports progress. onPreExecute shows the dialog on
 * the UI thread. doInBackground reads the file and publishes the line count every 100 lines.
 * onPostExecute dismisses the dialog and reports the total. The list is recreated only when
 * MainActivity.loadPatternList is true; otherwise rules are appended to the list already there.
 */
package com.minevan.lyricsengineer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

class DictionaryLoader extends AsyncTask<Void, Integer, String>{
	    
		private  MainActivity  activity =null;
	    ProgressDialog progressDialog;
	    int wordCount=0;
	    /**
	     * A relative path, which java.io.File resolves against the process's working directory.
	     */
	    String fileName ="dictionary.txt";
	      
	    public DictionaryLoader(MainActivity act) {
	            activity = act;
	        }

	        @Override
	        protected void onPreExecute() {
	        	progressDialog = new ProgressDialog(activity);
	       	    progressDialog.setCanceledOnTouchOutside(false);
	       	 progressDialog.setMessage("Loading dictionary... Please wait.");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle("Lyrics Engineer");

			progressDialog.show();
						
	        }

	        @Override
	        protected String doInBackground(Void... params)  {
	        	try{
	        			// Looper.prepare throws if the thread already has a looper, so it is
	        			// called only when myLooper returns null.
	        			if (Looper.myLooper() == null)
	        			{
	        			    Looper.prepare();
	        			}
	        			
	        			File f=new File(fileName);
	            		    	
	            		        BufferedReader reader=new BufferedReader(new FileReader(f));
	            		        String line;
	            		        
	            		        if (MainActivity.loadPatternList) { MainActivity.patternRules = new ArrayList<PatternRule>(); }
	            		        	            		        
            		        while ((line=reader.readLine())!=null) {
            		        	
            		        	try{
		            		        //count words for the progress
		            		        wordCount++;
		            		        if (wordCount%100==0)
		            		        {
		            		        	// Sends 100, 200, 300 and so on to onProgressUpdate on the
		            		        	// UI thread.
		            		        	publishProgress(wordCount);
		            		        }
		            		        
	        		        		try{
			            		        		String str=line.replace("\n", "");
			            		        		
			            		        		String label="";
			            		        		
			            		        		try{
			            		        			// A line is "word;pattern". The word with colons removed
			            		        			// becomes label: "a:b;x" gives label
			            		        			// "ab", word "a:b" and pattern "x". A line without ';'
			            		        			// throws at [1] and is skipped.
			            		        			label=str.split(";")[0].replace(":","");
			            		        		}catch (Exception e){}
			            		        		
			            		        		// On a line with more than one ';', only the first
			            		        		// two fields are used and the rest is dropped.
			            		        		String pattern=str.split(";")[1];
			            		        		String word=str.split(";")[0];
			            		        		
			    		        				//create a pattern rule
			    		        				PatternRule rule=new PatternRule(label, word, pattern);
			    		        				MainActivity.patternRules.add(rule);
	        		        		}catch (Exception e){}
            		        	}catch (Exception e){}
            		        }
            		        reader.close();
	        		
	        		// The sentinel tells onProgressUpdate to leave the message unchanged at the
	        		// end of loading.
	        		publishProgress(1000000); //max return value
	        	}
	        	catch (Exception ex){activity.showMessage(ex.getMessage());}
	        			
	        	return null;
	        }
	        
	        protected void onProgressUpdate(Integer... progress) {
	        	if (progress[0]<1000000) //max return value
	        	{progressDialog.setMessage("Loading word: "+ progress[0]);}//publish number of words loaded
	        }

	        @Override
	        protected void onPostExecute(String s) {
	        	try{
	        		// If dismiss throws, the catch also skips the word-count message.
	        		progressDialog.dismiss();
	        		
	        		//show number of words loaded to the user
	        		activity.showMessage("Dictionary loaded.\nWords number:"+wordCount);
	        	}catch(Exception e){}
	        }
}
