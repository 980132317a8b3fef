/*
 * Binds each timer row of a database cursor to a list item view. For each row it picks an icon,
 * either a custom image file or a category drawable tinted by status. It also sets progress bars,
 * colours and expiry text by timer status, and splits a seconds count into day, hour, minute and
 * second fields. bindView calls findViews first, which points the shared view fields at the row
 * being bound, so every later step writes into that one row. The status switch sets the seconds
 * field, and the time-splitting block after it reads that field. The display mode and 24-hour
 * flag, set through the setters, shape the binds made after they change, and two static helpers
 * build the rounded or tinted bitmaps.
 */
package com.telmelio.honeycombtimer.provider;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.telmelio.honeycombtimer.HoneycombTimer;
import com.telmelio.honeycombtimer.R;
import com.telmelio.honeycombtimer.provider.MyDataBaseAdapter.TimersColumns;
import com.telmelio.honeycombtimer.publicfunction.EnumManager;
import com.telmelio.honeycombtimer.publicfunction.PublicFunction;
import com.telmelio.honeycombtimer.publicfunction.TimeFormatter;

import java.io.File;
import java.util.Date;

public class SimpleAdapter extends SimpleCursorAdapter {
	
	
	/**
	 * Application object, taken from the context in the constructor; active and snoozed rows ask
	 * it for the live remaining seconds of a timer id.
	 */
	private HoneycombTimer timers4Me;
	/**
	 * Today's bounds are read once at construction and passed to TimeFormatter.format on every
	 * bind, so they stay fixed for as long as this adapter lives.
	 */
	private final Date startDatetimeOfToday;
	private final Date endDatetimeOfToday;
	private boolean is24HoursFormat;
	
	/**
	 * These fields are reassigned by findViews on every bind, so between findViews and the end of
	 * bindView they refer to the current row's views only.
	 */
	private TextView mDayValue,mDayFormat, 
					 mHourValue, mHourFormat,
					 mMinuteValue, mMinuteFormat,
					 mSecondValue, mSecondFormat,
					 mMessage,mExpirationTime,mTotalTime;
	
	/**
	 * progressBar is shown for active timers, progressBar_pause for paused ones and
	 * progressBar_stop for snoozed and stopped ones; each status shows exactly one of the three.
	 */
	private ProgressBar progressBar, progressBar_pause,progressBar_stop;
	private ImageView imageViewClock,imageViewRing,imageTimerIcon;
	/**
	 * With ELAPSEDTIME, active and paused rows show time elapsed instead of time remaining;
	 * snoozed and stopped rows ignore the mode.
	 */
	private EnumManager.DisplayMode displayMode = EnumManager.DisplayMode.REMAINTIME ;
	/**
	 * seconds is the value split into the day, hour, minute and second fields, set inside the
	 * status switch; totalTime is the timer's full length in seconds from the cursor.
	 */
	private int seconds,totalTime;
	public static Bitmap widgetImagePath;
	
	/**
	 * Indexed directly by the cursor's category value; entry 0 is also the fallback when a custom
	 * icon file cannot be loaded.
	 */
	private int[] icon_image_array ={
			R.drawable.ic_timer_category_default,		//default timer icon
			R.drawable.ic_timer_category_work,			//working icon
			R.drawable.ic_timer_category_nap,			//having a nap
			R.drawable.ic_timer_category_cook,			//cooking
			R.drawable.ic_timer_category_training,		//workout
			R.drawable.ic_timer_category_sports,		//sports
			R.drawable.ic_timer_category_medicine,		//medicine
			R.drawable.ic_timer_category_dating,		//date
			R.drawable.ic_timer_category_homework,		//homework
			R.drawable.ic_timer_category_laundry,		//wash the clothes
			R.drawable.ic_timer_category_pottytraining,	//potty training
			R.drawable.ic_timer_category_schedule,		//schedule
			R.drawable.ic_timer_category_shoping,		//go shopping
			R.drawable.ic_timer_category_yardwork,		//yard work
			R.drawable.ic_timer_category_park			//taking a walk
		};
	/**
	 * The context's application context must be a HoneycombTimer, or the cast throws
	 * ClassCastException.
	 */
	public SimpleAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		this.timers4Me = (HoneycombTimer) context.getApplicationContext();
		this.startDatetimeOfToday = TimeFormatter.getStartDatetimeOfDay();
		this.endDatetimeOfToday = TimeFormatter.getEndDatetimeOfDay();
	}
	
	/**
	 * Must run before any view field is written in bindView, since list rows are recycled and the
	 * fields otherwise still point at the previously bound row.
	 */
	private void findViews(View view){
		//找跟秒數相關的秒數
		mDayValue = (TextView) view.findViewById(R.id.dayValues);
		mHourValue = (TextView) view.findViewById(R.id.hourValues);
		mMinuteValue = (TextView) view.findViewById(R.id.minuteValues);
		mSecondValue = (TextView) view.findViewById(R.id.secondValues);	
		
		//找跟秒數格式相關的
		mDayFormat = (TextView) view.findViewById(R.id.day_format_show);
		mHourFormat = (TextView) view.findViewById(R.id.hour_format_show);
		mMinuteFormat= (TextView) view.findViewById(R.id.minute_format_show);
		mSecondFormat = (TextView) view.findViewById(R.id.second_format_show);
		
		//Message在這裡
		mMessage = (TextView) view.findViewById(R.id.ListMessage);
		
		imageViewClock = (ImageView) view.findViewById(R.id.ImageClock);
		imageViewRing = (ImageView) view.findViewById(R.id.ImageRing);
		mExpirationTime = (TextView) view.findViewById(R.id.ExpirationTime);
		mTotalTime = (TextView) view.findViewById(R.id.totaltime);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_play);
		progressBar_pause = (ProgressBar) view.findViewById(R.id.progress_pause);
		progressBar_stop = (ProgressBar) view.findViewById(R.id.progress_stop);
		imageTimerIcon = (ImageView) view.findViewById(R.id.timer_icon_active);
	}

	/**
	 * Affects only rows bound after the call, through TimeFormatter.format.
	 */
	public void set24HoursFormat(boolean is24HoursFormat) {
		this.is24HoursFormat = is24HoursFormat;
	}

	public void setDisplayMode(EnumManager.DisplayMode displayMode) {
		this.displayMode = displayMode;
	}

	
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Used to ask the application for live remaining seconds and stored as the row view's tag
		// at the end.
		int TimerID = cursor.getInt(TimersColumns._ID_INDEX);
	
		findViews(view);
		
		// category -1 means a custom image file is used as the icon
		int category = cursor.getInt(TimersColumns.CATEGORY_INDEX);
		if (category == -1) {
			String uriPath =cursor.getString(TimersColumns.ICONURI_INDEX);
			// A null path, a missing file or one that cannot be decoded falls back to the default
			// category icon, tinted by status.
			Bitmap iconBitmap = uriPath != null && new File(uriPath).exists() ? BitmapFactory.decodeFile(uriPath) : null;
			// A decoded custom image gets 6px rounded corners and 2px of padding, so the status
			// background drawable shows as a frame around it.
			if (iconBitmap != null){
				imageTimerIcon.setImageBitmap(getRoundedCornerBitmap(iconBitmap));
				imageTimerIcon.setPadding(2, 2, 2, 2);
				imageTimerIcon.setBackgroundResource(getBackgroundDrawable(context, cursor.getInt(TimersColumns.STATUS_INDEX)));
			}
			else {
				// Padding and background are reset because recycled views may still carry the
				// frame set for an earlier custom-icon row.
				imageTimerIcon.setPadding(0,0,0,0);
				imageTimerIcon.setBackgroundResource(R.drawable.background_null);
				imageTimerIcon.setImageBitmap(buildBitmap(context, icon_image_array[0], cursor.getInt(TimersColumns.STATUS_INDEX)));
			}
		}
		else {
			// A built-in category icon carries its status as a colour tint from buildBitmap, so it
			// needs no frame background.
			int source = icon_image_array[category];
			imageTimerIcon.setBackgroundResource(R.drawable.background_null);
			imageTimerIcon.setPadding(0,0,0,0);
			imageTimerIcon.setImageBitmap(buildBitmap(context, source, cursor.getInt(TimersColumns.STATUS_INDEX)));
		}
		
		
		
		totalTime = cursor.getInt(TimersColumns.TOTALTIME_INDEX);
		// Both timestamps are stored in seconds and multiplied by 1000 below to build a Date.
		long expireTime = cursor.getLong(TimersColumns.PREDICTENDTIME_INDEX);
		long lastUsedTime = cursor.getLong(TimersColumns.LASTUSEDTIME_INDEX);
		
		switch (cursor.getInt(TimersColumns.STATUS_INDEX)) {//timer status
		
		// Snoozed: only the stop bar shows, and the clock icon becomes the snooze icon. The digits
		// use orange and the total-time text shows the timer's full length.
		case 0: //snooze
			progressBar.setMax(totalTime);
			seconds = timers4Me.getRemainSeconds(TimerID);
			progressBar.setVisibility(View.GONE);
			progressBar_pause.setVisibility(View.GONE);
			progressBar_stop.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			// For example, totalTime 90061 gives 1 day, 90061/3600 = 25 minus 24 = 1 hour, 1501 %
			// 60 = 1 minute and 1 second.
			int downday 			= totalTime / 86400;
			int downhour			= totalTime / 3600 - downday * 24;
			int downminute		= (totalTime / 60) % 60;
			int downsecond		= totalTime % 60;
			mTotalTime.setText(TimeFormatter.getTotalTimeText(downday, downhour,
																downminute, downsecond, context));
			imageViewClock.setImageResource(R.drawable.ic_snooze);
			imageViewClock.setVisibility(View.VISIBLE);
			//Color
			mExpirationTime.setText(TimeFormatter.format(is24HoursFormat,
							startDatetimeOfToday, endDatetimeOfToday,
							new Date(expireTime * 1000)));
			// The digits are light orange and the unit labels a darker orange.
			mDayValue.setTextColor(					Color.argb( 255, 255, 132, 45));
			mHourValue.setTextColor(				Color.argb( 255, 255, 132, 45));
			mMinuteValue.setTextColor(			Color.argb( 255, 255, 132, 45));
			mSecondValue.setTextColor(			Color.argb( 255, 255, 132, 45));
			mDayFormat.setTextColor(				Color.argb( 255, 255,  89,  0));
			mHourFormat.setTextColor(				Color.argb( 255, 255,  89,  0));
			mMinuteFormat.setTextColor(			Color.argb( 255, 255,  89,  0));
			mSecondFormat.setTextColor(			Color.argb( 255, 255,  89,  0));
			// A label colour of -1 means use the default translucent white; any other value is
			// used as the colour int directly.
			if (cursor.getInt(TimersColumns.LABELCOLOR_INDEX) == -1)	mMessage.setTextColor(Color.argb( 220, 255, 255, 255));	//white
			else mMessage.setTextColor(cursor.getInt(TimersColumns.LABELCOLOR_INDEX));
			mExpirationTime.setTextColor(Color.argb( 220, 255,  255,  255));
			mTotalTime.setTextColor(Color.argb(220, 255, 255, 255));
			break;
			
		// Active: progress counts elapsed time. For example, totalTime 600 with 150 seconds
		// remaining gives progress 450.
		case 1: //active
			//SetMax
			progressBar.setMax(totalTime);
			seconds = timers4Me.getRemainSeconds(TimerID);
			progressBar.setVisibility(View.VISIBLE);
			progressBar_pause.setVisibility(View.GONE);
			progressBar_stop.setVisibility(View.GONE);
			progressBar.setProgress(totalTime - seconds);
			// In elapsed mode the displayed seconds become the progress value, which is 450 in the
			// example above.
			if (displayMode == EnumManager.DisplayMode.ELAPSEDTIME) seconds = progressBar.getProgress();
			//Setting
			imageViewClock.setImageResource(R.drawable.naozhong);
			imageViewClock.setVisibility(View.VISIBLE);
			
			int day 			= totalTime / 86400;
			int hour			= totalTime / 3600 - day * 24;
			int minute		= (totalTime / 60) % 60;
			int second		= totalTime % 60;
			mTotalTime.setText(TimeFormatter.getTotalTimeText(day, hour,
					minute, second, context));
			mExpirationTime.setText(TimeFormatter.format(is24HoursFormat,
					startDatetimeOfToday, endDatetimeOfToday,
					new Date(expireTime * 1000)));
			mDayValue.setTextColor(					Color.argb( 255, 255, 255, 255));
			mHourValue.setTextColor(				Color.argb( 255, 255, 255, 255));
			mMinuteValue.setTextColor(			Color.argb( 255, 255, 255, 255));
			mSecondValue.setTextColor(			Color.argb( 255, 255, 255, 255));
			mDayFormat.setTextColor(				Color.argb( 255, 255, 255, 255));
			mHourFormat.setTextColor(				Color.argb( 255, 255, 255, 255));
			mMinuteFormat.setTextColor(			Color.argb( 255, 255, 255, 255));
			mSecondFormat.setTextColor(			Color.argb( 255, 255, 255, 255));
			if (cursor.getInt(TimersColumns.LABELCOLOR_INDEX) == -1)	mMessage.setTextColor(Color.argb( 220, 255, 255, 255));	//white
			else mMessage.setTextColor(cursor.getInt(TimersColumns.LABELCOLOR_INDEX));
			mExpirationTime.setTextColor(Color.argb( 220, 255, 255, 255));
			mTotalTime.setTextColor(Color.argb( 220, 255, 255, 255));
			break;
			
		// Paused: the remaining time is read from the stored REMAINTIME column, not from the
		// application's live count, and all text is dimmed to alpha 180.
		case 2://pause
			// The text shows lastUsedTime, but only when a predicted end time was recorded
			// (nonzero); otherwise it is blanked.
			if (expireTime != 0) {
				mExpirationTime.setText(context.getString(R.string.last_used)+": "+(TimeFormatter.format(is24HoursFormat, 
						startDatetimeOfToday, endDatetimeOfToday, new Date(lastUsedTime * 1000))));
			}
			else mExpirationTime.setText("");
			mExpirationTime.setTextColor(Color.argb( 180, 255, 255, 255));
			imageViewClock.setImageResource(R.drawable.kong);
			imageViewClock.setVisibility(View.GONE);
			seconds = cursor.getInt(TimersColumns.REMAINTIME_INDEX);
			progressBar_pause.setMax(totalTime);
			progressBar.setVisibility(View.GONE);
			progressBar_pause.setVisibility(View.VISIBLE);
			progressBar_stop.setVisibility(View.GONE);
			progressBar_pause.setProgress(totalTime - seconds);
			if (displayMode == EnumManager.DisplayMode.ELAPSEDTIME) seconds = progressBar_pause.getProgress();
			mDayValue.setTextColor(					Color.argb( 180, 255, 255, 255));
			mHourValue.setTextColor(				Color.argb( 180, 255, 255, 255));
			mMinuteValue.setTextColor(			Color.argb( 180, 255, 255, 255));
			mSecondValue.setTextColor(			Color.argb( 180, 255, 255, 255));
			mDayFormat.setTextColor(				Color.argb( 180, 255, 255, 255));
			mHourFormat.setTextColor(				Color.argb( 180, 255, 255, 255));
			mMinuteFormat.setTextColor(			Color.argb( 180, 255, 255, 255));
			mSecondFormat.setTextColor(			Color.argb( 180, 255, 255, 255));
			if (cursor.getInt(TimersColumns.LABELCOLOR_INDEX) == -1)	mMessage.setTextColor(Color.argb( 180, 255, 255, 255));	//white
			else mMessage.setTextColor(cursor.getInt(TimersColumns.LABELCOLOR_INDEX));
			mTotalTime.setText("");
			imageViewClock.setImageResource(R.drawable.kong);
			
			break;
			
		// Stopped: the stop bar shows and, whatever the display mode, the digits show the full
		// totalTime.
		case 3: 
			if (expireTime != 0) {
				mExpirationTime.setText(context.getString(R.string.last_used)+": "+(TimeFormatter.format(is24HoursFormat, 
						startDatetimeOfToday, endDatetimeOfToday, new Date(lastUsedTime * 1000))));
			}
			else mExpirationTime.setText("");
			mTotalTime.setText("");
			mExpirationTime.setTextColor(Color.argb( 180, 255, 255, 255));
			imageViewClock.setImageResource(R.drawable.kong);
			imageViewClock.setVisibility(View.GONE);
			progressBar_stop.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			progressBar_pause.setVisibility(View.GONE);
			seconds = totalTime;
			mDayValue.setTextColor(					Color.argb( 180, 255, 255, 255));
			mHourValue.setTextColor(				Color.argb( 180, 255, 255, 255));
			mMinuteValue.setTextColor(			Color.argb( 180, 255, 255, 255));
			mSecondValue.setTextColor(			Color.argb( 180, 255, 255, 255));
			mDayFormat.setTextColor(				Color.argb( 180, 255, 255, 255));
			mHourFormat.setTextColor(				Color.argb( 180, 255, 255, 255));
			mMinuteFormat.setTextColor(			Color.argb( 180, 255, 255, 255));
			mSecondFormat.setTextColor(			Color.argb( 180, 255, 255, 255));
			if (cursor.getInt(TimersColumns.LABELCOLOR_INDEX) == -1)	mMessage.setTextColor(Color.argb( 180, 255, 255, 255));	//white
			else mMessage.setTextColor(cursor.getInt(TimersColumns.LABELCOLOR_INDEX));
			
			break;
		}
		// A null or empty ringtone URI shows the ringtone-off icon.
		String ringtone = cursor.getString(TimersColumns.RINGTONEURI_INDEX);
		imageViewRing.setImageResource(
				PublicFunction.isStringNullorEmpty(ringtone)
				? 
				R.drawable.ic_ringtone_off : 
				R.drawable.ic_ringtone_on);
		
		/////////////////////////////////////////////////////////////////設定Day,Hour,Minute,Second
		
  	{
  		// For example, seconds 3725 gives day 0 and hour 1, so the else branch runs. It shows hour
  		// 1, minute 62 % 60 = 2 and second 5, with the day fields blanked.
  		int day		= seconds / 86400;
  		int hour	= seconds / 3600 - day * 24;
  		// With at least one day, all four fields are filled. Otherwise the day fields are blanked,
  		// the hour fields are blanked when the hour is zero, and minutes and seconds always show.
  		if ( day != 0){
					mDayValue.setText(TimeFormatter.getDoubleTime(day));
							mDayFormat.setText(R.string.day_format);
					mHourValue.setText(" " + TimeFormatter.getDoubleTime(hour));
							mHourFormat.setText(R.string.hour_format);
					mMinuteValue.setText(" " + TimeFormatter.getDoubleTime((seconds/60) % 60));
							mMinuteFormat.setText(R.string.minute_format);
					mSecondValue.setText(" " + TimeFormatter.getDoubleTime(seconds % 60));
							mSecondFormat.setText(R.string.second_format);
  		}else {if (hour != 0){
  				mHourValue.setText(" " + TimeFormatter.getDoubleTime(hour));
							mHourFormat.setText(R.string.hour_format);
				}else {mHourValue.setText("");
							mHourFormat.setText("");
  				}
					mDayValue.setText("");
							mDayFormat.setText("");
					mMinuteValue.setText(" " + TimeFormatter.getDoubleTime((seconds/60) % 60));
							mMinuteFormat.setText(R.string.minute_format);
					mSecondValue.setText(" " + TimeFormatter.getDoubleTime(seconds % 60));
							mSecondFormat.setText(R.string.second_format);
  		}
  	}
  	//////////////////////////////////////////////////////////////////////////
		
  	view.setTag(TimerID);
  	// The message text is set before super.bindView, so if any view in the adapter's "to" array is
  	// one of these, the base class's column mapping is applied after, and over, the custom
  	// binding.
  	mMessage.setText(cursor.getString(TimersColumns.MSG_INDEX));
		super.bindView(view, context, cursor);
	}

	/**
	 * Maps a status to the frame drawn behind a custom icon: 0 snooze, 1 active, 2 pause. Status 3
	 * and any other value get the null background.
	 */
	private int getBackgroundDrawable(Context context, int status){
		int returnDrawable;
		switch (status){
		case 0: returnDrawable = R.drawable.background_snooze  ; break;
		case 1: returnDrawable = R.drawable.background_active  ; break;
		case 2: returnDrawable = R.drawable.background_pause   ; break;
		default: returnDrawable = R.drawable.background_null  ; break;
		}
		return returnDrawable;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//::::
	//::::	Create CustomBitmap
	//::::
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// Returns a new ARGB_8888 bitmap the size of the input. It draws an opaque rounded
		// rectangle with a 6px radius as a mask, then draws the source over it.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 6;

		paint.setAntiAlias(true);
		// Clearing to fully transparent keeps the corners outside the rounded rectangle
		// transparent in the result.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the mask was drawn, so the image is clipped to the
		// rounded shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//::::
	//::::	Create CustomBitmap
	//::::
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private static Bitmap buildBitmap(Context ctx, int resId, int status) {
		//Define back_active
		final ColorFilter back_active = new LightingColorFilter(
				ctx.getResources().getColor(R.color.pause_start), ctx.getResources().getColor(R.color.play_end));
		// Each LightingColorFilter multiplies a pixel's RGB by its first colour and adds its
		// second. The method builds all three filters on every call, then draws the decoded
		// resource through a full-size mask with the filter chosen by status.
		final ColorFilter back_pause	= new LightingColorFilter(
				ctx.getResources().getColor(R.color.pause_end), ctx.getResources().getColor(R.color.pause_start));
		final ColorFilter back_snooze = new LightingColorFilter(
				ctx.getResources().getColor(R.color.snooze_start), ctx.getResources().getColor(R.color.snooze_end));
		//處理圖片
    Bitmap d = BitmapFactory.decodeResource(ctx.getResources(), resId);
    final int color = 0xff424242;
    // The output matches the decoded drawable's pixel size and is a new bitmap, so the decoded
    // resource is not modified.
    Bitmap output = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(output);
    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, d.getWidth(), d.getHeight());
    final RectF rectF = new RectF(rect);
    final float roundPx = 00;

    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(color);
    // The same paint is used for the mask and for the icon draw below, so the chosen filter tints
    // the icon. Status 3 and unknown values draw it untinted.
    switch (status) {
    case 0 :		paint.setColorFilter(back_snooze); break;
    case 1 : paint.setColorFilter(back_active); break;
    case 2 : 		paint.setColorFilter(back_pause); break;
    default : paint.setColorFilter(null); break;
    }
    // With a radius of 0 the mask is a plain opaque rectangle over the whole bitmap, so the SRC_IN
    // draw keeps the icon's own transparency shape.
    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(d, rect, rect, paint);
    
    return output;
  }

}
