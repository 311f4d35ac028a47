/*
 * Lists one device's locally saved recordings or snapshots, grouped by day in an expandable list,
 * and deletes the ones selected, driven by event-bus messages. onCreate reads the device serials
 * and mode flags from the arguments and registers on the default EventBus. onCreateView binds the
 * views and roots FileUtils at the app's files directory. Each onStart then rebuilds the data from
 * disk with getDataForAdapter before listviewinit builds a fresh adapter over it. Delete mode is
 * entered, confirmed or cancelled through tagged subscriber methods, and the selection lives in
 * the static isSelect list, which every instance shares.
 */
package com.fenletro.cloud.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.adapter.LocalVideoListAdapter;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LocalFileFragment extends Fragment {
	public McldApp mApp = null;
	private Context mContext;
	private ExpandableListView listView_group;
	/**
	 * Distinct day strings used as group headers; listviewinit puts them newest first.
	 */
	private List<String> datelist = new ArrayList<String>();
	/**
	 * Each loaded video record mapped to its day; the LinkedHashMap keeps the order in which
	 * records were read.
	 */
	private Map<McldLocalVideo, String> dateitem = new LinkedHashMap<McldLocalVideo, String>();
	/**
	 * Full path of each loaded snapshot mapped to the day token taken from its file name.
	 */
	private Map<String, String> dateitemForpic = new LinkedHashMap<String, String>();
	private List<McldLocalVideo> localVideo = new ArrayList<McldLocalVideo>();
	/**
	 * Keyed by the time token of the file name, so two snapshots with the same time token keep
	 * only the last bitmap, while localPicturelist still gets both entries.
	 */
	private Map<String, Bitmap> localPicture = new HashMap<String, Bitmap>();
	private List<String> localPicShow = new ArrayList<>();
	private List<String> localPicturelist = new ArrayList<String>();
	private LocalVideoListAdapter localVideoListAdapter;
	/**
	 * Static and raw-typed, so one selection list is shared by every instance. deleteVideo casts
	 * its entries to McldLocalVideo in record mode and to path strings in picture mode.
	 */
	public static List isSelect = new ArrayList();
	private String filePathString, serialNumber, boxserialNumber;
	private FileUtils fileUtils;
	private boolean iscamera, isbox, isvbox;
	private boolean isPicture = false, selectDel = false, isDelete = false, isSelectAll = false;
	private RelativeLayout empty;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Reads the arguments, so getArguments() must be non-null. A missing string key gives null
		// and a missing boolean gives false. Registering here is paired with unregistering in
		// onDestroy.
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		boxserialNumber = bundle.getString("boxserialNumber");
		serialNumber = bundle.getString("serialNumber");
		iscamera = bundle.getBoolean("iscamera");
		isbox = bundle.getBoolean("isbox");
		isvbox=bundle.getBoolean("isvbox");
		isPicture = bundle.getBoolean("isPicture");
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContext = getActivity();
		mApp = (McldApp) mContext.getApplicationContext();
		// Inflated with a null root; the returned view is attached by the fragment manager.
		View view = inflater.inflate(
				MResource.getLayoutIdByName(mContext, "fragment_localfile"),
				null);
		listView_group = (ExpandableListView) view
				.findViewById(MResource.getViewIdByName(mApp, "listview_group"));
		empty = (RelativeLayout) view.findViewById(MResource.getViewIdByName(mApp, "nodownloadrelativelayout"));
		filePathString = mApp.getFilesDir().getPath();
		// fileUtils must exist before onStart, because every loader and delete helper resolves its
		// directories through it.
		fileUtils = FileUtils.getInstance(mApp, filePathString);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Data first, then the list: listviewinit sorts datelist and builds the adapter over what
		// this call loaded.
		getDataForAdapter();
		listviewinit();

	}

	private void getDataForAdapter() {
		// Everything is cleared first, so repeated onStart or reload calls never duplicate
		// entries. This also drops any pending selection.
		isSelect.clear();
		localVideo.clear();
		localPicture.clear();
		localPicturelist.clear();
		localPicShow.clear();
		dateitem.clear();
		datelist.clear();
		dateitemForpic.clear();
		//读取数据
		if (!isPicture) {
			String mVBoxStorageDirecotry = fileUtils
			       .getStorageDirectory(mApp.LOCAL_VBOX_VIDEO_INFO);
			String mIpcStorageDirecotry = fileUtils
					.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
			String mBoxStorageDirecotry = fileUtils
					.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_INFO);
			File mIpcStorageFile = new File(mIpcStorageDirecotry);
			File mBoxStorageFile = new File(mBoxStorageDirecotry);
			File mVBoxStorageFile = new File(mVBoxStorageDirecotry);
			String[] ipcSubfiles = mIpcStorageFile.list();
			String[] boxSubfiles = mBoxStorageFile.list();
			String[] vboxSubfiles = mVBoxStorageFile.list();
			// File.list() returns null when a directory is missing or unreadable. When all three
			// are null, the method returns before the empty-view handling at its end, so the view
			// keeps its previous visibility.
			if (ipcSubfiles == null && boxSubfiles == null && vboxSubfiles == null) {
				return;
			} else {
				// Camera records are shown only when iscamera is set, and only those whose
				// serialNumber equals this fragment's serial.
				if (null != ipcSubfiles&&iscamera) {
					for (int i = 0; i < ipcSubfiles.length; i++) {
						ObjectInputStream is = null;
						FileInputStream fis = null;
						try {
							is = new ObjectInputStream(fis = new FileInputStream(
									mIpcStorageDirecotry + File.separator
											+ ipcSubfiles[i]));
							McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is
									.readObject();
							if (serialNumber != null && serialNumber.equals(mipcaLocalVideo.serialNumber)) {
								// A record whose duration is the string "0" is not listed. Its
								// video, thumbnail and info file are deleted during the load
								// instead.
								if (!"0".equals(mipcaLocalVideo.duration)) {
									localVideo.add(mipcaLocalVideo);
									String date = getDate(mipcaLocalVideo.date);
									if (!datelist.contains(date)) {
										datelist.add(date);
									}
									dateitem.put(mipcaLocalVideo, date);
								} else {
									deleteIpcVideo(mipcaLocalVideo);
								}
							}
							// 关闭
							is.close();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (StreamCorruptedException e) {
							e.printStackTrace();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							closeStream(fis);
						}
					}
				}

				if (null != boxSubfiles&&isbox) {
					for (int i = 0; i < boxSubfiles.length; i++) {
						ObjectInputStream is = null;
						FileInputStream fis = null;
						try {
							is = new ObjectInputStream(fis = new FileInputStream(
									mBoxStorageDirecotry + File.separator
											+ boxSubfiles[i]));
							McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is
									.readObject();
							// Box records match on boxSerialNumber against the box serial from the
							// arguments.
							if (boxserialNumber.equals(mipcaLocalVideo.boxSerialNumber)) {
								if (!"0".equals(mipcaLocalVideo.duration)) {
									localVideo.add(mipcaLocalVideo);
									String date = getDate(mipcaLocalVideo.date);
									if (!datelist.contains(date)) {
										datelist.add(date);
									}
									dateitem.put(mipcaLocalVideo, date);
								} else {
									deleteBoxVideo(mipcaLocalVideo);
								}
							}
							// 关闭
							is.close();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (StreamCorruptedException e) {
							e.printStackTrace();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							closeStream(fis);
						}
					}
				}
				
				if (null != vboxSubfiles&&isvbox) {
					for (int i = 0; i < vboxSubfiles.length; i++) {
						ObjectInputStream is = null;
						FileInputStream fis = null;
						try {
							is = new ObjectInputStream(fis = new FileInputStream(
									mVBoxStorageDirecotry + File.separator
											+ vboxSubfiles[i]));
							McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is
									.readObject();
							// V-box records are matched by comparing the record's boxSerialNumber
							// with this fragment's serialNumber, not with boxserialNumber.
							if (serialNumber.equals(mipcaLocalVideo.boxSerialNumber)) {
								if (!"0".equals(mipcaLocalVideo.duration)) {
									localVideo.add(mipcaLocalVideo);
									String date = getDate(mipcaLocalVideo.date);
									if (!datelist.contains(date)) {
										datelist.add(date);
									}
									dateitem.put(mipcaLocalVideo, date);
								} else {
									deleteVBoxVideo(mipcaLocalVideo);
								}
							}
							// 关闭
							is.close();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (StreamCorruptedException e) {
							e.printStackTrace();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							closeStream(fis);
						}
					}
				}
				
			}
		}
		else {
			String mVBoxStorageDirecotrypic = fileUtils
					.getStorageDirectory(mApp.LOCAL_VBOX_VIDEO_PICTURE);
			String mIpcStorageDirecotrypic = fileUtils
					.getStorageDirectory(mApp.LOCAL_VIDEO_PICTURE);
			String mBoxStorageDirecotrypic = fileUtils
					.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_PICTURE);
			File mIpcStorageFile = new File(mIpcStorageDirecotrypic);
			File mBoxStorageFile = new File(mBoxStorageDirecotrypic);
			File mVBoxStorageFile = new File(mVBoxStorageDirecotrypic);
			String[] ipcSubfiles = mIpcStorageFile.list();
			String[] boxSubfiles = mBoxStorageFile.list();
			String[] vboxSubfiles = mVBoxStorageFile.list();
			if (ipcSubfiles == null && boxSubfiles == null && vboxSubfiles == null) {
				return;
			} else {
				if (null != ipcSubfiles&&iscamera) {
					for (int i = 0; i < ipcSubfiles.length; i++) {
						String picture_name = ipcSubfiles[i];
						// Snapshot names are split on spaces: the serial is the part of the first
						// token before '_', the second token is the day and the third, cut at the
						// first '.', is the time. For example "A1_2 D T.png" gives serial "A1",
						// day "D" and time "T".
						String serialnumber = picture_name.split(" ")[0].split("_")[0];
						String time = "";
						String data = "";
						// When the second token is "null.PNG" (any case), time and day stay empty,
						// so the picture is listed under an empty day string.
						if(!("null.PNG".equalsIgnoreCase(picture_name.split(" ")[1]))){
							time = picture_name.split(" ")[2].split("\\.")[0];
							data = picture_name.split(" ")[1];
						}
						if (serialNumber.equals(serialnumber)) {
							Bitmap bitmap=BitmapFactory.decodeFile(mIpcStorageDirecotrypic
									+ File.separator
									+ ipcSubfiles[i]);
						// A file that BitmapFactory cannot decode returns null and is skipped
						// entirely, so it never appears in the list.
						if(bitmap!=null){
							localPicture.put(time, bitmap);
							if (!datelist.contains(data)) {
								datelist.add(data);
							}
							dateitemForpic.put(mIpcStorageDirecotrypic
									+ File.separator
									+ ipcSubfiles[i], data);
							localPicturelist.add(time);
							localPicShow.add(mIpcStorageDirecotrypic
									+ File.separator
									+ ipcSubfiles[i]);
						  }
						}
					}
				}
				
				if (null != boxSubfiles&&isbox) {
					for (int i = 0; i < boxSubfiles.length; i++) {
						String picture_name = boxSubfiles[i];
						String serialnumber = picture_name.split(" ")[0].split("_")[0];
						String time = picture_name.split(" ")[2].split("\\.")[0];
						String data = picture_name.split(" ")[1];
						// Box snapshots are matched against the box serial; camera and v-box
						// snapshots use serialNumber.
						if (boxserialNumber.equals(serialnumber)) {
							Bitmap bitmap=BitmapFactory.decodeFile(mBoxStorageDirecotrypic
									+ File.separator
									+ boxSubfiles[i]);
						if(bitmap!=null){
							localPicture.put(time, bitmap);
							if (!datelist.contains(data)) {
								datelist.add(data);
							}
							dateitemForpic.put(mBoxStorageDirecotrypic
									+ File.separator
									+ boxSubfiles[i], data);
							localPicturelist.add(time);
							localPicShow.add(mBoxStorageDirecotrypic
									+ File.separator
									+ boxSubfiles[i]);
						  }
						}
					}
				}	
				
				if (null != vboxSubfiles&&isvbox) {
					for (int i = 0; i < vboxSubfiles.length; i++) {
						String picture_name = vboxSubfiles[i];
						String serialnumber = picture_name.split(" ")[0].split("_")[0];
						String time = picture_name.split(" ")[2].split("\\.")[0];
						String data = picture_name.split(" ")[1];
						if (serialNumber.equals(serialnumber)) {
							Bitmap bitmap=BitmapFactory.decodeFile(mVBoxStorageDirecotrypic
									+ File.separator
									+ vboxSubfiles[i]);
						if (serialNumber.equals(serialnumber) && bitmap != null) {
							localPicture.put(time, bitmap);
							if (!datelist.contains(data)) {
								datelist.add(data);
							}
							dateitemForpic.put(mVBoxStorageDirecotrypic
									+ File.separator
									+ vboxSubfiles[i], data);
							localPicturelist.add(time);
							localPicShow.add(mVBoxStorageDirecotrypic
									+ File.separator
									+ vboxSubfiles[i]);
						  }
						}
					}
				}	
				
			}

		}
		// Only hides the empty view. Showing it is left to whetherShowEmpty, called from
		// listviewinit.
		if (!localPicture.isEmpty()) {
			empty.setVisibility(View.GONE);
		}
		if (!localVideo.isEmpty()) {
			empty.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the adapter from scratch each call and passes the current isDelete, which is how
	 * delete mode is switched off after a confirm or cancel.
	 */
	public void listviewinit() {
		// Sorting ascending and then reversing puts "yyyy-MM-dd" strings newest first. Running it
		// twice gives the same order, because the sort runs before the reverse.
		Collections.sort(datelist);
		Collections.reverse(datelist);
		whetherShowEmpty();
		localVideoListAdapter = new LocalVideoListAdapter(mApp, datelist,
				dateitem, dateitemForpic, isDelete, isPicture,isvbox,iscamera,isbox);
		listView_group.setAdapter(localVideoListAdapter);
		// Every group is expanded. The click listener below returns true, consuming group clicks,
		// so groups cannot be collapsed.
		for (int i = 0; i < datelist.size(); i++) {
			listView_group.expandGroup(i);
		}
		listView_group
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(
							ExpandableListView parent, View v, int groupPosition,
							long id) {
						return true;
					}
				});
	}

	private void whetherShowEmpty() {
		// Checks only the collection for the current mode. It only sets VISIBLE and never hides.
		if (localVideo.isEmpty() && !isPicture) {
			empty.setVisibility(View.VISIBLE);
		} else if (localPicture.isEmpty() && isPicture) {
			empty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes up to three files in the camera directories: the video
	 * videoAddress+picAddress+".mp4", the thumbnail picAddress+".png", and the serialized info
	 * file videoAddress+picAddress. With videoAddress "v" and picAddress "p" these are "vp.mp4",
	 * "p.png" and "vp". Files that are absent are skipped, and the result of delete() is ignored.
	 */
	private void deleteIpcVideo(McldLocalVideo mipcaLocalVideo) {
		String mStorageDirecotry = fileUtils
				.getStorageDirectory(mApp.LOCAL_VIDEO);
		String fileNameString = mStorageDirecotry + File.separator
				+ mipcaLocalVideo.videoAddress + mipcaLocalVideo.picAddress
				+ ".mp4";
		File file = new File(fileNameString);
		if (file.exists()) {
			file.delete();
		}
		fileNameString = mStorageDirecotry + File.separator
				+ mipcaLocalVideo.picAddress + ".png";
		File file1 = new File(fileNameString);
		if (file1.exists()) {
			file1.delete();
		}
		mStorageDirecotry = fileUtils
				.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
		fileNameString = mStorageDirecotry + File.separator
				+ mipcaLocalVideo.videoAddress + mipcaLocalVideo.picAddress;
		File file2 = new File(fileNameString);
		if (file2.exists()) {
			file2.delete();
		}

	}

	/**
	 * Same three-file layout as deleteIpcVideo, in the box video and box info directories.
	 */
	private void deleteBoxVideo(McldLocalVideo currentLocalVideoInfo) {
		String mStorageDirecotry = fileUtils
				.getStorageDirectory(mApp.LOCAL_BOX_VIDEO);
		String fileNameString = mStorageDirecotry + File.separator
				+ currentLocalVideoInfo.videoAddress
				+ currentLocalVideoInfo.picAddress + ".mp4";
		File file = new File(fileNameString);
		if (file.exists()) {
			file.delete();
		}
		fileNameString = mStorageDirecotry + File.separator
				+ currentLocalVideoInfo.picAddress + ".png";
		File file1 = new File(fileNameString);
		if (file1.exists()) {
			file1.delete();
		}
		mStorageDirecotry = fileUtils
				.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_INFO);
		fileNameString = mStorageDirecotry + File.separator
				+ currentLocalVideoInfo.videoAddress
				+ currentLocalVideoInfo.picAddress;
		File file2 = new File(fileNameString);
		if (file2.exists()) {
			file2.delete();
		}
	}
	
	/**
	 * Same three-file layout as deleteIpcVideo, in the v-box video and v-box info directories.
	 */
	private void deleteVBoxVideo(McldLocalVideo currentLocalVideoInfo) {
		String mStorageDirecotry = fileUtils
				.getStorageDirectory(mApp.LOCAL_VBOX_VIDEO);
		String fileNameString = mStorageDirecotry + File.separator
				+ currentLocalVideoInfo.videoAddress
				+ currentLocalVideoInfo.picAddress + ".mp4";
		File file = new File(fileNameString);
		if (file.exists()) {
			file.delete();
		}
		fileNameString = mStorageDirecotry + File.separator
				+ currentLocalVideoInfo.picAddress + ".png";
		File file1 = new File(fileNameString);
		if (file1.exists()) {
			file1.delete();
		}
		mStorageDirecotry = fileUtils
				.getStorageDirectory(mApp.LOCAL_VBOX_VIDEO_INFO);
		fileNameString = mStorageDirecotry + File.separator
				+ currentLocalVideoInfo.videoAddress
				+ currentLocalVideoInfo.picAddress;
		File file2 = new File(fileNameString);
		if (file2.exists()) {
			file2.delete();
		}
	}

	/**
	 * Only selection entries present in this fragment's own lists are deleted, so entries
	 * belonging to another instance sharing isSelect are ignored.
	 */
	private void deleteVideo() {
		if (!isPicture) {
			MLog.i("delete 1" + isPicture);
			if (!isSelect.isEmpty()) {
				MLog.i("delete 2");
				for (int i = 0; i < isSelect.size(); i++) {
					if (localVideo.contains(isSelect.get(i))) {
						McldLocalVideo mcldLocalVideo = (McldLocalVideo) isSelect
								.get(i);
						// Checks isBoxVideo first, then isVBoxVideo, and treats everything else as
						// a camera recording. A null Boolean counts as false.
						if (mcldLocalVideo.isBoxVideo != null
								&& mcldLocalVideo.isBoxVideo == true) {
							deleteBoxVideo(mcldLocalVideo);
						} 
						else if(mcldLocalVideo.isVBoxVideo != null
								&& mcldLocalVideo.isVBoxVideo == true) {
							deleteVBoxVideo(mcldLocalVideo);
						}
						else {
							deleteIpcVideo(mcldLocalVideo);
						}
					}
				}
			}
		} else {
			MLog.i("delete 3" + isPicture);
			if (!isSelect.isEmpty()) {
				MLog.i("delete 4" + isPicture);
				for (int i = 0; i < isSelect.size(); i++) {
					// In picture mode each selection entry is the full path of a snapshot, and
					// only that image file is removed.
					if (localPicShow.contains(isSelect.get(i))) {
						File file = new File((String) isSelect.get(i));
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * Closes the raw stream, logging any IOException instead of throwing it, so the read loop
	 * moves on to the next file.
	 */
	private void closeStream(FileInputStream fis) {
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns a stored timestamp into a "yyyy-MM-dd" day in the device's default time zone. V-box
	 * records store "yyyy/MM/dd HH:mm:ss" text, and a parse failure leaves 0, the epoch day. Other
	 * records store digits: exactly ten digits are read as seconds and scaled, for example
	 * "1000000000" becomes 1000000000000 ms. Any other length is taken as milliseconds already.
	 */
	private String getDate(String time) {
		long time2 = 0;
		if(isvbox){
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
		    try {
					time2 = formatter.parse(time).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else{
			if(time.length()==10){
				time2 = Long.parseLong(time)*1000;
			}
		    else{
		    	time2 = Long.parseLong(time);
		    }
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = simpleDateFormat.format(new Date(time2));
		return date;
	}

	@Subscriber(tag = "button_deletelocalfile")
	public void buttonDelete(SubEvent event) {
		MLog.i("点击删除" + event.getMsg() + " ispictrue" + isPicture);
		if (event.getMsg().equals("picture") && isPicture) {
			isDelete = true;
			selectDel = false;
			localVideoListAdapter.selectDel(selectDel);
			localVideoListAdapter.setDeleteStatus(isDelete);
		} else if (event.getMsg().equals("record") && !isPicture) {
			isDelete = true;
			selectDel = false;
			localVideoListAdapter.selectDel(selectDel);
			localVideoListAdapter.setDeleteStatus(isDelete);
		}
	}

	@Subscriber(tag = "sure_deletelocalfile")
	public void sureDelete(SubEvent event) {
		// Only the fragment in delete mode acts, so the shared selections are not cleared early.
		if (!isDelete) {
			return;
		}
		deleteVideo();
		getDataForAdapter();
		selectDel = true;
		isDelete = false;
		isSelectAll = false;
		localVideoListAdapter.selectDel(selectDel);
		listviewinit();
	}

	@Subscriber(tag = "button_cancle_delete")
	public void cancleDelete(SubEvent event) {
		selectDel = true;
		isDelete = false;
		isSelectAll = false;
		isSelect.clear();
		localVideoListAdapter.selectDel(selectDel);
		listviewinit();
	}

	@Subscriber(tag = "button_selectalllocalfile")
	public void allDelete(SubEvent event) {
		if (event.getMsg().equals("picture") && isPicture) {
			if (!isSelectAll) {
				isSelectAll = true;
				localVideoListAdapter.weatherSelectAll(isSelectAll);
			}
		} else if (event.getMsg().equals("record") && !isPicture) {
			if (!isSelectAll) {
				isSelectAll = true;
				localVideoListAdapter.weatherSelectAll(isSelectAll);
			}
		}
	}
	
	@Subscriber(tag = "sure_cancle_delete")
	public void sureCancleDelete(SubEvent event) {
		getDataForAdapter();
		selectDel = true;
		isDelete = false;
		isSelectAll = false;
		localVideoListAdapter.selectDel(selectDel);
		listviewinit();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so the bus stops delivering events to a destroyed fragment whose adapter and
		// views are no longer in use.
		EventBus.getDefault().unregister(this);
	}
}
