/*
 * Drives the resize screen from the editor on a 40-wide, 30-high picture. It checks the file
 * written into the app's imageDir, the editor's size and saving texts, and which entries the
 * screen refuses.
 */
package obdelio.imagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import obdelio.imagecompressor.activities.NewImageCompressorActivity;
import obdelio.imagecompressor.activities.ResizeOptionsActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResizeOptionsActivityTest {
    File picture;
    NewImageCompressorActivity editor;

    @Before
    public void setUp() throws Exception {
        Pictures.setUp();
        picture = Pictures.jpeg( "photo.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL );
        editor = Pictures.openEditor( picture );
    }

    /**
     * Results are named from the picture's base name with height X width, such as photo_10X40.jpg.
     */
    private File result(String name) {
        return new File( editor.getDir( "imageDir", Context.MODE_PRIVATE ), name );
    }

    @Test
    public void resizesAndCompressesIntoImageDir() {
        // Width stays at its prefilled 40, so the result is 40 wide and 10 high.
        Pictures.resize( editor, null, "10", "100" );

        File result = result( "photo_10X40.jpg" );
        Bitmap written = BitmapFactory.decodeFile( result.getPath() );
        assertEquals( 40, written.getWidth() );
        assertEquals( 10, written.getHeight() );
        assertEquals( "10 X 40 (" + editor.getReadableFileSize( result.length() ) + ")",
                ((TextView) editor.findViewById( R.id.imgDetail_tv )).getText().toString() );
        long saved = picture.length() - result.length();
        // Saving is the byte difference plus an integer percentage of the original, so 1500 saved
        // out of 2000 shows 75%.
        assertEquals( editor.getReadableFileSize( saved ) + " (" + saved * 100 / picture.length() + "%)",
                ((TextView) editor.findViewById( R.id.savedSpaceTV )).getText().toString() );
        assertEquals( View.VISIBLE, editor.findViewById( R.id.opeLay ).getVisibility() );
        // Any dialog shown during the work must have been dismissed by the end.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse( dialog.isShowing() );
        }

        long atFullQuality = result.length();
        // The same size rewrites the same file, so only the lower quality can make it shrink.
        Pictures.resize( editor, null, "10", "10" );
        assertTrue( result.length() < atFullQuality );
    }

    @Test
    public void aQualityAbove100IsTakenAs100() {
        // Quality 150 must still write the 20-wide result rather than be refused.
        Pictures.resize( editor, "20", "10", "150" );
        assertEquals( 20, BitmapFactory.decodeFile( result( "photo_10X20.jpg" ).getPath() ).getWidth() );
    }

    @Test
    public void refusesAnEmptyAndAZeroField() {
        // Height is left at its prefilled 30 while width is cleared and quality set to 0, so one
        // click must flag both fields.
        ResizeOptionsActivity options = Pictures.resize( editor, "", null, "0" );

        assertFalse( options.isFinishing() );
        assertEquals( "Please enter Width.", ((EditText) options.findViewById( R.id.width_et )).getError().toString() );
        EditText height = options.findViewById( R.id.height_et );
        assertEquals( "30", height.getText().toString() );
        assertNull( height.getError() );
        assertEquals( "Please enter valid Quality.", ((EditText) options.findViewById( R.id.quality_et )).getError().toString() );
    }
}
