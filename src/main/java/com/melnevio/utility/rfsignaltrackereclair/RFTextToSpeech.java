package com.melnevio.utility.rfsignaltrackereclair;

import android.content.Context;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Wraps one TextToSpeech engine; STATUS is only a readable report, set once the engine calls
 * onInit.
 */
public class RFTextToSpeech implements TextToSpeech.OnInitListener {
	
	public String STATUS = "initializing voice notification...";
	private TextToSpeech mTts;
	/**
	 * Each throttle timer starts at construction, so no timed speak call talks until its full
	 * interval has passed after creation.
	 */
	private long myLast10Utterance = SystemClock.elapsedRealtime();	
	private long myLast15Utterance = SystemClock.elapsedRealtime();	
	private long myLast30Utterance = SystemClock.elapsedRealtime();	
	private long myLast60Utterance = SystemClock.elapsedRealtime();	
	public int LANGUAGE;
		
	public RFTextToSpeech(Context _ctx, int l){
		//constructor
		LANGUAGE = l;
		// Passing this makes onInit the callback; speak calls made before it fires still go to the
		// engine without a language set here.
		mTts = new TextToSpeech(_ctx, this);
	}
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
		    // A LANGUAGE outside 0-5 leaves result at -1, which is neither failure code, so STATUS
		    // still reports success and the engine's default language stays.
		    int result = -1;

		    switch(LANGUAGE) {
			    case 0:
					result = mTts.setLanguage(Locale.US);
					break;
				case 1:
					result = mTts.setLanguage(Locale.FRENCH);
					break;
				case 2:
					result = mTts.setLanguage(Locale.ITALIAN);
					break;
				case 3:
					result = mTts.setLanguage(Locale.CHINESE);
					break;
				case 4:
					result = mTts.setLanguage(Locale.GERMAN);
					break;
				case 5:
					result = mTts.setLanguage(Locale.UK);
					break;
		    }
		    
		    // Only these two results count as failure; available codes, country or variant, all
		    // count as success.
		    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
		        STATUS = "Language is not available.";
		    } else {
		        // The TTS engine has been successfully initialized.
		    	STATUS = "Initialization successful!";
		    }
		} else {
		    // Initialization failed.
			STATUS = "Could not initialize TextToSpeech.";
		}		
	}
	/**
	 * After shutdown the same object should not be used to speak again.
	 */
	public void destroy() {
		if (mTts != null) {
			//stop any queued messages
            mTts.stop();
			//release resources
            mTts.shutdown();
        }
	}
    /**
     * Speaks at most once per 60 s; calls inside the window are dropped, not queued, and the timer
     * resets only when a message is spoken.
     */
    public void speak60sec(String message, boolean now) throws Exception {
    	if (SystemClock.elapsedRealtime()-myLast60Utterance>60000) {
    		// now=true clears anything still queued, including messages added by the other speak
    		// methods.
    		if (now==true){
    			//speak immediately flush the queue
    			mTts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
    		}
    		else{
    			//add to the end of the queue
    			mTts.speak(message, TextToSpeech.QUEUE_ADD, null);
    		}    		
    		//reset timer
    		myLast60Utterance = SystemClock.elapsedRealtime();
    	}
    }

    /**
     * Same rule as speak60sec with a 30 s window; each window has its own timer, so different
     * intervals do not block each other.
     */
    public void speak30sec(String message, boolean now) throws Exception {
    	if (SystemClock.elapsedRealtime()-myLast30Utterance>30000) {
    		if (now==true){
    			//speak immediately flush the queue
    			mTts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
    		}
    		else{
    			//add to the end of the queue
    			mTts.speak(message, TextToSpeech.QUEUE_ADD, null);
    		}    		
    		//reset timer
    		myLast30Utterance = SystemClock.elapsedRealtime();
    	}
    }
    
    /**
     * Same rule with a 15 s window.
     */
    public void speak15sec(String message, boolean now) throws Exception {
    	if (SystemClock.elapsedRealtime()-myLast15Utterance>15000) {
    		if (now==true){
    			//speak immediately flush the queue
    			mTts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
    		}
    		else{
    			//add to the end of the queue
    			mTts.speak(message, TextToSpeech.QUEUE_ADD, null);
    		}    		
    		//reset timer
    		myLast15Utterance = SystemClock.elapsedRealtime();
    	}
    }
    
    /**
     * Same rule with a 10 s window.
     */
    public void speak10sec(String message, boolean now) throws Exception {
    	if (SystemClock.elapsedRealtime()-myLast10Utterance>10000) {
    		if (now==true){
    			//speak immediately flush the queue
    			mTts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
    		}
    		else{
    			//add to the end of the queue
    			mTts.speak(message, TextToSpeech.QUEUE_ADD, null);
    		}    		
    		//reset timer
    		myLast10Utterance = SystemClock.elapsedRealtime();
    	}
    }	

    /**
     * No throttle and no timer is touched, so this never delays or resets the timed methods.
     */
    public void speakNowsec(String message, boolean now) throws Exception {
		if (now==true){
			//speak immediately flush the queue
			mTts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
		}
		else{
			//add to the end of the queue
			mTts.speak(message, TextToSpeech.QUEUE_ADD, null);
		}    		
    }	

}
