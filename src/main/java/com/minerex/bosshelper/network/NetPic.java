/*
 * Fetches images over HTTP into Bitmaps and uploads local image files on background threads.
 * Downloads send the session cookie held in VagiHttpPost.g_sessionId. Uploads report through an
 * UploadPic or UploadPic2 callback, which is called from the worker thread. When the folder code
 * is 3, the picture is first scaled and written by saveMyBitmap to a temp folder on external
 * storage, and that copy is uploaded. Upload success is judged only by whether UploadUtil returns
 * a non-empty result.
 */
package com.minerex.bosshelper.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.minerex.bosshelper.util.FileLog;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.UploadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetPic {

	/**
	 * Returns null for a null or empty URL and for any ordinary exception, without retrying.
	 */
	public static Bitmap returnBitMap(String sPics) {
		if (sPics == null || sPics.length() <= 0)
			return null;

		URL myFileUrl = null;
		Bitmap bitmap = null;
		// A sample size of 1 decodes at full size; 2 halves width and height, so the bitmap uses
		// about a quarter of the memory.
		int inSamp = 1;
		// on out-of-memory, retry once with a halved sample size
		for (int i = 0; i < 2; i++) {
			HttpURLConnection conn = null;
			try {
				myFileUrl = new URL(sPics);
				conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(15 * 1000);
				conn.setDoInput(true);
				conn.setChunkedStreamingMode(10*1024);
				// Sends the same session id as VagiHttpPost, so protected image URLs are fetched
				// as the logged-in user.
				conn.setRequestProperty("Cookie", "JSESSIONID="
						+ VagiHttpPost.g_sessionId);
				conn.connect();
				InputStream is = conn.getInputStream();
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inPurgeable = true;
				options.inTempStorage = new byte[64 * 1024];
				// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which also lowers
				// memory use.
				options.inPreferredConfig= Bitmap.Config.RGB_565;
				options.inSampleSize = inSamp;
				bitmap = BitmapFactory.decodeStream(is, null, options);

				is.close();
				conn.disconnect();
				return bitmap;		
			}catch (Exception e) {
				e.printStackTrace();
				LogUtils.log(LogUtils.getExceptionString(e));
				return null;				
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
				LogUtils.log(LogUtils.getErrorString(e));
				inSamp = 2;
				continue;
			}finally {
				if (conn != null)
					conn.disconnect();
			}
		}
		// Reached only when both attempts ran out of memory during decoding, so bitmap is still
		// null here.
		return bitmap;
	}

	public static void UploadPic(final String FilePath, final String Url,
			final UploadPic uploadPic, final int PicFolder) {
		

		new Thread() {
			public void run() {
				File file = null;
				try {
					file = new File(FilePath);
				} catch (Exception e) {
					// Only a null FilePath can throw here.
					if (GlobalConfig.MAIN_Context != null)
						FileLog.writeLog(GlobalConfig.MAIN_Context, "upload pic exception 1:"+LogUtils.getExceptionString(e));
					uploadPic.onUploadFinish(false, null);
				}
				if (file != null && file.exists()) {
					String result = null;
					if (PicFolder == 3) {
						// scale the longer side down to 50px before uploading
						Bitmap pBitmap = BitmapFactory.decodeFile(FilePath);
						if (pBitmap == null) {
							uploadPic.onUploadFinish(false, null);
							return;
						}
						int pWidth = pBitmap.getWidth();
						int pHeight = pBitmap.getHeight();
						float scale = 50;
						Bitmap pBitmapScale = null;
						// The longer side sets the ratio; 200x100 gives scale 0.25 and a 50x25
						// bitmap, and 80x400 gives 0.125 and a 10x50 bitmap.
						if (pWidth >= pHeight) {
							scale = scale / pWidth;
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale);
							pBitmapScale = Bitmap.createBitmap(pBitmap, 0, 0,
									pWidth, pHeight, matrix, true);
						} else {
							scale = scale / pHeight;
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale);
							pBitmapScale = Bitmap.createBitmap(pBitmap, 0, 0,
									pWidth, pHeight, matrix, true);
						}
						// Returns null if writing fails, which skips the loop below, so the upload
						// is reported as failed.
						File UploadpFile = saveMyBitmap(file.getName(), 
								pBitmapScale);
						// At most two attempts, stopping at the first non-empty response.
						for (int i = 0; UploadpFile != null && i < 2; i++) {
							result = UploadUtil.uploadFile(UploadpFile, Url,
									PicFolder);
							if (!StringUtils.isStrEmpty(result))
								break;
						}
					} else {
						for (int i = 0; i < 2; i++) {
							result = UploadUtil.uploadFile(file, Url, PicFolder);
							if (!StringUtils.isStrEmpty(result))
								break;
						}						
					}
					
					if (!StringUtils.isStrEmpty(result)) {
						uploadPic.onUploadFinish(true, result);
					}else {
						uploadPic.onUploadFinish(false, null);
					}
				} else {
					if (GlobalConfig.MAIN_Context != null)
					FileLog.writeLog(GlobalConfig.MAIN_Context, "upload pic 2");
					uploadPic.onUploadFinish(false, null);
				}
			};
		}.start();
	}
	
	/**
	 * Makes a single upload attempt with no scaling; a non-null result array is passed on as its
	 * first two strings, so UploadUtil must return at least two elements.
	 */
	public static void UploadPicForFull(final String FilePath, final String Url,
			final UploadPic2 uploadPic, final int PicFolder) {
		

		new Thread() {
			public void run() {
				LogUtils.log("UploadPicForFull", "start upload");
				File file = null;
				try {
					file = new File(FilePath);
				} catch (Exception e) {
					uploadPic.onUploadFinish(false,null,null);
				}
				if (file != null && file.exists()) {
					String[] results = null;
					LogUtils.log("UploadPicForFull", "upload 111");
					results = UploadUtil.uploadFileForFull(file, Url,
									PicFolder);
					LogUtils.log("UploadPicForFull", "upload 222");
					
					if (results != null) {
						uploadPic.onUploadFinish(true, results[0],results[1]);
					}else {
						uploadPic.onUploadFinish(false,null,null);
					}
				} else {
					uploadPic.onUploadFinish(false, null,null);
				}
			};
		}.start();
	}

	/**
	 * 加文件名字和图片，拷贝到指定路径下面
	 * */
	public static File saveMyBitmap(String fileName,
			Bitmap pBitmap) {
		// Uses a shared "smartwork/temp" folder on external storage, so the app needs storage
		// access for this write to succeed.
		File fileFolder = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "smartwork" + File.separator + "temp" );
		if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
			fileFolder.mkdirs();
		}
		// Uses the source file's name, so an earlier copy with that name is truncated and
		// overwritten.
		File f = new File(fileFolder, fileName);
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			pBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			// Any IOException, including failing to create the folder's file, makes the method
			// return null instead of a partial file.
			f = null;
			e.printStackTrace();
		}
		return f;
	}	
}
