/*
 * Dispatches server messages on the PTT service's handler. Each message carries a command id in
 * what, a session id in arg1 and a byte payload in obj. The payload is split into an argument list
 * whose first field must equal AppConfig.userId, or the message is dropped. Accepted messages
 * other than type 3 reset the session manager's heartbeat counters and restart the heartbeat
 * timer. The command id then selects a handler in the session manager, talk manager, or the SMS,
 * friend and speed-test helpers.
 */
package com.allador.ptt;

import android.os.Handler;
import android.os.Message;

import com.allador.ptt.connection.FriendNotifier;
import com.allador.ptt.connection.SmsHandler;
import com.allador.ptt.connection.SpeedTest;
import com.allador.ptt.net.AppConfig;

import java.util.ArrayList;

class ServiceMessageHandler extends Handler {
	final PTTService service;
	ServiceMessageHandler (PTTService s) {
		service = s;
	}
	
	@Override
	public void handleMessage(Message message) {
		byte[] bytes = (byte[]) message.obj;
		int session_id = message.arg1;
		// the command id arrives as a signed byte
		int command_id = message.what < 0 ? message.what + 256 : message.what;

		ArrayList<String> argList = new ArrayList<String>();
        // The service's splitBytes fills argList from the payload, with '\0' as the field
        // separator.
        service.splitBytes(bytes, argList, '\0');

        for ( int i = 0; i < argList.size(); i ++ )
        {
            System.out.println("**********["+argList.get(i)+"]*******");
        }

        String strLog = "Recv msg["+command_id+"]["+session_id+"]: ";
        for ( String item : argList )
        {
            strLog += ", " + item;
        }
        
        // An empty list has no user field to check, so the message is dropped before any state is
        // changed.
        if ( 1 > argList.size() ) {
            System.out.println("********** format error *******");
            return;
        }
        // A message for another user returns here, before the heartbeat reset, so it does not
        // restart the heartbeat timer.
        if ( !AppConfig.userId.equals(argList.get(0))) {
            System.out.println("********** username error ["+AppConfig.userId+"]["+argList.get(0)+"]******");
            return;
        }

        // every message except type 3 resets the heartbeat counters and restarts the timer
        if ( 3 != command_id )
        {
            service.sessionManager.missedAcks = 0;
            service.sessionManager.retryCount = 0;
            service.startHeartbeatTimer(30*1000);
        }

		// Some ids share a handler: 101 and 103 both go to onSmsAck, and 121, 125 and 129 all go
		// to onFriendAck, the one handler given command_id to tell them apart. Heartbeat replies,
		// talk stop, talk notify, caller stop, received SMS and friend notify or delete get no
		// session id.
		switch (command_id) {
		case 2:
			service.sessionManager.onHeartbeatReply(argList);
			break;
			
		// Type 3 is the one command that skipped the heartbeat reset above.
		case 3:
			service.sessionManager.onReconnectResult(session_id, argList);
			break;	
			
		case 5:
			service.sessionManager.onLocationResult(session_id, argList);
			break;
			
		case 7:
			service.sessionManager.onLoginResult(session_id, argList);
			break;
			
		case 9:
			service.sessionManager.onPortConfirmResult(session_id, argList);
			break;
			
		case 11:
			service.sessionManager.onLogoutResult(session_id, argList);
			break;
			
		case 21:
			service.talkManager.onTalkResponse(session_id, argList);
			break;


		case 25:
			service.talkManager.onTalkStopResponse(argList);
			break;
			
		case 33:
			service.talkManager.onJoinResponse(session_id, argList);
			break;
			
		case 34:
			service.talkManager.onTalkStart(session_id, argList);
			break;

		case 37:
			service.talkManager.onSessionEnd(session_id, argList);
			break;

		case 38:
			service.talkManager.onMemberLeft(session_id, argList);
			break;
			
		case 26:
			service.talkManager.onTalkNotify(argList);
			break;
			
		case 30:
			service.talkManager.onCallerStop(argList);
			break;
			
		case 42:
			service.talkManager.onSessionCreated(session_id, argList);
			break;
			
		case 44:
			service.talkManager.onSessionClosed(session_id, argList);
			break;
			
		case 101:
		case 103:
			SmsHandler.onSmsAck(session_id, argList);
			break;
			
		case 104:
			SmsHandler.onSmsReceived(argList);
			break;
			
		case 106:
			SmsHandler.onGroupSmsReceived(argList);
			break;
			
		case 121:
		case 125:
		case 129:
			FriendNotifier.onFriendAck(command_id, argList);
			break;
			
		case 122:
			FriendNotifier.onFriendNotify(argList);
			break;
			
		case 126:
			FriendNotifier.onFriendConfirm(session_id, argList);
			break;
			
		case 130:
			FriendNotifier.onFriendDelete(argList);
			break;
			
		case 53:
			SpeedTest.onStartTestAck(session_id, argList);
			break;
			
		case 55:
			SpeedTest.onStopTestAck(session_id, argList);
			break;
			
		// Unknown command ids go to the base Handler, whose handleMessage does nothing.
		default:
			super.handleMessage(message);
		}
	}
}
