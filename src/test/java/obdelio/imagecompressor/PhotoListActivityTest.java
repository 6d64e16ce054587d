/*
 * Checks the launch path end to end: two pictures go into the media store with different taken
 * dates. The launcher named by the manifest must list the later one first by file name. Tapping
 * row 0 must start the editor with that file's absolute path, and the editor then reports the
 * picture's size.
 */
package obdelio.imagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import obdelio.imagecompressor.activities.NewImageCompressorActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoListActivityTest {

    @Test
    public void launcherListsNewestFirstAndOpensTheTappedPicture() throws Exception {
        Pictures.setUp();
        Pictures.addToMediaStore( Pictures.jpeg( "old.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL ), 1000 );
        File young = Pictures.jpeg( "young.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL );
        // Taken date 2000 against 1000 is what puts young.jpg in the first row.
        Pictures.addToMediaStore( young, 2000 );

        Activity list = Pictures.startLauncher();
        ListView photos = list.findViewById( R.id.photoList );
        assertEquals( 2, photos.getCount() );
        assertEquals( "young.jpg", photos.getItemAtPosition( 0 ) );
        assertEquals( "old.jpg", photos.getItemAtPosition( 1 ) );

        photos.performItemClick( null, 0, 0 );
        Intent editor = shadowOf( list ).getNextStartedActivity();
        assertEquals( NewImageCompressorActivity.class.getName(), editor.getComponent().getClassName() );
        assertEquals( young.getAbsolutePath(), editor.getStringExtra( "picture" ) );
        Activity opened = Robolectric.buildActivity( NewImageCompressorActivity.class, editor ).setup().get();
        // The detail reads height X width, so this 40-wide, 30-high picture gives 30 X 40,
        // followed by its size in parentheses, which this test leaves unchecked.
        assertTrue( ((TextView) opened.findViewById( R.id.imgDetail_tv )).getText().toString().startsWith( "30 X 40 (" ) );
    }
}
