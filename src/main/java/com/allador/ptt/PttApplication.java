/*
 * Application object that holds the running PTTService, shared contact and message caches, and
 * each activity passed to registerActivity so finishAll can finish them together. The static
 * instance is set in onCreate, so getInstance returns null before that.
 */
package com.allador.ptt;

import android.app.Activity;

import com.allador.ptt.db.MessageStore;
import com.allador.ptt.domain.User;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PttApplication extends com.baidu.c.a_2{
	private static PttApplication instance;
	
    private PTTService pttService = null;
    public List<User> allContacts;
    public List<User> onlineContacts = null;// 在线用户缓存
    public List<User> groupContacts = null; // 群组
    public MessageStore dataCache;// 聊天消息缓存
    private List<Activity> activities = new LinkedList<Activity>();
	
	public static PttApplication getInstance(){
        return instance;
    }
    
    public void registerActivity(Activity activity){
		activities.add(activity);
	}

    public void setPttService(PTTService pttService) {
		this.pttService = pttService;
		
		System.out.println("!!!!!!!!!!***********\t");
		
	}
    
    public PTTService getPttService() {
		return pttService;
	}
    
    public void finishAll(){
		for(Activity activity:activities){
			activity.finish();
		}
	}
    
	@Override
	public void onCreate() {
		instance = this;
		allContacts = new ArrayList<User>();
		super.onCreate();
	}

}
