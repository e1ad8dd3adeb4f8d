/*
 * Installs itself as the default uncaught-exception handler. On a crash it logs the exception,
 * writes a stack trace file under the app's files/crash directory and then hands the exception to
 * the handler it replaced. getInstance gives the single instance, and init must run before any
 * crash so that the Context is set.
 */
package com.vellalia.patient.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * 全局异常捕获：把崩溃信息写入 files/crash/ 下的日志文件，再交给系统默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Skipping when already installed keeps a second init from saving this object as its own
		// default, which would make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 保存错误信息到文件 */
	private void saveCrashInfo(Throwable ex) {
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		File dir = new File(mContext.getFilesDir(), "crash");
		// If the directory cannot be made, the crash is only logged above and not written to a
		// file.
		if (!dir.exists() && !dir.mkdirs())
			return;
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println("time=" + time);
			pw.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(pw);
		} catch (Exception e) {
			Log.e(TAG, "write crash log failed", e);
		} finally {
			if (pw != null)
				pw.close();
		}
	}
}
