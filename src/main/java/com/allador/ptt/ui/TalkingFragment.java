/*
 * Holds the push-to-talk screen: a talk button, speaker text and an animated voice-level bar. On
 * its first run, onCreateView creates the sound pool and two broadcast receivers. The voice
 * receiver is registered for four actions, and the view receiver for one through initTalkButton.
 * onDestroy unregisters both receivers and releases the pool. Speaker ids are turned into names
 * through MemberFragment's static contacts list.
 */
package com.allador.ptt.ui;

import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.allador.main.R;
import com.allador.ptt.PTTService;
import com.allador.ptt.PttApplication;
import com.allador.ptt.domain.FriendRequest;

import java.util.ArrayList;

public class TalkingFragment extends Fragment {
    private PttApplication app;

    Button talkButton = null;
    TextView talkTextView1;
    TextView talkTextView2;
    private View voiceView;

    private View rootView;

    private TextView voiceTextView;

    private TalkStateReceiver viewReceiver;
    private VoiceStateReceiver voiceReceiver;

    PTTService service = null;

    private int pressState = 0;

    private String lastSpeaker = "";

    /**
     * Holds the target of the last scale animation; the next animation starts from it, so the bar
     * moves on from where it stopped.
     */
    float currentScale;

    /**
     * Scales only vertically, pivoting at the horizontal center and the bottom edge, so the bar
     * grows and shrinks upward from its base. fillAfter keeps the final height after the 200 ms
     * run ends.
     */
    private ScaleAnimation createScaleAnimation(float fromY, float toY) {
        currentScale = toY;
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, fromY, toY,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 1.0f);

        animation.setDuration(200);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * An empty or null id gives ''. Otherwise it returns the name from the contacts list or, if
     * none matches, the id up to its last '@', e.g. 'u7@host' gives 'u7'. An unmatched id with no
     * '@' makes substring(0, -1) throw.
     */
    String resolveContactName(String speaker) {
        System.out.println(">>>>id>>" + speaker);
        // equals is called on the literal, so a null speaker reaches the null check without
        // throwing.
        if ("".equals(speaker) || speaker == null)
            return "";
        else {
            String name = FriendRequest.GetContactNameByID(speaker, MemberFragment.contacts);
            if (name == null) {
                int pos = speaker.lastIndexOf('@');
                return speaker.substring(0, pos);
            }
            return name;
        }
    }

    /**
     * Maps the level to a height as (level - 10) / 25, e.g. level 35 gives the full height 1.0 and
     * level 20 gives 0.4.
     */
    void showVoiceLevel(int level) {
        voiceView.setVisibility(View.VISIBLE);
        voiceView.startAnimation(createScaleAnimation(currentScale, (level - 10) / 25.0f));
    }

    static final String talkTagA = null;
    static final String talkTagB = null;

    private void initTalkButton() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.allador.update.view");
        // viewReceiver must already exist here; onCreateView creates it before calling this
        // method.
        getActivity().registerReceiver(viewReceiver, filter);

        talkButton = (Button) rootView.findViewById(R.id.talking_button);
        talkButton.setOnClickListener(new TalkButtonListener(TalkingFragment.this));

    }

    int[] soundIds;
    SoundPool soundPool;

    int voiceMaxLevel;
    int voiceLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PttApplication.getInstance();
        service = ((PttApplication) getActivity().getApplicationContext())
                .getPttService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // One pool per fragment, with up to 10 streams on the system audio stream; the sound is
        // loaded with priority 1.
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            soundPool.load(getActivity(), R.raw.imreceive, 1); // set priority to 1
        }

        // registered once for the fragment's life: onDestroy unregisters them
        if (voiceReceiver == null) {
            viewReceiver = new TalkStateReceiver(TalkingFragment.this);
            voiceReceiver = new VoiceStateReceiver(TalkingFragment.this);

            // now we begin to listen voice changing events
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.allador.viewpager.change");
            filter.addAction("com.allador.update.localdata");
            filter.addAction("com.allador.update.voice");
            filter.addAction("com.allador.stop.voice");
            getActivity().registerReceiver(voiceReceiver, filter);
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_talking, container, false);
            talkTextView1 = (TextView) rootView.findViewById(R.id.talk_text1);
            talkTextView2 = (TextView) rootView.findViewById(R.id.talk_text2);

            voiceTextView = (TextView) rootView.findViewById(R.id.voice);
            voiceView = rootView.findViewById(R.id.voice);

            initTalkButton();
        }

        // make sure the view has no superview
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Detaches the kept view from its previous parent so it can be added to the new container;
        // this clears all of that parent's children.
        if (parent != null)
            parent.removeAllViewsInLayout();
        return rootView;
    }

    final void prepareTalkList() {
        new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        System.out.println(">>>>>>>>>>>TalkingFragment onDestroy>>>>>>>>>>>");
        // Both receivers are unregistered and the pool released here, pairing with the one-time
        // setup in onCreateView.
        getActivity().unregisterReceiver(voiceReceiver);
        getActivity().unregisterReceiver(viewReceiver);
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        System.out.println(">>>>>>>>>>>TalkingFragment onResume>>>>>>>>>>>");
        service.markStarted();
        super.onResume();
    }

    /**
     * clearAnimation drops the held final scale before the bar is hidden.
     */
    final void hideVoiceLevel() {
        voiceView.clearAnimation();
        voiceView.setVisibility(View.GONE);
    }
}
