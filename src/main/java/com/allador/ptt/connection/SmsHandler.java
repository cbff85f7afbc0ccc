/*
 * Handles text-message traffic from the server. Incoming user and group messages are saved to the
 * data cache, acknowledged by their sequence and announced with a database-changed action, while a
 * send ack flags the matching request in smsQueue. A parameter list with the wrong field count is
 * logged and dropped.
 */
package com.allador.ptt.connection;

import com.allador.ptt.PTTService;
import com.allador.ptt.PttApplication;
import com.allador.ptt.net.AppConfig;
import com.allador.ptt.net.RequestUtil;
import com.allador.ptt.domain.GroupMessage;
import com.allador.ptt.domain.UserMessage;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsHandler
{
	static CopyOnWriteArrayList<PendingRequest> smsQueue = null;
	static Boolean queueRunning = false;
	private static RequestRetryThread smsSender = null;
	private static Integer counter = 0;

		
	public static void onSmsAck(int result, ArrayList<String> paramArrays)
	{
		// The ack must carry exactly two fields; field 1 is the sequence of the message being
		// acknowledged.
		if (2 != paramArrays.size())
		{
			System.out.println("SMS ack error !!!");
			return;				
		}
		
		int sequence = Integer.parseInt(paramArrays.get(1));
		
		if (smsQueue != null && smsQueue.size() > 0)
		{
			// The first queued request with that sequence is flagged here, not removed from the
			// queue.
			synchronized(smsQueue)
			{
				for (PendingRequest pendingRequest : smsQueue)
				{
					if (pendingRequest.sequence == sequence)
					{
						pendingRequest.acknowledged = true;
						System.out.println("<>>>>>>>>>>>>>>>>> recv send ack, removing sms from queue");
						break;
					}
				}
			}

		}				
	}
	
	public static void onSmsReceived(ArrayList<String> paramArrays)
	{
		if (4 != paramArrays.size())
		{
			System.out.println("SMS error !!!");
			return;
		}

		//数据库
		PTTService service = PttApplication.getInstance().getPttService();
		
		// The message is built from fields 2 and 3 and stamped with the local time of receipt;
		// field 1 is echoed back in the ack below.
		UserMessage message = new UserMessage(
				paramArrays.get(2), 
				AppConfig.userId,
				RequestUtil.formatTime(System.currentTimeMillis()),
				paramArrays.get(3),
				"",
				0,
				0);
		PttApplication.getInstance().dataCache.saveUserMessage(message);
		
		// 向服务器回馈ACK
		service.sendMessage(105, 0, AppConfig.userId, paramArrays.get(1));

		service.sendAction("com.allador.ptt.database.changed");		
	}
	
	public static void onGroupSmsReceived(ArrayList<String> paramArrays)
	{
		if (5 != paramArrays.size()){
			
			System.out.println("Group SMS error !!!");
			return;
		}

		//数据库
		PTTService service = PttApplication.getInstance().getPttService();
		
		// Field 2 must parse as an integer, or a NumberFormatException escapes before anything is
		// saved or acknowledged.
		GroupMessage groupMessage = new GroupMessage(
				paramArrays.get(3), 
				Integer.parseInt(paramArrays.get(2)),
				RequestUtil.formatTime(System.currentTimeMillis()), 
				paramArrays.get(4), 
				"", 
				0);
		PttApplication.getInstance().dataCache.saveGroupMessage(groupMessage);
		
		// 向服务器回馈ACK
		service.sendMessage(107, 0, AppConfig.userId, paramArrays.get(1));

		service.sendAction("com.allador.ptt.database.changed");		
	}

	
	
	
}
