/*
 * Static logger that appends the caller's file name and line number to each message. It prints to
 * the Android log when isOpenLog is set. When saving is on, it queues each message whose first 100
 * characters contain a saveLogTag entry, or every message under isSaveAllLog. The queue goes to a
 * Handler that appends the message with a "[MLog]" timestamp prefix to a size-capped file under
 * external storage. Other methods read that file back whole or filtered by a time window, delete
 * it, or overwrite its start with an encrypted copy made through MEncrypt. All state is in static
 * fields shared across threads.
 */
package com.fenletro.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MLog {
	/**
	 * Evaluated once at class load from the external storage root.
	 */
	public static final String dirPath = Environment.getExternalStorageDirectory().toString()
            + File.separator + "MLogPrint" + File.separator;
	/**
	 * isOpenLog controls printing to the Android log, isSaveLog saves only tagged messages, and
	 * isSaveAllLog saves every message.
	 */
	public static volatile boolean isOpenLog = false;
	public static volatile boolean isSaveLog = false;
	public static volatile boolean isSaveAllLog = false;
	/**
	 * Stays null until setSaveFileName runs or the handler writes its first entry.
	 */
	public static String fileName = null;
	
	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Matched as substrings, not whole words, against the first 100 characters of each message in
	 * saveLogToSD.
	 */
	static volatile String[] saveLogTag = {"Request", "respose", "MCrash", "play", "printf_ex"};
	/**
	 * 2 × 1024 × 1024 = 2,097,152 bytes; past this the file is emptied before the next entry is
	 * written.
	 */
	static volatile long maxLength = 1024 * 1024 * 2;// 2 MB
	/**
	 * Counted in characters before encoding, not in bytes.
	 */
	static volatile int maxLogLength = 1024 * 100;// 100K characters
	
	// Appends each entry to the log file; the file is cleared once it exceeds maxLength.
	static Handler LogSaveHandle = new Handler() {  
        @Override
		public void handleMessage(Message msg) {
			if (msg.obj != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File dir = new File(dirPath);
				if(!dir.exists()){
					dir.mkdir();
				}
				// With no name set, the default becomes the string form of MLog's Package followed
				// by ".log".
				if (fileName == null || "".equals(fileName)) {
					setSaveFileName(fileName);
				}
				File file = new File(dirPath + fileName);
				RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(file, "rw");
					long len = file.length();
					// The "[MLog]" prefix and 19-character timestamp are what getSaveTimeLog later
					// splits on and parses.
					String dataStr = "[MLog]" + simpleDateFormat.format(new Date()) + " " + msg.obj + "\r\n"; 
					if (dataStr.length() > maxLogLength) {
						dataStr = dataStr.substring(0, maxLogLength);
					}
					byte[] data = dataStr.getBytes();
					// len is read before writing; over the cap the file is emptied and the entry
					// starts at offset 0, otherwise it is appended at the end.
					if (len > maxLength) {
						raf.setLength(0);
					} else {
						raf.seek(file.length());
					}
					raf.write(data);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeQuietly(raf);
				}
			}
		}
	};
	
	public static void v(String Tag,String Info) {
		// GetFileLine is called directly from each public method, so stack depth 2 is that
		// method's caller.
		String logStr = Info + GetFileLine();
		if (isOpenLog) {
			Log.v(Tag, logStr);
		}
		if (isSaveLog || isSaveAllLog) {
			// The tag is prepended so that saveLogTag entries can match tag names as well as
			// message text.
			saveLogToSD(Tag +  "  " + logStr);
		}
	}
	
	public static void i(String Tag,String Info) {
		String logStr = Info + GetFileLine();
		if (isOpenLog) {
			Log.i(Tag, logStr);
		}
		if (isSaveLog || isSaveAllLog) {
			saveLogToSD(Tag +  "  " + logStr);
		}
	}
	
	public static void w(String Tag,String Info) {
		String logStr = Info + GetFileLine();
		if (isOpenLog) {
			Log.w(Tag, logStr);
		}
		if (isSaveLog || isSaveAllLog) {
			saveLogToSD(Tag +  "  " + logStr);
		}
	}
	
	public static void e(String Tag,String Info) {
		String logStr = Info + GetFileLine();
		if (isOpenLog) {
			Log.e(Tag, logStr);
		}
		if (isSaveLog || isSaveAllLog) {
			saveLogToSD(Tag +  "  " + logStr);
		}
	}
	
	public static void v(String Info) {
		String logStr = Info + GetFileLine();
		if (isOpenLog) {
			Log.v("MLog", logStr);
		}
		if (isSaveLog || isSaveAllLog) {
			saveLogToSD(logStr);
		}
	}
	
	public static void i(String Info) {
		String logStr = Info + GetFileLine();
		if (isOpenLog) {
			Log.i("MLog", logStr);
		}
		if (isSaveLog || isSaveAllLog) {
			saveLogToSD(logStr);
		}
	}
	
	public static void w(String Info) {
		String logStr = Info + GetFileLine();
		if (isOpenLog) {
			Log.w("MLog", logStr);
		}
		if (isSaveLog || isSaveAllLog) {
			saveLogToSD(logStr);
		}
	}
	
	public static void e(String Info) {
		String logStr = Info + GetFileLine();
		if (isOpenLog) {
			Log.e("MLog", logStr);
		}
		if (isSaveLog || isSaveAllLog) {
			saveLogToSD(logStr);
		}
	}
	
	// Source file and line of the code that called the public log method.
	private static String GetFileLine(){
		// Index 0 is GetFileLine, 1 the public log method, and 2 the code that called it.
		StackTraceElement StackTraceElementObj = new Throwable().getStackTrace()[2];
		return ". " + StackTraceElementObj.getFileName() + ":" + StackTraceElementObj.getLineNumber();
	}

	@SuppressLint("SimpleDateFormat")
	public static void setSaveFileName(String fileName) {
		if (fileName == null || "".equals(fileName)) {
			MLog.fileName = MLog.class.getPackage() + ".log";
		} else {
			// ".log" is always appended, so "app" becomes "app.log".
			MLog.fileName = fileName + ".log";
		}
	}
	
	public static long getMaxLength() {
		return maxLength;
	}
	
	public static void setMaxLength(long length) {
		maxLength = length;
	}
	
	public static int getMaxLogLength() {
		return maxLogLength;
	}
	
	public static void setMaxLogLength(int length) {
		maxLogLength = length;
	}
	
	public static void addSaveTag(String saveTag) {
		if (saveTag != null && !"".equals(saveTag)) {
			int index = countSaveTag(saveTag);
			// A tag is appended only when absent, so the array holds no duplicates added here.
			if (index <= 0) {
				String[] logTag = new String[saveLogTag.length + 1];
				for (int i = 0; i < saveLogTag.length; i++) {
					logTag[i] = saveLogTag[i];
				}
				logTag[logTag.length - 1] = saveTag;
				saveLogTag = logTag;
			}
		}
	}
	
	public static void removeSaveTag(String saveTag) {
		if (saveTag != null && !"".equals(saveTag)) {
			int index = countSaveTag(saveTag);
			if (index > 0) {
				// The new array is shorter by the number of matches, and i - index shifts
				// survivors left: for {"a","b","a"}, removing "a" gives length 1, and "b" moves
				// from 1 to 0.
				String[] logTag = new String[saveLogTag.length - index];
				index = 0;
				for (int i = 0; i < saveLogTag.length; i++) {
					if (saveLogTag[i].equals(saveTag)) {
						index++;
					} else {
						logTag[i - index] = saveLogTag[i];
					}
				}
				saveLogTag = logTag;
			}
		}
	}
	
	public static String getSaveAllLog() {
		// Returns null when no file name has been set.
		if (fileName == null || "".equals(fileName)) {
			return null;
		} else {
			String getLog = "";
			File file = new File(dirPath + fileName);
			if(file.isFile() && file.exists()){
				InputStreamReader read = null;
		        try {
	                read = new InputStreamReader(new FileInputStream(file), "UTF-8");
	                BufferedReader bufferedReader = new BufferedReader(read);
	                String lineTXT = null;
	                // readLine strips line breaks, so entries are joined with no separator between
	                // them.
	                while ((lineTXT = bufferedReader.readLine()) != null) {
	                	getLog += lineTXT.toString();
	                }
	            } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            } finally {
	                closeQuietly(read);
	            }
			}
			return getLog;
		}
	}
	
	public static String getSaveTimeLog(long endTime, long duration) {
		// null is returned only when no file name is set and both arguments are non-negative.
		if ((fileName == null || "".equals(fileName)) && endTime >= 0 && duration >= 0) {
			return null;
		} else {
			String getLog = "";
			File file = new File(dirPath + fileName);
			if(file.isFile() && file.exists()){
				InputStreamReader read = null;
		        try {
	                read = new InputStreamReader(new FileInputStream(file), "UTF-8");
	                BufferedReader bufferedReader = new BufferedReader(read);
	                String lineTXT = null;
	                while ((lineTXT = bufferedReader.readLine()) != null) {
	                	getLog += lineTXT.toString();
	                }
	            } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            } finally {
	                closeQuietly(read);
	            }
	        }
			if (getLog != null && getLog.length() > 0) {
				Long saveTime;
				Long startTime = endTime - duration;
				// Element 0 is the text before the first "[MLog]" marker, which is empty when the
				// file starts with one, so the loop starts at 1.
				String[] log = getLog.split("\\[MLog\\]");
				getLog = "";
				for (int i = 1; i < log.length; i++) {
					// DateFormat.parse reads the leading timestamp and ignores the rest of the 23
					// characters. With endTime 10,000 and duration 3,000, entries stamped from
					// 7,000 to 10,000 ms are kept; an unparseable stamp counts as 0.
					saveTime = unFormatTime(simpleDateFormat, log[i].substring(0, 23));
					if (saveTime >= startTime && saveTime <= endTime) {
						getLog += log[i] + "\r\n";
					}
				}
			}
			return getLog;
		}
	}
	
	public static void deleteLogFile() {
		// delete removes a plain file directly, or a directory after its contents.
		File dir = new File(getFilePath());
	    if (dir.exists()) {
			delete(dir);
	    }
	}

	public static void delete(File file) {
	    if (file.isFile()) {
			file.delete();
			return;
	    }
	    if(file.isDirectory()){
			File[] childFiles = file.listFiles();
			// Empty or unlistable directories are removed without recursing.
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
			return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			// The directory is removed only after its children, since a non-empty directory cannot
			// be deleted.
			file.delete();
	    }
	}

	public static String getFilePath() {
		return dirPath + fileName;
	}
	
    public static Long unFormatTime(SimpleDateFormat sDateFormat, String time) {
    	// Stays 0 when either argument is null or parsing fails.
    	Long epoch = (long) 0;
    	if (sDateFormat != null && time != null) {
    		try {
                epoch = sDateFormat.parse(time).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
		}
        return epoch;
    }
	
	/**
	 * Counts how many tags occur anywhere in the text; any count above 0 selects the message for
	 * saving.
	 */
	private static int checkSaveTag(String logStr) {
		int index = 0;
		if (logStr != null && saveLogTag != null) {
			for (int i = 0; i < saveLogTag.length; i++) {
				if (logStr.contains(saveLogTag[i])) {
					index++;
				}
			}
		}
		return index;
	}

	/**
	 * Counts exact matches, which addSaveTag and removeSaveTag use to size their new arrays.
	 */
	private static int countSaveTag(String tag) {
		int index = 0;
		if (saveLogTag != null) {
			for (int i = 0; i < saveLogTag.length; i++) {
				if (tag.equals(saveLogTag[i])) {
					index++;
				}
			}
		}
		return index;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void saveLogToSD(String logStr) {
		if (logStr != null) {
			// Only the first 100 characters are searched for tags; isSaveAllLog skips the check.
			if (isSaveAllLog || checkSaveTag(logStr.length() > 100 ? logStr.substring(0, 100) : logStr) > 0) {
				Message message = Message.obtain();
				message.obj = logStr;
				// The caller returns at once, and the file I/O runs later on the handler's thread.
				LogSaveHandle.sendMessage(message);
			}
		}

	}
	
	public static void encryptLog() {
		// Fixed prime, root and peer public key passed to MEncrypt's dh functions.
		String dh_default_prime = "791658605174853458830696113306796803";
		String dh_default_root = "5";
		String dh_es_default_pubk = "310105909413485164588026905566175959";
		String allLog = getSaveAllLog();
		// Nothing is done when no log file name is set.
		if (allLog == null) {
			return;
		}
		// The no-argument getInstance creates nothing, so this is null unless MEncrypt was
		// initialized elsewhere, and log then stays "".
		MEncrypt mencrypt = MEncrypt.getInstance();
    	String log = "";
    	if(mencrypt != null) {
    		int es_dh_mod = mencrypt.dh_create(dh_default_prime, dh_default_root);
    		// A handle of 0 is treated as failure and leaves log empty.
    		if (es_dh_mod != 0) {
				String s_dh_pubk = mencrypt.dh_get_public_key(es_dh_mod);
	    		String s_dh_share_key = mencrypt.dh_get_share_key(es_dh_mod, dh_es_default_pubk);
	    		// The log bytes are encrypted with the bytes of the shared-key string, encoded by
	    		// basex_encode type 1, and embedded in a record with root, prime and the local
	    		// public key.
	    		byte[] mdes_enc = mencrypt.mdes_enc(allLog.getBytes(), s_dh_share_key.getBytes());
	    		String temp = mencrypt.basex_encode(mdes_enc, 1);
	    		log = "{n:'app_output_Mlog',v:'data:application/octet-stream;mining64," + temp + "'}"
	    				+ "," + "{n:'root',v:'"+ dh_default_root + "'}"
	    				+ "," + "{n:'prime',v:'"+ dh_default_prime + "'}"
	    				+ "," + "{n:'pubk',v:'"+ s_dh_pubk + "'}";
			}
    	}
    	
    	File file = new File(dirPath + fileName);
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			String dataStr = String.valueOf(log); 
			byte[] data = dataStr.getBytes();
			// Writing at offset 0 overwrites only as many bytes as data holds, and the file keeps
			// its earlier length if that was longer.
			raf.seek(0);
			raf.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(raf);
		}
	}
}
