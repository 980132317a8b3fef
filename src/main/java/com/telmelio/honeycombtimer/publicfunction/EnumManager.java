/*
 * Holds the integer codes behind display mode, timer kind, alarm state and timer category, plus a
 * set of UI commands, and converts between those codes and enum constants. Each coded enum keeps
 * its number in a private field set by its constructor and hands it out through getValue. The
 * static lookups reverse that mapping with a switch, so a new constant needs a matching case there
 * too. Category also turns a constant into a localized label, and turns a raw code into an icon
 * drawable from the app resources. Unknown codes fall back to a default constant for DisplayMode
 * and Category, but to null for AlarmStatus.
 */
package com.telmelio.honeycombtimer.publicfunction;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.telmelio.honeycombtimer.R;

public class EnumManager {
	/**
	 * REMAINTIME carries code 0 and is also the fallback of the reverse lookup below.
	 */
	public enum DisplayMode {
		REMAINTIME(0),
		ELAPSEDTIME(1);
		private int value;
		private DisplayMode(int value) {
			this.value=value;
		}
		public int getValue() {
			return value;
		}
		
		/**
		 * This overloads the generated valueOf(String) with an int parameter; any code other than
		 * 0 or 1, such as 7 or -1, yields REMAINTIME, so the result is never null despite the null
		 * it starts with.
		 */
		public static DisplayMode valueOf(int value) {
			DisplayMode displayMode=null;
			switch (value) {
				case 0:
					displayMode=DisplayMode.REMAINTIME;
					break;
				case 1:
					displayMode=DisplayMode.ELAPSEDTIME;
					break;
				default:
					displayMode=DisplayMode.REMAINTIME;
					break;
			}
			return displayMode;
		}
	}
	/**
	 * Only the forward getValue mapping exists here; no code in this class turns a number back
	 * into a TimerCategory.
	 */
	public enum TimerCategory {
		TIMER(0),
		TARGETTIMER(1),
		STOPWATCH(2);
		private int value;
		private TimerCategory(int value) {
			this.value=value;
		}
		public int getValue() {
			return value;
		}
	}
	
	public enum AlarmStatus{
		
		SNOOZE(0),
		ACTIVE(1),
		PAUSE(2),
		STOP(3);
		private int value;
		
		private AlarmStatus(int value) {
			this.value=value;
		}
		
		public int getValue() {
			return value;
		}
        
		/**
		 * Unlike the other lookups, an unmatched code such as 4 returns null, so a caller must
		 * check for null before switching on the result or calling its methods, since both would
		 * throw NullPointerException.
		 */
		public static AlarmStatus getAlarmStatusByValue(int alarmStatusValue){
			AlarmStatus alarmStatus;
			
			switch (alarmStatusValue) {
			case 0:
				alarmStatus=SNOOZE;
				break;
			case 1:
				alarmStatus=ACTIVE;
				break;
			case 2:
				alarmStatus=PAUSE;
				break;
			case 3:
				alarmStatus=STOP;
				break;
			default:
				alarmStatus=null;
				break;
			}
			return alarmStatus;
		}
	}
	
	
	/**
	 * Codes run contiguously from -1 for CUSTOMIZE to 14, which is the range the switch-based
	 * lookups below rely on; the constant SOPRTS is used under that name throughout.
	 */
	public enum Category {
		CUSTOMIZE(-1),
		TIMER(0),
		WORK(1),
		NAP(2),
		COOK(3),
		TRAINING(4),
		SOPRTS(5),
		MEDICINE(6),
		DATING(7),
		HOMEWORK(8),
		LAUNDRY(9),
		POTTYTRAINING(10),
		SCHEDULE(11),
		SHOPPING(12),
		YARDWORK(13),
		PARKING(14);
		private int value;
		private Category(int value) {
			this.value=value;
		}
		public int getValue() {
			return value;
		}
		
		/**
		 * The label is resolved through Context.getString on every call, so it follows the device
		 * locale at that moment; TIMER has no case of its own and takes the default timer string.
		 */
		public String getLocalCategoryName(Context context){
			String categoryName="";
			switch(this){
			case CUSTOMIZE:
				categoryName=context.getString(R.string.custom);
				break;
			case WORK:
				categoryName=context.getString(R.string.work);
				break;
			case NAP:
				categoryName=context.getString(R.string.nap);
				break;
			case COOK:
				categoryName=context.getString(R.string.cook);
				break;
			case TRAINING:
				categoryName=context.getString(R.string.training);
				break;
			case SOPRTS:
				categoryName=context.getString(R.string.sports);
				break;
			case MEDICINE:
				categoryName=context.getString(R.string.medicine);
				break;
			case DATING:
				categoryName=context.getString(R.string.dating);
				break;
			case HOMEWORK:
				categoryName=context.getString(R.string.homework);
				break;
			case LAUNDRY:
				categoryName=context.getString(R.string.laundry);
				break;
			case POTTYTRAINING:
				categoryName=context.getString(R.string.pottytraining);
				break;
			case SCHEDULE:
				categoryName=context.getString(R.string.schedule);
				break;
			case SHOPPING:
				categoryName=context.getString(R.string.shopping);
				break;
			case YARDWORK:
				categoryName=context.getString(R.string.yardwork);
				break;
			case PARKING:
				categoryName=context.getString(R.string.park);
				break;
			default:
				categoryName=context.getString(R.string.timer);
				break;
			}
			return categoryName;
		}
		
		/**
		 * Codes outside -1 to 14, for example 15 or -2, fall back to TIMER rather than null, so
		 * callers always receive a usable category.
		 */
		public static Category getCategoryByValue(int value) {
			Category category=null;
			switch (value) {
			case -1:
				category=CUSTOMIZE;
				break;
			case 0:
				category=TIMER;
				break;
			case 1:
				category=WORK;
				break;
			case 2:
				category=NAP;
				break;
			case 3:
				category=COOK;
				break;
			case 4:
				category=TRAINING;
				break;
			case 5:
				category=SOPRTS;
				break;
			case 6:
				category=MEDICINE;
				break;
			case 7:
				category=DATING;
				break;
			case 8:
				category=HOMEWORK;
				break;
			case 9:
				category=LAUNDRY;
				break;
			case 10:
				category=POTTYTRAINING;
				break;
			case 11:
				category=SCHEDULE;
				break;
			case 12:
				category=SHOPPING;
				break;
			case 13:
				category=YARDWORK;
				break;
			case 14:
				category=PARKING;
				break;
			default:
				category=TIMER;
				break;
			}
			return category;
		}
		
		/**
		 * Takes the raw int code rather than a Category; CUSTOMIZE (-1) has no case and, like any
		 * out-of-range code, gets the same default icon as TIMER (0). The drawable is looked up
		 * through Resources on every call.
		 */
		public static Drawable getCategoryIcon(Context context,int categoryValue){
			
			Drawable categoryDrawable;
			switch(categoryValue){
				case 0:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_default);
					break;
				case 1:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_work);
					break;
				case 2:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_nap);
					break;
				case 3:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_cook);
					break;
				case 4:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_training);
					break;
				case 5:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_sports);
					break;
				case 6:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_medicine);
					break;
				case 7:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_dating);
					break;
				case 8:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_homework);
					break;
				case 9:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_laundry);
					break;
				case 10:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_pottytraining);
					break;
				case 11:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_schedule);
					break;
				case 12:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_shoping);
					break;
				case 13:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_yardwork);
					break;
				case 14:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_park);
					break;
				default:
					categoryDrawable=context.getResources().getDrawable(R.drawable.ic_timer_category_default);
					break;
			}
				
			return categoryDrawable;				
		}
	}
	
	
	/**
	 * These constants carry no explicit code, so inserting or reordering them changes their
	 * ordinal() and compareTo results.
	 */
	public enum Command{
		START,PAUSE,STOP,RESTART,RINGTONE,SLIENT,RENAME,DELETE,TIME,EDIT,RESETRINGTONE,DISMISS,SNOOZE,LABEL_COLOR,TIMER_LOG,SETICON,NONE,SELECTEDPICTURE;
	}
}
