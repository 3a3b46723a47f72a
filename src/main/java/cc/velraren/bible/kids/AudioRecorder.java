package cc.velraren.bible.kids;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Holds one shared player and one shared recorder for the whole app. The flag below records
 * whether the recorder was started. Callers read it after each call to see whether the recorder
 * now runs.
 */
public class AudioRecorder
{
  private static volatile boolean isRecordingStarted = false;
  
  // Player & Recorder
  private static MediaPlayer player = new MediaPlayer();
  private static MediaRecorder recorder = new MediaRecorder();

  public static boolean getIsRecordingStarted()
  {
    return isRecordingStarted;
  }

  public static boolean getIsPlayingStarted()
  {
    // This reads the player's own state, so it turns false by itself once a clip finishes.
    return player.isPlaying();
  }

  public static void audioRecordStart(String audioFilePath)
  {
    File folder = new File(Main_Activity.AUDIO_FOLDER_NAME);
    boolean success = true;

    if(!folder.isDirectory())
    {
      success = folder.mkdirs();
    }

    if(success)
    {
      File file = new File(audioFilePath);

      if(file.exists())
      {
        Toast.makeText(Main_Activity.instance.getApplicationContext(), "Record file already exists.", Toast.LENGTH_LONG).show();
      }
      else
      {
        try
        {
          // Start to record.
          if(!isRecordingStarted)
          {
            // The same recorder is reused, so it is reset first. The setters must run in this
            // order: source, format, encoder, output file, prepare, start.
            recorder.reset(); 
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); 
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); 
            recorder.setOutputFile(audioFilePath); 
            recorder.prepare(); 
            recorder.start();
  
            // This is set only after start() returns. On an exception it stays false, and the
            // caller's label does not change.
            isRecordingStarted = true;
          }
        }
        catch(Exception ex)
        {
          Log.d("DEBUG", "Exception: " + ex.getMessage());
        }
      }
    }
    else
    {
      Toast.makeText(Main_Activity.instance.getApplicationContext(), "Sorry, \"Audio4Bible\" folder does not exist.", Toast.LENGTH_LONG).show();
    }
  }

  public static void audioRecordStop()
  {
    try
    {
      // Stop the recording.
      if(isRecordingStarted)
      {
        recorder.stop();

        isRecordingStarted = false;
      }
    }
    catch(Exception ex)
    {
      // A stop that comes too soon after start throws, but the recording has ended all the same.
      isRecordingStarted = false;
      Log.d("DEBUG", "Exception: " + ex.getMessage());
    }
  }

  public static void audioRecordPlay(String audioFilePath)
  {
    try
    {
      // Playback is refused while a recording is running.
      if(!isRecordingStarted)
      {
        File file = new File(audioFilePath);

        if(file.exists())
        {
          // Reset returns the shared player to idle so a new data source can be set on every play.
          player.reset();
          FileInputStream fileInputStream = new FileInputStream(audioFilePath);
          FileDescriptor fileDescriptor = fileInputStream.getFD(); 
          player.setDataSource(fileDescriptor);          
          // The player holds its own copy of the descriptor, so the stream is closed before prepare.
          fileInputStream.close();
          player.prepare();  
          player.start();

          // When the clip ends, the button label goes back to "Play".
          player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
          {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
              Main_Activity.instance.setText4ButtonRecordPlay("Play");
            }
          });
        }
        else
        {
          Toast.makeText(Main_Activity.instance.getApplicationContext(), "Record file does not exist.", Toast.LENGTH_LONG).show();
        }
      }
    }
    catch(Exception ex)
    {
      Log.d("DEBUG", "Exception: " + ex.getMessage());
    }
  }

  public static void audioPlayStop()
  {
    try
    {
      if(player.isPlaying())
      {
        player.stop();
        // Reset after stop so the next play call can set a fresh data source.
        player.reset();
      }
    }
    catch(Exception ex)
    {
      Log.d("DEBUG", "Exception: " + ex.getMessage());
    }
  }
}
