/*
 * Playback loop: starts the AudioTrack once, then pops 320-byte frames from the receive jitter
 * buffer with JitterPopRecv and writes each one out. A return above 0 is a real frame, 0 is a
 * silent frame that adds 20 to playDelay, and below 0 writes nothing. Above 1500, playDelay
 * switches on discarding, which drops one extra frame every 10 frames written until the delay is
 * at or below 1500 again. It ends on waitingForEnd or on a silent frame once playStopRequested is
 * set, then pauses and flushes the track and calls VoIPDeInit.
 */
package com.allador.ptt;

/**
 * audio track thread
 *
 */
class AudioTrackThread extends Thread {
	final AudioProcess process;

    public AudioTrackThread(AudioProcess process){
        
        super("AudioTrackThread");
        this.process = process;
        
    }
	@Override
	public void run() {
		int ret = 0;
		
		byte[] audioChunk = new byte[320];
		
		if (!process.trackPlaying) {

			System.out.println( "**********  start AudioPlay ");
			process.audioTrack.play();
			
			process.trackPlaying = true;
		}
		
		while (true) {
			if (process.waitingForEnd) {
				System.out.println( "****** force stop audiotrack thread !!!!!!!!!!!!");
				break;
			}
			
			ret = process.JitterPopRecv(audioChunk);
			
			if (0 <= ret) {
				
				process.audioTrack.write(audioChunk, 0, 320);
				
				if (0 < ret) {
					process.receivedPackets += 1;
				}
				process.playedPackets += 1;
				
				if (!process.firstFramePlayed) {
					
					process.firstFramePlayed = true;
					// The delay is measured once, on the first written frame, as time since
					// playStartTime plus playDelayOffset; for example, starting 1000 ms earlier
					// with an offset of 200 gives 1200.
					process.playDelay = (System.currentTimeMillis() - process.playStartTime) + process.playDelayOffset;
					System.out.println( "******play delay=["+process.playDelay+"]");
				}

				if (0 < ret) {
					if (process.discarding) {
						if (1500 >= process.playDelay) {
							process.discarding = false;
							process.playCounter = 0;
							System.out.println( "!!!!!!!!!!!!!-- stop discard packet --");
						}
					}
				} else {
					if (!process.playStopRequested) {
						System.out.println( "********** 静音包    ");
						// A silent frame adds 20, the same amount a discarded frame takes away
						// below, so both adjustments use one unit.
						process.playDelay += 20;
					} else {
						System.out.println( "********** stop AudioTrackThread    ");
						break;
					}
				}
			
				// Example: a playDelay of 1520 with discarding off turns discarding on. After 10
				// more written frames, one extra real frame is popped and playDelay falls to 1500.
				// The next real frame then switches discarding off at the check above.
				if (1500 < process.playDelay && !process.discarding) {
					process.discarding = true;
					process.playCounter = 0;
					System.out.println( "!!!!!!!!!!!!!-- start discard packet delay[" + process.playDelay + "]--");
				}
				if (process.discarding) {
					process.playCounter += 1;
					if (10 <= process.playCounter) {

						// This extra pop overwrites audioChunk, so the level computed below is
						// taken from the dropped frame when one was popped.
						if (0 < process.JitterPopRecv(audioChunk)) {
							process.playDelay -= 20;
							System.out.println( "!!!!!!!!!!!!!--  discard 1 packet --" );
						}
						process.playCounter = 0;
					}
				}
				if (0 == process.frameCounter) {
					process.startLevelTimer();
				    process.frameCounter = 1;
				}

				process.voiceLevel = (int) process.computeLevelDb(audioChunk);
			}
		}
		
		process.stopLevelTimer();
		if (process.audioTrack != null) {
			process.audioTrack.pause();
			process.audioTrack.flush();
		}
		
		process.VoIPDeInit();
		
		System.out.println( "**********  AudioTrackThread end    ");
		System.out.println( "----- send audio[" + process.sentPackets + "] play nomal audio["
		        + process.receivedPackets + "], play audio[" + process.playedPackets + "]");

		// trackPlaying is cleared last; AudioDecodeThread only looks at its stop flags while
		// trackPlaying is false.
		process.trackPlaying = false;
	}
}
