/*
 * Lets the user pick one of two talk modes and saves the choice in shared preferences under
 * "talk_model", as "talk" for the call layout or "phone" for the phone layout. init reads the
 * saved value to mark the current mode, and each click updates the screen and saves the new value.
 * A stored value other than "talk", including none at all, opens in phone mode.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.TextView;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

public class McldActivityTalkModel extends McldActivity {
    private AppCompatRadioButton phone_mode_readio,call_mode_readio;
    private AppCompatImageButton call_btn,phone_btn;
    private TextView call_text,phone_text;
    private View call_layout,phone_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this,"activity_talkmodel"));
        setActivityTitle(MResource.getStringValueByName(this, "mcs_speak_mode"));
        setActivityBackEvent();
        init();
    }

    /**
     * Must run after setContentView, because all the views are looked up in the loaded layout and
     * updataUi uses them.
     */
    public void init(){
        String talkmodel= (String) SharedPrefsUtils.getParam(this,"talk_model");
        call_mode_readio= (AppCompatRadioButton) findViewById(MResource.getViewIdByName(this,"call_mode_readio"));
        phone_mode_readio= (AppCompatRadioButton) findViewById(MResource.getViewIdByName(this,"phone_mode_readio"));

        call_layout=findViewById(MResource.getViewIdByName(this,"call_Layout"));
        phone_layout=findViewById(MResource.getViewIdByName(this,"phone_Layout"));

        call_btn= (AppCompatImageButton) findViewById(MResource.getViewIdByName(this,"call_btn"));
        phone_btn= (AppCompatImageButton) findViewById(MResource.getViewIdByName(this,"phone_btn"));

        call_text= (TextView) findViewById(MResource.getViewIdByName(this,"call_text"));
        phone_text= (TextView) findViewById(MResource.getViewIdByName(this,"phone_text"));



        call_layout.setOnClickListener(mOnClickListener);
        phone_layout.setOnClickListener(mOnClickListener);

        if ("talk".equals(talkmodel)){
            updataUi("call_layout");
        }else {//默认是phone 模式
            updataUi("phone_layout");
        }

    }

    /**
     * Clicks on the two layouts go through this listener. The call layout saves "talk", not
     * "call", which is the value init checks.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == call_layout) {
                updataUi("call_layout");
                SharedPrefsUtils.setParam(McldActivityTalkModel.this,"talk_model","talk");
            }else if (v == phone_layout) {
                updataUi("phone_layout");
               SharedPrefsUtils.setParam(McldActivityTalkModel.this,"talk_model","phone");
            }
        }
    };
    
    /**
     * "call_layout" selects call mode and "phone_layout" selects phone mode. Any other string
     * keeps the default, call mode. Each call-mode widget gets the opposite state of its
     * phone-mode twin, so exactly one mode is shown as chosen.
     */
    public void updataUi(String select){
        boolean iscallModel = true;
        if ("call_layout".equals(select)){
            iscallModel =true;
        }else if ("phone_layout".equals(select)){
            iscallModel=false;
        }
        call_mode_readio.setChecked(iscallModel);
        call_btn.setSelected(iscallModel);
        call_text.setSelected(iscallModel);

        phone_mode_readio.setChecked(!iscallModel);
        phone_btn.setSelected(!iscallModel);
        phone_text.setSelected(!iscallModel);
    }

}
