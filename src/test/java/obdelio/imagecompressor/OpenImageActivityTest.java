/*
 * Checks the full-view screen that the editor opens when its preview is tapped, before and after a
 * resize. tapPreview builds OpenImageActivity from the intent the editor started, so the viewer
 * gets exactly the extras the editor sent.
 */
package obdelio.imagecompressor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import obdelio.imagecompressor.activities.NewImageCompressorActivity;
import obdelio.imagecompressor.activities.OpenImageActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenImageActivityTest {

    private static Activity tapPreview(NewImageCompressorActivity editor) {
        editor.findViewById( R.id.image ).performClick();
        // The viewer is built from the editor's started intent and set up through onCreate.
        return Robolectric.buildActivity( OpenImageActivity.class, shadowOf( editor ).getNextStartedActivity() ).setup().get();
    }

    private static void assertShown(Activity viewer, int imageId, int detailId, String size, int width) {
        ImageView image = viewer.findViewById( imageId );
        assertEquals( View.VISIBLE, image.getVisibility() );
        // This is the width of the shown bitmap; these small pictures are not downsampled, so it
        // equals the picture's own width.
        assertEquals( width, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() );
        assertEquals( size, ((TextView) viewer.findViewById( detailId )).getText().toString() );
    }

    @Test
    public void showsTheOriginalAndAfterAResizeTheResult() throws Exception {
        Pictures.setUp();
        NewImageCompressorActivity editor = Pictures.openEditor( Pictures.jpeg( "view.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL ) );

        Activity viewer = tapPreview( editor );
        // A picture 40 wide and 30 high is labelled "30 X 40", height first.
        assertShown( viewer, R.id.image1, R.id.image1Detail, "30 X 40", 40 );
        // Before any resize the editor sends no second picture, so its views stay hidden.
        assertEquals( View.GONE, viewer.findViewById( R.id.image2 ).getVisibility() );
        assertEquals( View.GONE, viewer.findViewById( R.id.image2Detail ).getVisibility() );

        Pictures.resize( editor, "20", "10", "90" );
        viewer = tapPreview( editor );
        assertShown( viewer, R.id.image1, R.id.image1Detail, "30 X 40", 40 );
        // After the resize to width 20 and height 10, the second pair shows the result, 20 wide.
        assertShown( viewer, R.id.image2, R.id.image2Detail, "10 X 20", 20 );
    }
}
