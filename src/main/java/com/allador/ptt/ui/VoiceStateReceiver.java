/*
 * Passes voice and local-data broadcasts to the talking fragment. Voice updates and stops drive
 * the meter, a switch to page 1 prepares the talk list, and local-data intents store values on the
 * fragment.
 */
package com.allador.ptt.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VoiceStateReceiver extends BroadcastReceiver {
    final TalkingFragment fragment;

    VoiceStateReceiver(TalkingFragment f) {
        this.fragment = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.allador.update.voice".equals(action)) {
            int voice = intent.getIntExtra("voice", -1);
            fragment.showVoiceLevel(voice);
        } else if ("com.allador.stop.voice".equals(action)) {
            fragment.hideVoiceLevel();
        } else if ("com.allador.viewpager.change".equals(action)) {

            int page = intent.getIntExtra("page", -1);
            if (page == 1) {
               fragment.prepareTalkList();
            }

        } else if ("com.allador.update.localdata".equals(action)) {
            // groupPosition also acts as a selector. At -1, childPosition is read as an int array
            // into soundIds; any other value, including the default 0, reads it as an int into
            // voiceMaxLevel.
            fragment.voiceLevel = intent.getIntExtra("groupPosition", 0);
            if (fragment.voiceLevel == -1) {
                fragment.soundIds = intent.getIntArrayExtra("childPosition");
            } else {
                fragment.voiceMaxLevel = intent.getIntExtra("childPosition", 0);
            }
        }
    }

}
