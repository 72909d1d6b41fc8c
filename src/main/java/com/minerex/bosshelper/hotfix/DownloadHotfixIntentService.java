/*
 * Downloads a hotfix file named in a JSON config passed as an intent extra and keeps it only if
 * its MD5 matches the config's check code. The config is parsed with Gson, a per-version folder
 * under the app's private "hotfix" directory is built, and both that folder and the target file
 * are checked to lie inside it before downloading. On a match, the local path is stored in the
 * config, which is written to tray preferences, and TabMainActivity.lastCheckLocalHotfix is reset
 * to 0. On a mismatch the file is deleted.
 */
package com.minerex.bosshelper.hotfix;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.beans.H5HotfixConfig;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.TabMainActivity;
import com.minerex.bosshelper.util.FileUtils;
import com.minerex.bosshelper.util.MD5;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import java.io.File;
import java.io.IOException;

public class DownloadHotfixIntentService extends IntentService {

	public DownloadHotfixIntentService(){
		this("");
	}
	
	public DownloadHotfixIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String hdHotfixConfigStr = intent.getStringExtra("HotfixConfigStr");
		if (hdHotfixConfigStr !=null){
			Gson gson = new Gson();
			H5HotfixConfig hdHotfixconfig = gson.fromJson(hdHotfixConfigStr,new TypeToken<H5HotfixConfig>(){}.getType());
			if (hdHotfixconfig !=null){
				String path = hdHotfixconfig.getPath();
				if (path != null){
					// Example: version1 "2" and version2 "5" give <filesDir>/hotfix/2_5.
					String saveDir = this.getFilesDir()+File.separator+"hotfix"+File.separator+hdHotfixconfig.getVersion1()+"_"+hdHotfixconfig.getVersion2();
					File hotfixDir = new File(this.getFilesDir(), "hotfix");
					// Version values or a URL file name containing ".." or separators could
					// resolve outside the hotfix folder, so either check failing ends the work
					// silently.
					if (!isInsideDir(hotfixDir, new File(saveDir))
							|| !isInsideDir(new File(saveDir), new File(saveDir, FileUtils.getFileNameWithSuffix(path)))){
						return;
					}

					if (VagiHttpPost.downloadFile(path,saveDir)){
						TrayPreferencesUtil trayPreferencesUtil = TrayPreferencesUtil.getInstance(this);
						String fileName = FileUtils.getFileNameWithSuffix(path);
						File saveFile = new File(saveDir,fileName);

						String md5 = MD5.fileMD5(saveFile.getAbsolutePath());

						// A null hash fails the check, so an unreadable file is deleted like a
						// corrupted one.
						if (md5 != null && md5.equals(hdHotfixconfig.getCheckcode())){
							hdHotfixconfig.setLocalPath(saveFile.getAbsolutePath());
							trayPreferencesUtil.putString("HotfixConfig",gson.toJson(hdHotfixconfig));
							TabMainActivity.lastCheckLocalHotfix = 0;
						}else{
							saveFile.delete();  //文件已经被破坏，删除该文件
						}

					}
				}
			}
		}
	}

	/**
	 * The separator appended to the base keeps a sibling such as "hotfix2" from passing the prefix
	 * test for "hotfix"; a target equal to the base also fails, and any IOException counts as
	 * outside.
	 */
	private static boolean isInsideDir(File base, File target) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
