package com.fenletro.cloud.custom.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenletro.util.MLog;

/**
 * A camera preview with a scan box drawn over it. While spotting, preview frames are handed one
 * at a time to processData off the main thread until one holds a code, which goes to the
 * delegate; spotting then stops until startSpot is called again.
 */
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

	public interface Delegate {
		void onScanQRCodeSuccess(String result);

		void onScanQRCodeOpenCameraError();
	}

	public final ScanBoxView mScanBoxView;
	private final SurfaceView mPreview;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Delegate mDelegate;
	private Camera mCamera;
	private boolean mSurfaceReady;
	private boolean mSpotting;

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPreview = new SurfaceView(context);
		mPreview.getHolder().addCallback(this);
		addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScanBoxView = new ScanBoxView(context);
		addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Returns the text of the code in a preview frame (Y plane first), or null. */
	protected abstract String processData(byte[] data, int width, int height);

	public void setResultHandler(Delegate delegate) {
		mDelegate = delegate;
	}

	public void startSpot() {
		mSpotting = true;
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				MLog.e("QRCodeView", "open camera: " + e);
			}
			if (mCamera == null) {
				if (mDelegate != null) {
					mDelegate.onScanQRCodeOpenCameraError();
				}
				return;
			}
			startPreview();
		}
		mCamera.setOneShotPreviewCallback(this);
	}

	public void stopSpot() {
		mSpotting = false;
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
		}
	}

	public void stopCamera() {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void showScanRect() {
		mScanBoxView.setVisibility(View.VISIBLE);
	}

	public void stopSpotAndHiddenRect() {
		stopSpot();
		mScanBoxView.setVisibility(View.GONE);
	}

	/** isSpecialBrand: phones whose torch only follows once the preview restarts. */
	public boolean openFlashlight(boolean isSpecialBrand) {
		return setFlashMode(Camera.Parameters.FLASH_MODE_TORCH, isSpecialBrand);
	}

	public boolean closeFlashlight(boolean isSpecialBrand) {
		return setFlashMode(Camera.Parameters.FLASH_MODE_OFF, isSpecialBrand);
	}

	private boolean setFlashMode(String mode, boolean restartPreview) {
		if (mCamera == null) {
			return false;
		}
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(mode);
			mCamera.setParameters(parameters);
			if (restartPreview) {
				mCamera.stopPreview();
				startPreview();
				if (mSpotting) {
					mCamera.setOneShotPreviewCallback(this);
				}
			}
			return true;
		} catch (RuntimeException e) {
			MLog.e("QRCodeView", "flash mode " + mode + ": " + e);
			return false;
		}
	}

	private void startPreview() {
		if (mCamera == null || !mSurfaceReady) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mPreview.getHolder());
			mCamera.setDisplayOrientation(90);
			mCamera.startPreview();
		} catch (Exception e) {
			MLog.e("QRCodeView", "start preview: " + e);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (!mSpotting || data == null) {
			return;
		}
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new Thread() {
			@Override
			public void run() {
				final String result = processData(data, size.width, size.height);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mSpotting) {
							return;
						}
						if (result != null) {
							mSpotting = false;
							if (mDelegate != null) {
								mDelegate.onScanQRCodeSuccess(result);
							}
						} else if (mCamera != null) {
							mCamera.setOneShotPreviewCallback(QRCodeView.this);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * The scan box: a square of 0.6 screen widths, 60 dp from the top, the rest dimmed.
	 * webviewHeight is the height it takes with a 16 dp margin below.
	 */
	public static class ScanBoxView extends View {
		public float webviewHeight;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int mTop;
		private final int mSize;

		public ScanBoxView(Context context) {
			super(context);
			Point screen = DisplayUtils.getScreenResolution(context);
			mTop = DisplayUtils.dp2px(context, 60);
			mSize = (int) (screen.x * 0.6f);
			webviewHeight = mTop + mSize + DisplayUtils.dp2px(context, 16);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int left = (getWidth() - mSize) / 2;
			int bottom = mTop + mSize;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.argb(0x60, 0, 0, 0));
			canvas.drawRect(0, 0, getWidth(), mTop, mPaint);
			canvas.drawRect(0, mTop, left, bottom, mPaint);
			canvas.drawRect(left + mSize, mTop, getWidth(), bottom, mPaint);
			canvas.drawRect(0, bottom, getWidth(), getHeight(), mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(DisplayUtils.dp2px(getContext(), 2));
			mPaint.setColor(Color.GREEN);
			canvas.drawRect(left, mTop, left + mSize, bottom, mPaint);
		}
	}
}
