/*
 * Shows one tab's list of text items, loads them from an XML file named after the tab, and copies
 * an item to the clipboard when it is tapped. onCreate reads the file into itemList, and
 * InitializeUI binds the list and tab-header listeners. The shared options and context menu add,
 * edit or delete items, or create, rename, delete and share tabs through the TabHost held in
 * Global.TH. Each edit sets both a local and a Global modified flag. saveXML, run on back or exit,
 * asks before calling writeXML, while onDestroy writes without asking only when the last prompt
 * was answered yes. The last long-pressed row passes between listeners and menu handlers in
 * Global.mainListViewPosition, where -1 means no row.
 */
package com.dratefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Each instance serves the tab that was current in Global.TH when it was created, and keeps that
 * tab's header index for its listeners.
 */
public class TabActivity extends Activity {
    /**
     * Backing list of the adapter; menu handlers change it and then call notifyDataSetChanged so
     * the ListView shows the change.
     */
    final ArrayList<String> itemList = new ArrayList<String>();
    private ArrayAdapter<String> listAdapter;
    private ListView mainListView ;
    /**
     * The activity itself, held in a final field so the anonymous listeners can build dialogs and
     * call Global helpers with it.
     */
    final Context context = this;
    private Menu menu;
    /**
     * Full path built from Global.filePath and FN; OpenXML reads it and writeXML deletes it.
     */
    private String FNCompleto = "";
    /**
     * Bare file name, Global.filePrefix plus tab name plus ".xml", passed to openFileOutput when
     * saving.
     */
    private String FN = "";
    /**
     * Every edit sets it, and writeXML and tab deletion clear it; onDestroy writes only while it
     * is true. Global.is_modified is cleared by the save prompt, but this flag stays set until a
     * write.
     */
    private boolean is_modified=false;
    /**
     * Tab name this activity works on; the rename handler matches header labels against it.
     */
    private String currTab="";
    /**
     * Header index in the TabWidget, used by the header listeners and by tab deletion.
     */
    private int currTabIndex;
    /**
     * Name typed in the new-tab dialog, kept until the image picker returns to onActivityResult.
     */
    private String newTabTitle="";
    /**
     * Drawable resource id held as a decimal string; writeXML stores it and parses it back with
     * Integer.parseInt to look up the entry name.
     */
    private String tabPictureResourceNumber = "";

    /**
     * The new ListView needs its listeners and adapter bound again. itemList and listAdapter are
     * kept, so the items survive the rebuild.
     */
    public void onConfigurationChanged(Configuration newConfig) {
 	// rebuild the list view after a configuration change
    	super.onConfigurationChanged(newConfig);
    	mainListView = new ListView(this);
        setContentView(mainListView);
        registerForContextMenu(mainListView);
 		InitializeUI();
 	}
    
    /**
     * Builds the list view, derives the file names from the current tab, then loads the items and
     * picture id from the file before InitializeUI binds everything. Any failure while opening or
     * parsing is swallowed, which leaves the list empty and listAdapter null.
     */
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        mainListView = new ListView(this);
        setContentView(mainListView);
        // Registering lets a long press on a row, or the openContextMenu call from the tab header,
        // show the context menu.
        registerForContextMenu(mainListView);
        
		// The tab tag is read at creation and gives the file name, which a rename changes. For
		// example, tag "Work" gives Global.filePrefix + "Work.xml" under Global.filePath.
		currTab = Global.TH.getCurrentTabTag();
		currTabIndex = Global.TH.getCurrentTab();
		
		FN = Global.filePrefix+currTab+".xml";
		FNCompleto = Global.filePath+"/"+FN;
		
		Log.e("TabActivity onCreate", "FNCompleto:"+FNCompleto+", currTab:"+currTab+", tabPictureResourceNumber:"+tabPictureResourceNumber);
		
	    Global.createXML(getBaseContext(), getResources(), FN, false, tabPictureResourceNumber);
	    
	    // Global.switchEncoded is shared by all tabs, so it is reset here and then set only from
	    // this file's own flag.
	    Global.switchEncoded = false;
	    // Default picture. When the file has no picture-number element, the lookup below throws
	    // and the empty catch keeps this value.
	    tabPictureResourceNumber = String.valueOf(R.drawable.clipboard_small);
	    
	    try {
		    Document doc = Global.OpenXML(FNCompleto);

		    if (doc!=null) {
	
				try {
				    tabPictureResourceNumber = doc.getElementsByTagName(Global.tagPicResNumName).item(0).getTextContent();
				} catch (Exception e1) {
				}

				try {
				    // A missing encoded element throws here too, leaving switchEncoded false so
				    // items are read as plain text. The value "true" in any letter case turns
				    // decoding on.
				    if (doc.getElementsByTagName(Global.tagEncodedName).item(0).getTextContent().equalsIgnoreCase("true")) {
				    	Global.switchEncoded=true;
				    }
				} catch (Exception e1) {
				}

	    		NodeList nl = doc.getElementsByTagName(Global.tagItemName);
		        // One entry per item element in document order, so the list order matches the
		        // file.
		        String[] items = new String[nl.getLength()];
		        for (int i = 0; i < nl.getLength(); i++) {
		                String tmp = nl.item(i).getTextContent();		                
		                if (Global.switchEncoded) {
		                	// Encoded items are Base64 text. The decoded bytes become a String in
		                	// the platform default charset, matching how writeXML encodes them. An
		                	// item that is not valid Base64 is kept as it is stored.
		                	try {
		                		items[i] = new String(Base64.decode(tmp, Base64.DEFAULT));
		                	} catch (IllegalArgumentException e) {
		                		items[i] = tmp;
		                	}
		                } else {
		                	items[i] = tmp;
		                }
		        }
		        itemList.addAll(Arrays.asList(items));
		        // The adapter is created only when the file opened and parsed; otherwise
		        // listAdapter stays null and writeXML leaves the file as it is.
		        listAdapter = new ArrayAdapter<String>(this, R.layout.simplerow, itemList); 
		    }
		} catch (Exception e1) {
		}
	    
		// Runs even when loading failed, so the listeners are still bound and setAdapter gets
		// null, which shows an empty list.
		InitializeUI();
    }
    
    /**
     * Inflates the same main_menu as the options menu and mirrors the two option checks from
     * Global. The item delete and modify entries are enabled only after a row long press has
     * stored a position.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)  {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.main_menu, menu);
       	MenuItem mnuItem=null;
       	mnuItem = menu.findItem(R.id.hide_after_copy);
       	if (mnuItem!=null) {
       		mnuItem.setChecked(Global.hideAfterCopy);
       	}
       	mnuItem = menu.findItem(R.id.run_on_start);
       	if (mnuItem!=null) {
       		mnuItem.setChecked(Global.runOnStart);
       	}
       	mnuItem = menu.findItem(R.id.delete_itm);
       	if (mnuItem!=null) {
       		if (Global.mainListViewPosition==-1) {
           		mnuItem.setEnabled(false);
       		} else {
       			mnuItem.setEnabled(true);
       		}
       	}
       	mnuItem = menu.findItem(R.id.modify_itm);
       	if (mnuItem!=null) {
       		if (Global.mainListViewPosition==-1) {
           		mnuItem.setEnabled(false);
       		} else {
       			mnuItem.setEnabled(true);
       		}
       	}
    }
    
    public void InitializeUI() {	
		final Resources res = getResources();
		ClipboardManager ClipMan = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // The row's view is taken as a TextView, so the copied text is exactly what the
			    // row shows.
			    String item = ((TextView)view).getText().toString();
			    ClipMan.setText(item);
			    
			    Global.myToastView(res.getString(R.string.copiedInClipboard), Toast.LENGTH_SHORT, 25, getBaseContext());
			    // With hideAfterCopy on, finishing here skips saveXML's prompt; onDestroy still
			    // decides whether to write.
			    if (Global.hideAfterCopy) {
			        finish();
			    }
			}
        });
        
        // Header listeners go on the header at the index stored at creation, so each activity
        // handles only its own tab's header.
        Global.TH.getTabWidget().getChildAt(currTabIndex).setOnLongClickListener(new View.OnLongClickListener() {
        		@Override
                public boolean onLongClick(View v) {
	        		// Clearing the position makes the context menu open with item delete and
	        		// modify disabled, leaving only the tab and general entries.
	        		Global.mainListViewPosition=-1;
	                openContextMenu(mainListView);
	                return(true);
        		}
        });
        
        // Setting a click listener replaces the TabWidget's own tab-switching click handling, so
        // the tab is selected here explicitly after saveStatus.
        Global.TH.getTabWidget().getChildAt(currTabIndex).setOnClickListener(new View.OnClickListener() {
    		@Override
            public void onClick(View v) {
    			Global.saveStatus(context, currTab);
    			Global.TH.setCurrentTab(currTabIndex);
    		}
        });

    	mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		@Override
    		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    			// Returning false leaves the long press unhandled, so the ListView goes on to show
    			// the registered context menu, which reads this position.
    			Global.mainListViewPosition=position;
    			return false;
    		}
    	});

    	mainListView.setAdapter(listAdapter);
    }	    

    /**
     * Asks for confirmation before removing the row at position; the dialog cannot be dismissed
     * without choosing a button.
     */
    private void deleteLine(final int position) {
		final Resources res = getResources();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(res.getString(R.string.removeItem));
		alertDialogBuilder.setMessage(res.getString(R.string.removeItemMsg));
		alertDialogBuilder.setPositiveButton(res.getString(R.string.yes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Removing from itemList shifts later rows up by one; notifyDataSetChanged redraws
				// them.
				itemList.remove(position);
				listAdapter.notifyDataSetChanged();
			    // Both flags are set: the global one drives the exit prompt and the local one the
			    // write in onDestroy.
			    Global.is_modified = true;
			    is_modified = true;
			    Global.myToastView(res.getString(R.string.removedMsg), Toast.LENGTH_SHORT, 25, getBaseContext());
			}});

		alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			    Global.myToastView(res.getString(R.string.notRemovedMsg), Toast.LENGTH_SHORT, 25, getBaseContext());
			    dialog.cancel();
			}});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
    }
    
    /**
     * Shows an edit box prefilled with the row's text. Ok replaces the row in place and keeps its
     * position; Cancel changes nothing.
     */
    private void modifyLine(final int position) {
		final Resources res = getResources();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(res.getString(R.string.newFromKeyboardTitle));
        alertDialogBuilder.setMessage("");
             
        final EditText input = new EditText(this);
        input.setText(itemList.get(position));
        alertDialogBuilder.setView(input);
                  
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        		String tmp = "";
        		try {
        			tmp = input.getText().toString();
        		} catch (Exception e) {
        		    Global.myToastView(res.getString(R.string.msgerrtabempty), Toast.LENGTH_LONG, 25, getBaseContext());
        		    return;
        		}
        		try {
        			itemList.set(position, tmp);
        			listAdapter.notifyDataSetChanged();
				    Global.is_modified = true;
				    is_modified = true;
				    Global.myToastView(res.getString(R.string.modifiedMsg)+": "+tmp, Toast.LENGTH_SHORT, 25, getBaseContext());
        		} catch (Exception e) {
					alertDialogBuilder.setTitle("");
					alertDialogBuilder.setMessage("err:"+e.getMessage());
					alertDialogBuilder.show();
        		}
        	}});              
                  
        alertDialogBuilder.setNegativeButton(res.getString(R.string.Cancel), null);
                 
        final AlertDialog dialog = alertDialogBuilder.create();
        // The keyboard request waits until the dialog is shown, when the EditText is attached to a
        // window.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        	   @Override
        	   public void onShow(DialogInterface dialog) {
        		   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		   imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        	   }
        	});

        dialog.show(); 		

    }	    

    /**
     * Replaces the default back handling. saveXML with prompt and exit finishes the activity
     * itself, after the dialog when there are unsaved edits.
     */
    public void onBackPressed(){
    	saveXML(true, true);
    }

    public void onDestroy(){
    	// Example: after an edit and a yes to the prompt, writeXML has already cleared
    	// is_modified, so nothing is written twice. After a no, is_modified_Response is false and
    	// the edits are dropped.
    	if (is_modified && Global.is_modified_Response){
    		saveXML(false, false);
    		Log.e("Saved", "onDestroy called FN:"+FN+", currentTab:"+currTab);
    	} else {
    		Log.e("NOT Saved", "onDestroy called FN:"+FN+", currentTab:"+currTab);
    	}
    	super.onDestroy();
    }

    /**
     * With withPrompt, it asks only when Global.is_modified is set and otherwise just exits if
     * asked to. Without a prompt, it writes at once. withExit decides whether the activity
     * finishes afterwards.
     */
    private void saveXML(boolean withPrompt, final boolean withExit) {
		final Resources res = getResources();
		
    	if (withPrompt) {
			if (Global.is_modified) {
				// The global flag is cleared as soon as the prompt appears, whatever the answer.
				Global.is_modified = false;
				new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.exitUpperC))
				.setMessage(res.getString(R.string.listChangedMsg))
				.setCancelable(false)
				.setPositiveButton(res.getString(R.string.yes),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// The answer is kept globally so onDestroy knows whether the edits may be
						// written without asking again.
						Global.is_modified_Response = true;
						writeXML(getBaseContext(), mainListView, tabPictureResourceNumber);
						if (withExit) {
							finish();
						}
					}})
				.setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						Global.is_modified_Response = false;
						if (withExit) {
							finish();
						}
					}}).show();
			} else {
				if (withExit) {
					finish();
				}
			}
		} else {
			writeXML(getBaseContext(), mainListView, tabPictureResourceNumber);
			if (withExit) {
				finish();
			}
		}
    }
    
    /**
     * Keeps the menu in a field and sets the two check marks from the stored options; returning
     * true lets the menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
       this.menu=menu;
       getMenuInflater().inflate(R.menu.main_menu, menu);
       MenuItem mnuItem=null;
       mnuItem = menu.findItem(R.id.hide_after_copy);
       if (mnuItem!=null) {
      		mnuItem.setChecked(Global.hideAfterCopy);
       }
       mnuItem = menu.findItem(R.id.run_on_start);
       if (mnuItem!=null) {
      		mnuItem.setChecked(Global.runOnStart);
       }
       return true;
    }
    
    /**
     * Handles the image picker started from the new-tab dialog. The returned position selects a
     * drawable id from Global.imageAdapter.mThumbIds, which becomes the new tab's icon and is
     * stored in its file.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // 9999 is the fallback when the result extra is missing.
                int position = data.getIntExtra("result", 9999);
                String tmpTabPictureResourceNumber = Global.imageAdapter.mThumbIds[position].toString();
                Log.e("TabActivity onActivityResult", "tmpTabPictureResourceNumber:"+tmpTabPictureResourceNumber+", newTabTitle:"+newTabTitle);
        	    Global.createXML(getBaseContext(), getResources(), Global.filePrefix+newTabTitle+".xml", false, tmpTabPictureResourceNumber);
                Intent intent = new Intent().setClass(context, TabActivity.class);
    			// The new tab's tag and label are both the typed name. Its content is another
    			// TabActivity, which reads whichever tab is current when it is created.
    			TabHost.TabSpec tabspec = Global.TH.newTabSpec(newTabTitle).setIndicator(newTabTitle, Global.RES.getDrawable(Integer.parseInt(tmpTabPictureResourceNumber))).setContent(intent);
    			Global.TH.addTab(tabspec);
    			// The new tab is the last one, so the tab count minus one selects it.
    			Global.TH.setCurrentTab(Global.TH.getTabWidget().getTabCount()-1);
    			Global.saveStatus(context, newTabTitle);
            }
        }
    }    

    /**
     * Context menu choices run through the options handler, so both menus share one set of
     * actions; true marks the event as handled.
     */
    public boolean onContextItemSelected(MenuItem item) {
    	onOptionsItemSelected(item);
    	return true;
    }

    
    /**
     * Dispatches each menu choice by item id; every case ends in break and the method returns
     * true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
		final Resources res = getResources();
		ClipboardManager ClipMan = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

    	switch (item.getItemId()) {

	    	case R.id.insert_itm:
	    		try {
		    		// Nothing happens when the clipboard holds no text. If the first clip item's
		    		// text is null, the exception is caught and its message is shown in a dialog.
		    		if (ClipMan.hasText()) {
						String tmp = ClipMan.getPrimaryClip().getItemAt(0).getText().toString();
			    		itemList.add(tmp);
			    		listAdapter.notifyDataSetChanged();
					    Global.is_modified = true;
					    is_modified = true;
					    Global.myToastView(res.getString(R.string.Inserted)+": "+tmp, Toast.LENGTH_SHORT, 25, getBaseContext());
		    		}
	    		} catch (Exception e) {
					alertDialogBuilder.setTitle("");
					alertDialogBuilder.setMessage("err:"+e.getMessage());
					alertDialogBuilder.show();
	    		}
	    		break;

	    	case R.id.New_itm:
	            alertDialogBuilder.setTitle(res.getString(R.string.newFromKeyboardTitle));
	            alertDialogBuilder.setMessage("");
                 
                final EditText input = new EditText(this);
                alertDialogBuilder.setView(input);
                      
                // Ok appends the typed text as the new last row; an empty entry gives an empty
                // row.
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                		String tmp = "";
                		try {
                			tmp = input.getText().toString();
                		} catch (Exception e) {
                		    Global.myToastView(res.getString(R.string.msgerrtabempty), Toast.LENGTH_LONG, 25, getBaseContext());
                		    return;
                		}
                		try {
                			itemList.add(tmp);
                			listAdapter.notifyDataSetChanged();
        				    Global.is_modified = true;
        				    is_modified = true;
        				    Global.myToastView(res.getString(R.string.Inserted)+": "+tmp, Toast.LENGTH_SHORT, 25, getBaseContext());
                		} catch (Exception e) {
    						alertDialogBuilder.setTitle("");
    						alertDialogBuilder.setMessage("err:"+e.getMessage());
    						alertDialogBuilder.show();
                		}
                	}});              
                      
                alertDialogBuilder.setNegativeButton(res.getString(R.string.Cancel), null);
                     
                final AlertDialog dialog = alertDialogBuilder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                	   @Override
                	   public void onShow(DialogInterface dialog) {
                		   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                		   imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                	   }
                	});

                dialog.show(); 

	    		break;

	    	case R.id.delete_itm:
	    		// The position is passed by value into the dialog, so it can be reset at once; the
	    		// next deletion needs a fresh long press.
	    		if (Global.mainListViewPosition!=-1){
	    			deleteLine(Global.mainListViewPosition);
	    			Global.mainListViewPosition=-1;
	    		}
	  			break;
	  			
	    	case R.id.modify_itm:
	    		if (Global.mainListViewPosition!=-1){
	    			modifyLine(Global.mainListViewPosition);
	    			Global.mainListViewPosition=-1;
	    		}
	    		break;
	  			
	    	case R.id.new_tab:
	            alertDialogBuilder.setTitle(Global.RES.getString(R.string.newTabTitle));
	            alertDialogBuilder.setMessage("");
                 
                final EditText input1 = new EditText(this);
                alertDialogBuilder.setView(input1);
                
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
                	public void onClick(DialogInterface dialog, int whichButton) {
                		int i;
                		String tmp = "";
                		String tmp1 = "";
                		String tmp2 = "";
                		String chk = "0123456789";

                		try {
                			tmp = input1.getText().toString();
                			// Example: "" makes substring(0, 1) throw and shows the empty-name
                			// message, "7days" fails the first-digit check, and "a/b" fails the
                			// slash check, since a slash would turn the name in FN into a path.
                			tmp1 = tmp.substring(0, 1);
                			for (i=0;i<10;i++) {
                				tmp2 = chk.substring(i, i+1);
                				if (tmp1.equals(tmp2)) {
                				    Global.myToastView(res.getString(R.string.msgerrTabName), Toast.LENGTH_LONG, 25, getBaseContext());
                				    return;
                				}
                			}
                			for (i=0;i<tmp.length();i++) {
                				tmp2 = tmp.substring(i, i+1);
                				if (tmp2.equals("/")) {
                				    Global.myToastView(res.getString(R.string.msgerrTabName1), Toast.LENGTH_LONG, 25, getBaseContext());
                				    return;
                				}
                			}
                		} catch (Exception e) {
            				Global.myToastView(res.getString(R.string.msgerrtabempty), Toast.LENGTH_LONG, 25, getBaseContext());
                			return;
                		}
                		// Each tab is made current in turn to read its tag and its title, which
                		// differ once it is renamed. On a duplicate, the tab that was current
                		// before is selected again.
                		int saveCurTab = Global.TH.getCurrentTab();
                		for (i = 0; i < Global.TH.getTabWidget().getTabCount(); i++) {
                			Global.TH.setCurrentTab(i);
                			if (Global.TH.getCurrentTabTag().equals(tmp) || tmp.equals(((TextView) Global.TH.getCurrentTabView().findViewById(android.R.id.title)).getText().toString())) {
                				Global.myToastView(res.getString(R.string.msgErrTabAlreadyExist), Toast.LENGTH_LONG, 25, getBaseContext());
                				Global.TH.setCurrentTab(saveCurTab);
                				return;
                			}
                		}
                			
                		// The tab is not created here; onActivityResult creates it under this name
                		// once an image is chosen.
                		newTabTitle = tmp;
                		Intent i1 = new Intent(getApplicationContext(), GridLayoutActivity.class);
                        startActivityForResult(i1, 1);

                	}});              
                      
                alertDialogBuilder.setNegativeButton(res.getString(R.string.Cancel), null);
                     
                final AlertDialog dialog2 = alertDialogBuilder.create();
                dialog2.setOnShowListener(new DialogInterface.OnShowListener() {
                	   @Override
                	   public void onShow(DialogInterface dialog) {
                		   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                		   imm.showSoftInput(input1, InputMethodManager.SHOW_IMPLICIT);
                	   }
                	});

                dialog2.show();

	    		break;

	    	case R.id.rename_tab:
	            alertDialogBuilder.setTitle(Global.RES.getString(R.string.renameTabTitle));
	            alertDialogBuilder.setMessage("");
                 
                final EditText input2 = new EditText(this);
                alertDialogBuilder.setView(input2);
                
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
                	public void onClick(DialogInterface dialog, int whichButton) {
                		// Once set, swExit stops the outer header loop after the first relabelled
                		// header.
                		boolean swExit = false;
                		int i;
                		String tmp = "";
                		String tmp1 = "";
                		String tmp2 = "";
                		String chk = "0123456789";

                		try {
                			tmp = input2.getText().toString();
                			tmp1 = tmp.substring(0, 1);
                			for (i=0;i<10;i++) {
                				tmp2 = chk.substring(i, i+1);
                				if (tmp1.equals(tmp2)) {
                				    Global.myToastView(res.getString(R.string.msgerrTabName), Toast.LENGTH_LONG, 25, getBaseContext());
                				    return;
                				}
                			}
                			for (i=0;i<tmp.length();i++) {
                				tmp2 = tmp.substring(i, i+1);
                				if (tmp2.equals("/")) {
                				    Global.myToastView(res.getString(R.string.msgerrTabName1), Toast.LENGTH_LONG, 25, getBaseContext());
                				    return;
                				}
                			}
                		} catch (Exception e) {
            				Global.myToastView(res.getString(R.string.msgerrtabempty), Toast.LENGTH_LONG, 25, getBaseContext());
                			return;
                		}  
                		
                		// This tab's name and the current index are captured before the duplicate
                		// loop changes the current tab.
                		String currentTabTag = currTab;
                		int saveCurTab = Global.TH.getCurrentTab();
                		for (i = 0; i < Global.TH.getTabWidget().getTabCount(); i++) {
                			Global.TH.setCurrentTab(i);
                			if (Global.TH.getCurrentTabTag().equals(tmp) || tmp.equals(((TextView) Global.TH.getCurrentTabView().findViewById(android.R.id.title)).getText().toString())) {
                				Global.myToastView(res.getString(R.string.msgErrTabAlreadyExist), Toast.LENGTH_LONG, 25, getBaseContext());
                				Global.TH.setCurrentTab(saveCurTab);
                				return;
                			}
                		}
                		// find the tab label showing the old title and rename it
                		for (i = 0; i < Global.TH.getTabWidget().getTabCount() && swExit == false; i++) {
                			ViewGroup vv = (ViewGroup) Global.TH.getTabWidget().getChildAt(i);
                			// Only the first two children of each header are checked. A child that
                			// is not a TextView, or whose text is not a String, throws and is
                			// skipped by the empty catch.
                			for (int ix=0;ix<2;ix++) {
                				try {
                					TextView tv = (TextView) vv.getChildAt(ix);
                					String gText = (String) tv.getText();
                					// The label is matched against the name this activity holds,
                					// not against the current tab.
                					if (gText.equals(currentTabTag)) {
                						tv.setText(tmp);
                						tv.setTag(tmp);
                						// Called with the old and new names before the fields
                						// below switch to the new name.
                						Global.renameFileTab(currentTabTag, tmp);
                						// currTab, FN and FNCompleto follow the rename so later
                						// saves, renames, deletes and header clicks use the new name.
                						currTab = tmp;
                						FN = Global.filePrefix+tmp+".xml";
                						FNCompleto = Global.filePath+"/"+FN;
                						// The duplicate loop left the last tab current, so the
                						// saved index is restored before saveStatus records the
                						// new name.
                						Global.TH.setCurrentTab(saveCurTab);
                						Global.saveStatus(context, tmp);
                						swExit = true;
                					}
                				} catch (Exception e1) {
                				}
                			}
                		}
                			
                	}});              
                      
                alertDialogBuilder.setNegativeButton(res.getString(R.string.Cancel), null);
                     
                final AlertDialog dialog1 = alertDialogBuilder.create();
                dialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                	   @Override
                	   public void onShow(DialogInterface dialog) {
                		   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                		   imm.showSoftInput(input2, InputMethodManager.SHOW_IMPLICIT);
                	   }
                	});

                dialog1.show();
                
	    		break;

	    	case R.id.delete_tab:
	    		// At least one shown tab must remain; a deleted tab's header is only hidden.
	    		int shownTabs = 0;
	    		// Hidden headers still count in getTabCount, so visibility decides. Example: three
	    		// headers with one hidden gives 2, so deletion is allowed and one header stays
	    		// shown.
	    		for (int t = 0; t < Global.TH.getTabWidget().getTabCount(); t++) {
	    			if (Global.TH.getTabWidget().getChildAt(t).getVisibility() != View.GONE) {
	    				shownTabs++;
	    			}
	    		}
	    		if (shownTabs < 2) {
	      		    Global.myToastView(res.getString(R.string.msgwarAlmostOneTab), Toast.LENGTH_LONG, 25, getBaseContext());
	      		    break;
	    		} else {
					alertDialogBuilder.setTitle(res.getString(R.string.removeTabTitle));
					alertDialogBuilder.setMessage(res.getString(R.string.removeItemMsg));
					alertDialogBuilder.setPositiveButton(res.getString(R.string.yes),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
                		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	                	try {
	                		// The file is removed, so onDestroy must not write it again, and the tab
	                		// header is hidden rather than taken out of the TabHost. The first tab
	                		// still shown is then selected.
	                		Global.removeFileTab(currTab);
	                		is_modified = false;
	                		View childAt = Global.TH.getTabWidget().getChildAt(currTabIndex);
	                		childAt.setVisibility(View.GONE);
	                		int shown = 0;
	                		// Stays inside the widget: at least two headers were shown when the
	                		// menu item was chosen, and only one has been hidden.
	                		while (Global.TH.getTabWidget().getChildAt(shown).getVisibility() == View.GONE) {
	                			shown++;
	                		}
	                		Global.TH.setCurrentTab(shown);
	    					Global.myToastView(res.getString(R.string.removedTabMsg), Toast.LENGTH_SHORT, 25, getBaseContext());
	    				} catch (Exception e) {
	    					alertDialogBuilder.setTitle("");
	    					alertDialogBuilder.setMessage("err:"+e.getMessage());
	    					alertDialogBuilder.show();
	                	}
					}});
					alertDialogBuilder.setNegativeButton("No",null);
					alertDialogBuilder.show();
	    		}
	    		
	    		break;

	    	case R.id.share_tab:
	    		Intent sendIntent = new Intent();
	    		sendIntent.setAction(Intent.ACTION_SEND);
	    		// Example: tab "Work" with items "a" and "b" sends "Work\na\nb\n".
	    		sendIntent.putExtra(Intent.EXTRA_TEXT, currTab+"\n"+getItemsText(mainListView));
	    		sendIntent.setType("text/plain");
	    		startActivity(Intent.createChooser(sendIntent, currTab));
	  			break;


	    	case R.id.backup_itm:
	    		Intent i = new Intent(getApplicationContext(), DirectoryChooser.class);
	    		// Backup and restore both open DirectoryChooser; the BoR extra is true for backup
	    		// and false for restore.
	    		i.putExtra("BoR", true);
	    		startActivity(i);
	  			break;

    		case R.id.restore_itm:
	    		Intent ii = new Intent(getApplicationContext(), DirectoryChooser.class);
	    		ii.putExtra("BoR", false);
	    		startActivity(ii);
	  			break;

	  		case R.id.run_on_start:
	  			// Toggles the check mark by hand, mirrors it into Global, then persists the
	  			// options through saveOptions.
	  			if (item.isChecked()) {
	  				item.setChecked(false);
	  				Global.runOnStart = false;
	  			} else {
	  				item.setChecked(true);
	  				Global.runOnStart = true;
	  			}
	  			Global.saveOptions(context);
	  			break;
	  			
	  		case R.id.hide_after_copy:
	  			if (item.isChecked()) {
	  				item.setChecked(false);
	  				Global.hideAfterCopy = false;
	  			} else {
	  				item.setChecked(true);
	  				Global.hideAfterCopy = true;
	  			}
	  			Global.saveOptions(context);
	  			break;
	  			
	  		case R.id.about_itm:
				alertDialogBuilder.setTitle(res.getString(R.string.aboutTitle)+" "+Global.get_ver(getBaseContext()));
				alertDialogBuilder.setMessage(res.getString(R.string.aboutMsg));
				alertDialogBuilder.show();
				break;
				
	  		case R.id.exit_itm:
				// Removes the notification with Global.NOTIFICATION_ID, then exits through the
				// same prompting path as back.
				Global.mNotificationManager.cancel(Global.NOTIFICATION_ID);
				saveXML(true, true);
				break;
    	}
    	return true;
    }

    /**
     * Joins the rows in order, each followed by a newline; an empty list gives an empty string.
     */
    private String getItemsText(ListView LV) {
        String strRet="";
        for(int i=0;i<LV.getCount();i++){
        	strRet = strRet+LV.getItemAtPosition(i)+"\n";
        }
    	return strRet;
    }
    
    /**
     * Rebuilds the whole file from the ListView rows, so the row order in the file matches the
     * screen.
     */
    private void writeXML(Context cntx, ListView LV, String ResourceNumber) {
    	Log.e("TabActivity writeXML", "ResourceNumber:"+ResourceNumber);
    	if (listAdapter == null) {
    		return;
    	}
        String xml = Global.xmlHeader + Global.tagRoot;
        for(int i=0;i<LV.getCount();i++){
        	String tmp = LV.getItemAtPosition(i)+"";
        	// Every item is stored as Base64 of its platform-default-charset bytes, and the
        	// encoded flag below is always "true", so the next load decodes. Base64 text contains
        	// no markup characters, so the items need no XML escaping.
        	tmp = Base64.encodeToString(tmp.getBytes(), Base64.DEFAULT);
        	xml = xml+Global.tagItem+tmp+Global.tagItemEnd;
        }
        
        // Both the entry name and the numeric id are written; onCreate reads back only the number.
        String resName = cntx.getResources().getResourceEntryName(Integer.parseInt(ResourceNumber));
        xml = xml + Global.tagPicResName+resName+Global.tagPicResNameEnd;
        xml = xml + Global.tagPicResNum+ResourceNumber+Global.tagPicResNumEnd;
        xml = xml + Global.tagEncoded+"true"+Global.tagEncodedEnd;

        xml = xml + Global.tagRootEnd;
        File F = new File(FNCompleto);
        F.delete();

        FileOutputStream fos = null;
        try {
            // openFileOutput with MODE_PRIVATE creates or truncates the file in the app's private
            // storage.
            fos = cntx.openFileOutput(FN, MODE_PRIVATE);
        } catch (FileNotFoundException e1) {
    		Log.e(e1.getMessage(), "");
        }
        try {
            byte[] contentInBytes = xml.getBytes();
            fos.write(contentInBytes);
            fos.flush();
            fos.close();
        } catch (IOException e1) {
     		Log.e("Error: ", e1.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
         		    Log.e("Error: ", e.getMessage());
                }
            }
        }
        // Both flags are cleared once the write has been attempted, so a later back press exits
        // without asking.
        Global.is_modified = false;
        is_modified = false;
        Log.e("Done", "file saved and close:"+FNCompleto);    
    }
    
}
