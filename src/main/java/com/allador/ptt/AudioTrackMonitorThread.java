/*
 * Waits for the decode side to finish, then restarts playback unless a stop was asked for. It
 * loops while process.playing is true, and when that flag drops with playStopRequested still false
 * it calls startPlay.
 */
package com.allador.ptt;

/**
 * audio track monitor
 *
 */
class AudioTrackMonitorThread extends Thread {
    final AudioProcess process;
    
    public AudioTrackMonitorThread(AudioProcess process){
        
        super("AudioTrackMonitorThread");
        this.process = process;
        
    }
    
    
    // 等待解码结束，必要时重新开始播放
    @Override
    public void run() {
        System.out.println( "********** start AudioTrackMonitorThread   ");
        // The empty loop ends only when another thread clears playing, as AudioDecodeThread does
        // on both of its exit paths.
        while (process.playing) {
        }
        
        System.out.println( "********** stop AudioTrackMonitorThread   ");
        if ( !process.playStopRequested ){
            System.out.println( "^^^^^^^^^^^^^^^^ restart audio ^^^^^^^^^^^^^^");
            process.startPlay();
        }
        System.out.println( "**********  AudioTrackMonitorThread end   ");
    }
}
