/*
 * Speaks text through Android's TextToSpeech, either at once or throttled so that each of four
 * windows (10, 15, 30 and 60 seconds) lets at most one utterance through. The constructor starts
 * the engine with this object as listener, and onInit later sets the language from the language
 * code and records the outcome in status. Calls made before onInit runs therefore come before any
 * language is set. Each throttled method keeps its own timestamp, and shutdown releases the
 * engine.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.content.Context;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;

import java.util.Locale;

public class SpeechAnnouncer implements OnInitListener
{
	/**
	 * Readable result of setup, shown as the in-progress message until onInit replaces it.
	 */
	public String status = "initializing voice notification...";
	private TextToSpeech tts;
	
	/**
	 * Time of the last utterance let through by each throttled method, on the elapsedRealtime
	 * clock, which keeps counting through sleep. All four start at construction, so
	 * speakEvery10Seconds, say, stays silent for the first 10 s.
	 */
	private long lastSpeech10s = SystemClock.elapsedRealtime();
	private long lastSpeech15s = SystemClock.elapsedRealtime();
	private long lastSpeech30s = SystemClock.elapsedRealtime();
	private long lastSpeech60s = SystemClock.elapsedRealtime();
	
	/**
	 * Read by onInit: 0 US English, 1 French, 2 Italian, 3 Chinese, 4 German, 5 UK English. Any
	 * other value leaves result at -1, which equals LANG_MISSING_DATA, so status reports the
	 * language as not available.
	 */
	public int language;
	
	public SpeechAnnouncer(Context ctx, int language)
	{
		// Initialize TTS.
		this.language = language;
		tts = new TextToSpeech(ctx, this);
	}
	
	public void shutdown()
	{
		if (tts != null) 
		{
			tts.stop();
	        tts.shutdown();
	    }
	}
	
	/**
	 * A call inside the window is dropped, not queued, and the timestamp moves only when speech is
	 * sent. With calls at 61 s and 90 s after construction, the first speaks and the second is
	 * dropped.
	 */
	public void speakEvery60Seconds(String text, boolean useVisualSpeech)
	{
		long elapsed60s = SystemClock.elapsedRealtime() - lastSpeech60s;
		if (elapsed60s > 60000L)
		{
			if (useVisualSpeech == true)
			{
				/* true, interrupt the queue */
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			}
			else 
			{
				/* false, append to the queue */
				tts.speak(text, TextToSpeech.QUEUE_ADD, null);
			}
			lastSpeech60s = SystemClock.elapsedRealtime();
		}
	}
	
	/**
	 * Same scheme as speakEvery60Seconds, with a 30000 ms window and its own timestamp.
	 */
	public void speakEvery30Seconds(String text, boolean useVisualSpeech)
	{
		long elapsed30s = SystemClock.elapsedRealtime() - lastSpeech30s;
		if (elapsed30s > 30000L)
		{
			if (useVisualSpeech == true)
			{
				/* true, interrupt the queue */
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			}
			else 
			{
				/* false, append to the queue */
				tts.speak(text, TextToSpeech.QUEUE_ADD, null);
			}
			lastSpeech30s = SystemClock.elapsedRealtime();
		}
	}
	
	public void speakEvery15Seconds(String text, boolean useVisualSpeech)
	{
		long elapsed15s = SystemClock.elapsedRealtime() - lastSpeech15s;
		if (elapsed15s > 15000L)
		{
			if (useVisualSpeech == true)
			{
				/* true, interrupt the queue */
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			}
			else 
			{
				/* false, append to the queue */
				tts.speak(text, TextToSpeech.QUEUE_ADD, null);
			}
			lastSpeech15s = SystemClock.elapsedRealtime();
		}
	}
	
	public void speakEvery10Seconds(String text, boolean useVisualSpeech)
	{
		long elapsed10s = SystemClock.elapsedRealtime() - lastSpeech10s;
		if (elapsed10s > 10000L)
		{
			if (useVisualSpeech == true)
			{
				/* true, interrupt the queue */
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			}
			else 
			{
				/* false, append to the queue */
				tts.speak(text, TextToSpeech.QUEUE_ADD, null);
			}
			lastSpeech10s = SystemClock.elapsedRealtime();
		}
	}
	
	/**
	 * The unthrottled counterpart of the speakEvery methods; it leaves their timestamps untouched.
	 */
	public void speak(String text, boolean useVisualSpeech)
	{
		if (useVisualSpeech == true)
		{
			/* true, interrupt the queue */
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
		else 
		{
			/* false, append to the queue */
			tts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}
	

	/**
	 * Called by TextToSpeech when the setup begun in the constructor ends; a statusVal other than
	 * SUCCESS leaves the language unset.
	 */
	@Override
	public void onInit(int statusVal) 
	{
		if (statusVal == TextToSpeech.SUCCESS) 
		{
			int result = -1;
			switch (language)
			{
				case 0:
					result = tts.setLanguage(Locale.US);
					break;
				case 1:
					result = tts.setLanguage(Locale.FRENCH);
					break;
				case 2:
					result = tts.setLanguage(Locale.ITALIAN);
					break;
				case 3:
					result = tts.setLanguage(Locale.CHINESE);
					break;
				case 4:
					result = tts.setLanguage(Locale.GERMAN);
					break;
				case 5:
					result = tts.setLanguage(Locale.UK);
					break;
			}
			
	        if (result == TextToSpeech.LANG_MISSING_DATA
			|| result == TextToSpeech.LANG_NOT_SUPPORTED) 
	        {
				status = "Language is not available.";
			}
			else 
			{
				status = "Initialization successful!";
			}
		} 
		else 
		{
			// Initialization failed.
			status = "Could not initialize TextToSpeech.";
		}
	}
}
