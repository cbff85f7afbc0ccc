/*
 * Turns the messages posted by MediaButtonReceiver into actions, reading the key code from the
 * message bundle. A single click of next, previous, play/pause or hook goes to the receiver's
 * handleKeyPress. A double click of play/pause or hook sets doubleClickPending and then starts
 * ScreenService or calls the shared DoubleClickActionHandler. Long presses are only logged.
 */
package com.allador.headset;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.allador.screenservice.ScreenService;

@SuppressWarnings("deprecation")
class MediaKeyHandler extends Handler {
	final MediaButtonReceiver receiver;

	MediaKeyHandler(MediaButtonReceiver receiver) {
		this.receiver = receiver;
	}

    /**
     * 判断处于哪种状态下 选择哪个动作
     *
     */
	@Override
    public void handleMessage(Message msg){
    	// A missing key_code reads as 0, which matches no case and is ignored.
    	Bundle b = msg.getData();
        switch(msg.what){
        case MediaButtonReceiver.MSG_SINGLE_CLICK:     
        	switch (b.getInt("key_code")) {
    		case KeyEvent.KEYCODE_MEDIA_NEXT:
    			System.out.println("=====KEYCODE_MEDIA_NEXT===========");   
    			this.receiver.handleKeyPress();
    			break;
    		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
    			System.out.println("=====KEYCODE_MEDIA_PREVIOUS===========");
    			this.receiver.handleKeyPress();
    			break;
    		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
    			System.out.println("=====KEYCODE_MEDIA_PLAY_PAUSE===========");
    			this.receiver.handleKeyPress();
    			break;
    		case KeyEvent.KEYCODE_HEADSETHOOK:
    			System.out.println("==========KEYCODE_HEADSETHOOK===========");
    			this.receiver.handleKeyPress();
    			break;
    		default:

    			break;

    		}
        break;
        case MediaButtonReceiver.MSG_DOUBLE_CLICK:
        	switch (b.getInt("key_code")) {
    		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
    		case KeyEvent.KEYCODE_HEADSETHOOK:
    			// The flag makes the next handleKeyPress clear it and skip its single-click
    			// action.
    			MediaButtonReceiver.doubleClickPending = true;
    			System.out.println("=========线控双击事件=============");
    			// Choice 0 starts ScreenService if "lock" is on (default true); any other value
    			// goes to the double-click handler, which the receiver creates before posting any
    			// message.
    			int doubleSpinnerDefault = this.receiver.settings.getInt("doubleclick_spinnerDefault", 0);
    			if (doubleSpinnerDefault == 0) {
    				SharedPreferences preferences = 
    						this.receiver.context.getSharedPreferences("preference_file", Context.MODE_PRIVATE);
    				boolean locked = preferences
    						.getBoolean("lock", true);
    				if (locked) {
    					this.receiver.context.startService(new Intent(this.receiver.context,
    							ScreenService.class));
    				}
    			} else {
    				MediaButtonReceiver.doubleClickHandler.handleClick();
    			}
    			break;
    		default:
    			break;
    		}
        break;
        case MediaButtonReceiver.MSG_LONG_PRESS:        	
        	switch (b.getInt("key_code")) {
    		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
    		case KeyEvent.KEYCODE_HEADSETHOOK:
    			System.out.println("===========线控长按事件===========");
    			break;
    		}
        	break;
        default:
        	super.handleMessage(msg);
        	break;
        }
    }
}
