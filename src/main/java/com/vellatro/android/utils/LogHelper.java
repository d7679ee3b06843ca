/*
 * Gates Android log output by priority and prefixes each message with where it came from. It is
 * held as a singleton whose constructor sets static per-level flags once. The public v/d/i/w/e
 * methods build the prefix either from a class and function name that the caller passes or from
 * the caller's stack frame. They then hand the text to a private gate, which writes through
 * android.util.Log under the stored tag only if that level is enabled. trace dumps the current
 * call stack at error level.
 */
package com.vellatro.android.utils;

import android.util.Log;

public class LogHelper {

	private static LogHelper instance;
	/**
	 * The enable flags are static, so every reference shares them. They all start false, and
	 * nothing is logged until the constructor sets them.
	 */
	private static boolean LOG_ENABLE_VERBOSE = false;
	private static boolean LOG_ENABLE_DEBUG = false;
	private static boolean LOG_ENABLE_INFO = false;
	private static boolean LOG_ENABLE_WARN = false;
	private static boolean LOG_ENABLE_ERROR = false;
	private String logTag;


	private LogHelper(String logTag, int logLevel) {
		this.logTag = logTag;
		// No case breaks before ERROR, so each level enables itself and every higher one. Log.INFO
		// sets INFO, WARN and ERROR, while VERBOSE and DEBUG stay false. Any value not listed
		// here, such as Log.ASSERT, leaves all five flags false and suppresses all output.
		switch(logLevel) {
		case Log.VERBOSE:
			LOG_ENABLE_VERBOSE = true;
		case Log.DEBUG:
			LOG_ENABLE_DEBUG = true;
		case Log.INFO:
			LOG_ENABLE_INFO = true;
		case Log.WARN:
			LOG_ENABLE_WARN = true;
		case Log.ERROR:
			LOG_ENABLE_ERROR = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Only the first call's tag and level take effect. Later calls return that same instance and
	 * ignore their arguments.
	 */
	public static LogHelper getInstance(String logTag, int logLevel) {
		if(LogHelper.instance == null) {
			LogHelper.instance = new LogHelper(logTag, logLevel);
		}
		return LogHelper.instance;
	}

	private void println(int priority, String msg) {
		Log.println(priority, this.logTag, msg);
	}

	private void verbose(String msg) {
		if(LOG_ENABLE_VERBOSE) {
			println(Log.VERBOSE, msg);
		}
	}

	private void debug(String msg) {
		if(LOG_ENABLE_DEBUG) {
			println(Log.DEBUG, msg);
		}
	}

	private void info(String msg) {
		if(LOG_ENABLE_INFO) {
			println(Log.INFO, msg);
		}
	}

	private void warn(String msg) {
		if(LOG_ENABLE_WARN) {
			println(Log.WARN, msg);
		}
	}

	private void error(String msg) {
		if(LOG_ENABLE_ERROR) {
			println(Log.ERROR, msg);
		}
	}

	/**
	 * Produces text such as "[DatabaseHelper.query()] uri=null".
	 */
	private static String getLogMsg(Class<?> c, String functionName, String msg) {
		return String.format("[%s.%s()] %s",
						c.getSimpleName(),
						functionName,
						msg);
	}
	/**
	 * Produces text such as "[Foo.java:42 bar()] done". A stack frame can lack a file name, and
	 * then it is formatted as "null".
	 */
	private static String getLogMsg(String fileName, int lineNumber, String functionName, String msg) {
		return String.format("[%s:%d %s()] %s",
						fileName,
						lineNumber,
						functionName,
						msg);
	}

	public void v(Class<?> c, String functionName, String msg) {
		verbose(getLogMsg(c, functionName, msg));
	}
	/**
	 * A null object is logged as the text "null" rather than calling toString on it.
	 */
	public void v(Class<?> c, String functionName, Object obj) {
		verbose(getLogMsg(c, functionName, obj==null?"null":obj.toString()));
	}
	/**
	 * With no message the output is just the caller's location, for example "[Foo.java:42 bar()]
	 * ".
	 */
	public void v() {
		// Index 0 of a fresh Throwable's stack is this method itself, so index 1 is the code that
		// called v(). Wrapping this call in another helper method would report that helper's
		// location instead.
		StackTraceElement lists[] = new Throwable().getStackTrace();
		String fileName = lists[1].getFileName();
		int lineNumber = lists[1].getLineNumber();
		String functionName  = lists[1].getMethodName();
		verbose(getLogMsg(fileName, lineNumber, functionName, ""));
	}
	public void v(String msg) {
		StackTraceElement lists[] = new Throwable().getStackTrace();
		String fileName = lists[1].getFileName();
		int lineNumber = lists[1].getLineNumber();
		String functionName  = lists[1].getMethodName();
		verbose(getLogMsg(fileName, lineNumber, functionName, msg));
	}
	public void v(Object obj) {
		StackTraceElement lists[] = new Throwable().getStackTrace();
		String fileName = lists[1].getFileName();
		int lineNumber = lists[1].getLineNumber();
		String functionName  = lists[1].getMethodName();
		verbose(getLogMsg(fileName, lineNumber, functionName, obj==null?"null":obj.toString()));
	}

	public void d(Class<?> c, String functionName, String msg) {
		debug(getLogMsg(c, functionName, msg));
	}
	public void d(Class<?> c, String functionName, Object obj) {
		debug(getLogMsg(c, functionName, obj==null?"null":obj.toString()));
	}
	/**
	 * The stack walk runs even when DEBUG is off, because the level check happens later inside
	 * debug.
	 */
	public void d(String msg) {
		StackTraceElement lists[] = new Throwable().getStackTrace();
		String fileName = lists[1].getFileName();
		int lineNumber = lists[1].getLineNumber();
		String functionName  = lists[1].getMethodName();
		debug(getLogMsg(fileName, lineNumber, functionName, msg));
	}
	public void d(Object obj) {
		StackTraceElement lists[] = new Throwable().getStackTrace();
		String fileName = lists[1].getFileName();
		int lineNumber = lists[1].getLineNumber();
		String functionName  = lists[1].getMethodName();
		debug(getLogMsg(fileName, lineNumber, functionName, obj==null?"null":obj.toString()));
	}


	public void i(Class<?> c, String functionName, String msg) {
		info(getLogMsg(c, functionName, msg));
	}
	public void i(Class<?> c, String functionName, Object obj) {
		info(getLogMsg(c, functionName, obj==null?"null":obj.toString()));
	}
	public void i(String msg) {
		StackTraceElement lists[] = new Throwable().getStackTrace();
		String fileName = lists[1].getFileName();
		int lineNumber = lists[1].getLineNumber();
		String functionName  = lists[1].getMethodName();
		info(getLogMsg(fileName, lineNumber, functionName, msg));
	}
	public void i(Object obj) {
		StackTraceElement lists[] = new Throwable().getStackTrace();
		String fileName = lists[1].getFileName();
		int lineNumber = lists[1].getLineNumber();
		String functionName  = lists[1].getMethodName();
		info(getLogMsg(fileName, lineNumber, functionName, obj==null?"null":obj.toString()));
	}

	public void w(Class<?> c, String functionName, String msg) {
		warn(getLogMsg(c, functionName, msg));
	}
	public void w(Class<?> c, String functionName, Object obj) {
		warn(getLogMsg(c, functionName, obj==null?"null":obj.toString()));
	}
	public void w(String msg) {
		StackTraceElement lists[] = new Throwable().getStackTrace();
		String fileName = lists[1].getFileName();
		int lineNumber = lists[1].getLineNumber();
		String functionName  = lists[1].getMethodName();
		warn(getLogMsg(fileName, lineNumber, functionName, msg));
	}
	public void w(Object obj) {
		StackTraceElement lists[] = new Throwable().getStackTrace();
		String fileName = lists[1].getFileName();
		int lineNumber = lists[1].getLineNumber();
		String functionName  = lists[1].getMethodName();
		warn(getLogMsg(fileName, lineNumber, functionName, obj==null?"null":obj.toString()));
	}

	public void e(Class<?> c, String functionName, String msg) {
		error(getLogMsg(c, functionName, msg));
	}
	public void e(Class<?> c, String functionName, Object obj) {
		error(getLogMsg(c, functionName, obj==null?"null":obj.toString()));
	}
	public void e(String msg) {
		StackTraceElement lists[] = new Throwable().getStackTrace();
		String fileName = lists[1].getFileName();
		int lineNumber = lists[1].getLineNumber();
		String functionName  = lists[1].getMethodName();
		error(getLogMsg(fileName, lineNumber, functionName, msg));
	}
	public void e(Object obj) {
		StackTraceElement lists[] = new Throwable().getStackTrace();
		String fileName = lists[1].getFileName();
		int lineNumber = lists[1].getLineNumber();
		String functionName  = lists[1].getMethodName();
		error(getLogMsg(fileName, lineNumber, functionName, obj==null?"null":obj.toString()));
	}

	/**
	 * Logs every frame of the current stack, starting with trace itself, as "class : method" lines
	 * between START and END markers. All of it goes out at error level, so it shows only when
	 * ERROR is enabled.
	 */
	public void trace() {
		StackTraceElement lists[] = new Throwable().getStackTrace();
		this.error("============= [START]");
		for(StackTraceElement list : lists) {
			this.error(list.getClassName() + " : " + list.getMethodName());
		}
		this.error("============= [END]");
	}

	/**
	 * Lists the tag and the five shared flags, one per line.
	 */
	@Override
	public String toString() {
		String msg = "";
		msg += "logTag=" + logTag + "\n";
		msg += "LOG_ENABLE_VERBOSE=" + LOG_ENABLE_VERBOSE + "\n";
		msg += "LOG_ENABLE_DEBUG=" + LOG_ENABLE_DEBUG + "\n";
		msg += "LOG_ENABLE_INFO=" + LOG_ENABLE_INFO + "\n";
		msg += "LOG_ENABLE_WARN=" + LOG_ENABLE_WARN + "\n";
		msg += "LOG_ENABLE_ERROR=" + LOG_ENABLE_ERROR + "\n";
		return msg;
	}
}
