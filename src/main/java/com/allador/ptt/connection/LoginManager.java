/*
 * Drives the login handshake and keep-alive as a state machine held in the public state field.
 * startConnect sends message 4 and enters state 1; onLocationResult moves 1 to 2 with message 6,
 * onLoginResult moves 2 to 3 with message 8, and onPortConfirmResult reaches 4, logged in. A
 * StatusCheckTask resends the current step every 2 seconds, and in state 4 each heartbeat timeout
 * sends message 2 and starts an AckTimeoutTask that resends every second until stopped or 20
 * misses pile up. A failure result returns state to 0 and broadcasts the code. Those tasks read
 * and write state and the counters directly from timer threads.
 */
package com.allador.ptt.connection;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.allador.main.R;
import com.allador.ptt.PTTMainActivity;
import com.allador.ptt.PTTService;
import com.allador.ptt.PttApplication;
import com.allador.ptt.net.AppConfig;
import com.allador.ptt.domain.Group;

import java.util.ArrayList;
import java.util.Timer;

public class LoginManager
{
	/**
	 * 0 idle, 1 to 3 handshake steps, 4 logged in; written by this class, StatusCheckTask and
	 * AckTimeoutTask.
	 */
	public int    state;
	/**
	 * Created by startConnect and kept until stopAllTimers; the null checks there stop a second
	 * StatusCheckTask from being scheduled.
	 */
	private Timer loginTimer;
	private StatusCheckTask loginTask ;
	public int   missedAcks;   //心跳包丢失次数
	public int   retryCount;   //重试次数
	/**
	 * Counted up by StatusCheckTask in state 4; only a reconnect reply resets it.
	 */
	public int   softTimeoutCount;
	/**
	 * Logout attempts in the current round; reset after the fifth attempt or on any logout result.
	 */
	private int logoutRetryCount;
	private final Timer retryTimer = new Timer(true); // one thread for all logout retries
	/**
	 * Recreated for each heartbeat wait, because a cancelled Timer cannot schedule again.
	 */
	private Timer ackTimer;
	private AckTimeoutTask ackTask;
	
	
	PTTService service;
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;
	private Intent intent;
	
	public LoginManager(Context context)
	{
		state = 0;
		loginTimer = null;
		loginTask = null;
		missedAcks = 0;
		retryCount = 0;
		softTimeoutCount = 0;
		logoutRetryCount = 0;
		
		ackTimer = null;
		ackTask = null;
		
		// The Context passed in must be the PTTService itself, or this cast throws
		// ClassCastException.
		service = (PTTService)context;		
		
		// 状态栏图标
		notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		
		notification = new Notification();
        
        intent = new Intent(Intent.ACTION_MAIN);
        pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(service, PTTMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
	}
	
	/**
	 * Builds a new notification on each call and posts it under id 10, so the connected and
	 * disconnected versions replace each other in the status bar; both vibrate and play the
	 * default sound.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(boolean connectFlag){
		String ns = Context.NOTIFICATION_SERVICE;
        
        String tickerText = service.getString(R.string.app_name);
        long when = System.currentTimeMillis();
        
        Notification notification = new Notification();
        notification.when = when;
        notification.tickerText = tickerText;
        notification.icon = R.drawable.ptt_connect;
       
       
        notification.contentView = new RemoteViews(service.getPackageName(), R.layout.remoteviews);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(service, PTTMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      
        notification.contentIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.defaults |= (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        
        if (connectFlag) {
	        notification.tickerText = service.getString(R.string.loginmanager_notifi_tickertext_connect);
	        notification.icon = R.drawable.ptt_connect;
	        notification.contentView.setTextViewText(R.id.remote_title, service.getString(R.string.loginmanager_notifi_connect));
	        notification.contentView.setTextColor(R.id.remote_title, Color.WHITE);
	        notification.contentView.setImageViewResource(R.id.remote_image, R.drawable.ptt_connect);
	        
        } else {
        	notification.tickerText = service.getString(R.string.loginmanager_notifi_tickertext_disconnect);
	        notification.icon = R.drawable.ptt_disconnect;
	        notification.contentView.setTextViewText(R.id.remote_title, service.getString(R.string.loginmanager_notifi_disconnect));
	        notification.contentView.setTextColor(R.id.remote_title, Color.RED);
	        notification.contentView.setImageViewResource(R.id.remote_image, R.drawable.ptt_disconnect);
        }
        final NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(ns);
        mNotificationManager.notify(10, notification);
	}
	
    /**
     * Reports whether a server-reported talk status and index already match local state. While the
     * local index is 3 to 6 it answers true regardless, so a heartbeat reply never overwrites
     * those states; e.g. local index 4 with server values (0, 1) gives true.
     */
    private boolean isStateCurrent(int status, int index)
    {
    	int curIndex = service.getTalkIndex();
    	int curStatus = service.getTalkStatus();
    	
    	if(3 == curIndex || 4 == curIndex || 5 == curIndex || 6 == curIndex)
    	{
    		return true;
    	}
    	if(status!=curStatus || index != curIndex)
    	{
    		return false;
    	}
    	return true;
    }
    
	// 等待心跳应答的计时器，每秒触发一次
	private void startWaitAckTimer()
	{
		// Cancels any current wait first, so both null checks below pass and exactly one fresh
		// AckTimeoutTask ticks every second after a one-second delay.
		stopWaitAckTimer();
		if (ackTimer == null)
		{
			System.out.println("startWaitHartbeatAckTimer");
			ackTimer = new Timer();
			if (ackTask==null)
			{
				ackTask = new AckTimeoutTask(this);
				ackTimer.schedule(ackTask, 1000, 1000);
			}
		}		
	}
	
	/**
	 * Package-visible so AckTimeoutTask can end the wait; with nothing running it does nothing.
	 */
	final void stopWaitAckTimer()
	{
		if (ackTask != null)
		{
			System.out.println("stopWaitHartbeatAckTimer");
			ackTask.cancel();
			ackTask = null;
		}
		if (ackTimer != null)
		{			
			ackTimer.cancel();
			ackTimer = null;
		}
	}
	public int getState(){
		return state;
	}

	/**
	 * Statuses sent here: a failing step's result code, 0 after port confirmation, and 5 from
	 * StatusCheckTask after too many retries.
	 */
	public void broadcastLoginStatus(int status)
	{
		Intent statusIntent = new Intent("com.allador.ptt.login.status");
		statusIntent.putExtra("status", status);	
		service.sendBroadcast(statusIntent);
		System.out.println("broadcastLoginStatus:"+status);
	}
	public void onLocationResult(int result, ArrayList<String> paramArrays)
	{
		// Any non-zero result abandons the handshake and forwards the code as the broadcast
		// status.
		if (result != 0)
		{
			System.out.println("location Fail");
			state = 0;
			broadcastLoginStatus(result);
			return;
		}

		System.out.println("location OK");
		
		// Acted on only while waiting for this step, so a late or repeated reply is ignored; field
		// 2 carries the port, and the counters reset so the next step gets a fresh retry allowance
		// from StatusCheckTask.
		if (1 == state) {
			service.setRemotePort(Integer.parseInt(paramArrays.get(2)));
			state = 2;
			service.sendMessage(6, 0, AppConfig.userId, AppConfig.password);
			missedAcks = 0;
			retryCount = 0;
		}

	}
	
	/****************  心 跳 包  **********************/
	public void onHeartbeatReply(ArrayList<String> paramArrays)
	{
		// Needs state 4 and exactly three fields: field 1 is the talk status and field 2 the talk
		// index.
		if (4 == state && paramArrays.size() == 3)
		{
			int flag = 0;
			int status = Integer.parseInt(paramArrays.get(1));
			int index = Integer.parseInt(paramArrays.get(2));
			if (!isStateCurrent(status, index))
			{
				service.updateTalkState(status, index);
				flag = 1;
			}
		
    		// The reply's flag is 1 only when the local talk state was just overwritten with the
    		// server's values.
    		service.sendMessage(3, flag, AppConfig.userId, service.getTalkStatus()+"", service.getTalkIndex()+"");
    		
    		service.startHeartbeatTimer(30000);
		}

	}
	public void startConnect() 
	{
		service.acquireWakeLock();	
		// Already logged in: send a heartbeat and wait for its ack; missedAcks starts at 1, so
		// AckTimeoutTask gives up after 19 more one-second ticks.
		if (4 == state)
		{
			sendHeartbeat();
			missedAcks = 1;
			startWaitAckTimer();
		}
		else
		{
			// Otherwise restart the whole handshake from message 4 over a reconnected socket, with
			// audio paused.
			stopWaitAckTimer();			
			missedAcks = 0;
			retryCount = 0;
			service.reconnectUdp();
			service.pauseAudio();			
			service.sendMessage(4, 0, AppConfig.userId, AppConfig.password);			
			state = 1;
			// loginTimer outlives each connect, since only stopAllTimers clears it, so a repeat
			// call reuses the StatusCheckTask already ticking every 2 seconds.
			if (loginTimer == null)
			{
				loginTimer = new Timer();
				if (loginTask==null)
				{
					loginTask = new StatusCheckTask(this);
					loginTimer.schedule(loginTask, 2000, 2000);
				}			
			}
		}
	}
	
	public void onLoginResult(int result, ArrayList<String> paramArrays)
	{
		if (result != 0){
			System.out.println("login Fail");
			state = 0;
			broadcastLoginStatus(result);
			return;
		}
    	
		// Here field 1 carries the port, unlike field 2 in the location reply.
		if (2 == state)
		{
			service.setRemotePort(Integer.parseInt(paramArrays.get(1)));
			state = 3;		
			service.sendMessage(8, 0, AppConfig.userId);
			missedAcks = 0;
			retryCount = 0;
		}
	}
	
	public void sendHeartbeat()
	{
		// Talk index 3 or 4 is switched to talk mode 0 before the heartbeat reports the current
		// status and index.
		switch (service.getTalkIndex())
		{
			case 3:
			case 4:
				service.setTalkMode(0);
				break;
				
			default:
				break;
		}
		service.sendMessage(2, 0, AppConfig.userId, service.getTalkStatus()+"", service.getTalkIndex()+"");
	}
	
	/************** port confirmation ***********/
	public void onPortConfirmResult(int result, ArrayList<String> paramArrays){
		//port confirm
		PttApplication.getInstance();

		if (result != 0)
		{
			System.out.println("port confirm Fail");
			state = 0;
			broadcastLoginStatus(result);
			return;
		}

		System.out.println("port confirm OK, default group:" + paramArrays.toString());
		
		// Fewer than four fields is logged and ignored without changing state, so StatusCheckTask
		// keeps resending message 8.
		if (paramArrays.size() < 4){
			System.out.println("PTT_SPF_PORT_CONFIRM with insufficient parameters!");
			return;
		}
		if (3 == state)
		{
			// 这个字段可选：groups     ：    提供组信息
			ArrayList<Group> paraGroups = new ArrayList<Group>();
			int i = 1;
			
			// Groups arrive as (id, name, type) triples starting at field 1; e.g. seven fields
			// give two groups, and trailing fields short of a full triple are skipped.
			while(i+2<paramArrays.size())
			{
				int id = Integer.parseInt(paramArrays.get(i ++));
				String name = (paramArrays.get(i ++));
				int type = Integer.parseInt(paramArrays.get(i ++));
				paraGroups.add(new Group(id, name, type));
			}
			
			// Logged in: heartbeats take over from the retry timer, the connected notification is
			// shown and contacts are flagged for refresh.
			state = 4;
			missedAcks = 0;
			
			broadcastLoginStatus(result);
			service.startHeartbeatTimer(30000);
			showNotification(true);
			TalkManager.contactUpdatePending = true;
			service.sendViewUpdate();
			service.logger.logEvent("登录成功", 1);
			System.out.println("==========登录成功");
			
			return;
		}
	}	

	/*************** 停止所有定时器 ************/
	public void stopAllTimers()
	{
		if (loginTask != null)
		{	
			loginTask.cancel();
			loginTask = null;
		}
		if (loginTimer != null)
		{
			loginTimer.cancel();
			loginTimer = null;
		}
		stopWaitAckTimer();
	}
	
	/*************** 重 连  **********************/
	public void onReconnectResult(int result, ArrayList<String> paramArrays){
		// Result 3 forces a full login from scratch, whatever the current state.
		if (3 == result)
		{
			//login again
			state = 0;
			startConnect();
		}
		else if (4 == state &&paramArrays.size() == 3)
		{
			stopWaitAckTimer();
			missedAcks = 0;
			softTimeoutCount = 0;
			if (1 == result)
			{
				int status = Integer.parseInt(paramArrays.get(1));
				int index = Integer.parseInt(paramArrays.get(2));
				service.updateTalkState(status, index);
			}			
			service.startHeartbeatTimer(30000);
		}

	}
	/****************** 注销账号**************************/
	public void sendLogoutRequest(){
		// Sends at most 5 logout requests, 500 ms apart, through LogoutRetryTask. The fifth
		// broadcasts result 1 and resets the count. A successful onLogoutResult sets state 0,
		// which ends the retries.
		if (4 == state)
		{
			service.sendMessage(10, 0, AppConfig.userId);
			logoutRetryCount ++;
			
			if (logoutRetryCount < 5) {
				retryTimer.schedule(new LogoutRetryTask(this), 500);
			} else {
				logoutRetryCount = 0;
				Intent logoutResultStatus = new Intent("com.allador.ptt.logout");
				logoutResultStatus.putExtra("result", 1);
				service.sendBroadcast(logoutResultStatus);
			}			
		}
	}
	
	public void onLogoutResult(int result, ArrayList<String> paramArrays){
		Intent logoutResultStatus = new Intent("com.allador.ptt.logout");
		logoutResultStatus.putExtra("result", result);
		// Only result 0 logs out, but any result resets the retry count and is broadcast.
		if (result==0)
		{
			state = 0;
			service.updateTalkState(0xFFFF, 0);
		}
		logoutRetryCount = 0;
		service.sendBroadcast(logoutResultStatus);
	}
	
	public boolean isLoggedIn()
	{
		return state == 4;
	}

	/**
	 * Marks the connection down and shows the disconnected notification; no timers are stopped
	 * here.
	 */
	public void disconnect()
	{
		state = 0;
		showNotification(false);
	}
	
	public void onHeartbeatTimeout() {
		// In state 4 a timeout starts an ack wait just as startConnect does; in any other state it
		// restarts the handshake and logs the disconnect.
		if (4 == state)
		{
			System.out.println("-------- hartbeat timeout *******:" + missedAcks);
			service.acquireWakeLock();
			sendHeartbeat();
			
			missedAcks = 1;
			startWaitAckTimer();
		}
		else
		{
			startConnect();
			service.logger.logEvent("与服务器断开连接", 1);
		}
		
	}
	
}
