/*
 * Capture loop for outgoing audio. It starts the AudioRecord once, then reads 320-byte chunks
 * until recordStopRequested is set. For each chunk it updates voiceLevel and hands full chunks to
 * the send jitter buffer through JitterPush2Send. The first read also starts the level timer
 * through the shared frameCounter. On exit it stops the level timer and the recorder, calls
 * VoIPDeInit, and only then clears recording.
 */
package com.allador.ptt;

/**
 * audio recode thread
 *
 */
class AudioRecordThread extends Thread {
    final AudioProcess process;
    
    public AudioRecordThread(AudioProcess process){
        
        super("AudioRecordThread");
        this.process = process;
        
    }


    @Override
    public void run(){

        byte[] audioChunk = new byte[320];

        // The recording flag keeps startRecording from being called on a recorder that is already
        // marked as recording.
        if (!process.recording) {
            process.audioRecord.startRecording();
            process.recording = true;
            System.out.println("********** start AudioRecord    ");
        }

        while (!process.recordStopRequested) {
            int ret = process.audioRecord.read(audioChunk, 0, 320);
            // frameCounter 0 means the level timer has not been started yet; setting it to 1 keeps
            // startLevelTimer from running once per chunk.
            if (0 == process.frameCounter) {
                process.startLevelTimer();
                process.frameCounter = 1;
            }

            process.voiceLevel = (int) process.computeLevelDb(audioChunk);

            if (0 < ret) {
                // Only a full 320-byte read is pushed; a short read is logged and dropped, and a
                // read returning 0 or less takes the other error branch.
                if (320 == ret) {

                    ret = process.JitterPush2Send(audioChunk);
                    if (0 < ret) {

                    } else {
                        System.out.println("++++++ AudioRecordThread JitterPush2Send fail.");
                    }
                    // sentPackets counts every full chunk offered to the jitter buffer, including
                    // chunks whose push returned 0 or less.
                    process.sentPackets += 1;
                } else {
                    System.out.println("********** AudioRecord error 2  ");
                }
            } else {
                System.out.println("********** AudioRecord error 1  ");
            }
        }
        System.out.println( "********** stop AudioRecordThread   ");

        process.stopLevelTimer();
        if (process.audioRecord != null) {
            process.audioRecord.stop();
        }

        process. VoIPDeInit();

        System.out.println( "**********  AudioRecordThread end   ");
        // recording is cleared last, after the recorder is stopped and VoIPDeInit has run.
        process.recording = false;
        
    }
}
