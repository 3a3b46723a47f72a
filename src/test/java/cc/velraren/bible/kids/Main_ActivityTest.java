/*
 * Robolectric tests that drive Main_Activity through button clicks, touch events on
 * Main_Drawing.instance and files written into its audio folder. Each test checks what a user
 * would see or hear: the page text and the centre pixel of the page picture, the pen paint, sounds
 * logged by the shadow SoundPool, toasts, dialogs, started intents and files saved to storage.
 * Main_Drawing.instance and the recorder inside AudioRecorder are static and are shared between
 * tests, so setUp must clear them before each fresh activity is built. The click helper idles the
 * main looper so posted work finishes before any assertion runs.
 */
package cc.velraren.bible.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode makes bitmaps hold real pixels, so drawing, JPEG decoding and getPixel
 * checks see actual colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Main_ActivityTest
{
  /**
   * Kept so a test can rebuild the activity with recreate, as a rotation would.
   */
  private ActivityController<Main_Activity> controller;
  private Main_Activity activity;

  @Before
  public void setUp()
  {
    // Statics outlive an activity: start every test on page 1 with no override files and no clip running.
    File[] files = new File(Main_Activity.AUDIO_FOLDER_NAME).listFiles();
    // listFiles returns null while the folder does not exist yet, for example on the first run, so
    // the loop checks for that.
    for(int i = 0; files != null && i < files.length; i++)
    {
      files[i].delete();
    }
    AudioRecorder.audioRecordStop();
    AudioRecorder.audioPlayStop();
    // The capture tests need mounted storage, and one test switches it to removed, so it is set
    // again here.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // setup() takes the activity through create, start and resume, so its views and
    // Main_Drawing.instance are ready.
    controller = Robolectric.buildActivity(Main_Activity.class).setup();
    activity = controller.get();
  }

  @Test
  public void startShowsFirstPage()
  {
    assertPage(R.string.string4kbs00, R.drawable.image4kbs00);
  }

  @Test
  public void rightShowsNextPageAndWrapsToFirstWithEndSound()
  {
    click(R.id.buttonRight);
    assertPage(R.string.string4kbs01, R.drawable.image4kbs01);
    assertTrue(sounds().wasResourcePlayed(R.raw.sound_paper));
    assertFalse(sounds().wasResourcePlayed(R.raw.sound_end));

    // There are 23 pages, indexed 00 to 22. From page 1, these 22 more clicks reach index 23,
    // which wraps to 00.
    for(int i = 1; i < 23; i++)
    {
      click(R.id.buttonRight);
    }
    assertPage(R.string.string4kbs00, R.drawable.image4kbs00);
    assertTrue(sounds().wasResourcePlayed(R.raw.sound_end));
  }

  @Test
  public void leftFromFirstPageWrapsToLastWithEndSound()
  {
    // Going left from index 00 wraps to 22 and plays only the end sound, not the page-turn sound.
    click(R.id.buttonLeft);
    assertPage(R.string.string4kbs22, R.drawable.image4kbs22);
    assertTrue(sounds().wasResourcePlayed(R.raw.sound_end));
    assertFalse(sounds().wasResourcePlayed(R.raw.sound_paper));

    click(R.id.buttonLeft);
    assertPage(R.string.string4kbs21, R.drawable.image4kbs21);
    assertTrue(sounds().wasResourcePlayed(R.raw.sound_paper));
  }

  @Test
  public void homeShowsFirstPageWithTransparentPen()
  {
    click(R.id.buttonRight);
    click(R.id.buttonRight);
    click(R.id.buttonBlack);
    click(R.id.buttonHome);

    assertPage(R.string.string4kbs00, R.drawable.image4kbs00);
    // After two right clicks the page index is 2, and Home must set it back to 0.
    assertEquals(0, Main_Drawing.instance.getImageLoop());
    // The black pen was picked first, so this checks that Home also puts the pen back to
    // transparent.
    assertEquals(Color.TRANSPARENT, activity.mPaint.getColor());
  }

  @Test
  public void rebuiltActivityShowsFirstPageWithItsOwnText() throws IOException
  {
    // The override is for page index 1, yet the rebuilt activity must start on index 00 and show
    // that page's resource text.
    write("KidsBibleStory1.txt", "Noah");
    click(R.id.buttonRight);

    // A rotation rebuilds the activity on the first page.
    activity = controller.recreate().get();
    assertPage(R.string.string4kbs00, R.drawable.image4kbs00);
  }

  @Test
  public void textFileOverridesPageTextAndEmptyFileLeavesItEmpty() throws IOException
  {
    // Files are matched to pages by index, so KidsBibleStory1 is the page reached after one right
    // click. Each line read comes back with a trailing newline.
    write("KidsBibleStory1.txt", "Noah\u2019s Ark\nTwo by two");
    // An empty file still overrides the page and leaves its text empty instead of falling back to
    // the resource.
    write("KidsBibleStory2.txt", "");

    click(R.id.buttonRight);
    assertEquals("Noah\u2019s Ark\nTwo by two\n", storyText());
    click(R.id.buttonRight);
    assertEquals("", storyText());
    click(R.id.buttonRight);
    assertEquals(activity.getString(R.string.string4kbs03), storyText());
  }

  @Test
  public void jpegFileOverridesPagePicture() throws IOException
  {
    Bitmap page = Main_Drawing.instance.getBitmap();
    // The second picture already has the page's size, so it is shown without scaling.
    int[][] sizes = {{40, 30}, {page.getWidth(), page.getHeight()}};
    for(int i = 0; i < sizes.length; i++)
    {
      Bitmap blue = Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888);
      blue.eraseColor(Color.BLUE);
      ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
      blue.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
      write("KidsBibleStory" + (i + 1) + ".jpg", jpeg.toByteArray());

      click(R.id.buttonRight);

      int centre = pageCentre();
      // JPEG is lossy, so the test checks ranges rather than exact blue. The hex value is shown if
      // the check fails.
      assertTrue(Integer.toHexString(centre), Color.blue(centre) > 240 && Color.red(centre) < 16 && Color.green(centre) < 16);
    }
  }

  @Test
  public void pensSetColourAndWidthWithButtonSound()
  {
    int[] buttons = {R.id.buttonBlack, R.id.buttonRed, R.id.buttonGreen, R.id.buttonBlue, R.id.buttonYellow, R.id.buttonWhite};
    int[] colours = {Color.BLACK, Color.RED, 0xFF00BB00, 0xFF0044FF, 0xFFFFFF44, Color.WHITE};
    // Only the white pen draws with a width of 24. All the others use 4.
    float[] widths = {4, 4, 4, 4, 4, 24};

    for(int i = 0; i < buttons.length; i++)
    {
      sounds().clearPlayed();
      click(buttons[i]);
      assertEquals(colours[i], activity.mPaint.getColor());
      assertEquals(widths[i], activity.mPaint.getStrokeWidth(), 0);
      assertTrue(sounds().wasResourcePlayed(R.raw.sound_button));
    }
  }

  @Test
  public void strokesAndTapsAreDrawnInPenColourOnlyAfterPenIsPicked()
  {
    // The pen starts transparent, so a stroke through (100, 100) must leave that pixel unchanged.
    int before = Main_Drawing.instance.getBitmap().getPixel(100, 100);
    stroke(50, 100, 150, 100);
    assertEquals(before, Main_Drawing.instance.getBitmap().getPixel(100, 100));

    click(R.id.buttonRed);
    stroke(50, 100, 150, 100);
    // A stroke that starts and ends at (20, 20) is a tap, and it must still mark its pixel.
    stroke(20, 20, 20, 20);

    assertEquals(Color.RED, Main_Drawing.instance.getBitmap().getPixel(100, 100));
    assertEquals(Color.RED, Main_Drawing.instance.getBitmap().getPixel(20, 20));
  }

  @Test
  public void captureSavesPageAsJpegInScreenShotThenCameraFolder()
  {
    click(R.id.buttonRed);
    stroke(20, 20, 20, 20);
    click(R.id.buttonCapture);

    // Without a DCIM/Camera folder, the capture is saved under ScreenShot in external storage.
    File[] shots = new File(Environment.getExternalStorageDirectory(), "ScreenShot").listFiles();
    assertEquals(1, shots.length);
    assertEquals("Canvas has been captured in \"" + shots[0].getAbsolutePath() + "\"", ShadowToast.getTextOfLatestToast());
    assertTrue(sounds().wasResourcePlayed(R.raw.sound_camera));
    Bitmap saved = BitmapFactory.decodeFile(shots[0].getAbsolutePath());
    assertEquals(Main_Drawing.instance.getBitmap().getWidth(), saved.getWidth());
    assertEquals(Main_Drawing.instance.getBitmap().getHeight(), saved.getHeight());
    assertTrue(Color.red(saved.getPixel(20, 20)) > 200 && Color.green(saved.getPixel(20, 20)) < 50);

    // Once DCIM/Camera exists, the next capture goes there and becomes its only file.
    File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    camera.mkdirs();
    click(R.id.buttonCapture);
    assertEquals(1, camera.listFiles().length);
  }

  @Test
  public void captureWithoutStorageShowsNotMounted()
  {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    click(R.id.buttonCapture);
    assertEquals("External SD Card is not mounted.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void recordStartsOnThePagesFileAndStopsOnSecondPress()
  {
    click(R.id.buttonRight);
    click(R.id.buttonRecord);

    // The recorder is a private static field, so it is read by reflection.
    ShadowMediaRecorder recorder = shadowOf((MediaRecorder)ReflectionHelpers.getStaticField(AudioRecorder.class, "recorder"));
    // The file name follows the page index: after one right click, page 1 records to
    // KidsBibleStory1.3gp.
    assertEquals(Main_Activity.AUDIO_FOLDER_NAME + "KidsBibleStory1.3gp", recorder.getOutputPath());
    assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
    assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    // The record button shows S while recording and R when idle.
    assertEquals("S", label(R.id.buttonRecord));
    assertEquals("Recording... Press again to stop.", ShadowToast.getTextOfLatestToast());

    click(R.id.buttonRecord);
    assertEquals("R", label(R.id.buttonRecord));
    assertEquals("Saving the record...", ShadowToast.getTextOfLatestToast());
    assertFalse(AudioRecorder.getIsRecordingStarted());
  }

  @Test
  public void recordThatFailsToStopCanStartAgain()
  {
    // The real recorder is saved and put back in finally, because the static field would otherwise
    // carry the throwing recorder into later tests.
    MediaRecorder recorder = (MediaRecorder)ReflectionHelpers.getStaticField(AudioRecorder.class, "recorder");
    ReflectionHelpers.setStaticField(AudioRecorder.class, "recorder", new MediaRecorder()
    {
      @Override
      public void stop()
      {
        // A device throws when stop comes before any audio was received.
        throw new RuntimeException();
      }
    });
    try
    {
      click(R.id.buttonRecord);
      // This second press hits the throwing stop. The button must still return to R so that the
      // third press can start again.
      click(R.id.buttonRecord);
      assertEquals("R", label(R.id.buttonRecord));
      click(R.id.buttonRecord);
      assertEquals("S", label(R.id.buttonRecord));
    }
    finally
    {
      ReflectionHelpers.setStaticField(AudioRecorder.class, "recorder", recorder);
    }
  }

  @Test
  public void recordOverExistingFileAsksToDeleteItFirst() throws IOException
  {
    // The file sits on page index 00, where the activity starts, so the first record press finds
    // it.
    File old = write("KidsBibleStory0.3gp", "old");
    click(R.id.buttonRecord);

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(old.getAbsolutePath(), shadowOf(dialog).getTitle().toString());
    assertEquals("R", label(R.id.buttonRecord));

    // The positive button deletes the old file. Idling lets the deletion run before the check.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(old.exists());

    click(R.id.buttonRecord);
    assertEquals("S", label(R.id.buttonRecord));
    // Stops the recording begun above, so that no recording is left running.
    click(R.id.buttonRecord);
  }

  @Test
  public void playPlaysAndStopsThePagesRecording() throws IOException
  {
    // The shadow player reports 500 ms of audio with no preparation delay, whatever the file
    // holds, so the fake clip written below can play.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    write("KidsBibleStory0.3gp", "clip");

    click(R.id.buttonRecordPlay);
    assertEquals("Stop", label(R.id.buttonRecordPlay));
    click(R.id.buttonRecordPlay);
    assertEquals("Play", label(R.id.buttonRecordPlay));
    assertFalse(AudioRecorder.getIsPlayingStarted());

    click(R.id.buttonRecordPlay);
    assertEquals("Stop", label(R.id.buttonRecordPlay));
    // Idling for one second passes the 500 ms clip end, and completion must reset the label to
    // Play.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("Play", label(R.id.buttonRecordPlay));
  }

  @Test
  public void playWithoutRecordingShowsToast()
  {
    click(R.id.buttonRecordPlay);
    assertEquals("Record file does not exist.", ShadowToast.getTextOfLatestToast());
    assertEquals("Play", label(R.id.buttonRecordPlay));
  }

  @Test
  public void menuHasTwoItemsThatOpenWebPages()
  {
    // MenuBuilder supplies a real Menu that the activity's callbacks can fill.
    MenuBuilder menu = new MenuBuilder(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    // Calling prepare twice checks that the menu still holds two items afterwards.
    activity.onPrepareOptionsMenu(menu);
    assertEquals(2, menu.size());
    assertEquals("The Bible-smith Project", menu.getItem(0).getTitle().toString());
    assertEquals("The Bible Animation", menu.getItem(1).getTitle().toString());

    for(int i = 0; i < 2; i++)
    {
      MenuItem item = menu.getItem(i);
      activity.onOptionsItemSelected(item);
      // getNextStartedActivity removes the intent it returns, so each pass sees the intent from
      // its own item.
      Intent intent = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals("http", intent.getData().getScheme());
    }
  }

  @Test
  public void firstBackShowsExitHint()
  {
    // Only the first press is tested. It must show the hint rather than leave.
    activity.onBackPressed();
    assertEquals("Press \"Back\" again to exit", ShadowToast.getTextOfLatestToast());
  }

  private void click(int id)
  {
    activity.findViewById(id).performClick();
    // Click handlers may post work such as sounds or toasts, and idling runs it before the caller
    // asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String label(int id)
  {
    return ((Button)activity.findViewById(id)).getText().toString();
  }

  private String storyText()
  {
    return ((TextView)activity.findViewById(R.id.textStory)).getText().toString();
  }

  private ShadowSoundPool sounds()
  {
    // soundPool is a private field of the activity and is read by reflection.
    return shadowOf((SoundPool)ReflectionHelpers.getField(activity, "soundPool"));
  }

  private int pageCentre()
  {
    Bitmap page = Main_Drawing.instance.getBitmap();
    return page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
  }

  private void assertPage(int stringID, int imageID)
  {
    assertEquals(activity.getString(stringID), storyText());
    Bitmap picture = BitmapFactory.decodeResource(activity.getResources(), imageID);
    // Only the centre pixel is compared. That single sample tells the pages apart in these tests.
    assertEquals(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), pageCentre());
  }

  private void stroke(float fromX, float fromY, float toX, float toY)
  {
    // Every event shares down time 0, with event times 0, 10, 20 and 30 ms. The middle move lands
    // on the midpoint, so stroke(50, 100, 150, 100) passes through the sampled pixel (100, 100).
    Main_Drawing.instance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
    Main_Drawing.instance.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
    Main_Drawing.instance.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
    Main_Drawing.instance.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, toY, 0));
  }

  private File write(String name, String text) throws IOException
  {
    // UTF-8 keeps the curly apostrophe in the story text intact as bytes.
    return write(name, text.getBytes("UTF-8"));
  }

  private File write(String name, byte[] data) throws IOException
  {
    File file = new File(Main_Activity.AUDIO_FOLDER_NAME + name);
    // The audio folder may not exist yet, so it is created before the file is opened.
    file.getParentFile().mkdirs();
    try(FileOutputStream out = new FileOutputStream(file))
    {
      out.write(data);
    }
    return file;
  }
}
