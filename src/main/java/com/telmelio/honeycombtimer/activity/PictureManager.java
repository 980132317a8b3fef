/*
 * Lets the user pick a picture for a timer, either from a gallery app or by taking a photo, and
 * passes it to CropImage before returning the result to its caller. onCreate only shows a choice
 * dialog, and the chosen option starts another activity for a result. onActivityResult then
 * decodes the image file with a sample size picked from its byte length, shrinks the bitmap when a
 * side exceeds 500 px, and launches the crop step. The crop result comes back through the same
 * onActivityResult and ends the activity with the cropped image's URI, the source path and the
 * timerId the caller passed in. A cancelled step shows the choice dialog again.
 */
package com.telmelio.honeycombtimer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telmelio.honeycombtimer.R;
import com.telmelio.honeycombtimer.publicfunction.Log;
import com.mobclick.android.MobclickAgent;

import java.io.File;

public class PictureManager extends Activity {
	/**
	 * Read from the launching intent and put into every result, so the caller can tell which timer
	 * the picture belongs to.
	 */
	private int timerId;
	private static final int DIALOG = 1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; DIALOG
	 * shares the value 1, but it is a dialog id, which is a separate set of numbers.
	 */
	private static final int SELECTPHOTO = 1111;
	private static final int CAREMA = 2222;
	private static final int CROPIMAGE = 3333;
	/**
	 * Static, so a new instance of this activity created while the camera is open still sees the
	 * path set before it was launched. It is also saved with the instance state, for when the
	 * process itself was restarted.
	 */
	private static String cameraImagePath;
	/**
	 * Path of the source image, from the gallery or the camera file, returned as imageIconUri once
	 * cropping ends.
	 */
	private String imageIconUri;
	/**
	 * Last cursor opened by getRealPathFromURI, kept so onResume can stop managing it.
	 */
	private Cursor cursor;
	
	/** get data and show dialog **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put an int extra named timerId; getExtras() returns null if the intent
		// carries no extras at all.
		timerId = this.getIntent().getExtras().getInt("timerId");
		// A process restarted while the camera was in front has lost the static path.
		if (savedInstanceState != null && cameraImagePath == null)
			cameraImagePath = savedInstanceState.getString("cameraImagePath");
				
		// The activity sets no content view, so the managed dialog is all the user sees;
		// showDialog builds it through onCreateDialog only the first time for this id.
		showDialog(DIALOG);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder selectbuilder = new AlertDialog.Builder(this);
		switch (id) {			
			case DIALOG:
				selectbuilder.setIcon(android.R.drawable.ic_dialog_info);
				selectbuilder.setTitle(R.string.get_picture_type);
				// Item 0 of the string array starts the gallery and item 1 the camera; any other
				// index only dismisses the dialog.
				selectbuilder.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {						
						switch (which) {
							case 0:	
								try {
									//get by gallery
									Intent selectPhoto = new Intent();								
									selectPhoto.setType("image/*");
									// ACTION_GET_CONTENT with an image MIME type lets any app that
									// serves images answer; the URI it returns is handled under
									// SELECTPHOTO.
									selectPhoto.setAction(Intent.ACTION_GET_CONTENT);								
									
									startActivityForResult(selectPhoto, SELECTPHOTO);
								} catch (Exception e) {
									Log.e(e.getMessage().toString());
									Toast.makeText(PictureManager.this, getString(R.string.img_error), Toast.LENGTH_LONG).show();
								}
								break;
							case 1:	
								try {
									//get by camera
									String directorypathString = Environment.getExternalStorageDirectory() + "/HoneycombTimer";
									String imageName = Long.toString(System.currentTimeMillis()) + ".jpg";		
									
									// Set before the camera starts because onActivityResult's
									// camera case finds the photo only through this field, not
									// through the returned intent.
									cameraImagePath = directorypathString + "/" + imageName;
									
									File directory = new File(directorypathString);
									// mkdir creates only the last directory level; if it reports
									// failure, the listener returns at once, so the camera is not
									// started and the dialog is not dismissed.
									if(!directory.isDirectory() || !directory.exists()) {
										try{
											if(!directory.mkdir()) return;
										}
										catch (Exception e) {
											e.printStackTrace();
										}
									}
									
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// EXTRA_OUTPUT makes the camera app write the full photo to
									// this file, under HoneycombTimer on external storage, named
									// by the current time in milliseconds.
									intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
									startActivityForResult(intent, CAREMA);
								} catch (Exception e) {
									Log.e(e.getMessage().toString());
									Toast.makeText(PictureManager.this, getString(R.string.img_error), Toast.LENGTH_LONG).show();	
								}
								break;
							default: break;
						}
						dialog.dismiss();
					}
				});
				// Cancel ends the whole activity with RESULT_CANCELED, still carrying timerId.
				selectbuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {						
						dialog.dismiss();
						Intent intent = new Intent();												
						intent.putExtra("timerId", timerId);
						PictureManager.this.setResult(RESULT_CANCELED, intent);
						PictureManager.this.finish();
					}
				});
				break;			
		}
		dialog = selectbuilder.create();
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraImagePath", cameraImagePath);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {		
		super.onPrepareDialog(id, dialog);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){			
			Intent intent = new Intent();												
			intent.putExtra("timerId", timerId);
			// When this activity runs inside a parent activity, the result is set on the parent
			// instead; the key event is still passed to super afterwards.
			if(this.getParent() == null) this.setResult(RESULT_CANCELED, intent);
			else this.getParent().setResult(RESULT_CANCELED, intent);
			finish();
		}	
		return super.onKeyDown(keyCode, event);
	}
	/** get image path **/
	public String getRealPathFromURI(Uri contentUri) { 
        String[] proj = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to this activity's lifecycle; the path is read from the
        // DATA column of the first row, which for media store images holds the file path.
        cursor = managedQuery(contentUri, proj, null, null, null); 
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path; 
    }	
	/** stop managing the cursor and report resume to analytics **/
	@Override 
	public void onResume() { 
		super.onResume(); 
		Log.e("onResume");
		stopManagingCursor(cursor);
	    // Analytics session start, paired with the onPause call below.
	    MobclickAgent.onResume(this);	   
	}
	@Override 
	public void onPause() { 
		super.onPause(); 
	    MobclickAgent.onPause(this);
	}
	/**get image onActivityResult of gallery & camera**/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, including a cancelled crop, reopens the choice dialog instead of
		// finishing.
		if(resultCode != RESULT_OK) showDialog(DIALOG);
		else{
			switch(requestCode){
				case SELECTPHOTO:	
					Uri pictureUri = data.getData();
					if (pictureUri != null) {					
						Log.e("dataStirng:" + data.getDataString());
						Log.e("data.getUri:" + data.getData());
						
						String imgPath = null;
						if(data.getDataString().contains("content:")){
							imgPath = getRealPathFromURI(pictureUri);							
							Log.e("imgPath" + imgPath);
						}
						else if(data.getDataString().contains("file:")){
							imgPath = data.getDataString().substring(6);
						}	
						
						imageIconUri = imgPath;
						Bitmap bitmap;
							
						BitmapFactory.Options options = new BitmapFactory.Options();	
						File fx = new File(imgPath);
						// The sample size is picked from the file size in 1,200,000-byte units.
						// Under 1,200,000 bytes the file decodes at full size (null options), 1
						// unit halves each side, 2 or 3 units quarter it, and 4 or more keep one
						// pixel in eight per side. A 3,000,000-byte photo gives big = 2 and
						// inSampleSize 4.
						int big = (int) (fx.length() / 1200000);
						
						if (1 == big) {
							options.inSampleSize = 2;
						} 
						else if (2 == big || 3 == big){
							options.inSampleSize = 4;
						}
						else if (big >= 4){
							options.inSampleSize = 8;
						}
						else {
							options = null;
						}
						bitmap = BitmapFactory.decodeFile(imgPath, options);
						// decodeFile returns null when the file cannot be decoded; getWidth then
						// throws, and the catch ends the activity with a toast.
						try{							
							Bitmap bm;
							if (!(bitmap.getWidth() <= 500 && bitmap.getHeight() <= 500)) {
								
								// If either side is over 500 px, the longer side is scaled to 300
								// px and the aspect ratio is kept. For example, 1600x1200 gives w
								// = 5.33 and h = 4, so the result is 300x225; equal sides give
								// 300x300.
								float w = bitmap.getWidth() / 300.0f;
								float h = bitmap.getHeight() / 300.0f;	
								
								int wInt = 400;
								int hInt = 300;
								if(w >= h){
									hInt = (int) (bitmap.getHeight()/w);
									wInt = (int) (bitmap.getWidth()/w);
								}
								if(h > w){
									wInt = (int) (bitmap.getWidth()/h);
									hInt = (int) (bitmap.getHeight()/h);
								}
								
								bm = Bitmap.createScaledBitmap(bitmap, wInt, hInt, true);
							}
							else{
								bm = bitmap;
							}
							
							Intent intentCrop = new Intent(PictureManager.this, CropImage.class);
							
							Bundle extras = new Bundle();
							extras.putParcelable("data",bm);//this contain the bitmap;						
							extras.putString("imgPath", imgPath);
							// aspectX and aspectY here give the decoded bitmap's size before the
							// 300 px scaling, while the bitmap in data is the scaled one.
							extras.putInt("aspectX", bitmap.getWidth());//x
							extras.putInt("aspectY", bitmap.getHeight());//y
							// Integer division makes both outputs 25.
							extras.putInt("outputX", 512/20);//outputX
							extras.putInt("outputY", 512/20);//outputY
							extras.putInt("timerId", timerId);
							extras.putBoolean("scale", true);
							extras.putBoolean("scaleUpIfNeeded", true);
							intentCrop.putExtras(extras);
	
							// The crop result comes back to onActivityResult under CROPIMAGE.
							startActivityForResult(intentCrop, CROPIMAGE);
						}
						catch(Exception e){
							finish();
							Toast.makeText(PictureManager.this, "image error", Toast.LENGTH_SHORT).show(); 
						}
					}					
				break;
				case CAREMA:						
					// Read from the static field, which onCreate restores from saved state if the
					// process was restarted during capture.
					String imgpath = cameraImagePath;
					imageIconUri = imgpath;
					Bitmap bitmapNew;
	                
	                BitmapFactory.Options options = new BitmapFactory.Options();	
					File fx = new File(imgpath);
					// Same size-based sample choice as the gallery case.
					int big = (int) (fx.length() / 1200000);
					
					if (1 == big) {
						options.inSampleSize = 2;
					} 
					else if (2 == big || 3 == big){
						options.inSampleSize = 4;
					}
					else if (big >= 4){
						options.inSampleSize = 8;
					}
					else {
						options = null;
					}
					bitmapNew = BitmapFactory.decodeFile(imgpath, options);
					try{						
						Bitmap bm;
						if (!(bitmapNew.getWidth() <= 500 && bitmapNew.getHeight() <= 500)) {
							// Same 300 px scaling as the gallery case.
							float w = bitmapNew.getWidth() / 300.0f;
							float h = bitmapNew.getHeight() / 300.0f;
							
							int wInt = 400;
							int hInt = 300;
							if(w >= h){
								hInt = (int) (bitmapNew.getHeight()/w);
								wInt = (int) (bitmapNew.getWidth()/w);
							}
							if(h > w){
								wInt = (int) (bitmapNew.getWidth()/h);
								hInt = (int) (bitmapNew.getHeight()/h);
							}
							
							bm = Bitmap.createScaledBitmap(bitmapNew, wInt, hInt, true);
						}
						else{
							bm = bitmapNew;
						}
						
						Intent intentCrop = new Intent(PictureManager.this, CropImage.class);
						Log.e("width" + bm.getWidth());
						Log.e("height" + bm.getHeight());
						Bundle extras = new Bundle();
						extras.putParcelable("data", bm);//this contain the bitmap;						
						extras.putString("imgPath", imgpath);
						// Here the aspect values come from the scaled bitmap, unlike in the
						// gallery case.
						extras.putInt("aspectX", bm.getWidth());//x
						extras.putInt("aspectY", bm.getHeight());//y
						extras.putInt("outputX", 512/20);//outputX
						extras.putInt("outputY", 512/20);//outputY
						extras.putInt("timerId", timerId);
						extras.putBoolean("scale", true);
						extras.putBoolean("scaleUpIfNeeded", true);
						intentCrop.putExtras(extras);
	
						startActivityForResult(intentCrop, CROPIMAGE);						
					}
					catch(Exception e){
						finish(); 
						Toast.makeText(PictureManager.this, "image error", Toast.LENGTH_SHORT).show(); 
					}
				break;
				case CROPIMAGE:
					// imageUri comes from the crop activity's result, while imageIconUri is the
					// uncropped source path saved earlier.
					String imageUri = data.getStringExtra("imageUri");
					Intent intent = new Intent();												
					intent.putExtra("imageUri", imageUri);
					intent.putExtra("imageIconUri", imageIconUri);
					intent.putExtra("timerId", timerId);
					// As with the back key, the result goes to the parent activity when there is
					// one.
					if(this.getParent() == null) this.setResult(RESULT_OK, intent);
					else this.getParent().setResult(RESULT_OK, intent);
					finish();
				break;
			  }
		}
	}
}
