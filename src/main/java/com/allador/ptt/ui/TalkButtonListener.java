/*
 * Toggles talking on a tap, choosing the action by the service's talk index. At index 0 it
 * requests to talk only when isSpeaking is true; at index 1 it asks to stop. Each path sets the
 * button's background image.
 */
package com.allador.ptt.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.allador.main.R;

class TalkButtonListener implements View.OnClickListener {
	final TalkingFragment fragment;
	
	TalkButtonListener(TalkingFragment instance) {
		fragment = instance;
	}
	
	@Override
	public void onClick(View v) {
		SharedPreferences prefs = fragment.getActivity().getSharedPreferences(
				"loginactivity",
				Context.MODE_PRIVATE);
		String user = prefs.getString("loginName", "");
		// Talk indexes other than 0 and 1 do nothing.
		switch(fragment.service.getTalkIndex()){
		   case 0:
		   {
			   System.out.println("****talk request***** ");

			   // When isSpeaking is false, no request is sent and the button only shows the idle
			   // image.
			   if (fragment.service.isSpeaking()) {
				   fragment.talkButton.setBackgroundResource(R.drawable.btn_talk_idle_ok);
				   fragment.service.requestTalk();
			   }
			   else {
				   fragment.talkButton.setBackgroundResource(R.drawable.btn_talk_idle);
			   }
			   break;
		   }
		   case 1:
		   {
			   // stop talking
			   System.out.println("****stop talk request***** ");

			   fragment.service.requestStopTalk();

			   fragment.talkButton.setBackgroundResource(R.drawable.btn_talk_idle);
		   }
		}
	}
}
