/*
 * Decodes the image at InputPath once in onCreate and keeps the bitmap in source. The right
 * navigation button runs crop(), which cuts the centred square, scales it down when it is too
 * large, and writes it to a new file in the app cache. The file's path goes back to the caller; a
 * failed crop shows a toast and keeps the screen open. The left button returns RESULT_CANCELED.
 */
package com.minerex.bosshelper.ui.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：显示 "InputPath" 的图片，确定后取中间的正方形（边长不超过 MAX_SIDE）存为 JPEG，
 * 以 RESULT_OK 和 "OutputPath" 返回；返回键为取消
 */
public class ImageCropActivity extends BaseActivity {
	private static final int MAX_SIDE = 640;

	private String inputPath;
	private Bitmap source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_crop);
		inputPath = getIntent().getStringExtra("InputPath");
		// A missing extra or an undecodable file leaves source null; the view then stays empty and
		// crop() returns null.
		source = inputPath == null ? null : BitmapFactory.decodeFile(inputPath);
		ImageView imageView = (ImageView) findViewById(R.id.crop_image);
		if (source != null) {
			imageView.setImageBitmap(source);
		}

		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		navigationBar.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String outputPath = crop();
				if (outputPath == null) {
					CustomToast.makeText(ImageCropActivity.this, "图片裁剪失败", 1500).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("OutputPath", outputPath);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	//裁剪并保存，失败时返回 null
	private String crop() {
		if (source == null) {
			return null;
		}
		// Example: a 1000×800 image gives side 800 with offsets 100 and 0, and since 800 > 640 it
		// is scaled to 640×640. A 500×300 image gives a 300×300 square starting at x 100, kept at
		// that size.
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2,
				side, side);
		if (side > MAX_SIDE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true);
		}
		File dir = new File(getCacheDir(), "crop");
		// mkdirs runs only when the directory is missing, and a false result from it ends the crop
		// with null.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// The current time in milliseconds names the file, so successive crops write separate
		// files.
		File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// JPEG at quality 90; a false return from compress counts as a failure, the same as an
			// IOException.
			if (!square.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return out.getAbsolutePath();
	}
}
