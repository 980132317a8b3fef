/*
 * Thin wrappers send verbose, error and warning messages to android.util.Log under one fixed tag,
 * so every message sent through them can be filtered by that tag.
 */
package com.telmelio.honeycombtimer.publicfunction;

public class Log {
	public static final String LOG_TAG="Timers4Me";
    public static final boolean LOG_ENABLE=false;
    
    public static void v(String logMe){
    	android.util.Log.v(LOG_TAG, logMe);
    }    
    
    public static void e(String logMe){
    	android.util.Log.e(LOG_TAG, logMe);
    }
    
    public static void e(String logMe,Exception e){
    	android.util.Log.e(LOG_TAG, logMe,e);
    }
    
    public static void w(String logMe){
    	android.util.Log.w(LOG_TAG, logMe);
    }
}
