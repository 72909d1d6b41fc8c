package com.minerex.bosshelper.util;

import android.content.Context;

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
}
