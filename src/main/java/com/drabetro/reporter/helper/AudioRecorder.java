package com.drabetro.reporter.helper;

import android.content.Context;
import android.media.MediaRecorder;

import com.drabetro.reporter.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于录制语音
 *
 */
public class AudioRecorder {

    // Recorder components
    private MediaRecorder recorder;
    private boolean recorderReleased, inSession, paused;
    private Context context;
    private File recordDir;
    private File currentFile;

    // Temp file name and extension
    private String tempFileName;
    /**
     * All segments share one format, which is what makes byte concatenation valid.
     */
    private final String extension = ".amr";

    // Path list for segmented recording
    private ArrayList<String> segmentPaths;
    public File mergedFile = null;

    // Recording duration
    private Timer timer;
    private int minutes, seconds;

    /**
     * Audio recorder constructor, initialize audio folder and files
     */
    public AudioRecorder(Context context) {
        tempFileName = "tmpRecord";
        this.context = context;
        recordDir = new File(AppConstants.audioDirPath);
        // Parent directories are created before the record directory itself.
        if (!recordDir.getParentFile().exists()|| !recordDir.getParentFile().isDirectory()){
        	recordDir.getParentFile().mkdirs();
        }
		if (!recordDir.exists()) {
			recordDir.mkdirs();
		}
        segmentPaths = new ArrayList<String>();
    }

    /**
     * Start recording
     */
    public void startRecording() {
    	// Clears the counters, the segment list and the last take's file so that a new session
    	// does not merge old segments or play back the old take.
    	seconds = 0;
    	minutes = 0;
    	segmentPaths.clear();
    	mergedFile = null;
        beginRecording();
    }

    /**
     * Stop recording
     */
    public void stopRecording() {
        timer.cancel();
        // inSession is set only by a pause. A recording without pauses takes the single-file
        // branch.
        if(inSession){
        	// When paused, the last segment is already in the list. Otherwise the live file is
        	// added and the recorder stopped first, so its data is complete before the merge.
        	if(paused){
        		mergeSegments(segmentPaths, false);
        	} else{
        		segmentPaths.add(currentFile.getPath());
        		releaseRecorder();
        		mergeSegments(segmentPaths, true);
        	}
        	inSession = false;
        	paused = false;
        } else if(currentFile!=null){
        	releaseRecorder();
        	mergedFile = currentFile;
        	DecimalFormat df = new DecimalFormat("#.000");
        	
        	// Up to 1048576 bytes the size is shown in K, above that in M. For example, 2048 bytes
        	// gives "2.000K".
        	if (currentFile.length() <= 1048576) {
				sizeText = df.format(currentFile.length() / 1024.0) + "K";
			} else {
				sizeText = df.format((currentFile.length() / 1024.0) / 1024) + "M";
			}
        	
        }
    }

    /**
     * Pause recording
     */
    public void pauseRecording() {
        // Each call toggles between pausing and resuming. A pause appends the finished segment.
        inSession = true;
        if (paused) {
            beginRecording();
            paused = false;
        } else {
            releaseRecorder();
            timer.cancel();
            segmentPaths.add(currentFile.getPath());
            paused = true;
        }
    }
    
    /**
     * While a session with pauses goes on, merges its segments into the fixed temp file; otherwise
     * returns the file that stop left. Returns null if that file does not exist.
     */
    public File getRecordedFile(){
    	File file = inSession ? mergeToTemp(segmentPaths) : mergedFile;
    	if (file == null || !file.exists()){
    		file = null;
    	}	
    	return file;
    }

    /**
     *  开始计时
     */
    private void beginRecording() {
        // A new Timer is created each time, because a cancelled Timer cannot be rescheduled.
        timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
            	// Counts whole seconds after the first tick and rolls 60 seconds into one minute.
            	// For example, 125 ticks gives 2 minutes and 5 seconds.
            	seconds++;
            	if (seconds >= 60){
            		seconds = 0;
            		minutes++;
            	}
            }
        };

        timer.schedule(timerTask, 1000, 1000);
        
        // File names come from the current time to the millisecond, so pieces made within one second differ.
        String fileName = timestampName();
        try {
            currentFile = new File(recordDir, fileName + extension);
            recorder = new MediaRecorder();
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(currentFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (RuntimeException | IOException e) {
            // A failed start (e.g. the microphone is busy) releases the recorder, so a later stop
            // finds none to stop.
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 合并音频文件
     * @param list
     * @param isAddLastRecord
     */
    public void mergeSegments(List list, boolean isAddLastRecord) {
        try {
            String fileName = timestampName();
            mergedFile = new File(recordDir, fileName + extension);
            if (!mergedFile.exists()) {
                 mergedFile.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(mergedFile);
            for (int i = 0; i < list.size(); i++) {
                File file = new File((String) list.get(i));
                FileInputStream fileInputStream = new FileInputStream(file);
                // The buffer is sized from available(), so each segment is read in one piece. An
                // empty segment reads nothing.
                byte[] myByte = new byte[fileInputStream.available()];
                int length = myByte.length;
                if (i == 0) {
                    while (fileInputStream.read(myByte) > 0) {
                        fileOutputStream.write(myByte, 0, length);
                    }
                } else {
                    // Later segments skip their 6-byte AMR header; one no longer than that adds nothing
                    while (fileInputStream.read(myByte) > 6) {
                        fileOutputStream.write(myByte, 6, length - 6);
                    }
                }
                fileOutputStream.flush();
                fileInputStream.close();
            }
            fileOutputStream.close();
            deleteSegments(isAddLastRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // Size of the last single recording, e.g. "12.345K"
    private String sizeText;
	
	/**
     * Merge recorded segments into a temporary file.
     * @param segmentList List of segment file paths to be merged
     */
    public File mergeToTemp(List segmentList) {
        File tmpFile = new File(recordDir, tempFileName + extension);
        FileOutputStream fileOutputStream = null;
        if (!tmpFile.exists()) {
        	try {
				tmpFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        try {
			fileOutputStream = new FileOutputStream(tmpFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        for (int i = 0; i < segmentList.size(); i++) {
        	File file = new File((String) segmentList.get(i));
            try {
            	FileInputStream fileInputStream = new FileInputStream(file);
            	byte[] myByte = new byte[fileInputStream.available()];
                int length = myByte.length;
                if (i == 0) {
                	while (fileInputStream.read(myByte) > 0) {
                        fileOutputStream.write(myByte, 0, length);
                    }
                } else {
                    // Later segments skip their 6-byte AMR header; one no longer than that adds nothing
                    while (fileInputStream.read(myByte) > 6) {
                        fileOutputStream.write(myByte, 6, length - 6);
                    }
                }
                fileOutputStream.flush();
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		try {
			// null when the temp file could not be opened
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        return tmpFile;
    }

    /**
     * Delete audio segments for collecting recording
     */
    private void deleteSegments(boolean isAddLastRecord) {
        for (int i = 0; i < segmentPaths.size(); i++) {
            File file = new File((String) segmentPaths.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
        if (isAddLastRecord) {
            currentFile.delete();
        }
    }

    /**
     * Release audio resources
     */
    private void releaseRecorder() {
        // Stops and releases the recorder, and also cancels the duration timer. A stop before any
        // audio was written throws; the recorder is released all the same.
        try {
            if (recorder != null && !recorderReleased) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
        timer.cancel();
    }

    private String timestampName(){
          SimpleDateFormat formatter   =   new SimpleDateFormat("yyyy年MM月dd日HH：mm：ss：SSS");   
          Date curDate =  new Date(System.currentTimeMillis());//获取当前时间          
          String time = formatter.format(curDate);
          
        return time;
    }

	/**
	 * Same as releaseRecorder, but it leaves the timer untouched.
	 */
	public void releaseRecorderQuietly() {
        try {
            if (recorder != null && !recorderReleased) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }
    
}
