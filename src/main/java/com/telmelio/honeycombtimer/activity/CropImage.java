package com.telmelio.honeycombtimer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmelio.honeycombtimer.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the picture that PictureManager hands on. Save cuts its centre to aspectX:aspectY,
 * scales that to outputX by outputY when "scale" is set, writes it as the timer's icon file and
 * returns its path as "imageUri"; discard returns RESULT_CANCELED.
 */
public class CropImage extends Activity {
	private Bitmap bitmap;
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		extras = getIntent().getExtras();
		bitmap = (Bitmap) extras.getParcelable("data");
		((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File icon = new File(getFilesDir(), "timer_icon_" + extras.getInt("timerId") + ".png");
				try {
					FileOutputStream out = new FileOutputStream(icon);
					crop().compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					Toast.makeText(CropImage.this, R.string.img_error, Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("imageUri", icon.getAbsolutePath());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private Bitmap crop() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int aspectX = extras.getInt("aspectX", width);
		int aspectY = extras.getInt("aspectY", height);
		// The largest centred part of the picture that has the asked aspect.
		if (width * aspectY > height * aspectX) {
			width = height * aspectX / aspectY;
		} else {
			height = width * aspectY / aspectX;
		}
		Bitmap cut = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
				width, height);
		if (extras.getBoolean("scale", false)) {
			cut = Bitmap.createScaledBitmap(cut, extras.getInt("outputX", width), extras.getInt("outputY", height),
					true);
		}
		return cut;
	}
}
