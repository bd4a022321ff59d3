/*
 * Stand-in for com.water.amraudiorecorder.AMRAudioRecorder (an outside recorder library that no
 * registry serves): records AMR-NB with MediaRecorder into dir/fileName, with the two-argument
 * constructor the app calls.
 */
package com.water.amraudiorecorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records one AMR-NB take into dir/fileName via MediaRecorder; start gives false and drops the
 * recorder if it fails, and stop gives false unless recording.
 */
public class AMRAudioRecorder {

    private final String filePath;
    private MediaRecorder recorder;
    private boolean recording;

    public AMRAudioRecorder(String dir, String fileName) {
        new File(dir).mkdirs();
        this.filePath = new File(dir, fileName).getAbsolutePath();
    }

    public boolean start() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
        }
        return recording;
    }

    public boolean stop() {
        if (!recording) {
            return false;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // nothing was recorded
        }
        recorder.release();
        recorder = null;
        recording = false;
        return true;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getAudioFilePath() {
        return filePath;
    }
}
