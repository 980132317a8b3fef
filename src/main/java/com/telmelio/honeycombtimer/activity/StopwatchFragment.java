/*
 * Runs a stopwatch that counts 10 ms ticks: a java.util.Timer fires on its own thread and sends a
 * message to a Handler, which on the UI thread adds one to the count and shows it as hours,
 * minutes, seconds and tenths. One button starts and pauses; the other records a lap while running
 * and resets while paused. Laps go into a list that the nested Adapter renders. Count, run state,
 * laps, timer and handler live in static fields, so a recreated fragment picks up the same
 * stopwatch. onCreateView must run before onActivityCreated, which reads the view it inflates.
 */
package com.telmelio.honeycombtimer.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.telmelio.honeycombtimer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StopwatchFragment extends Fragment {
	private static Timer timer;
	/**
	 * These fields are static, so the count, running state and laps survive the fragment being
	 * recreated. timer, task, msg and handler are static too: onActivityCreated starts a timer
	 * only if none is running, and it sets handler, so the one timer's ticks show on the newest
	 * fragment.
	 */
	private static long timerCount = 0;
	/**
	 * Total count at the most recent lap; the next lap's time is the difference from it.
	 */
	private static long preTimerCount = 0;
	/**
	 * isLive false means reset or never started; isLive with isStart means running; isLive without
	 * isStart means paused.
	 */
	private static boolean isStart = false;
	private static boolean isLive = false;
	private View mStopwatchContentView;
	
	private TextSwitcher hour;
	private TextSwitcher minute;	
	private TextSwitcher second;
	private TextSwitcher millsecond;
	
	private Button btnStop;
	private Button btnReset;
	
	private static TimerTask task = null;
	private static Message msg = null;
	private static Handler handler;
	
	private ListView lapListView;
	/**
	 * Each entry holds id (the lap number), thelaptimemillsecond (the lap's own length) and
	 * millsecond (the running total), both times in 10 ms ticks.
	 */
	private static List<Map<String,Object>> millSecondsList = new ArrayList<Map<String,Object>>();
	private Adapter lapAdapter;
	/**
	 * Number the next lap will get; 1 means no lap has been recorded since the last reset.
	 */
	private static int lapCount = 1;
	
	/** on activity was created, initial variable and event **/
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hour = (TextSwitcher)mStopwatchContentView.findViewById(R.id.hour);
		minute = (TextSwitcher)mStopwatchContentView.findViewById(R.id.minute);
		second = (TextSwitcher)mStopwatchContentView.findViewById(R.id.second);
		millsecond = (TextSwitcher)mStopwatchContentView.findViewById(R.id.millsecond);
		
		lapListView = (ListView)mStopwatchContentView.findViewById(R.id.lapListView);
		
		btnReset = (Button)mStopwatchContentView.findViewById(R.id.lap);
		btnStop = (Button)mStopwatchContentView.findViewById(R.id.stop);		
		
		// The adapter holds the same static list, so items added by addItem show after
		// notifyDataSetChanged.
		lapAdapter = new Adapter(getActivity(), millSecondsList, lapCount, null, null);
		lapListView.setAdapter(lapAdapter);
		
		//add the text views shown by the switchers
		hour.addView(makeView(false));
		minute.addView(makeView(false));
		second.addView(makeView(false));
		millsecond.addView(makeView(true));
		
		//initial handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                    	// Time is the number of handled ticks, not read from a clock. Example:
                    	// timerCount 372345 gives hour 1, minute 3723 % 3600 / 60 = 2, second 3723
                    	// % 60 = 3 and tenths 3723450 % 1000 / 100 = 4, shown as 01, 02, 03 and 4.
                    	timerCount++;
                    	int hourcount = (int)timerCount/360000;//10 ms ticks per hour: 100*60*60=360000
        				int minutecount = (int)timerCount/100%3600/60;//ticks to seconds, then minutes within the hour
        				int secondcount = (int)timerCount/100%60;//10 ms ticks per second: 100
        				int millsecondcount = (int)timerCount*10%1000/100;//tenths of a second
        				
        				hour.setCurrentText(formatString(hourcount));
        				minute.setCurrentText(formatString(minutecount));
        				second.setCurrentText(formatString(secondcount));
        				millsecond.setCurrentText(millsecondcount + "");
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        
        btnReset.setOnClickListener(btnResetClickListener);
        btnStop.setOnClickListener(btnStartClickListener);
        
        //change button text
        if(isLive && isStart){
        	btnStop.setText(R.string.pause);
			btnReset.setText(R.string.lap);
			
			if(timer == null){
				if(task == null){					
					task = new TimerTask() {
	                    @Override
	                    public void run() {
	                        // The first tick creates a new Message and later ones take one from
	                        // the pool; each is sent once with what set to 1.
	                        if (msg == null) {
	                            msg = new Message();
	                        } else {
	                            msg = Message.obtain();
	                        }
	                        msg.what = 1;
	
	                        handler.sendMessage(msg);
	                    }
	                };
				}				
                timer = new Timer(true);
                // Runs on a daemon thread; the first tick fires at once, then one every 10 ms.
                timer.schedule(task, 0, 10);
            }
        } else if(isLive){
        	// Paused: the kept count is shown, with the buttons to start again and to reset.
        	btnReset.setText(R.string.reset);
        	hour.setCurrentText(formatString((int)timerCount/360000));
        	minute.setCurrentText(formatString((int)timerCount/100%3600/60));
        	second.setCurrentText(formatString((int)timerCount/100%60));
        	millsecond.setCurrentText((int)timerCount*10%1000/100 + "");
        }
	}
	
	/** get view **/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mStopwatchContentView = inflater.inflate(R.layout.stopwatch, null);
        
        return mStopwatchContentView;
    }
	/**
	 * Binds each lap map to a row showing the lap number, the lap's own time and the running
	 * total, both times formatted by getLapString.
	 */
	public static class Adapter extends SimpleAdapter {
		
		private LayoutInflater mInflater;
		private Context context;
		
		List<Map<String,Object>> lapList = new ArrayList<Map<String,Object>>();
		public Adapter(Context context, List<Map<String,Object>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);

			mInflater = LayoutInflater.from(context);
			this.lapList = data;
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	        // Rows are reused: a row is inflated only when no recycled view is given, and its
	        // TextViews are cached in a ViewHolder tag so later calls skip findViewById.
	        if (convertView == null) {
	        //UI initial
	            convertView = mInflater.inflate(
	                    R.layout.stop_watch_list_view_item, parent, false);            
	        	
	            holder = new ViewHolder();
	    		holder.countTimeTextView = (TextView) convertView.findViewById(R.id.laptext);
	    		holder.lapNumberTextView = (TextView) convertView.findViewById(R.id.lapnumber);
	    		holder.lapTimeTextView = (TextView) convertView.findViewById(R.id.lapTimetext);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }
	        
	        // The lap number comes from the row position, so the first entry shows as lap 1.
	        int currentItem = position + 1;
	        holder.lapNumberTextView.setText( context.getString(R.string.lap) + " " + currentItem + " :");
	        holder.lapTimeTextView.setText(getLapString(Long.parseLong(lapList.get(position).get("thelaptimemillsecond").toString())));
	        holder.countTimeTextView.setText(getLapString(Long.parseLong(lapList.get(position).get("millsecond").toString())));
	        convertView.setId(Integer.parseInt(lapList.get(position).get("id").toString()));
	        convertView.setTag(-1, lapList.get(position).get("id").toString());
	        return convertView;
		}
		
		//component
		static class ViewHolder {
	        TextView lapNumberTextView;
	        TextView lapTimeTextView;
	        TextView countTimeTextView;	        
	    }
	}
	//start
	View.OnClickListener btnStartClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(isLive){//alive
				if(isStart){//start->pause,cancel timer task,handler.							
					isStart = false;
					btnStop.setText(R.string.start);
					btnReset.setText(R.string.reset);
					// A cancelled TimerTask cannot be scheduled again, so task is set to null and
					// a new one is built on the next start.
					task.cancel();
					task = null;
					timer.cancel();
					timer.purge();
					timer = null;
					// Drops ticks already queued but not yet handled, so the count stops at the
					// moment of the pause; msg is the last message sent, so its what is 1.
					handler.removeMessages(msg.what);								
					
				}
				else{//pause->restart
					// Resuming keeps timerCount and builds a new task and timer, so counting
					// continues from the paused value.
					isStart = true;
					isLive = true;
					btnStop.setText(R.string.pause);
					btnReset.setText(R.string.lap);
					
					if(timer == null){
						if(task == null){					
							task = new TimerTask() {
			                    @Override
			                    public void run() {
			                        if (msg == null) {
			                            msg = new Message();
			                        } else {
			                            msg = Message.obtain();
			                        }
			                        msg.what = 1;
			
			                        handler.sendMessage(msg);
			                    }
			                };
						}				
		                timer = new Timer(true);
		                timer.schedule(task, 0, 10);
		            }
				}
			}
			else{//init event
				// First start after the fragment opens or after a reset.
				btnStop.setText(R.string.pause);
				btnReset.setText(R.string.lap);
				isStart = true;
				isLive = true;
				
				if(timer == null){
					if(task == null){					
						task = new TimerTask() {
		                    @Override
		                    public void run() {
		                        if (msg == null) {
		                            msg = new Message();
		                        } else {
		                            msg = Message.obtain();
		                        }
		                        msg.what = 1;
		
		                        handler.sendMessage(msg);
		                    }
		                };
					}				
	                timer = new Timer(true);
	                timer.schedule(task, 0, 10);
	            }
			}
		}
	};
	/** reset event **/
	View.OnClickListener btnResetClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// While isLive is false, meaning never started or just reset, this button does
			// nothing.
			if(isLive){//when alive				
				if(isStart){//lap
					long theLapTimeCount;
					// The first lap's time equals the total, and later laps subtract the total at
					// the previous lap. Example: laps at 1500 and 4200 ticks give lap times 1500
					// and 2700, and getLapString(2700) is 00:00:27.0.
					if(lapCount == 1){
						preTimerCount = timerCount;
						theLapTimeCount = preTimerCount;
					}
					else {
						theLapTimeCount = timerCount - preTimerCount;
						preTimerCount = timerCount;
					}
					
					addItem(lapCount, theLapTimeCount, timerCount);
					lapCount = lapCount + 1;				
				}
				else{//reset event
					// Reset clears the laps, stops any timer, and zeroes the count and the lap
					// number; preTimerCount is left as is, since the next first lap overwrites it.
					millSecondsList.clear();
					lapAdapter.notifyDataSetChanged();
					if(task != null){
						task.cancel();
						task = null;							
					}						
					if(timer != null){
						timer.cancel();
						timer.purge();
						timer = null;
					}
					
					isLive = false;
					isStart = false;
					lapCount = 1;
					timerCount=0;
					
					// These strings match the initial text that makeView gives each switcher.
					second.setCurrentText("00");
					hour.setCurrentText("00");
					minute.setCurrentText("00");
					millsecond.setCurrentText("0");
				}	
			}
		}
	};
	/** create a text view for a TextSwitcher **/
	public View makeView(Boolean isMillsecond) {
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setTextSize(getResources().getDimension(R.dimen.sixty_dip));
		// The tenths view starts at a single 0, and the others start at two digits.
		if(isMillsecond) {
			view.setText("0");
		}
		else {
			view.setText("00");
		}
		view.setTextColor(Color.WHITE);
		return view;
	}
	private String formatString(int i){
		// Pads to at least two digits: 7 becomes 07, and 123 stays 123.
		return i>=10?String.valueOf(i):"0"+String.valueOf(i);
	}
	
	/** add to listview **/
	private void addItem(int id,Long thelapTimeLong,long millsecond) {
		// These keys must match the ones getView reads.
		Map<String,Object> item = new HashMap<String,Object>();
		
		item.put("id",id);
		item.put("thelaptimemillsecond",thelapTimeLong);
		item.put("millsecond",millsecond);
		
		millSecondsList.add(item);
		
		lapAdapter.notifyDataSetChanged();
	}	
	/** get the lap string for show**/
	public static String getLapString(long millsecond) {
		// Uses the same tick arithmetic as the handler, with the fields joined as hh:mm:ss.t.
		String lapString = "";
				
		int hourcount = (int)millsecond/360000;//10 ms ticks per hour: 100*60*60=360000
		int minutecount = (int)millsecond/100%3600/60;//ticks to seconds, then minutes within the hour
		int secondcount = (int)millsecond/100%60;//10 ms ticks per second: 100
		int millsecondcount = (int)millsecond*10%1000/100;//tenths of a second
	
		lapString = formatLapTimeShowString(hourcount) + ":" + formatLapTimeShowString(minutecount) + ":" + formatLapTimeShowString(secondcount) + "." + millsecondcount;
		
		return lapString;
	}
	
	public static String formatLapTimeShowString(int num){
		// Same two-digit padding as formatString, but static so the static Adapter can reach it
		// through getLapString.
		return num<10?"0"+num:Integer.toString(num);
	}
}
