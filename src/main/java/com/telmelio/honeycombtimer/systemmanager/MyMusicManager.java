package com.telmelio.honeycombtimer.systemmanager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.telmelio.honeycombtimer.R;

public class MyMusicManager {
	//Media Player, set alarm use to play music.
	private MediaPlayer mediaPlayer = new MediaPlayer();
	// Kept so that a player built again by playMusic gets the same listeners.
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	
	public MyMusicManager(){
		// On error the player is stopped, released and the field cleared; playMusic builds a new
		// player on its next call.
		mediaPlayer.setOnErrorListener(onErrorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.stop();
				mp.release();
				mediaPlayer = null;
				// Returning true marks the error as handled, so the completion listener is not
				// called for it.
				return true;
			}});
	}
	
	// The listener will be called when playback completes.
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener){
		this.onCompletionListener = onCompletionListener;
		mediaPlayer.setOnCompletionListener(onCompletionListener);
	}
	
	public void playMusic(String musicUri, int startPosition,
			float volume, boolean looping){
		//If the Media Player is lost, recreate it.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnErrorListener(onErrorListener);
			mediaPlayer.setOnCompletionListener(onCompletionListener);
		}
		
		try{					
			// reset returns a used player to idle, which setDataSource needs before a new source
			// can be set.
			mediaPlayer.reset();
			// Stream type must be set before prepare; playback follows the alarm volume.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setDataSource(musicUri);			
			// A negative volume leaves the player's current volume as it is.
			if (volume>=0)
				mediaPlayer.setVolume(volume, volume);
			mediaPlayer.setLooping(looping);
			mediaPlayer.prepare();
			// seekTo needs a prepared player; startPosition is in milliseconds.
			mediaPlayer.seekTo(startPosition);
			mediaPlayer.start();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopPlaying(){
		try{
			// The player is released whether or not it is still playing, and playMusic builds a
			// new one on its next call.
			if (mediaPlayer!=null){
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (IllegalStateException ie){
			ie.printStackTrace();
		} catch (Exception e){
		}
	}
	
	/**
	 * Reports false if the player cannot be queried.
	 */
	public boolean isPlaying(){
		boolean isPlaying = false;
		try{
			isPlaying = mediaPlayer.isPlaying();
		} catch ( Exception e ){
			e.printStackTrace();
		}
		return isPlaying;
	}
	
	public int getCurrentPosition(){
		return mediaPlayer.getCurrentPosition();
	}
	
	/**
	 * A null uri gives the localized silent label; a lookup failure returns null.
	 */
	public static String getMusicName(Context context, Uri musicUri){
		String musicName = null;
		
		try{
			//if there is music uri, try to get the music title.
			if ( musicUri != null ){
				Ringtone rt = RingtoneManager.getRingtone(context, musicUri);
				musicName = rt.getTitle(context);
			} else {
				musicName = context.getString(R.string.silent);
			}
		} catch (Exception e){ e.printStackTrace(); }
		
		return musicName;
	}
	
	/**
	 * A null string gives the literal "Silent"; a lookup failure returns null.
	 */
	public static String getMusicName(Context context, String musicUriSt){
		String musicName = null;
		
		if ( musicUriSt != null ){
			try{
			//if there is music uri, try to get the music title.
				Uri musicUri = Uri.parse( musicUriSt );
				Ringtone rt = RingtoneManager.getRingtone(context, musicUri);
				musicName = rt.getTitle(context);
			} catch (Exception e){}
		} else {
			musicName = "Silent";
		}
		return musicName;
	}
	
	public static String getSystemDefaultRingtoneUri( Context context, int ringtoneType ){
		// Null when no default is set for this type.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType);
		if ( uri != null )
			return uri.toString();
		else
			return null;
	}
}
