/*
 * Resolves a per-folder storage directory and stores, reads, checks and deletes PNG images by name
 * inside it. The root is chosen in this order: mounted primary external storage, then /mnt/sdcard,
 * then /mnt/emmc, then a base path. Two lazily created singletons share the class; one is based on
 * the app cache directory and the other on a path the caller gives. Every file operation first
 * calls getStorageDirectory, which picks the root again on each call and creates the folder. The
 * same folder name can therefore map to different roots as storage state changes.
 */
package com.fenletro.cloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Created by the one-argument getInstance; its base path is the app cache directory.
	 */
	private static FileUtils mInstance;
	/**
	 * Created by the two-argument getInstance; only the path given on the first call is kept, and
	 * paths passed on later calls are ignored.
	 */
	private static FileUtils mInstanceVideo;
	/**
	 * Fallback root, used by getStorageDirectory only when no external, sdcard or emmc storage
	 * qualifies.
	 */
	private String mDatePath;
	
	/**
	 * Appended to every file name, so callers pass names without an extension; for example "cam1"
	 * becomes "cam1.PNG".
	 */
	private final String SUFFIX = ".PNG";

	private FileUtils(Context context){
		mDatePath = context.getCacheDir().getPath();
	}
	
	private FileUtils(Context context,String mDatepath){
		mDatePath = mDatepath;
	}
	
	/**
	 * 单例模式获得FileUtils
	 * 
	 * @return
	 */
	public static FileUtils getInstance(Context context) {
		// Double-checked lazy creation; only the Context of the first call is used, and only its
		// cache path is kept.
		if (mInstance == null) {
			synchronized (FileUtils.class) {
				if (mInstance == null) {
					mInstance = new FileUtils(context);
				}
			}
		}
		return mInstance;
	}
	
	
	//单例模式，获得视频文件的存储路径
	public static FileUtils getInstance(Context context,String mDatePath) {
		if (mInstanceVideo == null) {
			synchronized (FileUtils.class) {
				if (mInstanceVideo == null) {
					mInstanceVideo = new FileUtils(context,mDatePath);
				}
			}
		}
		return mInstanceVideo;
	}
	
	/**
	 * 获取sdcard2可用容量
	 * 
	 * @return
	 */
	public static long getSdcard2StorageTotalSpace() {
		long totalSpace = 0;
		String path = getSdcard2StorageDirectory();

		File pathFile = new File(path);
		// A missing mount point yields 0, which getStorageDirectory reads as a reason to skip this
		// root.
		if (!pathFile.exists()) {
			totalSpace = 0;
		} else {
			StatFs statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			// Counts available blocks, so the result is free space rather than capacity; for
			// example 4096-byte blocks times 1000 free blocks gives 4,096,000 bytes, and the long
			// multiply avoids int overflow.
			long totalBlockCnt = statFs.getAvailableBlocks();
			totalSpace = blockSize * totalBlockCnt;
		}

		return totalSpace;
	}

	/**
	 * 获取sdcard2路径
	 * 
	 * @return
	 */
	public final static String getSdcard2StorageDirectory() {
		return "/mnt/sdcard";
	}
	
	
	/**
	 * 获取emmc容量
	 * @return
	 */
	public static long getEmmcStorageTotalSpace(){
		long totalSpace = 0;
		String path = getEmmcStorageDirectory();
		
		File pathFile = new File(path);
		if (!pathFile.exists()){
			totalSpace = 0;
		} else {
			StatFs statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			// Uses the total block count, so this is capacity rather than free space; any nonzero
			// value makes emmc eligible.
			long totalBlockCnt = statFs.getBlockCount();
			totalSpace = blockSize * totalBlockCnt;
		}
		
		return totalSpace;
	}

	/**
	 * 获取emmc路径
	 * @return
	 */
	public static final String getEmmcStorageDirectory(){
		return "/mnt/emmc";
	}
	/**
	 * 获取存储文件夹地址
	 * @param folderName
	 * @return
	 */
	public String getStorageDirectory(String folderName) {
		// Default path, used when neither external storage, sdcard2 nor emmc qualifies.
		String filePath = mDatePath + File.separator + folderName;
		String mSdcardPath = Environment.getExternalStorageDirectory()
				.getPath();
		// Mounted external storage wins; sdcard2 is tried only when it isn't mounted, and emmc
		// only when sdcard2 reports no free space.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			filePath = mSdcardPath + File.separator + folderName;
		} else{
			if (getSdcard2StorageTotalSpace() > 0) {
				filePath = getSdcard2StorageDirectory() + File.separator + folderName;
			}else if (getEmmcStorageTotalSpace() > 0) {
				filePath = getEmmcStorageDirectory() + File.separator + folderName;
			}
		}
		
		File file = new File(filePath);
		if (!file.exists()) {
			// mkdir creates only the last path element and its result is ignored, so the returned
			// path may name a folder that does not exist.
			file.mkdir();
		}

		return filePath;
	}

	/**
	 * 保存图片
	 * @param fileName
	 * @param bitmap
	 * @throws IOException
	 */
	public void saveBitmap(String folderName,String fileName, Bitmap bitmap) throws IOException {
		String mStorageDirectory = getStorageDirectory(folderName);
		File mStorageFile = new File(mStorageDirectory);
		if (!mStorageFile.exists()) {
			mStorageFile.mkdir();
		}
		File bitmapFile = new File(mStorageDirectory + File.separator + fileName + SUFFIX);
		// createNewFile returns false for an existing file, and the stream below then truncates
		// and overwrites that file.
		bitmapFile.createNewFile();
		FileOutputStream fos = new FileOutputStream(bitmapFile);
		try {
			// PNG is lossless, so Bitmap.compress ignores the quality of 100; the finally block
			// closes the stream even if compress or flush throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}

	}

	/**
	 * 获取图片
	 * @param fileName
	 * @return
	 */
	public Bitmap getBitmap(String folderName,String fileName) {
		String bitmapPath = getStorageDirectory(folderName) + File.separator + fileName
				+ SUFFIX;

		// decodeFile returns null when the file is missing or can't be decoded.
		return BitmapFactory.decodeFile(bitmapPath);
	}

	/**
	 * 清理缓存文件
	 * @param folderName
	 */
	public void deleteFile(String folderName) {
		// getStorageDirectory has just tried to create the folder, so the existence check fails
		// only if that creation failed.
		File dirFile = new File(getStorageDirectory(folderName));
		if (dirFile == null || !dirFile.exists()) {
			return;
		}
		if (dirFile.isDirectory()) {
			String[] children = dirFile.list();
			if (children == null) {
				return;
			}
			// Only direct entries are removed; File.delete returns false on a non-empty
			// subdirectory, and the folder itself then stays in place too.
			for (int i = 0; i < children.length; i++) {
				new File(dirFile, children[i]).delete();
			}
		}

		dirFile.delete();
	}

	/**
	 * 判断该文件是否存在
	 * @param fileName
	 * @return
	 */
	public boolean isFileExist(String folderName,String fileName) {
		return new File(getStorageDirectory(folderName) + File.separator + fileName + SUFFIX).exists();
	}

	/**
	 * 获取该文件的大小
	 * @param fileName
	 * @return
	 */
	public long getFileSize(String folderName,String fileName) {
		// length() returns 0 for a missing file, so 0 doesn't distinguish an empty file from an
		// absent one.
		return new File(getStorageDirectory(folderName) + File.separator + fileName + SUFFIX).length();
	}

}
