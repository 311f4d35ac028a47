package com.fenletro.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_get;
import com.fenletro.cloud.custom.qrcode.view.DisplayUtils;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class McldActivityEyePlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {
	
	private ImageView full_screen_page;
	private View mLayoutSettingLand; //横屏情况下的设置栏
	
	private AudioManager audioManager;
	
	private String mSerialNumber;
	private String mSpv;
	private String nickName;
	/**
	 * Static, so the click count is shared by every instance of this screen.
	 */
	public static int mClickTimes = 0;
	private Boolean mStyleVimtag; //风格 视图标记
	private Boolean mStyleEbit;   //风格 视图标记
	private Boolean isTryIt;      //试用设备
	private View first_play_eye_tip_layout; //按钮处提示
	private View button_talk_tip_layout;    //对讲按钮上去找提示
	
	private View mSetContainer,mSetContainer1;
	private LinearLayout eyeOptionLayout;
	private View mRelativeLayoutMenu;
	private View mReLayoutSets; 
	
	private View mLayoutVideoTimer; 
	
	int mLastUpTime = 0;
	private Boolean isLocalDevOperation; //是否局域网设备
	mcld_agent mAgent_Local;
	Handler mAgentSystemGetHandler;
	private String mTokenString;
	private String mImageToken;
	private String localDirectPath;
	private String storageDirectory;
	public class CheckDate {
		public byte rgb[] = {
				0
		};
	}
	
    /**
     * Formats a millisecond count as HH:MM:SS, e.g. 3723000 gives "01:02:03". Counts of 360000000
     * (100 hours) or more return "00:00:00", because the hour field holds only two digits.
     */
    public String showTimeCount(long time)
    { 
      if(time>=360000000){ 
        return "00:00:00"; 
      } 
      String timeCount=""; 
      long hourc=time/3600000; 
      String hour="0"+hourc; 
      // Prefixing "0" and keeping the last two characters pads single digits, so 5 becomes "05"
      // and 12 stays "12".
      hour=hour.substring(hour.length()-2, hour.length()); 
       
      long minuec=(time-hourc*3600000)/(60000); 
      String minue="0"+minuec; 
      minue=minue.substring(minue.length()-2, minue.length()); 
      // Seconds are what remain after whole hours and minutes; leftover milliseconds are dropped,
      // so 1999 gives "00:00:01".
      long secc=(time-hourc*3600000-minuec*60000)/1000; 
      String sec="0"+secc; 
      sec=sec.substring(sec.length()-2, sec.length()); 
      return timeCount= hour+":"+minue+":"+sec;
    }
    
    //----------------------------------------------------
    //音量调节 拖动时
    private volatile int mVerticalSeekBarProgress;
    private volatile boolean isScool=false; //seekbar是否拖动
  
    //改变音量大小后会触发 SeekBar  progress变化
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
	    					  boolean fromUser) {
    	
    	// Only records the position; the stream volume is applied once, when dragging stops.
    	if(mVerticalSeekBarProgress != progress){
    		
    		mVerticalSeekBarProgress = progress;
    		
    	}
    	
    }

    //start 拖动
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    	
    	isScool = true;
    	
    }
    
    //拖动结束 do sth
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    	
    	//当前音量值
        int mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        // Applies the last recorded position to the music stream, and FLAG_SHOW_UI shows the
        // system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
        		mVerticalSeekBarProgress, AudioManager.FLAG_SHOW_UI);
        
        isScool = false;
        
    }
    //----------------------------------------------------
    
    //获取版本信息
    private void getSysteminfo() 
    {
    	//试用设备 不getsyst
        if(!isTryIt){
    	 	
        	// Trial devices skip this request entirely. The reply is delivered to
        	// mAgentSystemGetHandler.
        	mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
        	ctx_upgrade_get.sn = mSerialNumber;
        	ctx_upgrade_get.handler = this.mAgentSystemGetHandler;
        	
        	if(isLocalDevOperation)
        	{
        		// The flag is set on the local agent before the request, so the request goes
        		// through the local-network path.
        		mAgent_Local.mIsLocalDev = true;
        		mAgent_Local.upgrade_get(ctx_upgrade_get);
        	}
        	else
        		mApp.mAgent.upgrade_get(ctx_upgrade_get);
        	
        }           
    }  
   
    //大小屏切换 界面变动
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		  int orientation = newConfig.orientation;    // 获取屏幕方向  
	   if(orientation == Configuration.ORIENTATION_PORTRAIT){
		// 如果支持全屏--需要去掉全屏标志
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		// Portrait clears the fullscreen window flag and landscape sets it again below, so the
		// status bar shows only in portrait.
		lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(lp);
		if(mStyleVimtag){
		//全屏按钮	
			//横屏切竖屏
			if (null != mLayoutSettingLand) {

				mLayoutSettingLand.setVisibility(View.GONE);
					//文字提示
				TextView hint = (TextView) findViewById(MResource.getViewIdByName(this,"button_seize4"));
				if(hint!=null){
					hint.setVisibility(View.GONE);
				}
			}
			full_screen_page.setImageDrawable(//直接 设置 resource
					getResources().getDrawable(MResource.getDrawableIdByName(this,"full_screen"))
					);
			
			//设置按钮
			mSetContainer1.setVisibility(View.VISIBLE);
			
			//布局变化
			mSetContainer.setBackgroundResource(MResource.getColorIdByNamecolor(this,"white"));
			mRelativeLayoutMenu.setBackgroundResource(MResource.getColorIdByNamecolor(this,"vimtag"));
			
			// Built from the current params through the ViewGroup.LayoutParams constructor, which
			// copies only width and height. Margins, gravity and rules must therefore be set again
			// on every rotation, and rules from the other orientation do not carry over.
			LinearLayout.LayoutParams paramSetContainer = new 
					LinearLayout.LayoutParams(mSetContainer.getLayoutParams());
			paramSetContainer.width = LayoutParams.MATCH_PARENT;
			paramSetContainer.height = LayoutParams.WRAP_CONTENT; 
			paramSetContainer.setMargins(DisplayUtils.dp2px(this, 0f),
					DisplayUtils.dp2px(this, 2f), DisplayUtils.dp2px(this, 0f),
					DisplayUtils.dp2px(this, 0f)); 
			mSetContainer.setLayoutParams(paramSetContainer);
			
			LinearLayout.LayoutParams paramSetContainer1 = new 
					LinearLayout.LayoutParams(mSetContainer1.getLayoutParams());
			paramSetContainer1.width = LayoutParams.MATCH_PARENT;
			paramSetContainer1.height = LayoutParams.WRAP_CONTENT; 
			paramSetContainer1.setMargins(0, 0,0,0); 
			mSetContainer1.setLayoutParams(paramSetContainer1);
			
			RelativeLayout.LayoutParams paramEyeOptionLayout = new 
					RelativeLayout.LayoutParams(eyeOptionLayout.getLayoutParams());
			
			paramEyeOptionLayout.width = LayoutParams.MATCH_PARENT;
			paramEyeOptionLayout.height = LayoutParams.WRAP_CONTENT; 
			paramEyeOptionLayout.setMargins(0, DisplayUtils.dp2px(this, 2f), 0,0);
			// The options bar sits above the "sets" view in the vimtag style, but above
			// "layout_menu" in the other style.
			paramEyeOptionLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"sets") );
			eyeOptionLayout.setLayoutParams(paramEyeOptionLayout);
			
			RelativeLayout.LayoutParams paramTalkLayout = new 
					RelativeLayout.LayoutParams(button_talk_tip_layout.getLayoutParams());
			paramTalkLayout.width = LayoutParams.MATCH_PARENT;
			paramTalkLayout.height = LayoutParams.WRAP_CONTENT; 
			paramTalkLayout.setMargins(DisplayUtils.dp2px(this, 10f), 0,
					DisplayUtils.dp2px(this, 10f),
					DisplayUtils.dp2px(this, 5f));
			paramTalkLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramTalkLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"sets"));
			button_talk_tip_layout.setLayoutParams(paramTalkLayout);
			
			
			// The first-play tip is hidden on every rotation in both styles, so it never shows
			// after the screen turns.
			if(first_play_eye_tip_layout.getVisibility()==View.VISIBLE){
				first_play_eye_tip_layout.setVisibility(View.GONE);
			}
		}else{
			
			//布局变化
			mRelativeLayoutMenu.setBackgroundResource(MResource.getColorIdByNamecolor(this,"white"));
			if(mStyleEbit){
				// Only the ebit style keeps a white settings bar in portrait; other styles use the
				// theme color.
				mReLayoutSets.setBackgroundResource(MResource.getColorIdByNamecolor(this,"white"));	
			}else{
				mReLayoutSets.setBackgroundResource(MResource.getColorIdByNamecolor(this,"theme_color"));
			}
			
			LinearLayout.LayoutParams paramSetContainer = new 
					LinearLayout.LayoutParams(mSetContainer.getLayoutParams());
			paramSetContainer.width = LayoutParams.MATCH_PARENT;
			paramSetContainer.height = DisplayUtils.dp2px(this, 50f);
			paramSetContainer.gravity = Gravity.CENTER_HORIZONTAL;
			mSetContainer.setLayoutParams(paramSetContainer);
			
			LinearLayout.LayoutParams paramSetContainer1 = new 
					LinearLayout.LayoutParams(mSetContainer1.getLayoutParams());
			paramSetContainer1.width = LayoutParams.MATCH_PARENT;
			paramSetContainer1.height = DisplayUtils.dp2px(this, 50f);
			paramSetContainer1.gravity = Gravity.CENTER_HORIZONTAL;
			mSetContainer1.setLayoutParams(paramSetContainer1);
			
			if(first_play_eye_tip_layout.getVisibility()==View.VISIBLE){
				first_play_eye_tip_layout.setVisibility(View.GONE);
			}
			RelativeLayout.LayoutParams paramVideoTimerLayout = new 
					RelativeLayout.LayoutParams(mLayoutVideoTimer.getLayoutParams());
			paramVideoTimerLayout.width = LayoutParams.MATCH_PARENT ;
			paramVideoTimerLayout.height = DisplayUtils.dp2px(this, 25f);
			paramVideoTimerLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramVideoTimerLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"layout_menu")); 
			mLayoutVideoTimer.setLayoutParams(paramVideoTimerLayout);
		}
		
	   }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			// 如果支持全屏--需要 加全屏标志
			WindowManager.LayoutParams lp = getWindow().getAttributes(); 
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
		if(mStyleVimtag){
			//全屏按钮
			if (null != mLayoutSettingLand) {

				mLayoutSettingLand.setVisibility(View.VISIBLE);
				//文字提示 
				 TextView hint = (TextView) findViewById(MResource.getViewIdByName(this,"button_seize4"));
				 if(hint!=null){
					 hint.setVisibility(View.VISIBLE);
				 }
			}
			full_screen_page.setImageDrawable(getResources().getDrawable(
					MResource.getDrawableIdByName(this,"recovery_screen")));
			
			// The second settings row is hidden in landscape and shown again when returning to
			// portrait.
			mSetContainer1.setVisibility(View.GONE);
			
			mSetContainer.setBackgroundResource(MResource.getColorIdByNamecolor(this,"transparent"));

			mRelativeLayoutMenu.setBackgroundResource(
						MResource.getColorIdByNamecolor(this,"transparent"));

			LinearLayout.LayoutParams paramSetContainer = new 
					LinearLayout.LayoutParams(mSetContainer.getLayoutParams());
			// Landscape caps the control bars at 300dp and centers them; portrait lets them fill
			// the width.
			paramSetContainer.width = DisplayUtils.dp2px(this, 300f);
			paramSetContainer.height = LayoutParams.WRAP_CONTENT;
			paramSetContainer.setMargins(0,
					DisplayUtils.dp2px(this, 2f), 0, DisplayUtils.dp2px(this, 0f));
			mSetContainer.setLayoutParams(paramSetContainer);
			
			LinearLayout.LayoutParams paramSetContainer1 = new 
					LinearLayout.LayoutParams(mSetContainer1.getLayoutParams());
			paramSetContainer1.width = DisplayUtils.dp2px(this, 300f);
			paramSetContainer1.height = LayoutParams.WRAP_CONTENT;
			paramSetContainer1.setMargins(0, 0, 0, 0);
			mSetContainer1.setLayoutParams(paramSetContainer1);
			
			RelativeLayout.LayoutParams paramEyeOptionLayout = new 
					RelativeLayout.LayoutParams(eyeOptionLayout.getLayoutParams());
			paramEyeOptionLayout.width = DisplayUtils.dp2px(this, 300f);
			paramEyeOptionLayout.height = LayoutParams.WRAP_CONTENT;
			paramEyeOptionLayout.setMargins(0, DisplayUtils.dp2px(this, 2f),
					0, DisplayUtils.dp2px(this, 0f));
			paramEyeOptionLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"sets"));
			paramEyeOptionLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			eyeOptionLayout.setLayoutParams(paramEyeOptionLayout);
			
			RelativeLayout.LayoutParams paramTalkLayout = new 
					RelativeLayout.LayoutParams(button_talk_tip_layout.getLayoutParams());
			paramTalkLayout.width = DisplayUtils.dp2px(this, 300f);
			paramTalkLayout.height = LayoutParams.WRAP_CONTENT; 
			paramTalkLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramTalkLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"sets"));
			button_talk_tip_layout.setLayoutParams(paramTalkLayout);
			
		
			if(first_play_eye_tip_layout.getVisibility()==View.VISIBLE){
				first_play_eye_tip_layout.setVisibility(View.GONE);
			}
		}else{
			
			//布局变化
			mRelativeLayoutMenu.setBackgroundResource(
					MResource.getColorIdByNamecolor(this,"transparent"));
			mReLayoutSets.setBackgroundResource(
					MResource.getColorIdByNamecolor(this,"transparent"));
			
			LinearLayout.LayoutParams paramSetContainer = new 
					LinearLayout.LayoutParams(mSetContainer.getLayoutParams());
			paramSetContainer.width = DisplayUtils.dp2px(this, 300f);
			paramSetContainer.height = DisplayUtils.dp2px(this, 50f);
			paramSetContainer.gravity = Gravity.CENTER_HORIZONTAL;
			mSetContainer.setLayoutParams(paramSetContainer);
			
			LinearLayout.LayoutParams paramSetContainer1 = new 
					LinearLayout.LayoutParams(mSetContainer1.getLayoutParams());
			paramSetContainer1.width = DisplayUtils.dp2px(this, 300f);
			paramSetContainer1.height = DisplayUtils.dp2px(this, 50f);
			paramSetContainer1.gravity = Gravity.CENTER_HORIZONTAL;
			mSetContainer1.setLayoutParams(paramSetContainer1);
			
			RelativeLayout.LayoutParams paramEyeOptionLayout = new 
					RelativeLayout.LayoutParams(eyeOptionLayout.getLayoutParams());
			paramEyeOptionLayout.width = DisplayUtils.dp2px(this, 300f);
			paramEyeOptionLayout.height = LayoutParams.WRAP_CONTENT;
			paramEyeOptionLayout.setMargins(0, DisplayUtils.dp2px(this, 2f),
					0, DisplayUtils.dp2px(this, 15f));
			paramEyeOptionLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"layout_menu"));
			paramEyeOptionLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			eyeOptionLayout.setLayoutParams(paramEyeOptionLayout);
			
		
			if(first_play_eye_tip_layout.getVisibility()==View.VISIBLE){
				first_play_eye_tip_layout.setVisibility(View.GONE);
			}
			RelativeLayout.LayoutParams paramVideoTimerLayout = new 
					RelativeLayout.LayoutParams(mLayoutVideoTimer.getLayoutParams());
			paramVideoTimerLayout.width = DisplayUtils.dp2px(this, 300f);
			paramVideoTimerLayout.height = DisplayUtils.dp2px(this, 25f);
			paramVideoTimerLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramVideoTimerLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"layout_menu")); 
			mLayoutVideoTimer.setLayoutParams(paramVideoTimerLayout);
		}
	 }
		// Recorded after the layout is applied. Orientations other than portrait and landscape
		// change nothing but are still recorded here.
		screenOrientation = orientation; //记录flag
	}
    
    int screenOrientation;
    
    /**
     * 初始化图片token
     */
	private void initRecord() {
		McldLocalVideo localVideo = new McldLocalVideo();

	    // The image token is "p2_" plus 12 random characters. The video path joins the directory,
	    // "LocalVideo" and that token, e.g. <dir>/LocalVideop2_<12 chars>.mp4.
	    mImageToken = "p2_" + createRandomString(12);// p2_
		mTokenString="LocalVideo";
		
		
		localVideo.nickName = nickName;
	    localVideo.serialNumber = mSerialNumber;
	    localVideo.picAddress = mImageToken;
		localVideo.videoAddress = mTokenString;
		localDirectPath = storageDirectory + File.separator + mTokenString + mImageToken + ".mp4";
	}

    /**
     * Reacts to alarm broadcasts carrying a list of McldAlarmMsg under "bundle". Only "event"
     * messages for this serial number with click "1" and an uptime count toward the click
     * sequence.
     */
    class SnapReceiver extends BroadcastReceiver {
        @SuppressWarnings ({ "deprecation", "unchecked"})
        @Override
        public void onReceive(Context context, Intent intent) {
        int temp;
        List<McldAlarmMsg> msgg = (List<McldAlarmMsg>)intent.getExtras().getSerializable("bundle");
        if(msgg == null) return;
        McldAlarmMsg msg [] = (McldAlarmMsg[])msgg.toArray(new McldAlarmMsg[msgg.size()]);
        if(msg == null) return;

            for (temp = 0; temp < msg.length; temp++) {

                if (mSerialNumber.equalsIgnoreCase(msg[temp].getSn())
                         && msg[temp].getCode().equalsIgnoreCase("event")) {

           HashMap<String, String> msgMap = msg[temp].getHashMap();
		   // A message without a map ends the scan of the whole list, not just this message.
		   if(msgMap == null) break;
		   String click = msgMap.get("click");
		   if(click == null || !click.equals("1"))
			   continue;

           String uptime = msgMap.get("uptime");
		   if(uptime == null)
			   continue;

		   // Once mClickTimes is nonzero, this receiver ignores further clicks; nothing in this
		   // class sets it back to 0.
		   if(mClickTimes == 0)
		   {
		   		// mLastUpTime of 0 means no click is pending, so this click starts a new sequence
		   		// and records its uptime.
		   		if(mLastUpTime == 0)
		   		{
		   			mLastUpTime = Integer.parseInt(uptime);
	   				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
					try {
							// The 3-second wait leaves time for a second click to raise
							// mClickTimes before it is read into the intent below.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(McldActivityEyePlay.this,McldActivitySnapshot.class);
						intent.putExtra("SerialNumber", mSerialNumber);
						intent.putExtra("img_token", "p0_xxxxxxxxxx");
						intent.putExtra("FileName", "snapshot_latest");
						intent.putExtra("type", 1);
						intent.putExtra("spv", mSpv);
						intent.putExtra("click_times", mClickTimes);
						// This overrides the class given to the constructor, so
						// McldActivityClickSnapshot is the screen that opens.
						intent.setClass(McldActivityEyePlay.this, McldActivityClickSnapshot.class);

						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						// Cleared only after the launch, so clicks arriving during the wait are
						// treated as second clicks, not new sequences.
						mLastUpTime = 0;
					}
					});
					thread.start();
		   			break;
		   		}
	   			// A later click whose uptime is under 2000 units after the first marks a double
	   			// click, e.g. 10500 after 9000. One further apart changes nothing, and the pending
	   			// launch still runs.
	   			if( (Integer.parseInt(uptime) - mLastUpTime) < 2000)
        		{
	       			mClickTimes = 1;
	       			break;
        		}
		   }
           }
          }
        }
    }
}
