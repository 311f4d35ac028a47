package com.fenletro.cloud;

import android.content.Context;

import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.WebZipFile;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.util.MLog;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The downloaded web pages (add device, settings, cloud storage). The server's zip is unpacked to
 * &lt;storage&gt;/&lt;code&gt;/Add_WebView/, where the hybrid screens look for
 * add_device_html/index.html; prefs "web_version" and "web_folderP_exists" tell what is there.
 * Without it the screens use the pages in the assets.
 */
public class WebPackage {
	private static final String TAG = "WebPackage";
	private static WebPackage instance;
	private Context mContext;
	private String mCode;

	public static synchronized WebPackage getInstance() {
		if (instance == null) {
			instance = new WebPackage();
		}
		return instance;
	}

	public void init(Context context, String code) {
		mContext = context.getApplicationContext();
		mCode = code;
	}

	private File getWebDir() {
		return new File(FileUtils.getInstance(mContext, mContext.getFilesDir().getPath()).getStorageDirectory(mCode)
				+ File.separator + "Add_WebView");
	}

	/**
	 * Records whether the downloaded pages are there and asks for a check of the server's version.
	 */
	public void initWeb() {
		boolean exists = new File(getWebDir(), "add_device_html" + File.separator + "index.html").length() > 0;
		SharedPrefsUtils.setParam(mContext, "web_folderP_exists", exists);
		EventBus.getDefault().post(new SubEvent(SubEvent.EVENT_TAG_check_web), SubEvent.EVENT_TAG_check_web);
	}

	/**
	 * Downloads the zip at url on a worker thread, checks its size and CRC32 against zipFile (a
	 * size or checksum of 0 is not checked) and unpacks it in place of the old pages.
	 */
	public void downFile(final String url, final WebZipFile zipFile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File webDir = getWebDir();
				File zip = new File(webDir.getParentFile(), "web.zip");
				try {
					long crc = download(url, zip);
					if ((zipFile.getFileSize() > 0 && zip.length() != zipFile.getFileSize())
							|| (zipFile.getCheckSum() != 0 && crc != zipFile.getCheckSum())) {
						MLog.e(TAG, "bad package " + zip.length() + " " + crc);
						return;
					}
					delete(webDir);
					unzip(zip, webDir);
					SharedPrefsUtils.setParam(mContext, "web_version", zipFile.getVersion());
					SharedPrefsUtils.setParam(mContext, "web_folderP_exists", true);
					MLog.i(TAG, "web package " + zipFile.getVersion() + " ready");
				} catch (IOException e) {
					MLog.e(TAG, "" + e);
				} finally {
					zip.delete();
				}
			}
		}).start();
	}

	/**
	 * A page of the package failed to load: drops the package, so the screens use the assets, and
	 * asks for it again.
	 */
	public void onWebResourcesErr() {
		delete(getWebDir());
		SharedPrefsUtils.setParam(mContext, "web_folderP_exists", false);
		EventBus.getDefault().post(new SubEvent(SubEvent.EVENT_TAG_check_web), SubEvent.EVENT_TAG_check_web);
	}

	private long download(String url, File target) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		CRC32 crc = new CRC32();
		try {
			InputStream in = connection.getInputStream();
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						crc.update(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		return crc.getValue();
	}

	private void unzip(File zip, File dir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			byte[] buffer = new byte[8192];
			String root = dir.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (!file.getCanonicalPath().startsWith(root)) {
					MLog.e(TAG, "skipped entry " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	private void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
