/*
 * Lists the videos and snapshot pictures saved on the device, grouped by device serial number
 * under three categories: camera, box and cloud storage. It also deletes every saved file for the
 * devices the user selects. getData scans three info directories of serialized McldLocalVideo
 * records and three picture directories whose file names start with the serial number, then builds
 * one serial list per category. initListView turns those lists into groups for the expandable list
 * adapter. The header buttons switch delete mode on and off, and a confirmed delete runs
 * deleteVideo on the keys of the static isSelect map before rescanning. getData must run before
 * each initListView, because initListView only appends to groupList and itemList and relies on
 * getData to empty them.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.adapter.MyExpandableListViewAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class McldActivityMyLocalDownloadGrid extends McldActivity implements OnConfirmDialogListener {

	/**
	 * Request id passed to createConfirmDialog and matched in positive; negative ignores the id
	 * and always resets.
	 */
	private static final int DIALOG_DELETE_VIDEO = 1;
	/**
	 * Delete-mode flag, passed both to the adapter constructor and to setDeleteStatus through
	 * changeDelete.
	 */
	public boolean isDelete = false;

	/**
	 * Full paths of picture files per category; deleteVideo matches them against a selected serial
	 * by re-parsing the file name.
	 */
	private List<String> videoInfoFileForAllboxPicture = new ArrayList<String>();
	private List<String> videoInfoFileForAllipcPicture = new ArrayList<String>();
	private List<String> videoInfoFileForAllVboxPicture = new ArrayList<String>();

	private ImageButton delete;
	private TextView cancel;
	private LinearLayout deleteAll;
	private Button selectAll, deleteVideos;
	private ExpandableListView listView_group;
	private RelativeLayout nodownloadrelativelayout;

	private String filePathString;
	private McldApp mApp = null;
	private FileUtils fileUtils;
	private TextView mNoVideo;

	/**
	 * Deserialized records per category; deleteVideo builds the mp4, png and info file paths from
	 * their videoAddress and picAddress.
	 */
	private ArrayList<McldLocalVideo> videoInfoFileForAllipc = new ArrayList<McldLocalVideo>();
	private ArrayList<McldLocalVideo> videoInfoFileForAllbox = new ArrayList<McldLocalVideo>();
	private ArrayList<McldLocalVideo> videoInfoFileForAllvbox = new ArrayList<McldLocalVideo>();
	/**
	 * accountMap is shared by all six scans in getData, so a serial is added to a category list
	 * only the first time it is seen; it lands in at most one of the three lists even if it has
	 * files in several directories.
	 */
	private Map<String, Integer> accountMap = new HashMap<String, Integer>(); // 标记类型为每个设备的包括视频和图片
	/**
	 * Maps a serial to the first entry found for it, which is a McldLocalVideo for info files but
	 * a String path for pictures, so the adapter receives values of both types.
	 */
	private Map localVideoForPic = new HashMap();

	/**
	 * Kept parallel by index: itemList.get(i) holds the serials shown under the title
	 * groupList.get(i).
	 */
	private List<String> groupList = new ArrayList<String>();
	private List<ArrayList<String>> itemList = new ArrayList<ArrayList<String>>();
	private ArrayList<String> devHaveLocalVideoForIpc = new ArrayList<String>(); // ipc设备的视频图片
	private ArrayList<String> devHaveLocalVideoForBox = new ArrayList<String>(); // box设备的视频图片
	private ArrayList<String> devHaveLocalVideoForVbox = new ArrayList<String>(); // vbox设备的视频图片

	private Map<String, Boolean> isBoxOrIpc = new HashMap<String, Boolean>(); // 标记类型为box为ture,ipc为false
	/**
	 * Static, so the selection outlives a single instance; it is cleared every time delete mode is
	 * left.
	 */
	public static Map<String, Boolean> isSelect = new HashMap<String, Boolean>();// 用于存储要删除的item
																					// 存储serialnumber的boolean值来控制每个组的删除状态
	private boolean isSelectAll;//用来记录是否点击了全选按钮
	private MyExpandableListViewAdapter expandableListViewAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (McldApp) getApplicationContext();
		filePathString = mApp.getFilesDir().getPath();
		// 实例化文件处理帮助类
		fileUtils = FileUtils.getInstance(mApp, filePathString);
		setContentView(MResource.getLayoutIdByName(this, "activity_local_download_grid"));
		findView();
		initTitleBar();
		getData();
		initListView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rescans on restart so files changed while the activity was stopped are shown. The reset
		// comes after initListView because that call builds a fresh adapter, and the select-all
		// and delete flags must be set on the new one.
		getData();
		initListView();
		isDelete = false;
		isSelectAll = false;
		expandableListViewAdapter.setIsSelectAll(isSelectAll);
		isSelect.clear();
		changeDelete(isDelete);
		expandableListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 初始化控件
	private void findView() {

		// This lookup uses the activity as context while the ones below use mApp.
		listView_group = (ExpandableListView) findViewById(MResource.getViewIdByName(this, "listview_group"));
		deleteAll = (LinearLayout) findViewById(MResource.getViewIdByName(mApp, "pop_layout"));
		selectAll = (Button) findViewById(MResource.getViewIdByName(mApp, "btn_selectall"));
		delete = (ImageButton) findViewById(MResource.getViewIdByName(mApp, "button_function"));
		deleteVideos = (Button) findViewById(MResource.getViewIdByName(mApp, "btn_selectdelete"));
		nodownloadrelativelayout = (RelativeLayout) findViewById(MResource.getViewIdByName(mApp,
				"nodownloadrelativelayout"));
		// The "button_manager" view is relabelled as the cancel control and stays hidden until
		// delete mode is entered.
		cancel = (TextView) findViewById(MResource.getViewIdByName(mApp, "button_manager"));
		cancel.setText(MResource.getStringValueByName(mApp, "mcs_cancel"));
		mNoVideo = (TextView) findViewById(MResource.getViewIdByName(mApp, "novideo"));


		delete.setImageResource(MResource.getDrawableIdByName(mApp, "delete"));
		delete.setVisibility(View.VISIBLE);
		
		// Entering delete mode hides this button and shows cancel plus the select-all/delete bar.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isDelete = true;
				changeDelete(isDelete);
			}
		});
	
		// 取消按钮点击事件。退出删除状态
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaving delete mode drops every selection and the select-all flag before
				// changeDelete restores the normal header.
				isDelete = false;
				isSelectAll = false;
				expandableListViewAdapter.setIsSelectAll(isSelectAll);
				isSelect.clear();
				changeDelete(isDelete);

			}
		});

		// 选择按钮点击事件。所有的项显示为删除状态
		selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only sets the adapter's select-all flag; cancel, positive and negative all reset
				// it to false.
				isSelectAll = true;
				expandableListViewAdapter.setIsSelectAll(isSelectAll);
			}
		});

		// 选定的项目全部删除
		deleteVideos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bar is hidden before the dialog opens; either dialog answer ends in
				// changeDelete(false).
				deleteAll.setVisibility(View.GONE);
				createConfirmDialog(DIALOG_DELETE_VIDEO,
						MResource.getStringValueByName(McldActivityMyLocalDownloadGrid.this.mApp, "mcs_are_you_sure_delete"),
						McldActivityMyLocalDownloadGrid.this);
			    

			}
		});
	}

	/**
	 * Dereferences expandableListViewAdapter, so it must only run after initListView has created
	 * one. With false, the delete button is shown only if groupList has a group, so call it after
	 * the rebuild.
	 */
	private void changeDelete(boolean isshow) {
		if (isshow) {
			delete.setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
			deleteAll.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(groupList.isEmpty() ? View.GONE : View.VISIBLE);
			cancel.setVisibility(View.GONE);
			deleteAll.setVisibility(View.GONE);
		}
		expandableListViewAdapter.setDeleteStatus(isshow);
	}

	/**
	 * 空页面判断是否显示
	 */
	private void whetherShowEmpty() {
		//判断有无录像，若没有录像，显示空页面。
		listView_group.setVisibility(View.VISIBLE);
		// Starts from the non-empty state on every call, so a rescan that finds files again brings
		// the list back after an empty result.
		nodownloadrelativelayout.setVisibility(View.GONE);
		// Reads the per-category lists filled by getData, so it is only meaningful after a scan.
		if (devHaveLocalVideoForIpc.size() == 0 && devHaveLocalVideoForBox.size() == 0
				&& devHaveLocalVideoForVbox.size() == 0) {
			// The list is shown above by default; with no devices it is hidden and the empty
			// view shown instead.
			listView_group.setVisibility(View.GONE);
			// Hiding the delete button here matches changeDelete(false), which also hides it when
			// groupList is empty.
			delete.setVisibility(View.GONE);
			nodownloadrelativelayout.setVisibility(View.VISIBLE);
			mNoVideo.setText(MResource.getStringValueByName(mApp, "mcs_no_history"));
		  
		}
	}

	// 初始化标题栏
	private void initTitleBar() {
		setActivityBackEvent();
		setActivityTitle(MResource.getStringValueByName(mApp, "mcs_my_folder"));
	}

	/**
	 * 列表初始化。显示所有设备。
	 */
	private void initListView() {
		// Groups are added only for non-empty categories, in the order camera, box, cloud storage.
		// For example, with only box and vbox serials, group 0 is box and group 1 is cloud
		// storage. itemList receives the devHave lists themselves, so getData clearing them also
		// empties itemList's entries.
		whetherShowEmpty();

		if (devHaveLocalVideoForIpc != null && devHaveLocalVideoForIpc.size() > 0) {
			groupList.add(MResource.getStringValueByName(this, "mcs_camera"));
			itemList.add(devHaveLocalVideoForIpc);
		}
		if (devHaveLocalVideoForBox != null && devHaveLocalVideoForBox.size() > 0) {
			groupList.add(MResource.getStringValueByName(this, "mcs_cloud_box"));
			itemList.add(devHaveLocalVideoForBox);
		}
		if (devHaveLocalVideoForVbox != null && devHaveLocalVideoForVbox.size() > 0) {
			groupList.add(MResource.getStringValueByName(this, "mcs_cloud_storage"));
			itemList.add(devHaveLocalVideoForVbox);
		}
		// A new adapter is built on every call with the current isDelete; callers then adjust this
		// new instance.
		expandableListViewAdapter = new MyExpandableListViewAdapter(mApp, mApp, groupList, itemList, localVideoForPic,
				isDelete);
		listView_group.setAdapter(expandableListViewAdapter);

		// Every group starts expanded.
		for (int i = 0; i < groupList.size(); i++) {

			listView_group.expandGroup(i);
		}

		listView_group.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning true consumes group clicks, so tapping a header cannot collapse a
				// group.
				return true;
			}
		});
	}

	/**
	 * 从本地读取数据
	 */
	private void getData() {

		// Empties each collection the scan rebuilds; isBoxOrIpc is not cleared, only overwritten
		// per serial.
		accountMap.clear();
		localVideoForPic.clear();
		videoInfoFileForAllipc.clear();
		videoInfoFileForAllbox.clear();
		videoInfoFileForAllvbox.clear();
		devHaveLocalVideoForIpc.clear();
		devHaveLocalVideoForBox.clear();
		devHaveLocalVideoForVbox.clear();
		groupList.clear();
		itemList.clear();
		videoInfoFileForAllboxPicture.clear();
		videoInfoFileForAllVboxPicture.clear();
		videoInfoFileForAllipcPicture.clear();


		//分类存储文件名称
		String mIpcStorageDirecotry = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
		String mBoxStorageDirecotry = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_INFO);
		String mVBoxStorageDirecotry = fileUtils.getStorageDirectory(mApp.LOCAL_VBOX_VIDEO_INFO);

		File mIpcStorageFile = new File(mIpcStorageDirecotry); // ipc的存储视频信息文件夹
		File mBoxStorageFile = new File(mBoxStorageDirecotry); // box的存储视频信息文件夹
		File mVBoxStorageFile = new File(mVBoxStorageDirecotry); // vbox的存储视频信息文件夹

		// File.list returns null when the directory is missing or unreadable; the null checks then
		// skip that category.
		String[] ipcSubfiles = mIpcStorageFile.list();
		String[] boxSubfiles = mBoxStorageFile.list();
		String[] vboxSubfiles = mVBoxStorageFile.list();

		if (ipcSubfiles != null) {
			for (int i = 0; i < ipcSubfiles.length; i++) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(mIpcStorageDirecotry
							+ File.separator + ipcSubfiles[i]);
					// Each file is read on its own: a failure is printed and skipped and the loop
					// continues, and the finally block closes fis even if the ObjectInputStream
					// constructor throws.
					ObjectInputStream is = new ObjectInputStream(fis);
					McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is.readObject();
					videoInfoFileForAllipc.add(mipcaLocalVideo);
					// The first record for a serial gets count 1, becomes its thumbnail entry,
					// joins the camera list and is marked false; later records only raise the
					// count. For example, three files for serial A give accountMap A=3 and one A
					// in devHaveLocalVideoForIpc.
					if (accountMap.containsKey(mipcaLocalVideo.serialNumber)) {
						int currentDevAccount = accountMap.get(mipcaLocalVideo.serialNumber);
						currentDevAccount++;
						accountMap.put(mipcaLocalVideo.serialNumber, currentDevAccount);
					} else {
						accountMap.put(mipcaLocalVideo.serialNumber, 1);
						localVideoForPic.put(mipcaLocalVideo.serialNumber, mipcaLocalVideo);
						devHaveLocalVideoForIpc.add(mipcaLocalVideo.serialNumber);
						isBoxOrIpc.put(mipcaLocalVideo.serialNumber, false);
					}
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
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		if (boxSubfiles != null) {

			for (int i = 0; i < boxSubfiles.length; i++) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(mBoxStorageDirecotry
							+ File.separator + boxSubfiles[i]);
					ObjectInputStream is = new ObjectInputStream(fis);
					McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is.readObject();
					videoInfoFileForAllbox.add(mipcaLocalVideo);
					// Box records are keyed by boxSerialNumber rather than serialNumber.
					if (accountMap.containsKey(mipcaLocalVideo.boxSerialNumber)) {
						int currentDevAccount = accountMap.get(mipcaLocalVideo.boxSerialNumber);
						currentDevAccount++;
						accountMap.put(mipcaLocalVideo.boxSerialNumber, currentDevAccount);
					} else {
						accountMap.put(mipcaLocalVideo.boxSerialNumber, 1);
						localVideoForPic.put(mipcaLocalVideo.boxSerialNumber, mipcaLocalVideo);
						devHaveLocalVideoForBox.add(mipcaLocalVideo.boxSerialNumber);
						isBoxOrIpc.put(mipcaLocalVideo.boxSerialNumber, true);
					}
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
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		if (vboxSubfiles != null) {
			for (int i = 0; i < vboxSubfiles.length; i++) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(mVBoxStorageDirecotry
							+ File.separator + vboxSubfiles[i]);
					ObjectInputStream is = new ObjectInputStream(fis);
					McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is.readObject();
					videoInfoFileForAllvbox.add(mipcaLocalVideo);
					// Vbox records also use boxSerialNumber and are marked true, so deleteVideo
					// handles box and vbox serials in the same branch.
					if (accountMap.containsKey(mipcaLocalVideo.boxSerialNumber)) {
						int currentDevAccount = accountMap.get(mipcaLocalVideo.boxSerialNumber);
						currentDevAccount++;
						accountMap.put(mipcaLocalVideo.boxSerialNumber, currentDevAccount);
					} else {
						accountMap.put(mipcaLocalVideo.boxSerialNumber, 1);
						localVideoForPic.put(mipcaLocalVideo.boxSerialNumber, mipcaLocalVideo);
						devHaveLocalVideoForVbox.add(mipcaLocalVideo.boxSerialNumber);
						isBoxOrIpc.put(mipcaLocalVideo.boxSerialNumber, true);
					}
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
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		// Picture directories are read by file name only; nothing is deserialized.
		String mIpcStorageDirecotryPicture = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_PICTURE);
		String mBoxStorageDirecotryPicture = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_PICTURE);
		String mVBoxStorageDirecotryPicture = fileUtils.getStorageDirectory(mApp.LOCAL_VBOX_VIDEO_PICTURE);

		File mIpcStorageFilePic = new File(mIpcStorageDirecotryPicture); // ipc的存储图片文件夹
		File mBoxStorageFilePic = new File(mBoxStorageDirecotryPicture); // box的存储图片文件夹
		File mVBoxStorageFilePic = new File(mVBoxStorageDirecotryPicture); // vbox的存储图片文件夹


		
		String[] ipcSubfilesPic = mIpcStorageFilePic.list();
		String[] boxSubfilesPic = mBoxStorageFilePic.list();
		String[] vboxSubfilesPic = mVBoxStorageFilePic.list();

		// Passes if any of the six arrays is non-null; each loop below still checks its own array.
		if (ipcSubfiles != null || boxSubfiles != null || vboxSubfiles != null || ipcSubfilesPic != null
				|| boxSubfilesPic != null || vboxSubfilesPic != null) {

			if (ipcSubfilesPic != null) {
				for (int i = 0; i < ipcSubfilesPic.length; i++) {
					String path = mIpcStorageDirecotryPicture + File.separator + ipcSubfilesPic[i];
					// The serial is the text before the first space, then before the first "_".
					// For example, "AB12_3 x.jpg" gives "AB12_3", then "AB12". A name with neither
					// character yields the whole name.
					String[] name = ipcSubfilesPic[i].split(" ");
					String[] name2 = name[0].split("_");
					String serialNumber = name2[0];
					videoInfoFileForAllipcPicture.add(path);
					if (accountMap.containsKey(serialNumber)) {
						int currentDevAccount = accountMap.get(serialNumber);
						currentDevAccount++;
						accountMap.put(serialNumber, currentDevAccount);
					} else {
						accountMap.put(serialNumber, 1);
						// Pictures are scanned after all info files, so a serial that already has
						// a video record keeps that McldLocalVideo as its thumbnail entry, and
						// only picture-only serials map to a path.
						localVideoForPic.put(serialNumber, path);
						devHaveLocalVideoForIpc.add(serialNumber);
						isBoxOrIpc.put(serialNumber, false);
					}
				}
			}

			// Box pictures feed the box list and are marked true, the same as box records.
			if (boxSubfilesPic != null) {
				for (int i = 0; i < boxSubfilesPic.length; i++) {
					String path = mBoxStorageDirecotryPicture + File.separator + boxSubfilesPic[i];

					String[] name = boxSubfilesPic[i].split(" ");
					String[] name2 = name[0].split("_");
					String serialNumber = name2[0];
					videoInfoFileForAllboxPicture.add(path);
					if (accountMap.containsKey(serialNumber)) {
						int currentDevAccount = accountMap.get(serialNumber);
						currentDevAccount++;
						accountMap.put(serialNumber, currentDevAccount);
					} else {
						accountMap.put(serialNumber, 1);
						localVideoForPic.put(serialNumber, path);
						devHaveLocalVideoForBox.add(serialNumber);
						isBoxOrIpc.put(serialNumber, true);
					}

				}
			}

			// Vbox pictures feed the cloud storage list and are marked true.
			if (vboxSubfilesPic != null) {
				for (int i = 0; i < vboxSubfilesPic.length; i++) {
					String path = mVBoxStorageDirecotryPicture + File.separator + vboxSubfilesPic[i];

					String[] name = vboxSubfilesPic[i].split(" ");
					String[] name2 = name[0].split("_");
					String serialNumber = name2[0];
					videoInfoFileForAllVboxPicture.add(path);
					if (accountMap.containsKey(serialNumber)) {
						int currentDevAccount = accountMap.get(serialNumber);
						currentDevAccount++;
						accountMap.put(serialNumber, currentDevAccount);
					} else {
						accountMap.put(serialNumber, 1);
						localVideoForPic.put(serialNumber, path);
						devHaveLocalVideoForVbox.add(serialNumber);
						isBoxOrIpc.put(serialNumber, true);
					}

				}
			}

		}

	}

	@Override
	public void positive(int id) {
		// Only DIALOG_DELETE_VIDEO triggers deletion; other ids are ignored.
		switch (id) {
		case DIALOG_DELETE_VIDEO:
			// The rescan must follow the deletion so the lists reflect the removed files.
			// Resetting after initListView applies the flags to the newly built adapter.
			deleteVideo();//点击删除后，删除文件，更新ui
			getData();
			initListView();
			isDelete = false;
			isSelectAll = false;
			expandableListViewAdapter.setIsSelectAll(isSelectAll);
			isSelect.clear();
			changeDelete(isDelete);
			expandableListViewAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	public void negative(int id) {
		// Cancelling the dialog returns to normal mode with no selection; the bar was already
		// hidden when delete was tapped.
		isDelete=false;
		isSelectAll = false;
		expandableListViewAdapter.setIsSelectAll(isSelectAll);
		isSelect.clear();
		changeDelete(isDelete);
	}

	/**
	 * For each selected serial, isBoxOrIpc picks the branch. The true branch searches both box and
	 * vbox collections, because one flag covers both.
	 */
	public void deleteVideo() {
		for (String key : isSelect.keySet()) {			
			Boolean tureIsBox = isBoxOrIpc.get(key);
			if (tureIsBox) {
				// delete box图片,多张图片的删除
				for (int i = 0; i < videoInfoFileForAllboxPicture.size(); i++) {
					// The last "/" segment is the file name, parsed with the same space and "_"
					// rule getData used to derive the serial.
					String[] string = videoInfoFileForAllboxPicture.get(i).split("/");
					String[] string2 = string[string.length - 1].split(" ");
					String boxSerialNumber = string2[0].split("_")[0];
					if (key.equals(boxSerialNumber)) {
						File file = new File(videoInfoFileForAllboxPicture.get(i));
						if (file.exists()) {
							file.delete();
						}
					}
				}

				// delete vbox图片,多张图片的删除
				for (int i = 0; i < videoInfoFileForAllVboxPicture.size(); i++) {
					String[] string = videoInfoFileForAllVboxPicture.get(i).split("/");
					String[] string2 = string[string.length - 1].split(" ");
					String VboxSerialNumber = string2[0].split("_")[0];

					if (key.equals(VboxSerialNumber)) {
						File file = new File(videoInfoFileForAllVboxPicture.get(i));
						if (file.exists()) {
							file.delete();
						}
					}
				}

				// delete box
				for (int i = 0; i < videoInfoFileForAllbox.size(); i++) {
					McldLocalVideo currentLocalVideoInfo = videoInfoFileForAllbox.get(i);
					if (key.equals(currentLocalVideoInfo.boxSerialNumber)) {
						
					
						// Each matching record owns three files. For videoAddress "a" and
						// picAddress "b", they are "ab.mp4" and "b.png" in the video directory,
						// and "ab" in the info directory.
						String storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO);
						String fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.videoAddress
								+ currentLocalVideoInfo.picAddress + ".mp4";
						File file = new File(fileNameString);
						if (file.exists()) {
							// Each missing file is skipped silently; each existing file shows a
							// failure toast or a success test toast.
							Boolean deleteResult = file.delete();
							if (deleteResult == false) {
								this.showToast("delete box video fail");
							} else {
								this.showTestToast(true, "delete successful");
							}
						}

						fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.picAddress + ".png";
						File file1 = new File(fileNameString);
						if (file1.exists()) {
							Boolean deleteResult = file1.delete();
							if (deleteResult == false) {
								this.showToast("delete box video fail");
							} else {
								this.showTestToast(true, "delete successful");
							}
						}

						// Removing the info file is what stops the next getData scan from listing
						// this record again.
						storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO_INFO);
						fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.videoAddress
								+ currentLocalVideoInfo.picAddress;
						File file2 = new File(fileNameString);
						if (file2.exists()) {
							Boolean deleteResult = file2.delete();
							if (deleteResult == false) {
								this.showToast("delete box video fail");
							} else {
								this.showTestToast(true, "delete successful");
							}
						}
					}

				}

				// delete vbox
				for (int i = 0; i < videoInfoFileForAllvbox.size(); i++) {
					McldLocalVideo currentLocalVideoInfo = videoInfoFileForAllvbox.get(i);
					if (key.equals(currentLocalVideoInfo.boxSerialNumber)) {
						// Vbox records use the LOCAL_VBOX directories, with the same three-file
						// naming as box.
						String storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VBOX_VIDEO);
						String fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.videoAddress
								+ currentLocalVideoInfo.picAddress + ".mp4";
						File file = new File(fileNameString);
						if (file.exists()) {
							Boolean deleteResult = file.delete();
							if (deleteResult == false) {
								this.showToast("delete box video fail");
							} else {
								this.showTestToast(true, "delete successful");
							}
						}
						fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.picAddress + ".png";
						File file1 = new File(fileNameString);
						if (file1.exists()) {
							Boolean deleteResult = file1.delete();
							if (deleteResult == false) {
								this.showToast("delete box video fail");
							} else {
								this.showTestToast(true, "delete successful");
							}
						}
						storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VBOX_VIDEO_INFO);
						fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.videoAddress
								+ currentLocalVideoInfo.picAddress;
						File file2 = new File(fileNameString);
						if (file2.exists()) {
							Boolean deleteResult = file2.delete();
							if (deleteResult == false) {
								this.showToast("delete vbox video fail");
							} else {
								this.showTestToast(true, "delete successful");
							}
						}
					}

				}

			} else { // delete ipc设备
				
				// delete ipc图片
				for (int i = 0; i < videoInfoFileForAllipcPicture.size(); i++) {
					// Camera pictures are matched with the same file-name rule as box pictures.
					String[] string = videoInfoFileForAllipcPicture.get(i).split("/");
					String[] string2 = string[string.length - 1].split(" ");
					String SerialNumber = string2[0].split("_")[0];
					if (key.equals(SerialNumber)) {
						File file = new File(videoInfoFileForAllipcPicture.get(i));
						if (file.exists()) {
							file.delete();
						}
					}
				}

				// Camera records match on serialNumber and use the LOCAL_VIDEO directories, with
				// the same three-file naming.
				for (int i = 0; i < videoInfoFileForAllipc.size(); i++) {
					McldLocalVideo currentLocalVideoInfo = videoInfoFileForAllipc.get(i);
					if (key.equals(currentLocalVideoInfo.serialNumber)) {
						String storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
						String fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.videoAddress
								+ currentLocalVideoInfo.picAddress + ".mp4";
						File file = new File(fileNameString);
						if (file.exists()) {
							Boolean deleteResult = file.delete();
							if (deleteResult == false) {
								this.showToast("delete ipc video fail");
							} else {
								this.showTestToast(true, "delete successful");
							}
						}
						fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.picAddress + ".png";
						File file1 = new File(fileNameString);
						if (file1.exists()) {
							Boolean deleteResult = file1.delete();
							if (deleteResult == false) {
								this.showToast("delete ipc video fail");
							} else {
								this.showTestToast(true, "delete successful");
							}
						}
						storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
						fileNameString = storageDirectory + File.separator + currentLocalVideoInfo.videoAddress
								+ currentLocalVideoInfo.picAddress;
						File file2 = new File(fileNameString);
						if (file2.exists()) {
							Boolean deleteResult = file2.delete();
							if (deleteResult == false) {
								this.showToast("delete ipc videoinfofile fail");
							} else {
								this.showTestToast(true, "delete successful");
							}
						}
					}
				}
			}
		}
	}

}
