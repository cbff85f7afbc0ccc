/*
 * Drives a single push-to-talk session as a state machine over the field state, reacting to server
 * messages through the on* callbacks and answering through PTTService.sendMessage with numeric
 * codes. talkId holds the current session id, and 65535 means there is none. Invites and leave
 * requests are resent every 500 ms on the shared retryTimer, up to five sends each. Talk and
 * stop-talk requests count their sends in resendCount, and states 3 and 4 run a PollTask every 500
 * ms. A successful join arms a 3-second timer whose message TalkHandler turns into endSession
 * unless onSessionCreated clears joinPending first.
 */
package com.allador.ptt.connection;

import android.content.Context;

import com.allador.ptt.PTTService;
import com.allador.ptt.domain.FriendRequest;
import com.allador.ptt.net.AppConfig;
import com.allador.ptt.ui.MemberFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TalkManager {
	/**
	 * Static, so invite sequence numbers keep increasing across instances; startInvite stores the
	 * value from before the increment in pendingMembers[1].
	 */
	private static int sequenceCounter = 0;
	PTTService service;
	/**
	 * Counts talk and stop-talk sends. setState to 0, 1 or 2 resets it, while states 3 and 4 keep
	 * it, which lets requestTalk and requestStopTalk give up after three sends.
	 */
	private int resendCount = 0;
	private Timer pollTimer = null;
	/**
	 * Created as a daemon timer, so its thread does not keep the process alive.
	 */
	private final Timer retryTimer = new Timer(true); // one thread for all invite and leave retries
	private PollTask pollTask = null;

	private int pendingIndex = -1;

	/**
	 * 65535 marks "no session"; isTalking, checkTalkId, onTalkStart and endSession all test
	 * against it.
	 */
	public int talkId = 65535;
	public String sessionPeer;
	public boolean hasPeerSession = false;
	public String currentSpeaker;
	public static boolean contactUpdatePending = false;

	public TalkManager(Context c) {
		// The context must be the PTTService itself, otherwise the cast throws ClassCastException.
		service = (PTTService) c;
		handler = new TalkHandler(this);
	}

	/**
	 * Returns the contact name for peer if there is one, otherwise the text before its last '@'
	 * (for example, "u100@host" gives "u100"), and "" for null or empty input. A peer with no
	 * contact name and no '@' makes substring(0, -1) throw.
	 */
	private String getDisplayName(String peer) {
		System.out.println(">>>>id>>" + peer);
		if (!"".equals(peer) && peer != null) {
			String displayName = FriendRequest.GetContactNameByID(peer,
					MemberFragment.contacts);
			if (displayName == null) {
				int atIndex = peer.lastIndexOf('@');
				displayName = peer.substring(0, atIndex);
			}
			return displayName;
		} else {
			return "";
		}
	}

	/**
	 * Sends the invite (code 0x20), and TalkRetryTask calls this again 500 ms later as long as
	 * state is still 5. Calls with joinRetryCount 0 through 4 each send, so five invites go out,
	 * and the sixth call returns to state 0 and resets the count. A null or empty pendingMembers
	 * also ends at state 0.
	 */
	final void retryMemberInvite() {
		if (pendingMembers == null || pendingMembers.length <= 0
				|| joinRetryCount >= 5) {
			setState(0);
			joinRetryCount = 0;
		} else {
			service.sendMessage(0x20, 0, pendingMembers);
			setState(5);
			joinRetryCount++;
			retryTimer.schedule(new TalkRetryTask(this), 500L);
		}
	}

	/**
	 * Each call sends leave code 36 and increments stopRetryCount. Calls one to four schedule a
	 * LeaveRetryTask 500 ms later; the fifth call instead clears talkId, returns to state 0,
	 * refreshes the view and logs the end of the session.
	 */
	final void sendLeaveRequest() {
		service.sendMessage(36, 0, AppConfig.userId, "" + talkId);
		stopRetryCount++;
		if (stopRetryCount < 5) {
			retryTimer.schedule(new LeaveRetryTask(this), 500L);
		} else {
			stopRetryCount = 0;
			talkId = 65535;
			TalkManager.contactUpdatePending = true;
			setState(0);
			service.sendViewUpdate();
			service.logger.logEvent("\u4f1a\u8bdd\u7ed3\u675f", AppConfig.eventTypeIncoming);
		}
	}

	private Timer joinTimeoutTimer;
	private TimerTask joinTimeoutTask;

	/**
	 * Creates the timer lazily and schedules only when no task is pending, so repeated calls keep
	 * a single 3-second timeout.
	 */
	private void startJoinTimeout() {
		if (joinTimeoutTimer == null) {
			joinTimeoutTimer = new Timer();
		}
		if (joinTimeoutTask == null) {
			joinTimeoutTask = new JoinTimeoutTask(this);
			joinTimeoutTimer.schedule(joinTimeoutTask, 3000L);
		}
	}

	/**
	 * Cancels the whole Timer, not just the task. A cancelled Timer cannot schedule again, so it
	 * is set to null for startJoinTimeout to recreate.
	 */
	final void cancelJoinTimeout() {
		if (joinTimeoutTimer != null) {
			joinTimeoutTimer.cancel();
			joinTimeoutTimer = null;
		}
		if (joinTimeoutTask != null) {
			joinTimeoutTask.cancel();
			joinTimeoutTask = null;
		}
	}

	/**
	 * Returns the fields to idle directly, without going through setState, so no view update is
	 * sent and polling and resendCount are left as they are.
	 */
	public void reset() {
		talkId = 65535;
		state = 0;
		sessionPeer = null;
		currentSpeaker = null;
		service.pauseAudio();
	}

	/**
	 * A repeated state is ignored. States 0, 1 and 2 refresh the view, reset resendCount and stop
	 * polling; state 0 also pauses audio and clears the speaker. States 3 and 4 start polling and
	 * return early. Any other value, such as 5 or 6, is only stored.
	 */
	public void setState(int s) {
		if (state == s) {
			return;
		}
		state = s;
		switch (s) {
		case 1:
			break;
		case 2:
			break;
		case 0:
			service.pauseAudio();
			currentSpeaker = null;
			break;
		case 3:
		case 4:
			startPolling();
			return;
		default:
			return;
		}
		service.sendViewUpdate();
		resendCount = 0;
		stopPolling();
	}

	/**
	 * Goes idle when the server's id matches ours but there is no session or the reported state
	 * differs from ours. When the ids differ, it also clears talkId.
	 */
	public void checkTalkId(int id, int state) {
		if (id == talkId) {
			if (talkId == 65535) {
				setState(0);
			} else if (state != this.state) {
				setState(0);
			}
		} else {
			talkId = 65535;
			setState(0);
		}
	}

	/**
	 * errcode 0 grants the floor: the manager enters state 1 with this user as speaker, and a
	 * repeated ack in state 1 is ignored. A failure returns to idle and plays prompt 3, unless the
	 * manager is listening in state 2.
	 */
	public void onTalkResponse(int errcode, ArrayList<String> args) {
		if (errcode == 0) {
			System.out.println("Talk response OK, start talking");
			if (1 == state) {
				System.out.println("duplicated talk ack ............");
			} else {
				service.resumeAudio();
				currentSpeaker = AppConfig.userId;
				setState(1);
			}
		} else if (2 != getState()) {
			System.out.println("Talk response Fail");
			setState(0);
			service.playPrompt(3);
		}
	}

	private int joinRetryCount = 0;
	private int stopRetryCount = 0;
	String[] pendingMembers = null;
	int state = 0;
	TalkHandler handler;

	/**
	 * pendingMembers becomes [userId, sequence, sessionId, members...]; for example, two members
	 * give an array of length 5. The invite is sent only from state 0; in any other state the list
	 * is just stored.
	 */
	public void startInvite(int sessionId, String[] members) {
		pendingMembers = new String[members.length + 3];
		pendingMembers[0] = AppConfig.userId;
		pendingMembers[1] = String.format("%d", sequenceCounter++);
		pendingMembers[2] = String.format("%d", sessionId);
		for (int i = 0; i < members.length; ++i) {
			pendingMembers[i + 3] = members[i];
		}
		joinRetryCount = 0;
		if (getState() == 0) {
			setState(5);
			retryMemberInvite();
		}
	}

	public void onTalkStopResponse(ArrayList<String> args) {
		if (getState() != 0) {
			System.out.println("Talk stop");
			setState(0);
		} else {
			System.out.println("duplicated stop talk ack ............");
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * Set when a join succeeds, and cleared by onSessionCreated or by the timeout handler;
	 * TalkHandler ends the session only while this is true.
	 */
	boolean joinPending = false;

	/**
	 * Acts only while inviting (state 5), and is skipped when errcode is 1 while idle with a
	 * session. Leaving state 5 stops the TalkRetryTask resends. On success it takes the new talkId
	 * from args[2], sets joinPending and starts the 3-second timeout.
	 */
	public void onJoinResponse(int errcode, ArrayList<String> args) {
		if (1 != errcode || getState() != 0 || 65535 == talkId) {
			if (state == 5) {
				setState(0);
				if (errcode == 0) {
					talkId = Integer.parseInt(args.get(2));
					joinPending = true;
					startJoinTimeout();
				} else {
					talkId = 65535;
				}
				service.sendViewUpdate();
			}
		}
	}

	/**
	 * args must hold exactly three entries, with the speaker at index 2. From idle or state 3 it
	 * starts listening, acks code 27 with 0 and enters state 2. In state 2 it only acks again, and
	 * in any other state it answers 27 with 1.
	 */
	public void onTalkNotify(ArrayList<String> args) {
		if (3 != args.size()) {
			System.out.println(" talk notify error............");
		} else if (getState() == 0) {
			service.startListening();
			service.sendMessage(27, 0, AppConfig.userId, "" + talkId);
			currentSpeaker = args.get(2);
			pendingIndex = -1;
			setState(2);
		} else if (2 == getState()) {
			System.out.println("duplicated talk notify ............");
			service.sendMessage(27, 0, AppConfig.userId, "" + talkId);
		} else if (3 == getState()) {
			service.startListening();
			service.sendMessage(27, 0, AppConfig.userId, "" + talkId);
			currentSpeaker = args.get(2);
			pendingIndex = -1;
			setState(2);
		} else {
			service.sendMessage(27, 1, AppConfig.userId, "" + talkId);
		}
	}

	public int getTalkId() {
		return talkId;
	}

	/**
	 * args[1] is the session id and args[3] the peer. With no session it adopts the id, acks code
	 * 35 with 0 and logs. The same id only gets a repeated ack, while a different id is answered
	 * 35 with 1 and the contacts are cleared.
	 */
	public void onTalkStart(int sequence, ArrayList<String> args) {
		int _talkId = Integer.parseInt(args.get(1));
		if (talkId == 65535) {
			talkId = _talkId;
			setState(0);
			service.sendMessage(35, 0, AppConfig.userId, "" + _talkId);
			sessionPeer = args.get(3);
			hasPeerSession = true;
			TalkManager.contactUpdatePending = true;
			service.sendViewUpdate();
			service.logger.logEvent(getDisplayName(this.sessionPeer) + "  \u548c\u6211\u5efa\u7acb\u4f1a\u8bdd",
					AppConfig.eventTypeIncoming);
		} else if (talkId == _talkId) {
			service.sendMessage(35, 0, AppConfig.userId, "" + _talkId);
		} else {
			service.sendMessage(35, 1, AppConfig.userId, "" + _talkId);
			service.setContacts(null);
		}
	}

	public void onCallerStop(ArrayList<String> args) {
		service.pauseAudio();
		service.sendMessage(31, 0, AppConfig.userId, "" + talkId);
		System.out.println("caller stop");
		setState(0);
	}

	/**
	 * Sends at most three times: calls with resendCount 0, 1 and 2 send code 20 and enter state 3,
	 * which starts polling. The fourth call goes idle, which resets the count.
	 */
	public void requestTalk() {
		if (resendCount != 0 && 3 <= resendCount) {
			System.out.println("********** startTalkRequest resend = 3*******");
			setState(0);
		} else {
			service.sendMessage(20, 0, AppConfig.userId, "" + talkId);
			setState(3);
			resendCount++;
		}
	}
	
	

	
  public void onSessionEnd(int errcode, ArrayList<String> args) {
    // talkId is cleared before setState(0), so the view update that setState sends already shows
    // no session.
    this.talkId = 65535;
    setState(0);
    TalkManager.contactUpdatePending = true;
    service.sendViewUpdate();
    service.logger.logEvent("\u4f1a\u8bdd\u7ed3\u675f", AppConfig.eventTypeIncoming);
  }

	/**
	 * Checks the service's state, not this manager's; anything other than 2 just goes idle.
	 * Otherwise audio pauses and, as in requestTalk, up to three stop requests (code 24) are sent
	 * before it gives up.
	 */
	public void requestStopTalk() {
		if (2 != service.getState()) {
			setState(0);
			return;
		}
		service.pauseAudio();

		if (3 <= resendCount) {
			System.out.println("********** stopTalkRequest resend = 3*******");
			setState(0);
			return;
		}
		service.sendMessage(24, 0, AppConfig.userId, "" + talkId);
		setState(4);
		resendCount++;
	}

	public boolean isTalking() {
		return talkId != 65535;
	}

	/**
	 * stopRetryCount is reset so the leave request gets all five sends, then state 6 is set.
	 * Without a session, only the join timeout is cancelled.
	 */
	public void endSession() {
		cancelJoinTimeout();
		if (talkId != 65535) {
			stopRetryCount = 0;
			sendLeaveRequest();
			setState(6);
		}
	}

	/**
	 * Requires exactly three args, with the session id at index 1 and the member at index 2. It
	 * acks code 39 echoing both, then removes that member from the contacts.
	 */
	public void onMemberLeft(int sequence, ArrayList<String> args) {
		if (args != null) {
			if (args.size() == 3) {
				int _talkId = Integer.parseInt(args.get(1));
				String whoSends = args.get(2);
				service.sendMessage(39, 0, AppConfig.userId, "" + _talkId,
						whoSends);
				service.removeContact(whoSends);
			}
		}
	}

	/**
	 * Only one timer and one task exist at a time; the PollTask first runs after 500 ms and then
	 * every 500 ms until stopPolling.
	 */
	public void startPolling() {
		if (pollTimer == null) {
			pollTimer = new Timer();
			if (pollTask == null) {
				pollTask = new PollTask(this);
				pollTimer.schedule(pollTask, 500L, 500L);
			}
		}
	}

	/**
	 * Acts only when args[1] matches our talkId. It adds the member at args[2], acks code 43,
	 * records the member as sessionPeer, and clears joinPending so that a later join-timeout
	 * message is ignored. The log entry is skipped when the member is this user.
	 */
	public void onSessionCreated(int sequence, ArrayList<String> args) {
		if (args != null) {
			if (args.size() == 3) {
				int _talkId = Integer.parseInt(args.get(1));
				String msisdn = args.get(2);
				if (talkId == _talkId) {
					service.addContactByName(msisdn);
					service.sendMessage(43, 0, AppConfig.userId, "" + _talkId,
							msisdn);
					sessionPeer = msisdn;
					if (!sessionPeer.equals(AppConfig.userId)) {
						service.logger.logEvent("\u6211\u548c"
								+ getDisplayName(this.sessionPeer) + "\u521b\u5efa\u4f1a\u8bdd",
								AppConfig.eventTypeOutgoing);
					}
					hasPeerSession = true;
					TalkManager.contactUpdatePending = true;
					service.sendViewUpdate();
					joinPending = false;
				}
			}
		}
	}

	/**
	 * Cancels and clears both the task and the timer, so the next startPolling builds fresh ones.
	 */
	public void stopPolling() {
		if(pollTask != null){
		pollTask.cancel();
		pollTask = null;
		}
		if(pollTimer != null){
		pollTimer.cancel();
		pollTimer = null;
		}
	}

	/**
	 * args[2] must parse as an integer, otherwise NumberFormatException is thrown before the ack
	 * with code 45 is sent. setState(0) runs while talkId still holds the old id, so the explicit
	 * sendViewUpdate that follows is the one that shows no session.
	 */
	public void onSessionClosed(int sequence, ArrayList<String> args) {
		if (args != null) {
			if (args.size() == 3) {
				int _talkId = Integer.parseInt(args.get(1));
				Integer.parseInt(args.get(2));
				service.sendMessage(45, 0, AppConfig.userId, "" + _talkId);
				setState(0);
				talkId = 65535;
				TalkManager.contactUpdatePending = true;
				service.sendViewUpdate();
				service.logger.logEvent("\u4f1a\u8bdd\u7ed3\u675f", AppConfig.eventTypeIncoming);
			}
		}
	}
}
