/*
 * Drives the receive-side decode loop: it marks the shared AudioProcess as playing, then calls
 * JitterCheckRecvPkts over and over. The stop flags are only checked while trackPlaying is false.
 * Either playStopRequested or waitingForEnd then ends the thread, and both paths clear playing,
 * which is the flag AudioTrackMonitorThread waits on.
 */
package com.allador.ptt;

/**
 * audio decode thread, calls JitterCheckRecvPkts
 *
 */
class AudioDecodeThread extends Thread{
 
    final AudioProcess process;
    
    public AudioDecodeThread(AudioProcess process){
        
        super("AudioDecodeThread");
        this.process = process;
        
    }
    
    @Override
    public void run(){
        // Setting playing before the loop starts means the monitor thread sees the decode side as
        // active for the whole run.
        if (!process.playing) {
            process.playing = true;
        }
        
        while (true) {
            if (!process.trackPlaying) {
                if (process.playStopRequested) {
                    System.out.println(  "********** stop AudioDecodeThread 1  ");
                    process.playing = false;
                    System.out.println( "**********  AudioDecodeThread end   ");
                    return;
                }
                // waitingForEnd is reset here as it is consumed, so a later decode thread does not
                // stop on the same request.
                if (process.waitingForEnd) {
                    process.waitingForEnd = false;
                    System.out.println("********** stop AudioDecodeThread 2  ");
                    process.playing = false;
                    System.out.println( "**********  AudioDecodeThread end   ");
                    return;
                }
            }
            
            // Nothing sleeps between passes, so the loop runs as fast as JitterCheckRecvPkts
            // returns.
            process.JitterCheckRecvPkts();
        }
    }
}
