package com.minerex.bosshelper.util;

import android.content.Context;

import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 运行日志，写入 files/log/log.txt
 */
public class FileLog {
	//日志上传：multipart POST 到企业服务器的 UploadLogFile
	private static final String UPLOAD_LOG_ACTION = "UploadLogFile";
	private static final int LOG_FOLDER = 0;

	public static synchronized void writeLog(Context context, String msg) {
		File dir = new File(context.getFilesDir(), "log");
		if (!dir.exists())
			dir.mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		try (FileWriter writer = new FileWriter(new File(dir, "log.txt"), true)) {
			writer.write(time + " " + msg + "\n");
		} catch (IOException e) {
			LogUtils.log(LogUtils.getExceptionString(e));
		}
	}

	//把日志文件上传到服务器，成功返回 true
	public static synchronized boolean uploadLogFile() {
		Context context = GlobalConfig.MAIN_Context;
		if (context == null)
			return false;
		File logFile = new File(new File(context.getFilesDir(), "log"), "log.txt");
		if (!logFile.exists())
			return false;
		String base = VagiHttpPost.HttpUrlBase;
		if (StringUtils.isStrEmpty(base))
			base = TrayPreferencesUtil.getInstance(context).getString("CompanyIp", "");
		if (StringUtils.isStrEmpty(base))
			return false;
		String result = UploadUtil.uploadFile(logFile, base + UPLOAD_LOG_ACTION, LOG_FOLDER);
		if (StringUtils.isStrEmpty(result))
			return false;
		return new ActionResult(result, "").isActionSucess();
	}
}
