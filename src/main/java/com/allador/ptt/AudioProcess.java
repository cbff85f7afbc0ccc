package com.allador.ptt;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioProcess {

	final PTTService pttService;

	static {
		System.loadLibrary("ptt");
	}

	public AudioProcess(Context appCtxt) {
		this.pttService = (PTTService) appCtxt;

		levelHandler = new VoiceLevelHandler(this);

		// Round the play buffer up to a whole number of 320-byte frames.
		if (0 != (playBufferSize % 320)) {
			playBufferSize = ((playBufferSize / 320) + 1)
					* 320;
		}

		System.out.println("********** mAudioTrackMinBufferSize= ["
				+ playBufferSize + "]");

		this.voiceLevel = playBufferSize * 20
				/ 320;
	}

	AudioRecord audioRecord = null;
	AudioTrack audioTrack = null;

	private int recordBufferSize = AudioRecord.getMinBufferSize(8000,
			AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
	private int playBufferSize = AudioTrack.getMinBufferSize(8000,
			AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

	boolean firstFramePlayed = false;
	boolean discarding = false;

	private AudioRecordThread recordThread = null;
	private AudioTrackThread playThread = null;
	private AudioDecodeThread decodeThread = null;
	private AudioTrackMonitorThread waitEndThread = null;
	private int audioSource = MediaRecorder.AudioSource.MIC;

	public int sentPackets = 0;
	public int receivedPackets = 0;
	public int playedPackets = 0;

	@SuppressWarnings("unused")
	private File recordFile = null;
	@SuppressWarnings("unused")
	private File playFile = null;

	@SuppressWarnings("unused")
	private FileOutputStream recordStream = null;
	@SuppressWarnings("unused")
	private FileOutputStream playStream = null;

	private int sequenceCounter = 0;
	int frameIndex = 0;

	int playCounter;
	long playStartTime;
	long playDelay;
	int playDelayOffset = 0;

	boolean recording = false;
	boolean trackPlaying = false;

	boolean playing = false;
	boolean waitingForEnd = false;
	boolean recordStopRequested = true;
	boolean playStopRequested = true;

	private MediaPlayer promptPlayer = null;
	int voiceLevel;

	public native int PttSetParaValue(int enPttSetCase, int ulPttValue);

	public native int JitterCheckRecvPkts();

	public native int JitterPush2Send(byte[] pselem);

	public native int JitterPopRecv(byte[] pu8_recv);

	public native int VoIPInit();

	public native int VoIPDeInit();

	public int initVoip() {
		PttSetParaValue(0, 6);
		PttSetParaValue(1, 6);

		return VoIPInit();
	}

	public void playPrompt(int which) {

		boolean loop = false;
		String assetName = null;

		switch (which) {
		case 1:
			loop = true;
			assetName = "calling.mp3";
			break;
		case 3:
			loop = false;
			assetName = "call_fail.wav";
			break;
		default:
			return;
		}

		AssetManager am = PttApplication.getInstance().getAssets();
		try {
			AssetFileDescriptor assfd = am.openFd(assetName);
			if (null != promptPlayer) {
				promptPlayer.stop();
				promptPlayer.reset();
			} else {
				promptPlayer = new MediaPlayer();
			}
			synchronized (promptPlayer) {
				promptPlayer.setDataSource(assfd.getFileDescriptor(),
						assfd.getStartOffset(), assfd.getLength());
				assfd.close();
				promptPlayer.setLooping(loop);
				promptPlayer.prepare();
				promptPlayer.start();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void startRecord() {
		recordStopRequested = false;

		if (recording)
			return;

		this.sequenceCounter = 0;
		this.frameIndex = 0;

		this.sentPackets = 0;
		this.receivedPackets = 0;
		this.playedPackets = 0;

		int initRst = initVoip();

		if (1 != initRst) {
			System.out.println("********** startRecord failed !!!!!!!!!!!   ["
					+ initRst + "]");
			return;
		}
		if (audioRecord == null)
			audioRecord = new AudioRecord(this.audioSource, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, this.recordBufferSize);
		this.recordThread = new AudioRecordThread(this);
		this.recordThread.start();
	}

	public void startPlay() {
		playStopRequested = false;
		if (true == playing) {
			System.out
					.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!! wait thread end !!!!!!!!!!!!!!!!!!!!!!!!!!");
			waitingForEnd = true;
			waitEndThread = new AudioTrackMonitorThread(this);
			waitEndThread.start();
			return;
		}

		this.sequenceCounter = 0;
		this.frameIndex = 0;

		this.sentPackets = 0;
		this.receivedPackets = 0;
		this.playedPackets = 0;

		waitingForEnd = false;
		int initRst = initVoip();

		if (1 != initRst) {
			System.out.println("********** startPlay failed !!!!!!!!!!! ["
					+ initRst + "]");
			return;
		}

		this.pttService.resetUdp();
		this.decodeThread = new AudioDecodeThread(this);
		this.decodeThread.start();

		this.firstFramePlayed = false;
		this.discarding = false;
		this.playCounter = 0;
		this.playStartTime = System.currentTimeMillis();

		if (audioTrack == null)
			audioTrack = new AudioTrack(AudioManager.STREAM_RING, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, this.playBufferSize,
					AudioTrack.MODE_STREAM);

		this.playThread = new AudioTrackThread(this);
		this.playThread.start();

		System.out.println("**********start play [" + this.playStartTime + "]");
	}

	public void stopAudio() {

		playStopRequested = true;
		recordStopRequested = true;

		System.out.println("********** stop Audio   ");

	}

	public void releaseAudio() {
		stopAudio();
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}

	public void stopPrompt() {
		Log.d("PTT_AudioProcess", "stopPromptAudio()");
		if (null != promptPlayer) {
			synchronized (promptPlayer) {
				promptPlayer.stop();
				promptPlayer.release();
				promptPlayer = null;
			}
		}
	}

	public double computeLevelDb(byte[] buffer) {
		double sum = 0;
		for (int index = 0; index < buffer.length; index += 2) {
			int s1 = buffer[index] & 0xff; // low byte, unsigned
			int s2 = buffer[index + 1] & 0xff; // high byte, unsigned
			int val = s1 + (s2 << 8); // 16-bit little-endian sample, 0..0xffff
			if (val >= 32768) // upper half holds negative values (2s complement)
				val = 65535 - val; // magnitude without sign
			sum += Math.abs(val);
		}
		double average = sum / (buffer.length / 2);
		return 10 * Math.log10(1 + average); // the plus one avoids log of 0
	}

	Timer timer;
	private TimerTask levelTimerTask;
	VoiceLevelHandler levelHandler;
	int frameCounter;

	final void startLevelTimer() {
		if (null == this.timer)
			this.timer = new Timer();

		if (null == this.levelTimerTask) {
			this.levelTimerTask = new AudioPollTask(this);
			this.timer.schedule(this.levelTimerTask, 0,
					220L);
		}
	}

	final void stopLevelTimer() {
		if (null != this.timer) {
			this.timer.cancel();
			this.timer = null;
		}
		if (null != this.levelTimerTask) {
			this.levelTimerTask.cancel();
			this.levelTimerTask = null;
		}

		Intent intent = new Intent("com.allador.stop.voice");
		this.pttService.sendBroadcast(intent);
	}

}
