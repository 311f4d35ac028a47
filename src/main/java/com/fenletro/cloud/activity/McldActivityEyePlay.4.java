package com.fenletro.cloud.activity;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.eyemedia.opengles.GLFrameRenderer;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import java.io.IOException;
import java.io.InputStream;

public class McldActivityEyePlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {

	private ImageView eyeTypeFour;
	private ImageView eyeTypeTop;
	private ImageView eyeTypeMix;
	private ImageView eyeTypeWall;
	private ImageView eyeTypeCyomder;
	private ImageView eyeTypeOne;
	private ImageView eyeTypeAdjust;
	private ImageView eyeTypeChoose;
	private Boolean mStyleVimtag;
	public byte [] checkDateAll;
	public CheckDate[] checkDateArray;
	
	public class CheckDate
	{
		/**
		 * One-byte initial value, which initCheckDateArray replaces with a 144-byte block.
		 */
		public byte rgb[] = new byte[1];
	}
	
	/**
	 * Shows the current mode on eyeTypeChoose, checking mix mode first, then eye mode 2, then
	 * display modes 0, 3, 5, 6 and 7. Any other display mode leaves the image unchanged.
	 */
	private void turnShowImageGray() {
		// The static renderer fields are copied once so that every branch tests the same values.
		int tmpDisplayMode = GLFrameRenderer.displayMode;
		int tmpEyeMode = GLFrameRenderer.eyeMode;
		boolean tmpMixMode = GLFrameRenderer.bMixMode;
		// mStyleVimtag is a Boolean unboxed here, so it must be set before this runs or a
		// NullPointerException is thrown. The Vimtag style uses the "_select" drawables and the
		// other style the "eye_show_*_off" ones.
		if (mStyleVimtag) {
			if (tmpMixMode) {
				int imageId = MResource.getDrawableIdByName(
						this.getApplication(), "eye_mix_select");
				eyeTypeChoose.setImageResource(imageId);
			} else {
				if (tmpEyeMode == 2) {
					int imageId = MResource.getDrawableIdByName(
							this.getApplication(), "eye_four_select");
					eyeTypeChoose.setImageResource(imageId);
				} else {
					if (tmpDisplayMode == 0) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_top_select");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 3) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_one_select");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 5) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_cyomder_select");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 6) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_wall_select");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 7) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_adjust_select");
						eyeTypeChoose.setImageResource(imageId);
					}
				}
			}
		} else {
			if (tmpMixMode) {
				int imageId = MResource.getDrawableIdByName(
						this.getApplication(), "eye_show_mix_off");
				eyeTypeChoose.setImageResource(imageId);
			} else {
				if (tmpEyeMode == 2) {
					int imageId = MResource.getDrawableIdByName(
							this.getApplication(), "eye_show_four_off");
					eyeTypeChoose.setImageResource(imageId);
				} else {
					if (tmpDisplayMode == 0) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_top_off");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 3) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_one_off");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 5) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_cyomder_off");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 6) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_wall_off");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 7) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_adjust_off");
						eyeTypeChoose.setImageResource(imageId);
					}
				}
			}
		}
	}
	
	/**
	 * Uses the same precedence as turnShowImageGray, and isOnState picks the "_on" or "_off"
	 * drawable of the current mode.
	 */
	public void changeEyeShowImage(boolean isOnState) {
		int tmpDisplayMode = GLFrameRenderer.displayMode;
		int tmpEyeMode = GLFrameRenderer.eyeMode;
		boolean tmpMixMode = GLFrameRenderer.bMixMode;
		if (tmpMixMode) {
			if (isOnState) {
				int imageId = MResource.getDrawableIdByName(
						this.getApplication(), "eye_show_mix_on");
				eyeTypeChoose.setImageResource(imageId);
			} else {
				int imageId = MResource.getDrawableIdByName(
						this.getApplication(), "eye_show_mix_off");
				eyeTypeChoose.setImageResource(imageId);
			}
		} else {
			if (tmpEyeMode == 2) {
				if (isOnState) {
					int imageId = MResource.getDrawableIdByName(
							this.getApplication(), "eye_show_four_on");
					eyeTypeChoose.setImageResource(imageId);
				} else {
					int imageId = MResource.getDrawableIdByName(
							this.getApplication(), "eye_show_four_off");
					eyeTypeChoose.setImageResource(imageId);
				}
			} else {
				if (tmpDisplayMode == 0) {
					if (isOnState) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_top_on");
						eyeTypeChoose.setImageResource(imageId);
					} else {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_top_off");
						eyeTypeChoose.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 3) {
					if (isOnState) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_one_on");
						eyeTypeChoose.setImageResource(imageId);
					} else {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_one_off");
						eyeTypeChoose.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 5) {
					if (isOnState) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_cyomder_on");
						eyeTypeChoose.setImageResource(imageId);
					} else {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_cyomder_off");
						eyeTypeChoose.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 6) {
					if (isOnState) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_wall_on");
						eyeTypeChoose.setImageResource(imageId);
					} else {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_wall_off");
						eyeTypeChoose.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 7) {
					if (isOnState) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_adjust_on");
						eyeTypeChoose.setImageResource(imageId);
					} else {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_adjust_off");
						eyeTypeChoose.setImageResource(imageId);
					}
				}

			}
		}
	}
	
	/**
	 * Takes the modes in effect before the change and sets the current mode's own choice button to
	 * its "_off" drawable only when that mode differs from the old one.
	 */
	public void setUnChoosePic(int oldDisplayMode, int oldEyeMode,
			boolean oldMixMode) {
		int tmpDisplayMode = GLFrameRenderer.displayMode;
		int tmpEyeMode = GLFrameRenderer.eyeMode;
		boolean tmpMixMode = GLFrameRenderer.bMixMode;
		if (tmpMixMode) {
			if (!oldMixMode) {
				int imageId = MResource.getDrawableIdByName(
						this.getApplication(), "eye_choice_mix_off");
				eyeTypeMix.setImageResource(imageId);
			}
		} else {
			if (tmpEyeMode == 2) {
				if (oldEyeMode != 2) {
					int imageId = MResource.getDrawableIdByName(
							this.getApplication(), "eye_choice_four_off");
					eyeTypeFour.setImageResource(imageId);
				}
			} else {
				if (tmpDisplayMode == 0) {
					// Top needs the extra checks because mix mode and eye mode 2 take precedence
					// over display mode. Even with oldDisplayMode already 0, the top button was
					// not the active choice if either of those was on.
					if ( (oldDisplayMode != 0) || (oldEyeMode == 2) || (oldMixMode == true) ) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_choice_top_off");
						eyeTypeTop.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 3) {
					if (oldDisplayMode != 3) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_choice_one_off");
						eyeTypeOne.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 5) {
					if (oldDisplayMode != 5) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_choice_cyomder_off");
						eyeTypeCyomder.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 6) {
					if (oldDisplayMode != 6) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_choice_wall_off");
						eyeTypeWall.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 7) {
					if (oldDisplayMode != 7) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_choice_adjust_off");
						eyeTypeAdjust.setImageResource(imageId);
					}
				}
			}
		}
	}
	
	// Loads the check data asset and splits it into 100 blocks of 144 bytes.
	public void initCheckDateArray(Context activity)
	{
		try 
		{
			InputStream inStream = activity.getAssets().open("checkDate.yuv");
			
			// available() is taken as the whole asset length, and the buffer is sized from it and
			// filled with one read call.
			int maxInSize = inStream.available();
			checkDateAll = new byte[maxInSize];
			MLog.e("DATE-LENGTH---->" + maxInSize);
			inStream.read(checkDateAll);
			inStream.close();
			checkDateArray = new CheckDate[100];
			for(int i = 0; i < checkDateArray.length; i ++)
			{
				checkDateArray[i] = new CheckDate();
				checkDateArray[i].rgb = new byte[144];
				// Block i starts at byte i * 144, so block 99 covers bytes 14256 to 14399. The
				// asset must therefore hold at least 14400 bytes, because a shorter one makes
				// arraycopy throw IndexOutOfBoundsException, which the IOException handler below
				// does not catch.
				System.arraycopy(checkDateAll ,  i * 144 + 0, checkDateArray[i].rgb, 0, 144);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			MLog.e("CCCCC---->INITDATA-RESULT_FAIL");
		}
	}

}
