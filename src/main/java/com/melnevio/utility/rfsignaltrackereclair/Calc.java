/*
 * Runs an RF link calculator screen: five seek bars, each with minus and plus image buttons, set
 * transmit power, antenna gain, cable loss, frequency and distance in tenths of a unit. Power,
 * gain and loss are kept in shared fields and passed to updateResults, which shows the net output
 * in dBm and watts. Frequency and distance go to updateFreeSpaceLoss instead. The distance unit,
 * miles or km, comes from the "english" preference read once in onCreate, so the bar range, labels
 * and loss constant all follow it. The options menu starts other activities or opens dialogs that
 * write choices straight to the shared preferences.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class Calc extends Activity {

	/**
	 * Current inputs in display units, each equal to its seek bar progress divided by 10; every
	 * handler that moves a bar rewrites the matching field before recomputing.
	 */
	double powerdbm;
	double gaindbi;
	double lossdb;
    double opfreq;
    double distance;
    GeoUtils gu = new GeoUtils();
    SharedPreferences prefs;
    /**
     * Read once in onCreate; true means miles, which changes the distance bar max, its label and
     * the free-space loss constant.
     */
    boolean englishUnits;
    SeekBar obp;
	SeekBar gd;
	SeekBar lc;
	SeekBar of;
	SeekBar d;
	ImageView obpminus;
	ImageView obpplus;
	ImageView gdminus;
	ImageView gdplus;
	ImageView lcminus;
	ImageView lcplus;
	ImageView ofminus;
	ImageView ofplus;
	ImageView dminus;
	ImageView dplus;
	TextView lefttext;
	TextView righttext;
	TextView freespacelossresult;

	/**
	 * Bar handlers act only when fromUser is true, so programmatic setProgress calls from onCreate
	 * and the plus/minus buttons don't reach them; those callers set the field and label
	 * themselves. Example: progress 275 gives 27.5 dBm.
	 */
	private SeekBar.OnSeekBarChangeListener obplistener = new SeekBar.OnSeekBarChangeListener(){
		  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
			  TextView obptxt = (TextView) findViewById(R.id.outputpower_txt);
			  if(fromUser){
				  powerdbm = progress / 10.0;
				  obptxt.setText(getString(R.string.power) + ": " + powerdbm + " dBm");
				  updateResults(powerdbm,gaindbi,lossdb);
			  }
		  }
		  public void onStartTrackingTouch(SeekBar seekBar){
		  }
		  public void onStopTrackingTouch(SeekBar seekBar){
		  }
	  };

	private SeekBar.OnSeekBarChangeListener gdlistener = new SeekBar.OnSeekBarChangeListener(){
		  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
			  TextView gdtxt = (TextView) findViewById(R.id.gain_txt);
			  if(fromUser){
				  gaindbi = progress / 10.0;
				  gdtxt.setText(getString(R.string.gain) + ": " + gaindbi + " dBi");
				  updateResults(powerdbm,gaindbi,lossdb);
			  }
		  }
		  public void onStartTrackingTouch(SeekBar seekBar){
		  }
		  public void onStopTrackingTouch(SeekBar seekBar){
		  }
	  };

	private SeekBar.OnSeekBarChangeListener lclistener = new SeekBar.OnSeekBarChangeListener(){
		  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
			  TextView lctxt = (TextView) findViewById(R.id.loss_txt);
			  if(fromUser){
				  lossdb = progress / 10.0;
				  lctxt.setText(getString(R.string.loss) + ": " + lossdb + " dB");
				  updateResults(powerdbm,gaindbi,lossdb);
			  }
		  }
		  public void onStartTrackingTouch(SeekBar seekBar){
		  }
		  public void onStopTrackingTouch(SeekBar seekBar){
		  }
	  };

	  /**
	   * Frequency and distance changes recompute only the free-space loss, never the power
	   * results. Example: progress 24000 gives 2400.0 MHz.
	   */
	  private SeekBar.OnSeekBarChangeListener oflistener = new SeekBar.OnSeekBarChangeListener(){
		  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
			  
			  TextView oftxt = (TextView) findViewById(R.id.opfreq_txt);
			  if(fromUser){
				  opfreq = progress / 10.0;
				  oftxt.setText(getString(R.string.frequency) + ": " + opfreq + " MHz");
				  updateFreeSpaceLoss(opfreq,distance);
			  }
		  }
		  public void onStartTrackingTouch(SeekBar seekBar){
		  }
		  public void onStopTrackingTouch(SeekBar seekBar){
		  }
	  };

	  /**
	   * Only the label unit follows englishUnits; the value is progress/10 either way, so progress
	   * 35 shows 3.5 mi or 3.5 km.
	   */
	  private SeekBar.OnSeekBarChangeListener dlistener = new SeekBar.OnSeekBarChangeListener(){
		  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
			  
			  TextView dtxt = (TextView) findViewById(R.id.distance_txt);
			  if(fromUser){
				  distance = progress / 10.0;
				
				  if(englishUnits == true){
					  dtxt.setText(getString(R.string.distance) + ": " + distance + " mi");
				  }else{
					  dtxt.setText(getString(R.string.distance) + ": " + distance + " km");
				  }
				  updateFreeSpaceLoss(opfreq,distance);
			  }
		  }
		  public void onStartTrackingTouch(SeekBar seekBar){
		  }
		  public void onStopTrackingTouch(SeekBar seekBar){
		  }
	  };
	
	/**
	 * Shows a placeholder when either input is zero, since log10(0) is negative infinity.
	 * Otherwise the km constant result is computed first and replaced with the miles constant when
	 * englishUnits is set. Example: 100 MHz at 1 km gives 0 + 40 + 32.45 = 72.45 dB; at 1 mi it
	 * gives 76.6 dB. The shown value passes through gu.roundTo with 2.
	 */
	private void updateFreeSpaceLoss(double opfreq, double dist){
		if(opfreq == 0|| dist == 0){
			freespacelossresult.setText(getString(R.string.freespaceloss) + ": --.-- dB");
		}else{
			// 20log10(D) + 20log10(F) + 32.45 for km & MHz
			// 20log10(D) + 20log10(F) + 36.6 for mi & MHz
			double fspl = (Math.log10(dist) * 20) + (Math.log10(opfreq) *20) + 32.45;
			if(englishUnits == true){
			fspl = (Math.log10(dist) * 20) + (Math.log10(opfreq) *20) + 36.6;
			}
		freespacelossresult.setText(getString(R.string.freespaceloss) + ": " + gu.roundTo(fspl,2) + " dB");
		}
	}
	/**
	 * Net output in dBm is power plus gain minus loss, and watts are 10^(dBm/10)/1000, so 30 dBm
	 * net gives 1 W. The right-hand pair lowers the dBm by 2.16 and divides the watts by 1.64,
	 * which agree since 10^0.216 is about 1.64; 30 dBm becomes 27.84 dBm and about 0.61 W. Loss
	 * above power plus gain gives a negative dBm and less than a milliwatt.
	 */
	private void updateResults(double obp, double gain, double loss){
		double totalpowerOutWatts;
		double switchedOutWatts;
		double totalpowerOutdBm;
		double switchedOutdBm;
		
		totalpowerOutWatts = (Math.pow(10,(obp + gain - loss) / 10)) / 1000;
		switchedOutWatts = ((Math.pow(10,(obp + gain - loss) / 10)) / 1000) / 1.64;
		totalpowerOutdBm = (obp + gain - loss);
		switchedOutdBm = (obp + gain - loss) - 2.16;
		lefttext.setText(gu.roundTo(totalpowerOutdBm, 3) + " dBm\n" + gu.roundTo(totalpowerOutWatts, 3) + " Watts");
		righttext.setText(gu.roundTo(switchedOutdBm, 3) + " dBm\n" + gu.roundTo(switchedOutWatts, 3) + " Watts");
	}
	
	/**
	 * Returns true only for the fully mounted state; a read-only or absent card returns false.
	 */
	public static boolean isExternalStorageMounted() {
		String storagestate = Environment.getExternalStorageState();
		if(storagestate.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * The stored value 0 or 1 is used directly as the checked index, so the item order portrait
	 * then landscape must match it. Each tap saves at once with apply; the OK button only shows
	 * the restart toast and changes nothing.
	 */
	public void showScreenOrientationDialog(){
		CharSequence[] items = {getString(R.string.portrait),getString(R.string.landscape)};
		int defscreenorient = this.prefs.getInt("screenorientation", 0);
		

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getString(R.string.screenorient));
	    builder.setIcon(R.drawable.ic_menu_always_landscape_portrait);
	    builder.setSingleChoiceItems( items, defscreenorient, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	SharedPreferences.Editor ed = prefs.edit();
	            switch(item){
	              case 0:

	            	  ed.putInt("screenorientation",0);
	              break;
	              case 1:

	            	  ed.putInt("screenorientation",1);
	              break;
	              default:
	              break;
	            }
	            ed.apply();
	          }
	    })
	    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
        	Toast toast = Toast.makeText(Calc.this, 
        			getString(R.string.restart),
        		    Toast.LENGTH_LONG);
        		    toast.show();
    	}
	    });
		AlertDialog alert = builder.create();
		alert.show();
	}
		/**
		 * The satelliteview boolean maps to index 1 (satellite) or 0 (map) for the preselected
		 * item and back again on each tap; OK just closes the dialog.
		 */
		public void showMapModeDialog() {
			CharSequence[] items = {getString(R.string.map),getString(R.string.satellite)};
			boolean defmapmode = this.prefs.getBoolean("satelliteview", false);
			int defmapm;
			if(defmapmode == true){
				defmapm = 1;
			}else{
				defmapm = 0;
			}
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getString(R.string.mapmode));
		    builder.setSingleChoiceItems(items, defmapm, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	SharedPreferences.Editor ed = prefs.edit();
		            switch(item){
		              case 0:
		            	  ed.putBoolean("satelliteview",false);
		              break;
		              case 1:
		            	  ed.putBoolean("satelliteview",true);
		              break;
		              default:
		              break;
		            }
		            ed.apply();
		          }
		    })
		    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {

		        }
		    });
			AlertDialog alert = builder.create();
			alert.show();
		}
		
/**
 * Listeners are attached before the ranges are set, but setProgress(0) isn't a user move, so no
 * bar handler runs during setup; fields and result texts are then reset to zero and placeholders
 * until the user moves a control.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.calcform);

this.prefs = this.getSharedPreferences("RFSharedPreferences", Context.MODE_PRIVATE);
this.englishUnits = this.prefs.getBoolean("english", false);

this.obp = (SeekBar) this.findViewById(R.id.outputpower);
this.gd = (SeekBar) this.findViewById(R.id.gain);
this.lc = (SeekBar) this.findViewById(R.id.loss);
this.of = (SeekBar) this.findViewById(R.id.opfreq);
this.d = (SeekBar) this.findViewById(R.id.distance);

this.obp.setOnSeekBarChangeListener(this.obplistener);
this.gd.setOnSeekBarChangeListener(this.gdlistener);
this.lc.setOnSeekBarChangeListener(this.lclistener);
this.of.setOnSeekBarChangeListener(this.oflistener);
this.d.setOnSeekBarChangeListener(this.dlistener);

this.lefttext = (TextView) this.findViewById(R.id.resultleft);
this.righttext = (TextView) this.findViewById(R.id.resultright);
this.freespacelossresult = (TextView) this.findViewById(R.id.freespacelossresult);

// Ranges in tenths: power 0-100.0 dBm, gain and loss 0-30.0, frequency 0-3000.0 MHz, distance
// 0-8.0 km.
this.obp.setMax(1000);
	this.obp.setProgress(0);
	
	this.gd.setMax(300);
	this.gd.setProgress(0);
	
	this.lc.setMax(300);
	this.lc.setProgress(0);
	
	this.of.setMax(30000);
	this.of.setProgress(0);
	
	this.d.setMax(80);
	this.d.setProgress(0);
	// With miles the distance bar is narrowed to 0-5.0.
	if(this.englishUnits == true){
		this.d.setMax(50);
		this.d.setProgress(0);
	}
	
this.powerdbm = 0.0;
this.gaindbi = 0.0;
this.lossdb = 0.0;
this.opfreq = 0.0;
this.distance = 0.0;

this.lefttext.setText(" -- dBm" + "\n" + " -- Watts");
this.righttext.setText(" -- dBm" + "\n" + " -- Watts");
this.freespacelossresult.setText("--.-- dB");

//Calc button additions
	this.obpminus = (ImageView) this.findViewById(R.id.minusbtn1);
	// Each button steps its bar by one progress unit (0.1) and clamps to the bar's range. Because
	// setProgress here isn't a user change, the bar listener stays silent and the handler updates
	// the field, label and results itself. Example: minus at progress 0 stays 0; plus at 1000
	// stays 1000, 100.0 dBm.
	this.obpminus.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			TextView obptxt = (TextView) findViewById(R.id.outputpower_txt);
			int currentProgress = obp.getProgress();
			currentProgress--;
			if(currentProgress < 0){
				currentProgress = 0;
			}
			if(currentProgress > 1000){
				currentProgress = 1000;
			}
			obp.setProgress(currentProgress);
			
			powerdbm = currentProgress / 10.0;
			  obptxt.setText(getString(R.string.power) + ": " + powerdbm + " dBm");
			  updateResults(powerdbm,gaindbi,lossdb);
		}
	});
	this.obpplus = (ImageView) this.findViewById(R.id.plusbtn1);
	this.obpplus.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			TextView obptxt = (TextView) findViewById(R.id.outputpower_txt);
			int currentProgress = obp.getProgress();
			currentProgress++;
			if(currentProgress < 0){
				currentProgress = 0;
			}
			if(currentProgress > 1000){
				currentProgress = 1000;
			}
			obp.setProgress(currentProgress);
			
			powerdbm = currentProgress / 10.0;
				obptxt.setText(getString(R.string.power) + ": " + powerdbm + " dBm");
			updateResults(powerdbm,gaindbi,lossdb);
		}
	});
	// Clamp limit 300 must match the max set on gd above, as must 300 in the loss buttons for lc.
	this.gdminus = (ImageView) this.findViewById(R.id.minusbtn2);
	this.gdminus.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			TextView gdtxt = (TextView) findViewById(R.id.gain_txt);
			int currentProgress = gd.getProgress();
			currentProgress--;
			if(currentProgress < 0){
				currentProgress = 0;
			}
			if(currentProgress > 300){
				currentProgress = 300;
			}
			gd.setProgress(currentProgress);
			
			gaindbi = currentProgress / 10.0;
			  gdtxt.setText(getString(R.string.gain) + ": " + gaindbi + " dBi");
			  updateResults(powerdbm,gaindbi,lossdb);
		}
	});
	this.gdplus = (ImageView) this.findViewById(R.id.plusbtn2);
	this.gdplus.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			TextView gdtxt = (TextView) findViewById(R.id.gain_txt);
			int currentProgress = gd.getProgress();
			currentProgress++;
			if(currentProgress < 0){
				currentProgress = 0;
			}
			if(currentProgress > 300){
				currentProgress = 300;
			}
			gd.setProgress(currentProgress);
			
			gaindbi = currentProgress / 10.0;
			  gdtxt.setText(getString(R.string.gain) + ": " + gaindbi + " dBi");
			  updateResults(powerdbm,gaindbi,lossdb);
		}
	});
	this.lcminus = (ImageView) this.findViewById(R.id.minusbtn3);
	this.lcminus.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			TextView lctxt = (TextView) findViewById(R.id.loss_txt);
			int currentProgress = lc.getProgress();
			currentProgress--;
			if(currentProgress < 0){
				currentProgress = 0;
			}
			if(currentProgress > 300){
				currentProgress = 300;
			}
			lc.setProgress(currentProgress);
			
			lossdb = currentProgress / 10.0;
			  lctxt.setText(getString(R.string.loss) + ": " + lossdb + " dB");
			  updateResults(powerdbm,gaindbi,lossdb);
		}
	});
	
	this.lcplus = (ImageView) this.findViewById(R.id.plusbtn3);
	this.lcplus.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			TextView lctxt = (TextView) findViewById(R.id.loss_txt);
			int currentProgress = lc.getProgress();
			currentProgress++;
			if(currentProgress < 0){
				currentProgress = 0;
			}
			if(currentProgress > 300){
				currentProgress = 300;
			}
			lc.setProgress(currentProgress);
			
			lossdb = currentProgress / 10.0;
			  lctxt.setText(getString(R.string.loss) + ": " + lossdb + " dB");
			  updateResults(powerdbm,gaindbi,lossdb);
		}
	});
	// Clamp limit 30000 must match the frequency bar max, or the value shown and the bar position
	// could differ.
	this.ofminus = (ImageView) this.findViewById(R.id.minusbtn4);
	this.ofminus.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			TextView oftxt = (TextView) findViewById(R.id.opfreq_txt);
			int currentProgress = of.getProgress();
			currentProgress--;
			if(currentProgress < 0){
				currentProgress = 0;
			}
			if(currentProgress > 30000){
				currentProgress = 30000;
			}
			of.setProgress(currentProgress);
			
			opfreq = currentProgress / 10.0;
			  oftxt.setText(getString(R.string.frequency) + ": " + opfreq + " MHz");
			  updateFreeSpaceLoss(opfreq,distance);
		}
	});
	this.ofplus = (ImageView) this.findViewById(R.id.plusbtn4);
	this.ofplus.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			TextView oftxt = (TextView) findViewById(R.id.opfreq_txt);
			int currentProgress = of.getProgress();
			currentProgress++;
			if(currentProgress < 0){
				currentProgress = 0;
			}
			if(currentProgress > 30000){
				currentProgress = 30000;
			}
			of.setProgress(currentProgress);
			
			opfreq = currentProgress / 10.0;
			 
				oftxt.setText(getString(R.string.frequency) + ": " + opfreq + " MHz");
			updateFreeSpaceLoss(opfreq,distance);
		}
	});
	
	// The clamp limit follows englishUnits just as the max set in onCreate does: 50 for miles, 80
	// for km; plus at 80 stays at 8.0 km.
	this.dminus = (ImageView) this.findViewById(R.id.minusbtn5);
	this.dminus.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			
			TextView dtxt = (TextView) findViewById(R.id.distance_txt);
			int currentProgress = d.getProgress();
			currentProgress--;
			if(currentProgress < 0){
				currentProgress = 0;
			}
			if(englishUnits == true){
			if(currentProgress > 50){
				currentProgress = 50;
			}
			d.setProgress(currentProgress);
			distance = currentProgress / 10.0;
			dtxt.setText(getString(R.string.distance) + ": " + distance + " mi");
			}else{
			if(currentProgress > 80){
				currentProgress = 80;
			}
			d.setProgress(currentProgress);
			distance = currentProgress / 10.0;
			dtxt.setText(getString(R.string.distance) + ": " + distance + " km");
			}
			  updateFreeSpaceLoss(opfreq,distance);
		}
	});
	this.dplus = (ImageView) this.findViewById(R.id.plusbtn5);
	this.dplus.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			TextView dtxt = (TextView) findViewById(R.id.distance_txt);
			
			int currentProgress = d.getProgress();
			currentProgress++;
			if(currentProgress < 0){
				currentProgress = 0;
			}
			if(englishUnits == true){
				if(currentProgress > 50){
					currentProgress = 50;
				}
				d.setProgress(currentProgress);
				distance = currentProgress / 10.0;
					dtxt.setText(getString(R.string.distance) + ": " + distance + " mi");
			}else{
					if(currentProgress > 80){
						currentProgress = 80;
					}
					d.setProgress(currentProgress);
					distance = currentProgress / 10.0;
				dtxt.setText(getString(R.string.distance) + ": " + distance + " km");
			}
			updateFreeSpaceLoss(opfreq,distance);
		}
	});
	
	}
	
/**
 * Each top-level item gets a numeric and a letter shortcut key.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	  // Item ids must match the cases in onOptionsItemSelected; the "More" submenu holds
	  // FIRST+6, FIRST+8 and FIRST+10.
	  MenuItem miImport = menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, R.string.data);
	  MenuItem miBigP = menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, R.string.bigp);
	  MenuItem miPrefs = menu.add(Menu.NONE, Menu.FIRST + 4, Menu.NONE, R.string.pref);
	  SubMenu miShowsm = menu.addSubMenu(Menu.NONE,Menu.FIRST + 5, Menu.NONE, "More");
	  miShowsm.setHeaderIcon(R.drawable.expander_ic_maximized_9);
	  miShowsm.setIcon(R.drawable.expander_ic_maximized_9);
	  miShowsm.add(Menu.NONE, Menu.FIRST + 6, Menu.NONE, R.string.inst);
	  miShowsm.add(Menu.NONE, Menu.FIRST + 8, Menu.NONE, R.string.satmap);
	  miShowsm.add(Menu.NONE, Menu.FIRST + 10, Menu.NONE, R.string.orientation);
	  miImport.setIcon(R.drawable.odbc_32);
	  miBigP.setIcon(R.drawable.maps_android_32);
	  miPrefs.setIcon(R.drawable.gnome_preferences_system_32);
	  miImport.setShortcut('2', 'm');
	  miBigP.setShortcut('3','b');
	  miPrefs.setShortcut('4','p');
	  return true;
}

	/**
	 * After the superclass teardown, new instances of RFGaugeLaunch and RFDrawLaunch are created
	 * just to call stopListening and unregisterAll.
	 */
	@Override
	protected void onDestroy(){
	super.onDestroy();
		RFGaugeLaunch r = new RFGaugeLaunch();
		RFDrawLaunch rfmt = new RFDrawLaunch();
	r.stopListening();
	rfmt.unregisterAll();
	}
	
	/**
	 * Back or home finishes this activity, and the key is still passed on to the superclass
	 * afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
			finish();
		}
	return super.onKeyDown(keyCode, event);
	}
	
/**
 * Returns false when external storage isn't mounted for the data item or the id is unknown, and
 * true otherwise, including the More submenu id, which needs no action here. Data and preferences
 * are both started with request code 1.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	super.onOptionsItemSelected(item);
	boolean success = true;
    switch (item.getItemId()) {
    case Menu.FIRST + 2:
    	if(this.isExternalStorageMounted()){
        Intent i = new Intent(this, DBFileLoader.class);
        this.startActivityForResult(i, 1);
    	}else{
    		Toast toast = Toast.makeText(this, 
    				getString(R.string.rfconerror13),
    			    Toast.LENGTH_LONG);
    			    toast.show(); 
    		success = false;
    	}
    	break;
    case Menu.FIRST + 3:
    	Intent i2 = new Intent(this, RFBigChart.class);
    	i2.putExtra("pixswitch", 0);
    	this.startActivity(i2);
    	break;
    case Menu.FIRST + 4:
    	Intent j = new Intent(this, RFPreferences.class);
    	this.startActivityForResult(j, 1);
    	break;
    case Menu.FIRST + 5:
    	// This is the "More"
    	break;
    case Menu.FIRST + 6:
    	Intent i3 = new Intent(this, AboutView.class);
    	i3.putExtra("view", 0);
    	this.startActivity(i3);
    	break;
    case Menu.FIRST + 8:
    	// This is the "MapMode"
    	this.showMapModeDialog();
    	break;
    case Menu.FIRST + 10:
    	// This is the "Screen Orientation"
    	this.showScreenOrientationDialog();
    	break;
    default:
      success = false;
    }
    return success;
  }
	
}
