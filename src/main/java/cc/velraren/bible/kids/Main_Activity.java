/*
 * Shows one story page at a time: a background picture the child can draw on, a text, and an
 * optional recorded narration, with buttons to turn pages, pick a pen color, record, play and save
 * the canvas as a JPEG. Three counters move in step when a page turns: imageResourceID,
 * stringResourceID and the static audioFileNumber. audioFileNumber names both the page's .3gp
 * recording and an optional .txt file that replaces the built-in text. The record and play
 * handlers call the static AudioRecorder methods and then read its flags to decide whether to
 * relabel their buttons, and each handler does nothing while the other activity is running.
 */
package cc.velraren.bible.kids;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Main_Activity extends Activity
{
  public Paint mPaint;
  public static final String IMAGE_FILE_EXTENSION = ".jpg";
  public static final String TEXT_FILE_EXTENSION = ".txt";
  public static final String AUDIO_FILE_NAME = "KidsBibleStory";
  public static final String AUDIO_FILE_EXTENSION = ".3gp";
  /**
   * Ends with a separator, so names are built by plain concatenation: this folder +
   * "KidsBibleStory" + 3 + ".3gp" gives ".../Audio4Bible/KidsBibleStory3.3gp".
   */
  public static final String AUDIO_FOLDER_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Audio4Bible" + File.separator;
  public static Main_Activity instance = null;
  /**
   * Static page index from 0 to 22, read by getTextFromFile and by the record and play handlers to
   * build file names.
   */
  public static int audioFileNumber = 0;

  // Sound
  private SoundPool soundPool;
  private int sound4button;
  private int sound4camera;
  private int sound4paper;
  private int sound4end;

  // Audio
  private File audioFileToDelete = null;
  private int audioFileNumberStart = 0;
  /**
   * The left and right handlers reset this index together with stringResourceID when the string
   * range wraps, so both ranges must keep the same length.
   */
  private int audioFileNumberEnd = 22;

  // Text
  private TextView textStory = null; 

  // Image
  public static final int startImageID = R.drawable.image4kbs00; 
  /**
   * The page handlers step imageResourceID by one between these two IDs and pass the offset from
   * startImageID to setNewBackgroundBitmap, so each integer in between is expected to be a
   * drawable ID.
   */
  public static final int endImageID = R.drawable.image4kbs22;
  private int imageResourceID = 0;
  private int imageResourceStart = 0;
  private int imageResourceEnd = 0;

  // Resource String
  public static final int startStringID = R.string.string4kbs00; 
  public static final int endStringID = R.string.string4kbs22;
  private int stringResourceID = 0;
  private int stringResourceStart = 0;
  private int stringResourceEnd = 0;

  // Painting
  private Main_Drawing mDrawing;
  private LinearLayout layout4canvas;

  // Button
  private Button button4black;
  private Button button4yellow;
  private Button button4white;
  private Button button4red;
  private Button button4green;
  private Button button4blue;
  
  // Button for audio recording and playing
  private Button buttonRecord = null;
  private Button buttonRecordPlay = null;

  // Options menu
  private static final int optionsMenuGroupID = 0;
  /**
   * Each value serves both as the menu item ID and as its order in the menu.
   */
  private static final int optionsMenu4home = Menu.FIRST + 40;
  private static final int optionsMenu4homeVideo = Menu.FIRST + 41;

  /**
   * Also called from AudioRecorder's completion listener, which resets the label to "Play" when
   * playback ends by itself.
   */
  public void setText4ButtonRecordPlay(String text)
  {
    buttonRecordPlay.setText(text);
  }
  
  // Press "Back" twice to exit
  private long previousTime = Integer.MAX_VALUE;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Assigned before anything else, because AudioRecorder and the handlers below reach the
    // activity through this static field.
    instance = this;

    super.onCreate(savedInstanceState);
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);    
    setSoundEffect();
    setContentView(R.layout.main);
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);    

    // A rebuilt activity, such as after a rotation, starts on the first page, and so does the
    // static page index.
    audioFileNumber = audioFileNumberStart;
    imageResourceStart = startImageID;
    imageResourceEnd = endImageID;
    imageResourceID = imageResourceStart;

    stringResourceStart = startStringID;
    stringResourceEnd = endStringID;
    stringResourceID = stringResourceStart;

    textStory = (TextView)findViewById(R.id.textStory);

    // If there is a text file for the stored title and contents
    // then, replace the old title and content with the named file for them.
    String textTitleAndContent = getTextFromFile();

    // A missing or unreadable text file gives null, and the built-in string for the page is used
    // instead.
    if(textTitleAndContent == null)
    {
      textTitleAndContent = getString(stringResourceID);
    }

    textStory.setText(textTitleAndContent);

    // Set the button
    Button buttonCapture = (Button)findViewById(R.id.buttonCapture);
    buttonCapture.setOnClickListener(new View.OnClickListener() 
    {
      public synchronized void onClick(View v) 
      {
        // Arguments are sound ID, left and right volume 1, priority 0, no loop and normal rate.
        // The other handlers use the same pattern.
        soundPool.play(sound4camera, 1, 1, 0, 0, 1);
        saveScreenShot(Main_Drawing.instance.getBitmap());
      }
    });

    Button buttonHome = (Button)findViewById(R.id.buttonHome);
    buttonHome.setOnClickListener(new View.OnClickListener() 
    {
      public synchronized void onClick(View v) 
      {
          // the counter will help us recognize which screen should be shown.
          audioFileNumber = audioFileNumberStart;
          
          // set the first screen
          imageResourceID = imageResourceStart;
          
          // default drawing color
          mPaint.setColor(Color.TRANSPARENT);

          // Set the text to textStory
          stringResourceID = stringResourceStart;
          // Page 0 has just been selected, so this reads KidsBibleStory0.txt if it exists.
          String textTitleAndContent = getTextFromFile();
  
          if(textTitleAndContent == null)
          {
            textTitleAndContent = getString(stringResourceID);
          }
  
          textStory.setText(textTitleAndContent);

          // Set the picture
          Main_Drawing.instance.getCanvas().setBitmap(Main_Drawing.instance.setNewBackgroundBitmap(imageResourceID - imageResourceStart));
            
          Main_Drawing.instance.invalidate();
      }
    });
    
    buttonRecord = (Button)findViewById(R.id.buttonRecord);
    buttonRecord.setOnClickListener(new View.OnClickListener() 
    {
      public synchronized void onClick(View v) 
      {
        // A press is ignored while a recording plays.
        if(!AudioRecorder.getIsPlayingStarted())
        {
          if(AudioRecorder.getIsRecordingStarted())
          {
            AudioRecorder.audioRecordStop();

            // audioRecordStop clears the flag even when stop throws, so the label is reset in that
            // case as well.
            if(!AudioRecorder.getIsRecordingStarted())
            {
              buttonRecord.setText("R");
              Toast.makeText(Main_Activity.instance.getApplicationContext(), "Saving the record...", Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            // Built the same way as in getTextFromFile, but with the .3gp extension.
            String fileName = Main_Activity.AUDIO_FOLDER_NAME + Main_Activity.AUDIO_FILE_NAME + Main_Activity.audioFileNumber + Main_Activity.AUDIO_FILE_EXTENSION;
            audioFileToDelete = new File(fileName);

            if(audioFileToDelete.exists())
            {
              // The dialog does not block. audioRecordStart runs at once and, because the file
              // still exists, shows "already exists" without recording. After the user picks
              // Delete, the next press records.
              createDialogForRecord();
            }
            
            AudioRecorder.audioRecordStart(fileName);

            // The label changes only if the recorder really started, not when the folder or file
            // check failed or prepare threw.
            if(AudioRecorder.getIsRecordingStarted())
            {
              buttonRecord.setText("S");
              
              Toast.makeText(Main_Activity.instance.getApplicationContext(), "Recording... Press again to stop.", Toast.LENGTH_LONG).show();
            }
          }
        }
      }

    });

    buttonRecordPlay = (Button)findViewById(R.id.buttonRecordPlay);
    buttonRecordPlay.setOnClickListener(new View.OnClickListener() 
    {
      public synchronized void onClick(View v) 
      {
        // A press is ignored while recording.
        if(!AudioRecorder.getIsRecordingStarted())
        {
          if(AudioRecorder.getIsPlayingStarted())
          {
            AudioRecorder.audioPlayStop();
            
            if(!AudioRecorder.getIsPlayingStarted())
            {
              buttonRecordPlay.setText("Play");
            }
          }
          else
          {
            String fileName = Main_Activity.AUDIO_FOLDER_NAME + Main_Activity.AUDIO_FILE_NAME + Main_Activity.audioFileNumber + Main_Activity.AUDIO_FILE_EXTENSION;
            // When the file is missing, audioRecordPlay only shows a toast and the label stays
            // "Play".
            AudioRecorder.audioRecordPlay(fileName);
            
            if(AudioRecorder.getIsPlayingStarted())
            {
              buttonRecordPlay.setText("Stop");
            }
          }
        }
      }
    });
    
    Button buttonLeft = (Button)findViewById(R.id.buttonLeft);
    buttonLeft.setOnClickListener(new View.OnClickListener() 
    {
      public synchronized void onClick(View v) 
      {
        // set the previous picture
        imageResourceID--;

        // The image wraps on its own bounds. Going back from the first picture jumps to the last
        // one and plays the end sound instead of the page sound.
        if(imageResourceID < imageResourceStart)
        {
          imageResourceID = imageResourceEnd;

          // Play the sound
          soundPool.play(sound4end, 1, 1, 0, 0, 1);
        }
        else
        {
          // Play the sound
          soundPool.play(sound4paper, 1, 1, 0, 0, 1);
        }

        // set the previous text
        stringResourceID--;
        audioFileNumber--;

        // Text and audio wrap on the string bounds. On page 0, a left press sets stringResourceID
        // to endStringID and audioFileNumber to 22.
        if(stringResourceID < stringResourceStart)
        {
          stringResourceID = stringResourceEnd;
          audioFileNumber = audioFileNumberEnd;
        }

        // Set the text to textStory
        // If there is a text file for the stored title and contents
        // then, replace the old title and content with the named file for them.
        String textTitleAndContent = getTextFromFile();

        if(textTitleAndContent == null)
        {
          textTitleAndContent = getString(stringResourceID);
        }

        textStory.setText(textTitleAndContent);

        // Set the picture
        Main_Drawing.instance.getCanvas().setBitmap(Main_Drawing.instance.setNewBackgroundBitmap(imageResourceID - imageResourceStart));
          
        Main_Drawing.instance.invalidate();
      }
    });

    Button buttonRight = (Button)findViewById(R.id.buttonRight);
    buttonRight.setOnClickListener(new View.OnClickListener() 
    {
      public synchronized void onClick(View v) 
      {
        // set the next picture
        imageResourceID++;

        // Going past the last picture returns to the first one and plays the end sound.
        if(imageResourceID > imageResourceEnd)
        {
          imageResourceID = imageResourceStart;

          // Play the sound
          soundPool.play(sound4end, 1, 1, 0, 0, 1);
        }
        else
        {
          // Play the sound
          soundPool.play(sound4paper, 1, 1, 0, 0, 1);
        }

        // set the next text
        stringResourceID++;
        audioFileNumber++;
        
        // Example: on page 22, a right press moves stringResourceID past endStringID, so both it
        // and audioFileNumber return to page 0.
        if(stringResourceID > stringResourceEnd)
        {
          stringResourceID = stringResourceStart;
          audioFileNumber = audioFileNumberStart;
        }

        // Set the text to textStory
        // If there is a text file for the stored title and contents
        // then, replace the old title and content with the named file for them.
        String textTitleAndContent = getTextFromFile();

        if(textTitleAndContent == null)
        {
          textTitleAndContent = getString(stringResourceID);
        }

        textStory.setText(textTitleAndContent);

        // Set the picture
        Main_Drawing.instance.getCanvas().setBitmap(Main_Drawing.instance.setNewBackgroundBitmap(imageResourceID - imageResourceStart));
          
        Main_Drawing.instance.invalidate();
      }
    });

    // Painting configuration
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setDither(true);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeJoin(Paint.Join.ROUND);
    mPaint.setStrokeCap(Paint.Cap.ROUND);
    // Starts transparent, and the Home button sets it back to transparent. Each color button sets
    // an opaque color and a stroke width.
    mPaint.setColor(Color.TRANSPARENT);

    // Built only after mPaint is configured and added to the layout, the drawing view replaces
    // nothing else in layout4canvas.
    mDrawing = new Main_Drawing(this);
    layout4canvas = (LinearLayout)findViewById(R.id.layout4canvas);
    layout4canvas.addView(mDrawing);

    // Button matching
    button4black = (Button)findViewById(R.id.buttonBlack);
    button4yellow = (Button)findViewById(R.id.buttonYellow);
    button4white = (Button)findViewById(R.id.buttonWhite);
    button4red = (Button)findViewById(R.id.buttonRed);
    button4green = (Button)findViewById(R.id.buttonGreen);
    button4blue = (Button)findViewById(R.id.buttonBlue);
    button4black.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
        // Play the sound
        soundPool.play(sound4button, 1, 1, 0, 0, 1);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(4);
      }
    });

    //---listen to the second Button---
    button4yellow.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
        // Play the sound
        soundPool.play(sound4button, 1, 1, 0, 0, 1);
        // ARGB literal: the high byte 0xFF makes the color fully opaque. The green and blue
        // buttons follow the same form.
        mPaint.setColor(0xFFFFFF44);
        mPaint.setStrokeWidth(4);
      }
    });

    //---listen to the third Button---
    button4red.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
        // Play the sound
        soundPool.play(sound4button, 1, 1, 0, 0, 1);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(4);
      }
    });

    button4green.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
        // Play the sound
        soundPool.play(sound4button, 1, 1, 0, 0, 1);
        mPaint.setColor(0xFF00BB00);
        mPaint.setStrokeWidth(4);
      }
    });
    button4blue.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
        // Play the sound
        soundPool.play(sound4button, 1, 1, 0, 0, 1);
        mPaint.setColor(0xFF0044FF);
        mPaint.setStrokeWidth(4);
      }
    });
    button4white.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
        // Play the sound
        soundPool.play(sound4button, 1, 1, 0, 0, 1);
        mPaint.setColor(Color.WHITE);
        // White is the only color drawn with a stroke of 24 instead of 4.
        mPaint.setStrokeWidth(24);
      }
    });
  }

  /**
   * Reads audioFileToDelete, which the record handler sets just before calling this. The title
   * shows that file's full path, Delete removes the file, and Cancel keeps it.
   */
  private void createDialogForRecord()
  {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle(audioFileToDelete.getAbsolutePath());
    alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        audioFileToDelete.delete();
      }
    });

    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        // Canceled.
      }
    });

    // Showing Alert Message
    alertDialog.create().show();
  }

  public void onBackPressed()
  {
    long currentTime = System.currentTimeMillis();

    // previousTime starts at Integer.MAX_VALUE, so on the first press currentTime in epoch
    // milliseconds minus that value is far above 1000 and only the toast appears. A second press
    // within 1000 ms ends the process with System.exit(1).
    if(currentTime - previousTime < 1000)
    {
      // Finish the app.
      System.exit(1);
    }
    else
    {
      Toast.makeText(instance, "Press \"Back\" again to exit", Toast.LENGTH_SHORT).show();

      previousTime = currentTime;
    }
  }

  /**
   * Reads AUDIO_FOLDER_NAME + "KidsBibleStory" + audioFileNumber + ".txt" as UTF-8 and returns
   * null when the file does not exist or reading fails.
   */
  private String getTextFromFile()
  {
    FileInputStream fileInputStream = null;
    String text = null;
    String fileName = Main_Activity.AUDIO_FOLDER_NAME + Main_Activity.AUDIO_FILE_NAME + Main_Activity.audioFileNumber + Main_Activity.TEXT_FILE_EXTENSION;
    File file = new File(fileName);

    if(file.exists())
    {
      try
      {
        fileInputStream = new FileInputStream(file);

        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String tempText;

        while((tempText = bufferedReader.readLine()) != null)
        {
          // Each line gets a "\n", so a file holding "Title" and "Body" gives "Title\nBody\n",
          // with a trailing newline.
          stringBuilder.append(tempText).append("\n");
        }
        
        // Assigned only after the whole file is read, so an IOException partway through still
        // returns null rather than partial text.
        text = stringBuilder.toString();
        fileInputStream.close();
      }
      catch(IOException ex)
      {
      }
      finally
      {
        // Closes the stream on the paths where an exception skipped the close in the try block.
        if(fileInputStream != null)
        {
          try
          {
            fileInputStream.close();
          }
          catch(IOException ex)
          {
          }
        }
      }
    }
    
    return text;
  }

  @SuppressLint("SimpleDateFormat")
  private void saveScreenShot(Bitmap bitmap)
  {
    // When storage is not mounted, nothing is written and only a toast appears.
    if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      Toast.makeText(this, "External SD Card is not mounted.", Toast.LENGTH_LONG).show();
    }
    else
    {
      FileOutputStream fileOutputStream = null;

      try
      {
        String fileFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
        File folder = new File(fileFolder);

        // Folder order: DCIM/Camera if it already exists. Otherwise a ScreenShot folder in
        // external storage, created if needed. If creating it fails, the root of external storage.
        if(!folder.isDirectory())
        {
          fileFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ScreenShot";
          folder = new File(fileFolder);

          if(!folder.isDirectory())
          {
            if(!folder.mkdirs())
            {
              fileFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
          }
        }

        // The pattern gives names such as "ScreenShot_yyyyMMdd_HHmmss.jpg", one per second.
        Format dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss");
        String title = dateFormat.format(new Date(System.currentTimeMillis()));
        String fullPathName = fileFolder + File.separator + "ScreenShot" + title + ".jpg";
        File file = new File(fullPathName);

        // createNewFile returns false when the name already exists, for example after two captures
        // in the same second. Then nothing is written and no toast appears.
        if(file.createNewFile())
        {
          fileOutputStream = new FileOutputStream(file);
          // JPEG at quality 100. The stream is closed in the finally block below.
          bitmap.compress(CompressFormat.JPEG, 100, fileOutputStream);
          Toast.makeText(this, "Canvas has been captured in \"" + fullPathName + "\"", Toast.LENGTH_LONG).show();
        }
      }
      catch(Exception ex)
      {
        Log.d("cc.velraren", "Exception: " + ex.getMessage());
      }
      finally
      {
        if(fileOutputStream != null)
        {
          try
          {
            fileOutputStream.close();
          }
          catch(IOException ex)
          {
            // Do nothing.
          }
        }
      }
    }
  }
  
  private void setSoundEffect()
  {
    // At most 3 of these sounds play at the same time. The sound IDs returned by load below are
    // the ones that the handlers pass to play.
    soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    sound4button = soundPool.load(this, R.raw.sound_button, 1);
    sound4camera = soundPool.load(this, R.raw.sound_camera, 1);
    sound4paper = soundPool.load(this, R.raw.sound_paper, 1);
    sound4end = soundPool.load(this, R.raw.sound_end, 1);
  }

  @Override
  protected void onDestroy()
  {
    // Each onCreate loads a new pool, so the old one is released here.
    soundPool.release();
    super.onDestroy();
  }

  private void prepareMyOptionsMenu(Menu menu)
  {
    // Removing the group first keeps the two items from being added twice, because both
    // onCreateOptionsMenu and onPrepareOptionsMenu call this method.
    menu.removeGroup(optionsMenuGroupID);

    menu.add(optionsMenuGroupID, optionsMenu4home, optionsMenu4home, "The Bible-smith Project");
    menu.add(optionsMenuGroupID, optionsMenu4homeVideo, optionsMenu4homeVideo, "The Bible Animation");
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    prepareMyOptionsMenu(menu);

    return true;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    prepareMyOptionsMenu(menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if(item.getItemId() == optionsMenu4home)
    {
      // Opens the link with ACTION_VIEW. Whatever app handles that action for the URI shows it.
      Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://youtube.com/examplechannel"));
      startActivity(myIntent);
    }
    else if(item.getItemId() == optionsMenu4homeVideo)
    {
      Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID"));
      startActivity(myIntent);
    }

    // Both items are handled above, and the result of the superclass method is still returned for
    // every item.
    return super.onOptionsItemSelected(item);
  }
}
