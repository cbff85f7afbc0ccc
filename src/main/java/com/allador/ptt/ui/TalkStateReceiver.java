/*
 * Redraws the talk screen whenever its broadcast arrives, reading network, login, talk-group,
 * creator and speaker state from the fragment's service. The checks follow a fixed order: network
 * state 0 or 1 comes first, then login state 0, and only login state 4 reaches the talk-group
 * logic. Any other login state shows the re-login text. Within state 4 the receiver also fires any
 * pending tone and contact-state broadcast, then chooses between no group, a group whose creator
 * is talkTagA, and a session in which the speaker decides the button and the texts.
 */
package com.allador.ptt.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.allador.main.R;
import com.allador.ptt.PTTMainActivity;

class TalkStateReceiver extends BroadcastReceiver{
	final TalkingFragment fragment;

	TalkStateReceiver(TalkingFragment f) {
		this.fragment = f;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// All values are read before a branch is chosen, so every branch sees one snapshot of the
		// service. isSelf is derived from the speaker id even when it goes unused.
		int netState = this.fragment.service.getState();
		int loginState = this.fragment.service.getLoginState();
		int talkId = this.fragment.service.getTalkStatus();
		String creatorId = this.fragment.service.getSessionPeer();
		String speakerId = this.fragment.service.getCurrentSpeaker();
		boolean isSelf = this.fragment.service.isCurrentUser(speakerId);
                
		System.out.println(">>>>>>>>>recvboradcast>>>BROADCAST_UPDATE_VIEW>>>>>>>>>>.");
		
		// For example, netState 0 with loginState 4 still lands here, because network state is
		// checked first. The button is disabled and the voice meter hidden.
		if (0 == netState) {
                  ((PTTMainActivity)this.fragment.getActivity()).updateState(this.fragment.getString(R.string.ptt_net_is_close), 1);
                  
                        fragment.talkTextView1.setText("");
			fragment.talkTextView2.setText("");
			fragment.talkButton.setEnabled(false);
			fragment.talkButton.setBackgroundResource(R.drawable.btn_talk_idle);
			fragment.hideVoiceLevel();

		} else if (1 == netState) {
			((PTTMainActivity)this.fragment.getActivity()).updateState(this.fragment.getString(R.string.ptt_net_is_recovery), 1);
			
                        // Network state 1 clears the texts and disables talking just as state 0
                        // does; only the status message differs.
                        fragment.talkTextView1.setText("");
                        fragment.talkTextView2.setText("");
			fragment.talkButton.setEnabled(false);
			fragment.talkButton.setBackgroundResource(R.drawable.btn_talk_idle);
			fragment.hideVoiceLevel();

		} else if (0 == loginState) {
			((PTTMainActivity)this.fragment.getActivity()).updateState(this.fragment.getString(R.string.ptt_mainactivity_disconnect), 1);
			
                        // Login state 0 is reached only when network state is neither 0 nor 1, and
                        // talking stays disabled.
                        fragment.talkTextView1.setText("");
                        fragment.talkTextView2.setText("");
			fragment.talkButton.setEnabled(false);
			fragment.talkButton.setBackgroundResource(R.drawable.btn_talk_idle);
			fragment.hideVoiceLevel();

		} else if (4 == loginState) {
			((PTTMainActivity)this.fragment.getActivity()).updateState(this.fragment.getString(R.string.ptt_talk_idle_state), 0);

			// The tone plays at most once per pending flag. Sound id 1 plays at half volume on both
			// channels without looping, and then the flag is cleared so later idle refreshes stay
			// silent.
			if (this.fragment.service.isTonePending()) {
				fragment.soundPool.play(1, 0.5f, 0.5f, 0, 0, 1);
				this.fragment.service.clearTonePending();	
			}

			// A pending contact update becomes one com.allador.update.contactstate broadcast and
			// is then cleared, so repeated idle refreshes send it only once.
			if (this.fragment.service.isContactUpdatePending()) {
				Intent intent1 = new Intent("com.allador.update.contactstate");
				this.fragment.service.sendBroadcast(intent1);
				this.fragment.service.clearContactUpdatePending();
			}

			// 65535 means no talk group is active
			if (65535 == talkId) {
				fragment.hideVoiceLevel();
				// With no group active, null is handed to the service's setContacts. Both texts
				// get the no-talk prompt in one shared colour.
				this.fragment.service.setContacts(null);
				
                                fragment.talkTextView1.setText(this.fragment.getString(R.string.ptt_talk_no_talk));
                                fragment.talkTextView2.setText(this.fragment.getString(R.string.ptt_talk_click_contact_create_talk));
                                fragment.talkTextView2.setTextColor(Color.parseColor("#45C01A"));
				fragment.talkTextView1.setTextColor(Color.parseColor("#45C01A"));
				// With no group there is nothing to talk into, so the button is disabled with the
				// idle background.
				fragment.talkButton.setEnabled(false);
				fragment.talkButton.setBackgroundResource(R.drawable.btn_talk_idle);
			} else if (fragment.talkTagA == creatorId) {
				((PTTMainActivity)this.fragment.getActivity()).updateState(this.fragment.getString(R.string.ptt_talk_create_talk_success), 1);
				
                                // Reached when creatorId is talkTagA. The success status is shown
                                // with both texts blank and the button disabled, and the voice
                                // meter is left as it is.
                                fragment.talkTextView1.setText("");
                                fragment.talkTextView2.setText("");
				fragment.talkButton.setEnabled(false);
				fragment.talkButton.setBackgroundResource(R.drawable.btn_talk_idle);
			}
			else {
				
				((PTTMainActivity)this.fragment.getActivity()).updateState(this.fragment.getString(R.string.ptt_talk_create_talk_success1) + this.fragment.resolveContactName(creatorId), 1);
                                // The order matters: the talkTagB check runs before isSelf. A
                                // talkTagB speaker therefore shows the idle text and an enabled
                                // button even when isSelf would also hold.
                                if(fragment.talkTagB == speakerId){
                                    // Reached for any other creator, and the speaker decides the
                                    // rest. When the speaker is talkTagB, the no-one-talking
                                    // prompt is shown, the meter is hidden and the button is
                                    // enabled with the ready background.
                                    fragment.hideVoiceLevel();
                                    
                                    fragment.talkTextView1.setText(this.fragment.getString(R.string.ptt_talk_no_persion_talking));
                                    fragment.talkTextView2.setText(this.fragment.getString(R.string.click_btn_to_talk));
                                    fragment.talkTextView2.setTextColor(Color.parseColor("#FF60AF"));
                                    fragment.talkTextView1.setTextColor(Color.parseColor("#FF60AF"));
                                    fragment.talkButton.setEnabled(true);				
                                    fragment.talkButton.setBackgroundResource(R.drawable.btn_talk_idle_ok);
                                    
                                }
                                else if(isSelf){
                                        
                                    // Branch where isSelf is true for the speaker id. The button
                                    // stays enabled and a notification names the creator.
                                    fragment.talkTextView1.setText("");
                                    fragment.talkTextView2.setText(this.fragment.getString(R.string.ptt_talk_me_talking));
                                    fragment.talkTextView2.setTextColor(Color.parseColor("#FF60AF"));
                                    fragment.talkTextView1.setTextColor(Color.parseColor("#FF60AF"));
                                    // The talkTagB and isSelf branches both enable the button with
                                    // btn_talk_idle_ok. Only the third branch disables it.
                                    fragment.talkButton.setEnabled(true);
                                    fragment.talkButton.setBackgroundResource(R.drawable.btn_talk_idle_ok);
                                    this.fragment.service.logger.logEvent(this.fragment.resolveContactName(creatorId) + "  在听我讲话", 1);
                                }
                                else {
                                    
                                                                        
                                    // Another person is the speaker. Their name is shown, the
                                    // button is disabled, and a notification names them.
                                    fragment.talkTextView1.setText(this.fragment.resolveContactName(speakerId) + this.fragment.getString(R.string.ptt_talk_other_talking));  
                                    fragment.talkTextView2.setText("");
                                    fragment.talkTextView2.setTextColor(Color.parseColor("#FF60AF"));
                                    fragment.talkTextView1.setTextColor(Color.parseColor("#FF60AF"));
                                    // Talking is disabled while another person speaks.
                                    // resolveContactName turns the speaker id into the name that
                                    // is shown and logged.
                                    fragment.talkButton.setEnabled(false);
                                    fragment.talkButton.setBackgroundResource(R.drawable.btn_talk_idle);	
                                    this.fragment.service.logger.logEvent(this.fragment.resolveContactName(speakerId) + "  在讲话", 0);
                                    System.out.println(">>>>>>>ttt>>>>>>>>");
                                }
			}

		} else {
			((PTTMainActivity)this.fragment.getActivity()).updateState(this.fragment.getString(R.string.ptt_net_is_relogining), 1);
			
                        // Any other login state while the network is up shows the re-login
                        // message. Unlike the first three branches, this one does not call
                        // hideVoiceLevel.
                        fragment.talkTextView1.setText("");
                        fragment.talkTextView2.setText("");
			fragment.talkButton.setEnabled(false);
			fragment.talkButton.setBackgroundResource(R.drawable.btn_talk_idle);
		}
	}

}
