/*
 * Lists the entries of the rfsignaldata folder on external storage with their modification time
 * and size, and hands the chosen file name back to the calling activity. refreshFileList fills the
 * parallel arrays fileNames and fileDetails, which FileListAdapter reads by position, so every
 * rename or delete runs it again and sets a new adapter. A tap asks for confirmation, worded by
 * the interactiontype extra, and then returns the name under "filename" with RESULT_OK. The
 * context menu renames or deletes the pressed entry, and back returns RESULT_CANCELED.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class SDCardLister extends ListActivity {
	/**
	 * Runs parallel with fileDetails: index i of both arrays describes the same folder entry, and
	 * the adapter depends on that.
	 */
	String[]fileNames;
	String[]fileDetails;
	ProgressDialog progressDialog = null;
	FrameLayout dialogLayout;
	EditText nameEditor;
	AlertDialog.Builder dialogBuilder;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built only after the arrays are filled; when the listing fails, the
        // activity shows a toast and finishes.
        if (refreshFileList())
        	setListAdapter(new FileListAdapter(this));
        else {
        	Toast.makeText(this, getString(R.string.nofilefound), Toast.LENGTH_SHORT).show();
        	finish();
        }
        
        // Registers the list for the context menu
        registerForContextMenu(getListView());
        
        // Enables fast scrollbar
        getListView().setFastScrollEnabled(true);
        
        // Interaction type passed by the caller
        Bundle extras = getIntent().getExtras();
        // Without extras, interactionType keeps its default of 0, which selects the
        // load-to-database wording in onListItemClick.
        if (extras != null)
        	interactionType = extras.getInt("interactiontype");
        
        Toast.makeText(this, getString(R.string.filetoedit), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) { 
            //Stop the activity 
        	try {
	        	// The canceled result is set before the key reaches the superclass, so the caller
	        	// gets RESULT_CANCELED on back.
	        	Intent resultIntent = new Intent();
	            setResult(RESULT_CANCELED, resultIntent);
	            finish();
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        } 
        return super.onKeyDown(keyCode, event); 
    }
    
    /**
     * Rebuilds both arrays from the folder and returns true only when at least one regular file is
     * present. Subfolders are listed as well but are not counted. If the folder cannot be listed,
     * File.list returns null and the sort throws, so the catch returns false.
     */
    public boolean refreshFileList() {
    	boolean listChanged = false;
    	Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US);
		
		GeoUtils g = new GeoUtils();
    	
    	try {
    		File rfsdata = new File(Environment.getExternalStorageDirectory() + "/rfsignaldata");
            String[] files = rfsdata.list();
            Arrays.sort(files, String.CASE_INSENSITIVE_ORDER);
            
            int fcount = 0;
            String filenamescomma = "";
            String fileprops = "";
            
            for (String fn : files) {
            	filenamescomma=filenamescomma+fn+",";
            	File auxf = new File(Environment.getExternalStorageDirectory() + "/rfsignaldata/" + fn);
            	// fcount counts only regular files, so a folder that holds only subfolders reports
            	// no files.
            	if (auxf.isFile())
            		fcount++;
            	calendar.setTimeInMillis(auxf.lastModified());
    			// Each entry ends with a comma, like the names, so splitting gives one detail per
    			// name. A comma inside any file name still breaks the alignment between the arrays.
    			fileprops=fileprops+getString(R.string.lastmodified)+dateFormatter.format(calendar.getTime())+getString(R.string.filesize)+auxf.length()+getString(R.string.bytes)+",";
    		}
            
            if (fcount > 0) {
            	// Both strings drop their final comma before splitting, so three entries give
            	// three names and three details.
            	filenamescomma = g.removeLastChar(filenamescomma);
            	fileprops = g.removeLastChar(fileprops);
            	
            	fileNames = filenamescomma.split(",");
            	fileDetails = fileprops.split(",");
            	
            	listChanged = true;
            } else {
            	Toast.makeText(SDCardLister.this, getString(R.string.nocsvfiles), Toast.LENGTH_LONG).show();
            	
            	fileNames[0] = "dummyFileName.xxx";
            	fileDetails[0] = getString(R.string.nofilefound);
            }
    	} catch (Exception e) {
    		listChanged = false;
    		e.printStackTrace();
    	}
    	
    	return listChanged;
    }
    
    /**
     * Ids of the two context menu items, matched in onContextItemSelected.
     */
    final int CTXMG_EDITFILE = 1;
    final int CTXMG_DELETEFILE = 2;
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.setHeaderTitle(getString(R.string.whatdoyouwant));
    	menu.add(Menu.NONE, CTXMG_EDITFILE, Menu.NONE, getString(R.string.renamefile));
    	menu.add(Menu.NONE, CTXMG_DELETEFILE, Menu.NONE, getString(R.string.deletefile));
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
    	AdapterContextMenuInfo info = (AdapterContextMenuInfo) aItem.getMenuInfo();
    	
    	switch (aItem.getItemId()) {
       		case CTXMG_EDITFILE:
        		// Action 0 opens the rename dialog and action 1 deletes; both start from the row
        		// position carried in info.id.
        		handleItemAction(info.id, 0);
        		return true;
        	case CTXMG_DELETEFILE:
        		handleItemAction(info.id, 1);
        		return true;
        	default:
        		return super.onContextItemSelected(aItem);
        }	
    }
    
    private void handleItemAction(long id, int action) {
    	// ArrayAdapter.getItemId returns the position itself, so lIndex is the pressed row and
    	// lstring is its file name, which is resolved inside rfsignaldata.
    	Long extraLong = new Long(getListAdapter().getItemId((int) id));
    	int lIndex = Integer.parseInt(extraLong.toString());
    	
    	final String lstring = getListAdapter().getItem(lIndex).toString();
    	
    	File fileToEdit = new File(Environment.getExternalStorageDirectory() + "/rfsignaldata/" + lstring);
    	
    	switch (action) {
    		case 0:
    			try {
	    			// The dialog wraps one EditText filled with the current name; it is kept in a
	    			// field so the OK listener can read it later.
	    			dialogLayout = new FrameLayout(this);
		    		
		    		nameEditor = new EditText(this);
		    		nameEditor.setGravity(Gravity.START);
		    		nameEditor.setText(lstring);
		    		
		    		dialogLayout.addView(nameEditor, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		    		
		    		dialogBuilder = new AlertDialog.Builder(this);
		    		
		    		dialogBuilder.setView(dialogLayout);
		    		dialogBuilder.setTitle(getString(R.string.editfile));
		    		dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface aDialogInterface, int aWhich) {
							aDialogInterface.dismiss();
						}
					});
		    		dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface aDialogInterface, int aWhich) {
							// renameFile refreshes the list itself, so the listener only has to
							// dismiss the dialog afterwards.
							renameFile(lstring, nameEditor.getText().toString());
							
							aDialogInterface.dismiss();
						}
					});
		    		
		    		dialogBuilder.show();
    			} catch (Exception e) {
    				Toast.makeText(this, getString(R.string.renameerror) + e, Toast.LENGTH_LONG).show();
    			}
	    		break;
	    	case 1:
	    		// After the delete, control falls into default, which reads the folder again and
	    		// replaces the adapter so the removed row disappears.
	    		fileToEdit.delete();
	    	default:
	    		refreshFileList();
	    		setListAdapter(new FileListAdapter(this));
    			break;
    	}
    }
    
    /**
     * Both names resolve inside rfsignaldata. The list is read again whatever renameTo returns, so
     * it always shows what the folder actually holds.
     */
    public void renameFile(String aFromName, String aToName) {
    	File fromF = new File(Environment.getExternalStorageDirectory() + "/rfsignaldata/" + aFromName);
		File toF = new File(Environment.getExternalStorageDirectory() + "/rfsignaldata/" + aToName);
		fromF.renameTo(toF);
		
		refreshFileList();
		setListAdapter(new FileListAdapter(this));
    }
    
    /**
     * Set from the "interactiontype" extra in onCreate; 0 asks whether to load the file into the
     * database, and any other value asks whether to attach it.
     */
    int interactionType = 0;
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        final String popupTitle;
        final String popupMessage;
        
        Long extraLong = new Long(getListAdapter().getItemId(position));
        
        int lIndex = Integer.parseInt(extraLong.toString());
    	
    	final String lstring = getListAdapter().getItem(lIndex).toString();
        
        if (interactionType == 0) {
	        popupTitle = getString(R.string.uploaddata);
	        popupMessage = getString(R.string.loadfile) + lstring + getString(R.string.todb);
        } else {
        	popupTitle = getString(R.string.attachfile);
        	popupMessage = "'" + lstring + "' " + getString(R.string.attachfilemsg);
        }

    	// Yes returns the file to the caller and ends the activity; No leaves the list open for
    	// another choice.
    	new AlertDialog.Builder(this)
        .setTitle(popupTitle)
        .setMessage(popupMessage)
        .setPositiveButton(getString(R.string.yes), new OnClickListener(){          
            public void onClick(DialogInterface dialog, int which) {
            	returnSelectedFile(lstring);
            }
        })
        .setNegativeButton(getString(R.string.no), new OnClickListener(){          
            public void onClick(DialogInterface dialog, int which) {
            	//Clicking no will do nothing and let us choose again...
            }
        })
        .show();
    }
    
    /**
     * The caller reads the "filename" extra, which holds the bare name without the folder path.
     */
    private void returnSelectedFile(String aSelectedFile) {
    	Intent resultIntent = new Intent();
		resultIntent.putExtra("filename", aSelectedFile);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    

    
    /**
     * Reads fileNames and fileDetails of the enclosing activity by position. The superclass keeps
     * the array it was given for its count, so after the arrays are replaced a new adapter must be
     * built, as every caller here does.
     */
    private class FileListAdapter extends ArrayAdapter {
    	Activity activity;
    	
    	FileListAdapter(Activity aActivity) {
            super(aActivity,R.layout.simple_list_item,fileNames);
            activity = aActivity;
        }

        @Override
        public View getView(int position, View convertview,ViewGroup parent) {
            View row;

            // Reuses the recycled row when the list passes one, and inflates simple_list_item only
            // when none is available.
            if (convertview == null)
            {
              LayoutInflater inflater = activity.getLayoutInflater();
              row = inflater.inflate(R.layout.simple_list_item,parent,false);
            } else {
        	  row = convertview;
            }

        	TextView tv;
        	tv = (TextView)row.findViewById(R.id.maintext);
        	tv.setText(fileNames[position]);
        	tv = (TextView)row.findViewById(R.id.subtext);
        	tv.setText(fileDetails[position]);
        	
        	row.setSoundEffectsEnabled(true);
        	
        	return row;
        }
    }
    
}
