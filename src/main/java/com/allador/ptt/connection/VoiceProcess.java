/*
 * An AudioProcess built from a Context, which SpeedTest uses to record audio.
 */
package com.allador.ptt.connection;

import android.content.Context;

import com.allador.ptt.AudioProcess;

public class VoiceProcess extends AudioProcess {

	private IdleThread audioTask = null;
	
	public VoiceProcess(Context context)
	{
		super(context); 
		audioTask = null;
	}
	
}
