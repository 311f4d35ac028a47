/*
 * Shows one snapshot image full screen with a menu the user can toggle, and lets the user save the
 * image to local storage. When the intent carries type 1 or 2, the picture is requested from a
 * device agent; for local pictures it arrives as a bitmap extra in the intent instead. The agent's
 * reply reaches mAgentPicGetHandler, which builds two scaled copies: one fitted to the window for
 * display and one scaled to video_height for saving. Taps on the image or the screen layout toggle
 * the menu through isShowMenu, and onClick writes the save copy once per activity unless the write
 * fails.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.custom.view.FixImageView;
import com.fenletro.cloud.custom.view.ViewListener;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.BitmapUtil;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivitySnapshot extends McldActivity implements
		View.OnClickListener {

	private View layout_menu;
	private View mButtonBack, mImageViewSave;

	private FixImageView dragImageView;
	/**
	 * mBitmap holds the window-sized display copy. mSaveBitmap holds the copy scaled to
	 * video_height and is set only when an agent reply carries an image, so a local picture has no
	 * save copy.
	 */
	private Bitmap mBitmap, mSaveBitmap;
	private int mType;
	private String mSerialNumber, mSpv, mImg_token;
	private Boolean isLocalDevOperation;

	private FileUtils fileUtils;
	private LocalVideoUtils localVideoUtils;
	public String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	private View screen_layout;
	private ViewTreeObserver viewTreeObserver;

	private int window_width;
	private int window_height;

	/**
	 * Status bar height, measured on the first global layout; zero means it has not been measured
	 * yet.
	 */
	private int state_height;

	/**
	 * Target height of the saved copy, taken from the intent; it falls back to 720 when the extra
	 * is absent or zero.
	 */
	private long video_height;

	/**
	 * Counts successful saves. A write happens only when the count reaches 1, and a failed write
	 * takes the count back down so the next tap tries again.
	 */
	private int mClickCounts = 0;

	/**
	 * Tracks whether layout_menu is showing; onWindowFocusChanged sets it back to true.
	 */
	private boolean isVisiable = true;

	boolean localpic;

	/**
	 * Handles the reply to the pic_get request sent in initData. A null result means the request
	 * succeeded, though the image itself may still be missing.
	 */
	Handler mAgentPicGetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			mcld_ret_pic_get res = (mcld_ret_pic_get) msg.obj;
			dismissProgressDialog();
			if (res.result == null) {
				mBitmap = res.img;
				if (mBitmap != null) {

					// Derives the save copy from the original before mBitmap is replaced below,
					// keeping the aspect ratio. For example, a 1920x1080 image with video_height
					// 720 gives a width of 1920*720/1080 = 1280, so the copy is 1280x720.
					// Multiplying before dividing keeps integer precision.
					mSaveBitmap = BitmapUtil.getBitmap(mBitmap, mBitmap
							.getWidth()
							* (int) video_height
							/ mBitmap.getHeight(), (int) video_height);

					mBitmap = BitmapUtil.getBitmap(mBitmap, window_width,
							window_height);

					showTestToast(true, "load successful");

					dragImageView.setImageBitmap(mBitmap);
					dragImageView.setmActivity(McldActivitySnapshot.this);

					// The listener stays registered and fires on every layout pass. The
					// state_height check limits the measurement to the first pass, after which the
					// view gets the screen area below the status bar.
					viewTreeObserver = dragImageView.getViewTreeObserver();
					viewTreeObserver
							.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									if (state_height == 0) {
										Rect frame = new Rect();
										getWindow().getDecorView()
												.getWindowVisibleDisplayFrame(
														frame);
										// The top of the visible display frame is the status bar
										// height.
										state_height = frame.top;
										dragImageView
												.setScreen_H(window_height
														- state_height);
										dragImageView
												.setScreen_W(window_width);
									}
								}
							});
				} else {
					// A successful reply that carries no image tells the user to go back and
					// retry.
					showToast(MResource.getStringValueByName(
							McldActivitySnapshot.this, "load_fail")
							+ ","
							+ MResource.getStringValueByName(
									McldActivitySnapshot.this, "mcs_back")
							+ MResource.getStringValueByName(
									McldActivitySnapshot.this,
									"mcs_action_retry"));
				}

			} else {
				showToast(MResource.getStringValueByName(
						McldActivitySnapshot.this, "mcs_snapshot_failed"));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_snopshot"));

		fileUtils = FileUtils.getInstance(this, getFilesDir().getPath());
		localVideoUtils = new LocalVideoUtils(fileUtils, mApp);

		// Read before initView, because initView hides the save button for local pictures and
		// initData branches on this flag.
		localpic = getIntent().getBooleanExtra("localpic", false);

		initView();
		initData();
	}

	private void initView() {

		WindowManager wm = this.getWindowManager();

		// initData scales bitmaps to these dimensions, so initView must run before initData.
		window_width = wm.getDefaultDisplay().getWidth();
		window_height = wm.getDefaultDisplay().getHeight();

		MLog.e("window_width", "" + window_width);
		MLog.e("window_height", "" + window_height);

		// A landscape start turns on fullscreen and lets the window draw past the screen limits; a
		// portrait start clears both flags.
		if (window_width > window_height) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		screen_layout = findViewById(MResource.getViewIdByName(this,
				"screen_layout"));
		dragImageView = (FixImageView) findViewById(MResource.getViewIdByName(
				this, "snopshot"));

		layout_menu = findViewById(MResource.getViewIdByName(this,
				"layout_menu"));

		// When the resource flag is true, the default back button is hidden and mButtonBack is
		// rebound to the alternate one, so onClick compares against the button that is visible.
		if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false")
				.equals("true"))
			mStyleLux = true;

		mButtonBack = findViewById(MResource.getViewIdByName(this,
				"button_back"));
		if (mStyleLux) {
			mButtonBack.setVisibility(View.GONE);
			mButtonBack = findViewById(MResource.getViewIdByName(this,
					"button_backlux"));
			mButtonBack.setVisibility(View.VISIBLE);
		}
		mImageViewSave = findViewById(MResource.getViewIdByName(this,
				"download"));

		if (localpic) {
			mImageViewSave.setVisibility(View.GONE);
		}

		screen_layout.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		mImageViewSave.setOnClickListener(this);

		// Swallow touches so they don't reach the image beneath the menu
		layout_menu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Taps on the image toggle the menu in the same way as taps on screen_layout.
		dragImageView.setOnViewListener(new ViewListener() {
			
			@Override
			public void OnViewClick() {
				isShowMenu();
			}
		});

	}

	private void initData() {
		Intent intent = getIntent();
		mType = intent.getIntExtra("type", 0);
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mSpv = intent.getStringExtra("spv");
		mImg_token = intent.getStringExtra("img_token");
		video_height = intent.getLongExtra("video_height", 720);
		if (video_height == 0)
			video_height = 720;
		isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation",
				false);
		if (!localpic) {
			// Only types 1 and 2 fetch a picture; any other type leaves the view empty.
			if (2 == mType || 1 == mType) {
				displayProgressDialog();

				mcld_ctx_pic_get ctx = new mcld_ctx_pic_get();
				ctx.sn = mSerialNumber;
				ctx.handler = mAgentPicGetHandler;
				ctx.token = mImg_token;
				if (mSpv != null && mSpv.equals("1"))
					ctx.flag = 1;
				// Local device operations go through the per-serial local agent, and all others go
				// through the shared agent; both use CACHE_PATH.
				if (isLocalDevOperation) {
					mApp.getLocalAgent(mSerialNumber).pic_get(ctx,
							mApp.CACHE_PATH);
				} else {
					mApp.mAgent.pic_get(ctx, mApp.CACHE_PATH);
				}
				setCurrentRequest(ctx);
				setRequestId(ctx.getId());

			}
		} else {
			// A local picture arrives as a parcelable extra and is scaled to the window for
			// display only.
			mBitmap = getIntent().getParcelableExtra("bitmap");
			mBitmap = BitmapUtil.getBitmap(mBitmap, window_width, window_height);
			dragImageView.setImageBitmap(mBitmap);

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Whenever the window regains focus, the menu is shown again and the flag is kept in step
		// with it.
		if (hasFocus) {
			layout_menu.setVisibility(View.VISIBLE);
			isVisiable = true;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonBack) {
			finish();
		} else if (v == mImageViewSave) {
			// Saving needs mounted external storage. While mSaveBitmap is null, because the image
			// is still loading or failed to load, a tap does nothing.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (mSaveBitmap != null) {

					mClickCounts++;

					Intent intent = this.getIntent();
					String time = intent.getStringExtra("time");
					String SerialNumber = intent
							.getStringExtra("SerialNumber");

					String what = intent.getStringExtra("what");

					// Builds the name from the serial, "_", what, a space and time; for example,
					// serial "A1", what "x" and time "t" give "A1_x t".
					String name = SerialNumber + "_" + what + " " + time;

					// isbox chooses both the target directory and the save method.
					boolean isbox = intent.getBooleanExtra("isbox", false);

					if (mClickCounts == 1) {
						if (!isbox) {
							if (localVideoUtils.saveVideo_Picture(mSaveBitmap,
									mApp.LOCAL_VIDEO_PICTURE, name)) {
								showToast(
										true,
										MResource
												.getStringValueByName(
														McldActivitySnapshot.this,
														"mcs_saved_successfully"));
							} else {
								showToast(MResource.getStringValueByName(
										McldActivitySnapshot.this,
										"mcs_save_failed"));
								mClickCounts--;
							}
						} else {
							if (localVideoUtils.saveBox_Video_Picture(
									mSaveBitmap,
									mApp.LOCAL_BOX_VIDEO_PICTURE, name)) {
								showToast(
										true,
										MResource
												.getStringValueByName(
														McldActivitySnapshot.this,
														"mcs_saved_successfully"));
							} else {
								showToast(MResource.getStringValueByName(
										McldActivitySnapshot.this,
										"mcs_save_failed"));
								mClickCounts--;
							}
						}
					} else {
						// Any tap after a successful save only reports that the snapshot already
						// exists.
						showToast(
								true,
								MResource
										.getStringValueByName(
												McldActivitySnapshot.this,
												"mcs_shotsnop_exists"));
					}
				}
			} else {
				showToast(MResource.getStringValueByName(
						McldActivitySnapshot.this, "mcs_no_sdcard"));
			}
		} else if (v == screen_layout) {
			isShowMenu();
		}
	}

	private Boolean mStyleLux = false;

	public void isShowMenu() {
		if (isVisiable) {
			layout_menu.setVisibility(View.GONE);
		} else {
			layout_menu.setVisibility(View.VISIBLE);
		}

		isVisiable = isVisiable ? false : true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int orientation = newConfig.orientation;

		// Updates only FLAG_FULLSCREEN to match the new orientation; FLAG_LAYOUT_NO_LIMITS keeps
		// whatever initView set.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
		}

	}

	@Override
	public void onDestroy() {
		// Releases the display bitmap's pixel memory when the activity is destroyed.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * Resolves a content Uri to a file path through the media DATA column. A null Uri returns null
	 * and a null cursor throws. A path is returned only when the query gives exactly one row,
	 * otherwise null, and the cursor is closed in every case.
	 */
	private String getFilePathByContentResolver(Context context, Uri uri) {
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null, null, null,
				null);
		String filePath = null;
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}
		try {
			if ((c.getCount() == 1) && c.moveToFirst()) {
				filePath = c.getString(c
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} finally {
			c.close();
		}
		return filePath;
	}

}
