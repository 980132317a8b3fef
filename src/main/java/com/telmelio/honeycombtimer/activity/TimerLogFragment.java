/*
 * Shows the timer log as a list that loads more rows as the user scrolls, with a header row each
 * time a row's start day differs from the one before it. onActivityCreated loads the first page,
 * adds a loading footer when more rows remain, and wires the scroll and click listeners. Reaching
 * the end of the list makes onScroll post a message to the handler, and the handler appends the
 * next page on the UI thread. Tapping a row opens a dialog to delete or share that log.
 * deleteAllLog and exportTimerLog are public entry points that clear the log, or write a date
 * range of it to a CSV file. The adapter's list, the field logList, and the current-day tracker
 * are shared by every load, so each reload clears the list and, in most paths, resets the tracker
 * first.
 */
package com.telmelio.honeycombtimer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.honeycombtimer.HoneycombTimer;
import com.telmelio.honeycombtimer.R;
import com.telmelio.honeycombtimer.provider.MyDataBaseAdapter;
import com.telmelio.honeycombtimer.provider.MyDataBaseAdapter.TimersLogColumns;
import com.telmelio.honeycombtimer.provider.TimerLogShowInfo;
import com.telmelio.honeycombtimer.publicfunction.EnumManager.Category;
import com.telmelio.honeycombtimer.publicfunction.PublicFunction;
import com.telmelio.honeycombtimer.publicfunction.TimeFormatter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimerLogFragment extends Fragment implements
		OnScrollListener
{
	
	/**
	 * Export range picked in the export dialog; these fields are null until exportTimerLog runs,
	 * and the date-picker listener reads them.
	 */
	private Calendar startCalendar;
	private Calendar endCalendar;
	private Button btnStartTime;
	private Button btnEndTime;
	/**
	 * Read in the export dialog's OK handler to decide whether to offer the CSV file by mail.
	 */
	private CheckBox cbxMailExport;

	/**
	 * Parses the start and end timestamp strings stored in the log table.
	 */
	private SimpleDateFormat mDBTimestmpFormat;
	
	/**
	 * Bounds of the current day, fixed once in onActivityCreated and passed to
	 * TimeFormatter.format when list rows are built.
	 */
	private Date startDatetimeOfToday;
	private Date endDatetimeOfToday;
	
	/**
	 * Day of the most recent header row; fillAdapter compares each row's start day with it to
	 * decide whether a new header is needed.
	 */
	private Date mTheDayStartDate;
	private Date mTheDayEndDate;
	
	/**
	 * Sort order handed to every log query, both for the list pages and for the export.
	 */
	private int defaultLogOrder;
     
	boolean firstView = true;                       //首次显示在ListView
	private ProgressBar progressBar;                //加载新数据时的进度条
	private HoneycombTimer timers4Me;
	private LogListViewAdapter mLogListViewAdapter;
	private View mContentView;
	private Thread mThread;
	private LinearLayout loadingLayout;
	private ListView mLogListView;
	private boolean is24HoursFormat = true;
	private Dialog mLogDialog;

	private LayoutParams mLayoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private LayoutParams FFlayoutParams = new LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

	/**
	 * Backing list for the adapter; the adapter keeps this same object, so adding to theLogList
	 * also adds to logList.
	 */
	private List<TimerLogShowInfo> logList = new ArrayList<TimerLogShowInfo>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The application object is cast to HoneycombTimer to reach the shared database adapter.
		timers4Me = (HoneycombTimer) getActivity().getApplicationContext();
		mDBTimestmpFormat = MyDataBaseAdapter.getDBTimestmpFormat();
		// get the time from today'0:00 to today'24:00
		startDatetimeOfToday = TimeFormatter.getStartDatetimeOfDay();
		endDatetimeOfToday = TimeFormatter.getEndDatetimeOfDay();
		mLogListViewAdapter = new LogListViewAdapter(logList);

		initializeTime();
		
		// The first page is 25 log rows from offset 0; later pages come 10 at a time from the
		// handler.
		fillAdapter(25, 0);

		// Builds loadingLayout, which must exist before the footer check below adds it.
		fillListView();
		
		mLogListView = (ListView)mContentView.findViewById(R.id.timersLogListView);
		
		int allLogNum = timers4Me.myDataBaseAdapter.getTimerLogCount();
		// getLogRowCount leaves out header rows, so it can be compared with the database count
		// directly; if the first page already holds every log, no footer is shown.
		if(getLogRowCount()<allLogNum)
		{
			// Not selectable, so a tap on it reaches no log row.
			mLogListView.addFooterView(loadingLayout, null, false);
		}
        // The footer is added before setAdapter, which older ListView versions require.
        mLogListView.setAdapter(mLogListViewAdapter);
        
        mLogListView.setOnScrollListener(this);
        mLogListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Resets the day tracker to a day one year after today, so the first row loaded after a reset
	 * gets its own header unless a log starts on that future day.
	 */
	public void initializeTime()
	{ 
		mTheDayStartDate = TimeFormatter.getStartDatetimeOfDay();
		mTheDayEndDate = TimeFormatter.getEndDatetimeOfDay();
		//到了明年仍然不影响比较计数
		mTheDayStartDate.setYear(mTheDayStartDate.getYear()+1);
		mTheDayEndDate.setYear(mTheDayEndDate.getYear()+1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		 // Kept in a field because onActivityCreated looks up the list view in it.
		 mContentView = inflater.inflate(R.layout.timer_log, null);
         return mContentView;
	}
	
	/**
	 * Appends up to count rows, starting at begin, to the adapter list. A header row goes in
	 * whenever a row's start day differs from the current day. That groups rows only if
	 * defaultLogOrder sorts them by start time. It runs on the UI thread, which owns the list.
	 */
	private void fillAdapter(int count,int begin)
	{
		// Reads count rows from offset begin in defaultLogOrder; a null or empty cursor adds
		// nothing.
		Cursor cursor = timers4Me.myDataBaseAdapter.getCountTimerLogInfo(
				defaultLogOrder, begin, count);
		try
		{
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					int id = cursor.getInt(TimersLogColumns._ID_INDEX);
					int categoryId = cursor.getInt(TimersLogColumns.CATEGORY_INDEX);
					Category category = Category
							.getCategoryByValue(cursor.getInt(TimersLogColumns.CATEGORY_INDEX));
					String uri = "";
					// Only customised categories keep an icon URI; every other category gets an
					// empty string.
					if (category == Category.CUSTOMIZE)
					{
						uri = cursor.getString(TimersLogColumns.ICONURI_INDEX);
					}
					
					try
					{
						// If either timestamp fails to parse, the row is skipped with no header
						// and no entry, so the list can hold fewer rows than the query returned.
						Date dateStart = mDBTimestmpFormat.parse(cursor.getString(TimersLogColumns.STARTTIME_INDEX));
						Date dateEnd = mDBTimestmpFormat.parse(cursor.getString(TimersLogColumns.ENDTIME_INDEX));
						String label = cursor.getString(TimersLogColumns.TIMERLABEL_INDEX);
						String totalTime = TimeFormatter.getTotalTimeToDHMS(
								cursor.getInt(TimersLogColumns.PLANNEDDURATION_INDEX),getActivity());
						String dismiss = TimeFormatter.format(is24HoursFormat, 
								startDatetimeOfToday, endDatetimeOfToday, dateStart, dateEnd);
						String snooze;
						int snoozeDuration = cursor.getInt(TimersLogColumns.SNOOZEDURATION_INDEX);
						// A positive snooze is shown with "+"; zero or negative gets "-" with the
						// magnitude, so -90 is formatted from 90. getView later colours rows whose
						// text has "-" green and the rest red.
						if (snoozeDuration > 0)
						{
							snooze =
									"+" + TimeFormatter
											.getDoubleFormatedTimePeriod(snoozeDuration);

						}else
						{
							snooze =
							"-" + TimeFormatter
									.getDoubleFormatedTimePeriod(-snoozeDuration);
						}
						
						
						// Days are compared as date-only strings, so any two times on the same
						// calendar day match and only a change of day adds a header.
						String tagTime = TimeFormatter.formatWithoutTime(dateStart);
						String theDayString = TimeFormatter.formatWithoutTime(mTheDayStartDate);
						
						if(!tagTime.contentEquals(theDayString))
						{
							// A header entry has id 0 and empty fields except the tag string; a
							// non-empty tag is what marks an entry as a header everywhere else in
							// this class.
							TimerLogShowInfo tagLogShowInfo = new TimerLogShowInfo(0, 0, "", "", "", "", "", tagTime);
							mLogListViewAdapter.theLogList.add(tagLogShowInfo);
							mTheDayStartDate = dateStart;
							mTheDayStartDate.setHours(0);
							mTheDayStartDate.setMinutes(0);
							mTheDayStartDate.setSeconds(0);
							mTheDayEndDate = dateStart;
							mTheDayEndDate.setHours(23);
							mTheDayEndDate.setMinutes(59);
							mTheDayEndDate.setSeconds(59);
						}
						
						// An empty tag marks this as a log row that can be clicked and is counted.
						TimerLogShowInfo logShowInfo = new TimerLogShowInfo(id,categoryId,uri,label,dismiss,totalTime,snooze,"");
						mLogListViewAdapter.theLogList.add(logShowInfo);
					} catch (ParseException e)
					{
						e.printStackTrace();
					}

				} while (cursor.moveToNext());
			}
		} catch (Exception e)
		{
			// Any other failure ends the loop early, and the rows added so far stay in the list.
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
			{
				// Closed in finally so the cursor is released even if the loop throws.
				cursor.close();
			}
		}

	}

	// 点击Item
	public OnItemClickListener itemClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id)
		{
	    	// The position indexes theLogList directly because the list view has no header views;
	    	// header rows and the footer cannot be clicked.
	    	int logID = mLogListViewAdapter.theLogList.get(position).getID();
			showLogDialog(logID,position);
		}
	};
	
	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the fragment,
	 * and its messages run on that thread.
	 */
	private Handler  handler   = new  Handler(){
	    @Override
	    public  void  handleMessage(Message msg) {
	      switch  (msg.what) {
	        case  1:
	        	// Message 1 comes from the scroll loader. The next page is added here, on the UI
	        	// thread that owns the list; the offset counts the log rows loaded so far.
	        	fillAdapter(10, getLogRowCount());
	        	int allLogNum = timers4Me.myDataBaseAdapter.getTimerLogCount();
	      		// The footer is removed once the log rows loaded reach the database count. The list
	      		// is then refreshed.
	      		if(getLogRowCount()>=allLogNum)
	      		{
	      			mLogListView.removeFooterView(loadingLayout);
	      		}
	      		mLogListViewAdapter.notifyDataSetChanged();
			  break;
		  default:
		      break;
	      }
		    }
	};

	OnClickListener btnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
	        	// Calendar.set(year, month, day) keeps the time of day, so the start stays at the
	        	// start of its day and the end at the end of its day.
	        	case R.id.btn_start_time:
	        	{
	                new DatePickerDialog(getActivity(), new OnDateSetListener()
	                    {
	                        @Override
	                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	                        {
	                        	startCalendar.set(year, monthOfYear, dayOfMonth);
	                        	btnStartTime.setText(getString(R.string.select_output_start_time) + " "  
	                                      + TimeFormatter.formatWithoutTime(startCalendar.getTime()));
	                        }
	                    },startCalendar.get(Calendar.YEAR),startCalendar.get(Calendar.MONTH),startCalendar.get(Calendar.DAY_OF_MONTH)).show();

					break;
	        	}	
	        	case R.id.btn_end_time:
	        	{
	                new DatePickerDialog(getActivity(), new OnDateSetListener()
	                    {
	                        @Override
	                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	                        {
	                        	endCalendar.set(year, monthOfYear, dayOfMonth);
	                        	btnEndTime.setText(getString(R.string.select_output_end_time) + " "  
	                                    + TimeFormatter.formatWithoutTime(endCalendar.getTime()));
	                        }
	                    },endCalendar.get(Calendar.YEAR),endCalendar.get(Calendar.MONTH),endCalendar.get(Calendar.DAY_OF_MONTH)).show();
					break;
	        	}	
			}
		}
	};

	/**
	 * The position argument is not read here; the row is found by its database id.
	 */
	private void showLogDialog(final int id,int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View DialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.log_operate, null);
		Button deleteButton = (Button) DialogView
				.findViewById(R.id.logDeleteButton);
		Button shareButton = (Button) DialogView
				.findViewById(R.id.logShareButton);


        deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The dialog is dismissed through the field, which is set before show, so it is
				// always assigned by the time a button can be clicked.
				mLogDialog.dismiss();
				timers4Me.myDataBaseAdapter.deleteTimerLogInfo(id);
				// Reloads the list from offset 0 so the deleted row and any header left empty
				// disappear.
				refreshListView();				
			}
		});
        
        shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				mLogDialog.dismiss();
				String subject = getString(R.string.app_name) + " " + getString(R.string.timer_log);
				String text = getLogTextById(id);
				// The subject is the app name followed by the log title; the body is the text
				// built by getLogTextById.
				PublicFunction.share(subject, text, getString(R.string.share_log),getActivity());
			}
		});

		builder.setView(DialogView);
		mLogDialog = builder.create();
		mLogDialog.show();
	}

	/************************* 构建上拉加载时显示的底部视图 ******************************/
	private void fillListView()
	{
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(getActivity());
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		TextView textView = new TextView(getActivity());
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(getActivity());
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
	}

	@Override
	public void onScroll(AbsListView ab, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
		// totalItemCount includes headers and the footer. For example, 25 logs under 3 headers
		// plus the footer make 29 items, and the load starts once first visible plus visible count
		// reaches 29. It also fires at once when every item fits on screen.
		if((firstVisibleItem+visibleItemCount)==totalItemCount)
		{
			// The isAlive check allows only one loader thread at a time, and none starts once
			// every log is loaded. The pages themselves load one after another on the UI thread.
			if((mThread == null || !mThread.isAlive())
					&& getLogRowCount() < timers4Me.myDataBaseAdapter.getTimerLogCount())
			{
				// The thread only posts message 1; all list changes happen in the handler.
				mThread = new Thread()
				{
					public void run()
					{
						// The handler loads the page on the UI thread.
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				};
				mThread.start();
			}
		}
	}

	/** The log rows in the list; day headers are not counted. */
	private int getLogRowCount()
	{
		int count = 0;
		for (TimerLogShowInfo info : mLogListViewAdapter.theLogList) {
			if (info.getTagTimeString().equals("")) count++;
		}
		return count;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1)
	{
		
	}
	
	/**
	 * Holds two row kinds in one list, header rows and log rows, told apart by whether the tag
	 * string is empty.
	 */
	public class LogListViewAdapter extends BaseAdapter
	{
		public List<TimerLogShowInfo> theLogList = new ArrayList<TimerLogShowInfo>();

		public LogListViewAdapter(List<TimerLogShowInfo> logList)
		{
			theLogList = logList;
		}

		@Override
		public int getCount()
		{
			return theLogList.size();
		}

		@Override
		public Object getItem(int pos)
		{
			// Returns the position itself rather than the entry; callers read theLogList directly
			// instead.
			return pos;
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}
		
	    @Override  
	    public boolean areAllItemsEnabled()
	    {    
	    	// Header rows are not, so the list asks isEnabled for each row.
	    	return false;
	    }    
	    
	    @Override
	    public boolean isEnabled(int position)
	    {
	    	TimerLogShowInfo timerLogShow = theLogList.get(position);
	    	// Only log rows can be clicked; header rows cannot.
	    	return timerLogShow.getTagTimeString().equals("");
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			TagHolder tagHolder;
			TimerLogShowInfo timerLog = theLogList.get(position);
			
			// Header rows use a plain one-text layout with a TagHolder; log rows use a layout
			// chosen by orientation with a ViewHolder.
			if(!timerLog.getTagTimeString().equals(""))
			{
				if (convertView == null)
				{
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.timer_tag_list_item, parent, false);
						tagHolder = new TagHolder();
						tagHolder.tagTime = (TextView) convertView
								.findViewById(R.id.textViewTagTime);
						convertView.setTag(tagHolder);
				} else
				{
					try
					{
						// The adapter does not declare view types, so a recycled view may carry
						// the other kind's holder; the failed cast is caught and a fresh header
						// view is inflated.
						tagHolder = (TagHolder) convertView.getTag();

					} catch (Exception e)
					{
						convertView = LayoutInflater.from(getActivity()).inflate(
								R.layout.timer_tag_list_item, parent, false);
						tagHolder = new TagHolder();
						tagHolder.tagTime = (TextView) convertView
								.findViewById(R.id.textViewTagTime);
						convertView.setTag(tagHolder);
					}
				}

				tagHolder.tagTime.setText(timerLog.getTagTimeString());
			}
			else	
			{
				if (convertView == null)
				{
					LayoutInflater factory = LayoutInflater.from(getActivity()); 

					// Landscape and portrait each have their own row layout.
					if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						convertView = factory.inflate(
								R.layout.timer_log_list_item, parent, false);
					}
					else if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						convertView = factory.inflate(
								R.layout.timer_log_list_item_port, parent, false);
					}

						holder = new ViewHolder();
						holder.label = (TextView) convertView
								.findViewById(R.id.textViewTimerLabel);
						holder.dismiss = (TextView) convertView
								.findViewById(R.id.textViewDismissDuration);
						holder.totalTime = (TextView) convertView
								.findViewById(R.id.textViewTotalTime);
						holder.snooze = (TextView) convertView
								.findViewById(R.id.textViewSnoozeDuration);
						convertView.setTag(holder);
				} else
				{
					try
					{
						// As with headers, a recycled header view fails this cast, and a log-row
						// view is inflated instead.
						holder = (ViewHolder) convertView.getTag();

					} catch (Exception e)
					{
						LayoutInflater factory = LayoutInflater.from(getActivity()); 

						if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						{
							convertView = factory.inflate(
									R.layout.timer_log_list_item, parent, false);
						}
						else if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						{
							convertView = factory.inflate(
									R.layout.timer_log_list_item_port, parent, false);
						}
							holder = new ViewHolder();
							holder.label = (TextView) convertView
									.findViewById(R.id.textViewTimerLabel);
							holder.dismiss = (TextView) convertView
									.findViewById(R.id.textViewDismissDuration);
							holder.totalTime = (TextView) convertView
									.findViewById(R.id.textViewTotalTime);
							holder.snooze = (TextView) convertView
									.findViewById(R.id.textViewSnoozeDuration);
							convertView.setTag(holder);
					}
				}

				holder.label.setText(timerLog.getLabelString());
				holder.dismiss.setText(timerLog.getDismissString());
				holder.totalTime.setText(timerLog.getTotalTimeString());
				holder.snooze.setText(timerLog.getSnoozString());

				// Zero or negative snooze text starts with "-" and is shown green; positive snooze
				// is shown red.
				if (timerLog.getSnoozString().contains("-"))
				{
					holder.snooze.setTextColor(Color.GREEN);
				} else
				{

					holder.snooze.setTextColor(Color.RED);
				}
			}
			
			return convertView;
		}

		class ViewHolder
		{
			TextView label;
			TextView dismiss;
			TextView snooze;
			TextView totalTime;
		}
		
		class TagHolder
		{
			TextView tagTime;
		}
	}

	/**
	 * Asks for confirmation before deleting every log row; cancel does nothing.
	 */
	public void deleteAllLog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete_all_log_title);
		builder.setMessage(R.string.delete_all_log_mes);
		builder.setIcon(android.R.drawable.stat_sys_warning);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						timers4Me.myDataBaseAdapter.deleteAllTimerLogInfo();
						// The database and the in-memory list are both cleared, then the day
						// tracker is reset so the next load starts with a header.
						mLogListViewAdapter.theLogList.clear();
						mLogListViewAdapter.notifyDataSetChanged();
						initializeTime();
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}
	
	
	
	/**
	 * Asks for a range of days, then writes the logs that ended in it to a CSV file in
	 * HoneycombTimerPreferences.Log_Export_Path, and offers the file by mail when that box is
	 * checked.
	 */
	public void exportTimerLog()
	{
		// Each call starts the range at today, from the start of the day to the end of the day.
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.timerlog_output_dialog, null);
		startCalendar = Calendar.getInstance();
		startCalendar.setTime(TimeFormatter.getStartDatetimeOfDay());
		endCalendar = Calendar.getInstance();
		endCalendar.setTime(TimeFormatter.getEndDatetimeOfDay());
		btnStartTime = (Button) dialogView.findViewById(R.id.btn_start_time);
		btnEndTime = (Button) dialogView.findViewById(R.id.btn_end_time);
		cbxMailExport = (CheckBox) dialogView.findViewById(R.id.cbx_output_mail);
		btnStartTime.setText(getString(R.string.select_output_start_time) + " "
				+ TimeFormatter.formatWithoutTime(startCalendar.getTime()));
		btnEndTime.setText(getString(R.string.select_output_end_time) + " "
				+ TimeFormatter.formatWithoutTime(endCalendar.getTime()));
		btnStartTime.setOnClickListener(btnClickListener);
		btnEndTime.setOnClickListener(btnClickListener);

		new AlertDialog.Builder(getActivity()).setTitle(R.string.select_output_title).setView(dialogView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Stops with a message if external storage cannot be written, before any
						// query runs.
						if (!Environment.getExternalStorageDirectory().canWrite())
						{
							Toast.makeText(getActivity(), R.string.no_sdcard, Toast.LENGTH_LONG).show();
							return;
						}
						Cursor cursor = timers4Me.myDataBaseAdapter.getTimerLogInfo(startCalendar.getTime(),
								endCalendar.getTime(), defaultLogOrder);
						// An empty range shows a message and closes the cursor itself, because the
						// finally block below is not reached on this path.
						if (cursor.getCount() == 0)
						{
							cursor.close();
							Toast.makeText(getActivity(), R.string.output_no_data, Toast.LENGTH_LONG).show();
							return;
						}
						File file = getCSVInSd(HoneycombTimerPreferences.Log_Export_Path, startCalendar, endCalendar);
						try
						{
							// FileWriter truncates the file, so exporting the same range again
							// replaces the earlier file.
							Writer writer = new FileWriter(file);
							writer.write(getString(R.string.output_lable_title) + ","
									+ getString(R.string.output_category_title) + ","
									+ getString(R.string.output_start_time_title) + ","
									+ getString(R.string.output_end_time_title) + ","
									+ getString(R.string.output_plannedduration_title) + ","
									+ getString(R.string.output_snoozed_title) + "\n");
							// The cursor is still before its first row after getCount, so
							// moveToNext visits each row starting with the first.
							while (cursor.moveToNext())
							{
								// Only the label is quoted, with inner quotes doubled; the
								// category name, the raw timestamps and the two integer durations
								// are written as they are.
								writer.write("\"" + cursor.getString(TimersLogColumns.TIMERLABEL_INDEX).replace("\"", "\"\"") + "\","
										+ Category.getCategoryByValue(cursor.getInt(TimersLogColumns.CATEGORY_INDEX))
												.getLocalCategoryName(getActivity())
										+ "," + cursor.getString(TimersLogColumns.STARTTIME_INDEX)
										+ "," + cursor.getString(TimersLogColumns.ENDTIME_INDEX)
										+ "," + cursor.getInt(TimersLogColumns.PLANNEDDURATION_INDEX)
										+ "," + cursor.getInt(TimersLogColumns.SNOOZEDURATION_INDEX) + "\n");
							}
							writer.close();
							Toast.makeText(getActivity(), R.string.output_success, Toast.LENGTH_LONG).show();
						} catch (IOException e)
						{
							Toast.makeText(getActivity(), R.string.output_failed, Toast.LENGTH_LONG).show();
							// On a write error the method returns after the finally block closes
							// the cursor, so no mail is offered for a failed file.
							return;
						} finally
						{
							cursor.close();
						}
						if (cbxMailExport.isChecked())
						{
							// Sends the file URI as a stream to any app that handles text/csv;
							// with no such app a message is shown instead.
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/csv");
							intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
							try
							{
								startActivity(intent);
							} catch (ActivityNotFoundException e)
							{
								Toast.makeText(getActivity(), R.string.unable_open_mail, Toast.LENGTH_LONG).show();
							}
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Makes sure the export folder exists, then names the file from the two dates in yy-MM-dd form
	 * joined by "~" with a .csv suffix. The mkdirs result is not checked.
	 */
	public File getCSVInSd(String folderPath , Calendar start,Calendar end)
	{
		File directory = new File(folderPath);
		try {
			if (!directory.isDirectory()) {
				directory.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
		
		return new File(folderPath + "/" + format.format(start.getTime())+"~"+ format.format(end.getTime()) +".csv");
	}

	private String getLogTextById(int logId) 
	{
         StringBuilder sb = new StringBuilder();
		 // Returns an empty string when no row has this id.
		 Cursor cursor = timers4Me.myDataBaseAdapter.getTimerLogInfo(logId);
		 if(cursor != null && cursor.moveToFirst())
		 {
			    // These locals hide the fields of the same name; the day bounds are computed when
			    // the method is called, so the text is measured against the current day.
			    SimpleDateFormat mDBTimestmpFormat = MyDataBaseAdapter.getDBTimestmpFormat();
			    Date startDatetimeOfToday = TimeFormatter.getStartDatetimeOfDay();
			    Date endDatetimeOfToday = TimeFormatter.getEndDatetimeOfDay();
			    Date dateStart = null;
			    Date dateEnd = null;
				// If parsing fails the dates stay null and are still passed to
				// TimeFormatter.format; the running-time line is added only when it returns a
				// non-null string.
				try {
					dateStart = mDBTimestmpFormat.parse(cursor.getString(TimersLogColumns.STARTTIME_INDEX));
					dateEnd = mDBTimestmpFormat.parse(cursor.getString(TimersLogColumns.ENDTIME_INDEX));
				} catch (ParseException e) {
					e.printStackTrace();
				}
                
				sb.append(cursor.getString(TimersLogColumns.TIMERLABEL_INDEX) + "");//timer label
				sb.append(getString(R.string.total_time_text) + "");
				sb.append(TimeFormatter
						.getStanardLength(cursor.getInt(TimersLogColumns.PLANNEDDURATION_INDEX), getActivity()) + '\n');// total time
				sb.append( getString(R.string.running_time) + "");
                String startToEndTimeString = TimeFormatter.format(is24HoursFormat, 
                		startDatetimeOfToday, endDatetimeOfToday, dateStart, dateEnd);
				if(startToEndTimeString != null)
				{
					sb.append( startToEndTimeString + "\n");
				}
				
				sb.append( getString(R.string.snoozed) + ":");
				int snoozeDuration = cursor.getInt(TimersLogColumns.SNOOZEDURATION_INDEX);
				// Positive snooze is written with no sign; zero or negative is written as " -"
				// followed by the magnitude.
				if (snoozeDuration > 0)
				{
					sb.append(TimeFormatter.getStanardLength(snoozeDuration, getActivity()));
				}
				else
				{
					sb.append(" -");
					sb.append(TimeFormatter.getStanardLength(-snoozeDuration,getActivity()));
				}
		 }
		 if(cursor != null)
		 {
			 cursor.close();
		 }
		 return sb.toString();
	}
	
	/**
	 * Reloads as many rows as the list showed, headers included, from offset 0. For example, 25
	 * logs under 3 headers give 28 entries, so up to 28 logs are read back, and that covers every
	 * log that was loaded.
	 */
	public void refreshListView()
	{
		int count = mLogListViewAdapter.getCount();
		mLogListViewAdapter.theLogList.clear();
		initializeTime();
		// The day tracker is reset before the refill so the first reloaded row gets a header.
		fillAdapter(count, 0);
		mLogListViewAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The count includes header rows, as in refreshListView.
		int count = mLogListViewAdapter.getCount();
		mLogListViewAdapter.theLogList.clear();
		mLogListViewAdapter.notifyDataSetChanged();
		
		// The new adapter wraps the same logList, which is now empty. Setting it below makes the
		// list drop views recycled from the old adapter, so rows are inflated again with the
		// layout for the new orientation.
		mLogListViewAdapter = new LogListViewAdapter(logList);
		fillAdapter(count, 0);

		mLogListView.setAdapter(mLogListViewAdapter);
	}
 
}
