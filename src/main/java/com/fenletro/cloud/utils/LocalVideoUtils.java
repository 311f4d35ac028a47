package com.fenletro.cloud.utils;

import android.graphics.Bitmap;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.util.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Saves downloaded and recorded videos of cameras, boxes and cloud storage (vbox) on the phone.
 * Each record owns "&lt;videoAddress&gt;&lt;picAddress&gt;.mp4" and the picture "&lt;picAddress&gt;"
 * in the video folder, and the record itself, written as a McldLocalVideo object, under
 * "&lt;videoAddress&gt;&lt;picAddress&gt;" in the matching _INFO folder.
 */
public class LocalVideoUtils {
	private FileUtils mFileUtils;
	private McldApp mApp;

	public interface CallBack_Img {
		void callback(Bitmap bitmap);
	}

	public LocalVideoUtils(FileUtils fileUtils, McldApp app) {
		mFileUtils = fileUtils;
		mApp = app;
	}

	public void saveVideo(McldLocalVideo localVideo) {
		saveInfo(mApp.LOCAL_VIDEO_INFO, localVideo);
	}

	public void saveBoxVideo(McldLocalVideo localVideo) {
		saveInfo(mApp.LOCAL_BOX_VIDEO_INFO, localVideo);
	}

	public void saveVBoxVideo(McldLocalVideo localVideo) {
		saveInfo(mApp.LOCAL_VBOX_VIDEO_INFO, localVideo);
	}

	public void savePicture(McldLocalVideo localVideo, Bitmap bitmap) {
		saveVideo_Picture(bitmap, mApp.LOCAL_VIDEO, localVideo.picAddress);
	}

	public void saveBoxVideoPicture(McldLocalVideo localVideo, Bitmap bitmap) {
		saveVideo_Picture(bitmap, mApp.LOCAL_BOX_VIDEO, localVideo.picAddress);
	}

	public void saveVBoxVideoPicture(McldLocalVideo localVideo, Bitmap bitmap) {
		saveVideo_Picture(bitmap, mApp.LOCAL_VBOX_VIDEO, localVideo.picAddress);
	}

	/** Saves the camera video's picture, then hands the bitmap to callback when there is one. */
	public void savePictureToLocal(McldLocalVideo localVideo, Bitmap bitmap, CallBack_Img callback) {
		savePicture(localVideo, bitmap);
		if (callback != null) {
			callback.callback(bitmap);
		}
	}

	/** Saves bitmap as folder/name; false when it can't be written. */
	public boolean saveVideo_Picture(Bitmap bitmap, String folder, String name) {
		if (bitmap == null) {
			return false;
		}
		try {
			mFileUtils.saveBitmap(folder, name, bitmap);
			return true;
		} catch (IOException e) {
			MLog.e("LocalVideoUtils", "" + e);
			return false;
		}
	}

	public boolean saveBox_Video_Picture(Bitmap bitmap, String folder, String name) {
		return saveVideo_Picture(bitmap, folder, name);
	}

	public boolean saveVBox_Video_Picture(Bitmap bitmap, String folder, String name) {
		return saveVideo_Picture(bitmap, folder, name);
	}

	/** Removes the record's video, picture and record file. */
	public void deletefile(McldLocalVideo localVideo) {
		String videoFolder = mApp.LOCAL_VIDEO;
		String infoFolder = mApp.LOCAL_VIDEO_INFO;
		if (localVideo.isVBoxVideo != null && localVideo.isVBoxVideo) {
			videoFolder = mApp.LOCAL_VBOX_VIDEO;
			infoFolder = mApp.LOCAL_VBOX_VIDEO_INFO;
		} else if (localVideo.isBoxVideo != null && localVideo.isBoxVideo) {
			videoFolder = mApp.LOCAL_BOX_VIDEO;
			infoFolder = mApp.LOCAL_BOX_VIDEO_INFO;
		}
		String videoDirectory = mFileUtils.getStorageDirectory(videoFolder);
		String name = localVideo.videoAddress + localVideo.picAddress;
		new File(videoDirectory + File.separator + name + ".mp4").delete();
		new File(videoDirectory + File.separator + localVideo.picAddress + ".PNG").delete();
		new File(mFileUtils.getStorageDirectory(infoFolder) + File.separator + name).delete();
	}

	private void saveInfo(String infoFolder, McldLocalVideo localVideo) {
		String path = mFileUtils.getStorageDirectory(infoFolder) + File.separator
				+ localVideo.videoAddress + localVideo.picAddress;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(localVideo);
			os.close();
		} catch (IOException e) {
			MLog.e("LocalVideoUtils", "" + e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
