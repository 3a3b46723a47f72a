package cc.velraren.bible.kids;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Main_ActivityTest
{
  @Test
  public void startShowsFirstPage()
  {
    Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();

    assertEquals(activity.getString(R.string.string4kbs00), ((TextView)activity.findViewById(R.id.textStory)).getText().toString());
    Bitmap picture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image4kbs00);
    Bitmap page = Main_Drawing.instance.getBitmap();
    assertEquals(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
  }
}
