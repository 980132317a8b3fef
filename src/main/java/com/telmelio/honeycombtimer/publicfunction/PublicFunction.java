/*
 * Static helpers shared across the app cover seconds conversion and clock-style formatting of time
 * values, ORDER BY fragments for timer and timer-log queries, alarm-status lookup, a plain-text
 * share chooser, package version lookup, and tinting of tab icons. None of them keep state; each
 * takes whatever Context it needs as a parameter. The order-by builders return SQL text to be
 * placed into a query, so the column names they emit must match the table schema.
 */
package com.telmelio.honeycombtimer.publicfunction;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateFormat;

import com.telmelio.honeycombtimer.R;
import com.telmelio.honeycombtimer.publicfunction.EnumManager.AlarmStatus;

public class PublicFunction {
	
	/**
	 * Integer division truncates toward zero, so 1999 ms gives 1 and -1500 ms gives -1; the string
	 * round-trip through parseInt throws NumberFormatException once the second count leaves int
	 * range, instead of wrapping as a cast would.
	 */
	public static int longMiliSecondToInt(long miliSecond) {
		long second=miliSecond/1000;				
		String secondStr=String.valueOf(second);		
		return Integer.parseInt(secondStr);
	}
	
	/**
	 * Package-private; reports the user's 12 or 24 hour clock setting for the given Context.
	 */
	static boolean isSystem24HoursFormat(Context context){
		return DateFormat.is24HourFormat(context);	
	}
	
	/**
	 * The null check runs first, so trim is never called on null; whitespace-only text such as "
	 * " also counts as empty.
	 */
	public static boolean isStringNullorEmpty(String string){
		return string==null||"".equals(string.trim());		
	}
	
	/**
	 * Uses the same code-to-status mapping as AlarmStatus.getAlarmStatusByValue, including null
	 * for codes outside 0 to 3.
	 */
	public static AlarmStatus getAlarmStatusByValue(int alarmStatusValue){
		AlarmStatus alarmStatus;
		switch (alarmStatusValue) {
		case 0:
			alarmStatus=AlarmStatus.SNOOZE;
			break;
		case 1:
			alarmStatus=AlarmStatus.ACTIVE;
			break;
		case 2:
			alarmStatus=AlarmStatus.PAUSE;
			break;
		case 3:
			alarmStatus=AlarmStatus.STOP;
			break;
		default:
			alarmStatus=null;
			break;
		}
		return alarmStatus;
	}
	
	/**
	 * Each part below 10 gets one leading zero, so (5, 7, 30) gives "05:07:30"; larger values
	 * print in full, so (125, 0, 0) gives "125:00:00", and there is no range check, so a minute
	 * value of 75 prints as "75".
	 */
	public static String formatString(int hour, int minius, int second) {					
		String formatStr="";
		if(hour<10) {
			formatStr+="0";
		}
		formatStr+=String.valueOf(hour)+":";
		if(minius<10) {
			formatStr+="0";
		}
		formatStr+=String.valueOf(minius)+":";
		if(second<10) {
			formatStr+="0";
		}
		formatStr+=String.valueOf(second);							
		return formatStr;
	}
	
	//根據 TimerLog 的排序規則回傳 RawQuery 的 Order By Statement
	public static String timerLogOrderBy(int orderTag){
		
		String orderByStatement="";
		
		// Tags pair up by column: 0 and 1 sort by start time, 2 and 3 by label case-insensitively
		// through lower(), 4 and 5 by end time, with even tags descending and odd ones ascending;
		// any other tag leaves the empty string.
		switch (orderTag){
			case 0:
				orderByStatement="starttime desc";
				break;
			case 1:
				orderByStatement="starttime asc";
				break;
			case 2:
				orderByStatement="lower(timerlabel) desc";
				break;
			case 3:
				orderByStatement="lower(timerlabel) asc";
				break;
			case 4:
				orderByStatement="endtime desc";
				break;
			case 5:
				orderByStatement="endtime asc";
				break;
				
		}
		
		return orderByStatement;
	}
	
	public static String orderBy(boolean isMultiTimersActive,int sortMode){

		String orderByStatement="";
		
		// When several timers are active, status sorts first and the chosen key orders rows within
		// each status, so (true, 4) yields "status asc,totaltime desc".
		if(isMultiTimersActive){
			orderByStatement+="status asc,";
		}
	
		// sortMode uses the same even-descending, odd-ascending pairing as timerLogOrderBy, over
		// last-used time, lowercased message and total time.
		switch (sortMode) {
		case 0:
			orderByStatement+="lastusedtime desc";
			break;
		case 1:
			orderByStatement+="lastusedtime asc";
			break;
		case 2:
			orderByStatement+="lower(message)  desc";
			break;
		case 3:
			orderByStatement+="lower(message)    asc";
			break;
		case 4:
			orderByStatement+="totaltime desc";
			break;
		case 5:
			orderByStatement+="totaltime asc";
			break;
		}
		
		return orderByStatement;
	}
	
	/**
	 * The ACTION_SEND intent is always wrapped in a chooser titled by title, so the user picks the
	 * target app each time.
	 */
	public static void share(String subject,String body,String title,Context context){
		Intent intent =new Intent(android.content.Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
    	intent.putExtra(android.content.Intent.EXTRA_TEXT,body);
    	context.startActivity(Intent.createChooser(intent,title));
	}
	
	/**
	 * Returns 0 when the package manager cannot find this app's own package, after printing the
	 * stack trace.
	 */
	public static int getVersionCode(Context context){   
		PackageManager pm = context.getPackageManager();   

		int versionCode=0;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode=pi.versionCode;

		} catch (PackageManager.NameNotFoundException e) {    		
			e.printStackTrace();
		}
		return versionCode;
	}	
	
	/**
	 * A lookup failure is swallowed silently and the initial empty string is returned.
	 */
	public static String getApplicationVersionName(Context context) {
		String versionNameValue="";
    	PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionNameValue=pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return versionNameValue;
	}
	
	/**
	 * Returns a tinted copy of the icon, blue when selected and grey otherwise, using a
	 * LightingColorFilter whose multiply and add colors are the same resource color.
	 */
	public static Bitmap buildTabBitmap(Context ctx,int ResourceId,Boolean isTabSelect) {
		ColorFilter mFilter;
		if(isTabSelect){
			//启用彩色
			mFilter = new LightingColorFilter(ctx.getResources().getColor(R.color.tab_icon_blue), ctx.getResources().getColor(R.color.tab_icon_blue));
		} else {
			//设置为灰色
			mFilter = new LightingColorFilter(ctx.getResources().getColor(R.color.tab_icon_grey), ctx.getResources().getColor(R.color.tab_icon_grey));
		}
		Bitmap source = BitmapFactory.decodeResource(ctx.getResources(), ResourceId);
		Bitmap outBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		RectF rectF = new RectF(rect);
		
		paint.setAntiAlias(true);
		// Clears the new ARGB_8888 bitmap to fully transparent before anything is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		paint.setColorFilter(mFilter);
		
		// A round rect with zero radii fills the whole bitmap, giving an opaque destination, so
		// SRC_IN below keeps exactly the source icon's alpha shape.
		canvas.drawRoundRect(rectF, 0, 0, paint);		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The paint still carries the color filter, so source pixels are tinted as they are drawn,
		// and areas that are transparent in the source stay transparent.
		canvas.drawBitmap(source, rect, rect, paint);
		return outBitmap;
	}
}
