/*
 * Static logging helpers that tag each line with the caller's simple class name, method and line
 * number, read from the current thread's stack, and send it to the Android log. Nearly every path
 * ends in appendLogFile, which puts the thread id from getThreadId in front and writes at debug
 * level. The e overloads also dump a stack trace built by printException, and w also writes a
 * warning-level line. The varargs d overloads first format their message through a per-thread
 * ReusableFormatter. The caller is read at a fixed stack index, so wrapping these calls in another
 * helper makes them report that helper instead.
 */
package com.melnorix.bsitaiwan.Global;

import android.util.Log;

import java.util.Formatter;

/**
 * Every member is static, so callers use it as L.d(...), L.e(...) and so on.
 */
public final class L {

	public static final String LOG_FILE = "com.epb.taichung.log";
	public static final String TAG = "LCLASS";
	/**
	 * Tag under which both e overloads write the printed stack trace; e(Throwable) also uses it
	 * for the error line itself.
	 */
	public static final String ERROR = "error";
	public static final String HTTP = "http";
	public static final String GCMTAG = "GCM";
	public static final String DS = "DS";
	public static final String NETWORK = "network";
	public static final boolean IS_DEBUG = true;
	/**
	 * One ReusableFormatter per thread, created by initialValue on that thread's first get(), so
	 * concurrent format calls never share a StringBuilder.
	 */
	private final static ThreadLocal<ReusableFormatter> thread_local_formatter= 
			new ThreadLocal<ReusableFormatter>() {
				@Override
				protected ReusableFormatter initialValue() {
					return new ReusableFormatter();
				}
	};
	private static final String EXCEPTION = 
			"-----------------   EXCEPTION ---------------------\r\n";
	private static final String EXCEPTION_END = 
			"-----------------   EXCEPTION END---------------------\r\n";
	private static final String TRACE_END = 
			"----------------End Trace-------------------";
	/**
	 * Starts with "]" because check leaves the line-number bracket open, giving e.g.
	 * "[Foo][run][42]*****...".
	 */
	private static final String CHECK_LINE = 
			"]******************************************************";
	private static final String CHECK_TODO ="]    TODO ";
	/**
	 * Combined with the round counter and a closing "]" to label traced frames "level[0]",
	 * "level[1]" and so on.
	 */
	private static final String TRACE_LEVEL = "level["; 
	public static final String TAB_EXCEPTION = "\t\t\t\t\t\t\t\t\t";


	/**
	 * Builds a CRLF-separated dump: start banner, the throwable's message, one tab-indented
	 * "[class][method][line]" line per frame, then the thread id joined to the end banner. Any
	 * exception while building is swallowed and the text so far is returned; a null thr fails at
	 * getStackTrace, so the result is "".
	 */
	public static String printException(Throwable thr) {
		String message = "";
		try {
			String threadId = getThreadId();
			StackTraceElement[] trace = thr.getStackTrace();
			message += EXCEPTION;
			message += TAB_EXCEPTION + thr.getMessage() + "\r\n";
			for (int i = 0; i < trace.length; i++) {
				message += TAB_EXCEPTION + "["
						+ trace[i].getClassName() + "]"
						+ "[" + trace[i].getMethodName() + "]"
						+ "[" + trace[i].getLineNumber() + "]" + "\r\n";
			}
			message += threadId + EXCEPTION_END;
		} catch (Exception e) {
		}
		return message;
	}

	/**
	 * Logs toString and the stack at error level under ERROR, then repeats the trace at debug
	 * level through appendLogFile. Any Exception raised while logging is swallowed, so the
	 * caller's flow continues.
	 */
	public static final void e(Throwable thr) {
		try {
			Log.e(ERROR, thr.toString(), thr);
			appendLogFile (ERROR, printException(thr));
		} catch (Exception e) {
		}
	}

	/**
	 * Like e(Throwable), but the error line uses the caller's tag and message; the trace dump
	 * still goes under ERROR.
	 */
	public static final void e(String tag, String message,
			Throwable thr) {
		try {
			Log.e(tag, message, thr);
			appendLogFile (ERROR, printException(thr));
		} catch (Exception e) {
		}
	}


	public static final void check(String tag, String todoMessage, boolean debug){
		String className ="";
		String methodName ="";
		int lineNumber;
		try{
			className = Thread.currentThread().getStackTrace()[3].getClassName();
			if(className.indexOf(".") != -1){
				className = className.substring(className.lastIndexOf(".")+1);
			}
			methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
			lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
			appendLogFile(tag,"["+className+"]"+"["+methodName+"]"+"["+lineNumber+
					CHECK_LINE);
			appendLogFile(tag,"["+className+"]"+"["+methodName+"]"+"["+lineNumber
					+CHECK_TODO+todoMessage);
			appendLogFile(tag,"["+className+"]"+"["+methodName+"]"+"["+lineNumber
					+CHECK_LINE);
		}catch(RuntimeException e ){
			d(tag,todoMessage);
		}catch(Exception e){
			e(tag, methodName, e);
		}

	}

	/**
	 * Same three-line banner under TAG; any exception goes to e(TAG, methodName, e) instead of a d
	 * fallback.
	 */
	public static final void check(String todoMessage){
		String className ="";
		String methodName ="";
		int lineNumber;
		try{
			className = Thread.currentThread().getStackTrace()[3].getClassName();
			if(className.indexOf(".") != -1){
				className = className.substring(className.lastIndexOf(".")+1);
			}
			methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
			lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
			appendLogFile(TAG,"["+className+"]"+"["+methodName+"]"+"["+lineNumber+
					CHECK_LINE);
			appendLogFile(TAG,"["+className+"]"+"["+methodName+"]"+"["+lineNumber
					+CHECK_TODO+todoMessage);
			appendLogFile(TAG,"["+className+"]"+"["+methodName+"]"+"["+lineNumber
					+CHECK_LINE);
		}catch(Exception e){
			e(TAG, methodName, e);
		}

	}



	/**
	 * Print Debug info onto Log Console
	 ******************************************************************************/

	public static final void d(String tag, String debugMessage) {
		// Frame 3 is read as the method that called d; the frames below it belong to the
		// stack-trace calls and to d itself.
		String methodName = "";
		String className = "";
		int lineNumber = 0;

		try {
			className = Thread.currentThread().getStackTrace()[3]
					.getClassName();
			// Cuts at the first "$", then at the last ".". For example, "com.a.Main$Task$1"
			// becomes "com.a.Main" and then "Main", so inner and anonymous classes log as their
			// outer class.
			if(className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$")); 
			}
			if (className.indexOf(".") != -1) {
				className = className.substring(className.lastIndexOf(".") + 1);
			}

			methodName = Thread.currentThread().getStackTrace()[3]
					.getMethodName();
			lineNumber = Thread.currentThread().getStackTrace()[3]
					.getLineNumber();
			// Produces e.g. "[Main][onCreate][57]message", with the thread id put in front by
			// appendLogFile.
			appendLogFile(tag, "[" + className + "][" + methodName
					+ "][" + lineNumber + "]" + debugMessage);

		} catch (RuntimeException e) {
			e(tag, className, e);
			d(tag, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		} catch (Exception e) {
			e(tag, className, e);
			d(tag, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		}
	}

	/**
	 * Produces the same caller-tagged line as d(tag, debugMessage).
	 */
	public static final void d(String tag, String debugMessage,
			boolean checkMessage) {
		String methodName = "";
		String className = "";
		int lineNumber = 0;

		try {
			className = Thread.currentThread().getStackTrace()[3]
					.getClassName();
			if(className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$")); 
			}
			if (className.indexOf(".") != -1) {
				className = className.substring(className.lastIndexOf(".") + 1);
			}

			methodName = Thread.currentThread().getStackTrace()[3]
					.getMethodName();
			lineNumber = Thread.currentThread().getStackTrace()[3]
					.getLineNumber();
			appendLogFile(tag, "[" + className + "][" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		} catch (RuntimeException e) {
			e(tag, className, e);
			d(tag, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		} catch (Exception e) {
			e(tag, className, e);
			d(tag, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		}
	}

	/**
	 * Writes under TAG with the same caller prefix as d(debugMessage). A call such as d("x", true)
	 * resolves here rather than to the varargs d(String, Object...).
	 */
	public static final void d(String debugMessage, boolean value) {

		String methodName = "";
		String className = "";
		int lineNumber = 0;

		try {
			className = Thread.currentThread().getStackTrace()[3]
					.getClassName();
			if(className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$")); 
			}
			if (className.indexOf(".") != -1) {
				className = className.substring(className.lastIndexOf(".") + 1);
			}

			methodName = Thread.currentThread().getStackTrace()[3]
					.getMethodName();
			lineNumber = Thread.currentThread().getStackTrace()[3]
					.getLineNumber();
			appendLogFile(TAG, "[" + className + "][" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		} catch (RuntimeException e) {
			e(TAG, className, e);
			d(TAG, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		} catch (Exception e) {
			e(TAG, className, e);
			d(TAG, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		}
	}

	/**
	 * Reads the caller as d does, but sends the line twice: at warning level with the thread id
	 * first and the message in brackets, then at debug level through appendLogFile. Failures go
	 * straight to Log.e rather than through e, so no trace dump is printed.
	 */
	public static final void w(String warningMessage) {
		String threadId = getThreadId();
		String methodName;
		String className;
		int lineNumber;
		methodName = "";
		try {
			className = Thread.currentThread().getStackTrace()[3]
					.getClassName();
			if(className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$")); 
			}
				if (className.indexOf(".") != -1) {
				className = className.substring(className.lastIndexOf(".") + 1);
			}

			methodName = Thread.currentThread().getStackTrace()[3]
					.getMethodName();
			lineNumber = Thread.currentThread().getStackTrace()[3]
					.getLineNumber();
			Log.w(TAG, threadId + "[" + className + "][" + methodName
					+ "][" + lineNumber + "][" + warningMessage + "]");
			appendLogFile(TAG, "[" + className + "][" + methodName
					+ "][" + lineNumber + "]" + warningMessage);
		} catch (RuntimeException e) {
			Log.e(TAG, methodName, e);
			Log.e(TAG, "");
		} catch (Exception e) {
			Log.e(TAG, methodName, e);
			Log.e(TAG, "");
		}
	}

	/**
	 * Default-tag form of d(tag, debugMessage). A single String argument resolves here rather than
	 * to d(String, Object...).
	 */
	public static final void d(String debugMessage) {
		String methodName = "";
		String className = "";
		int lineNumber = 0;

		try {
			className = Thread.currentThread().getStackTrace()[3]
					.getClassName();
			if(className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$")); 
			}
			if (className.indexOf(".") != -1) {
				className = className.substring(className.lastIndexOf(".") + 1);
			}

			methodName = Thread.currentThread().getStackTrace()[3]
					.getMethodName();
			lineNumber = Thread.currentThread().getStackTrace()[3]
					.getLineNumber();
			appendLogFile(TAG, "[" + className + "][" + methodName
					+ "][" + lineNumber + "]" + debugMessage);

		} catch (RuntimeException e) {
			e(TAG, className, e);
			d(TAG, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		} catch (Exception e) {
			e(TAG, className, e);
			d(TAG, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		}
	}

	/**
	 * Writes only the caller's position, e.g. "[Main][onResume][88]", with no message text.
	 */
	public static final void d() {
		String methodName = "";
		String className = "";
		int lineNumber = 0;

		try {
			className = Thread.currentThread().getStackTrace()[3]
					.getClassName();
			if(className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$")); 
			}
			if (className.indexOf(".") != -1) {
				className = className.substring(className.lastIndexOf(".") + 1);
			}

			methodName = Thread.currentThread().getStackTrace()[3]
					.getMethodName();
			lineNumber = Thread.currentThread().getStackTrace()[3]
					.getLineNumber();
			appendLogFile(TAG, "[" + className + "][" + methodName
					+ "][" + lineNumber + "]");

		} catch (RuntimeException e) {
			e(TAG, className, e);
			d(TAG, className + "[" + methodName
					+ "][" + lineNumber + "]");
		} catch (Exception e) {
			e(TAG, className, e);
			d(TAG, className + "[" + methodName
					+ "][" + lineNumber + "]");
		}
	}

	/**
	 * Writes the caller once as "level 0 [...]", then walks level frames starting again at index
	 * 3, one "level[n]" line each, and ends with TRACE_END. With level 2 it writes frames 3 and 4
	 * as level[0] and level[1]. With level 0 or less the loop is skipped, leaving only the caller
	 * line and the end marker.
	 */
	public static final void d(int level) {
		String className="";
		String methodName="";
		int lineNumber=0;
		int round=0;
		try {

			className = Thread.currentThread().getStackTrace()[3]
					.getClassName();
			if(className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$")); 
			}
			if (className.indexOf(".") != -1) {
				className = className.substring(className.lastIndexOf(".") + 1);
			}

			methodName = Thread.currentThread().getStackTrace()[3]
					.getMethodName();
			lineNumber = Thread.currentThread().getStackTrace()[3]
					.getLineNumber();
			appendLogFile(TAG, "level "+round+" [" + className + "][" + methodName
					+ "][" + lineNumber + "]");
			// The bound level+3 offsets the requested count by the three frames below the caller;
			// every getStackTrace call here is made from d, so the indexes stay aligned.
			for(int i = 3;i < level+3;i++){
				// When fewer frames exist than requested, the method returns at once and TRACE_END
				// is not written.
				if(Thread.currentThread().getStackTrace().length <= i){
					return;
				}
				className = Thread.currentThread().getStackTrace()[i]
						.getClassName();
				if(className.indexOf("$") != -1) {
					className = className.substring(0, className.indexOf("$")); 
				}
				if (className.indexOf(".") != -1) {
					className = className.substring(className.lastIndexOf(".") + 1);
				}
				methodName = Thread.currentThread().getStackTrace()[i]
						.getMethodName();
				lineNumber = Thread.currentThread().getStackTrace()[i]
						.getLineNumber();
				appendLogFile(TAG,TRACE_LEVEL+round+"]"+"["+ className + "][" +
						methodName + "][" + lineNumber + "]" );
				round++;
			}
			appendLogFile(TAG, TRACE_END);
		} catch (Exception e) {
			e(TAG, className, e);
			d(TAG, className + "[" + methodName + "][" + lineNumber + "]");
		}
	}
	
	/**
	 * Writes message on its own with no caller prefix, then does the same frame walk and end
	 * marker as d(int level).
	 */
	public static final void d(int level, String message) {
		String className="";
		String methodName="";
		int lineNumber=0;
		int round=0;
		try {
			appendLogFile(TAG, message);
			for(int i = 3;i < level+3;i++){
				if(Thread.currentThread().getStackTrace().length <= i){
					return;
				}
				className = Thread.currentThread().getStackTrace()[i]
						.getClassName();
				if(className.indexOf("$") != -1) {
					className = className.substring(0, className.indexOf("$")); 
				}
				if (className.indexOf(".") != -1) {
					className = className.substring(className.lastIndexOf(".") + 1);
				}
				methodName = Thread.currentThread().getStackTrace()[i]
						.getMethodName();
				lineNumber = Thread.currentThread().getStackTrace()[i]
						.getLineNumber();
				appendLogFile(TAG,TRACE_LEVEL+round+"]"+"["+ className + "][" +
						methodName + "][" + lineNumber + "]" );
				round++;
			}
			appendLogFile(TAG, TRACE_END);
		} catch (Exception e) {
			e(TAG, className, e);
			d(TAG, className + "[" + methodName + "][" + lineNumber + "]");
		}
	}

	/**
	 * Writes to the Android log at debug level under tag, not to a file, with the thread id in
	 * front, e.g. " -[1][Main][run][12]hi". An Exception from Log.d is passed to e(Throwable).
	 */
	public static void appendLogFile(String tag, String str) {
		String threadId = getThreadId();
		try {
			Log.d(tag, threadId + str);
		} catch (Exception e) {
			e(e);
		}
	}

	/**
	 * Returns e.g. " -[12]" for the thread whose id is 12; the value is put directly in front of
	 * the text it tags.
	 */
	public static String getThreadId() {
		return " -["+Thread.currentThread().getId()+"]";
	}

	/**
	 * Pairs one Formatter with the StringBuilder it writes into, so no Formatter is created per
	 * call. Since StringBuilder is not synchronized, each thread gets its own instance through
	 * L.format.
	 */
	private static class ReusableFormatter {
		private Formatter formatter;
		private StringBuilder builder;

		public ReusableFormatter() {
			builder = new StringBuilder();
			formatter = new Formatter(builder);
		}

		/**
		 * Formats into the builder and copies the text out, e.g. format("%d items", 3) gives "3
		 * items". The finally clause empties the builder even when java.util.Formatter throws an
		 * unchecked exception on a bad pattern, so the next call starts clean.
		 */
		public String format(String format, Object... args) {
			try {
				formatter.format(format, args);
				return builder.toString();
			} finally {
				builder.setLength(0);
			}
		}
	}

	/**
	 * Formats with the calling thread's own formatter, following the same pattern rules and
	 * default locale as String.format.
	 */
	public static String format(String format, Object... args) {
		return thread_local_formatter.get().format(format, args);
	}

	/**
	 * Formats msg with args first. If that fails, the error is logged and a fallback line
	 * "[][0]null" goes through d(tag, String), because no caller details or message were set yet.
	 * Otherwise the line is caller-tagged like d(tag, debugMessage). Calls with exactly two
	 * Strings resolve to d(String, String) and never reach this method.
	 */
	public static void d(String tag, String msg,
			Object... args) {

		String methodName = "";
		String className = "";
		int lineNumber = 0;
		String debugMessage = null;

		try {
			debugMessage = format(msg, args);
		} catch (RuntimeException e) {
			e(tag, className, e);
			d(tag, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
			return;
		} catch (Exception e) {
			e(tag, className, e);
			d(tag, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
			return;
		}

		try {
			className = Thread.currentThread().getStackTrace()[3]
					.getClassName();
			if(className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$")); 
			}
			if (className.indexOf(".") != -1) {
				className = className.substring(className.lastIndexOf(".") + 1);
			}

			methodName = Thread.currentThread().getStackTrace()[3]
					.getMethodName();
			lineNumber = Thread.currentThread().getStackTrace()[3]
					.getLineNumber();
			appendLogFile(tag, "[" + className + "][" + methodName
					+ "][" + lineNumber + "]" + debugMessage);

		} catch (RuntimeException e) {
			e(tag, className, e);
			d(tag, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		} catch (Exception e) {
			e(tag, className, e);
			d(tag, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		}
	}

	/**
	 * Default-tag varargs form. Java tries non-varargs overloads first, so d("%s", "x") resolves
	 * to d(String, String) with "%s" as the tag. Only other argument counts or types, e.g. d("%d",
	 * 5), reach this method.
	 */
	public static void d(String msg,
			Object... args) {

		String methodName = "";
		String className = "";
		int lineNumber = 0;
		String debugMessage = null;

		try {
			debugMessage = format(msg, args);
		} catch (RuntimeException e) {
			e(TAG, className, e);
			d(TAG, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
			return;
		} catch (Exception e) {
			e(TAG, className, e);
			d(TAG, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
			return;
		}

		try {
			className = Thread.currentThread().getStackTrace()[3]
					.getClassName();
			if(className.indexOf("$") != -1) {
				className = className.substring(0, className.indexOf("$")); 
			}
			if (className.indexOf(".") != -1) {
				className = className.substring(className.lastIndexOf(".") + 1);
			}

			methodName = Thread.currentThread().getStackTrace()[3]
					.getMethodName();
			lineNumber = Thread.currentThread().getStackTrace()[3]
					.getLineNumber();
			appendLogFile(TAG, "[" + className + "][" + methodName
					+ "][" + lineNumber + "]" + debugMessage);

		} catch (RuntimeException e) {
			e(TAG, className, e);
			d(TAG, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		} catch (Exception e) {
			e(TAG, className, e);
			d(TAG, className + "[" + methodName
					+ "][" + lineNumber + "]" + debugMessage);
		}
	}
}
