/*
 * Drives the crop screen from the editor under Robolectric with native graphics, so that the real
 * pixels of the written JPEG can be checked. Each test opens the editor on the turned picture.
 * openCrop takes the crop dialog's dd choice straight to CropActivity, while openPixelDialog takes
 * ee and fills the size dialog first. After Done, Pictures.back hands the result to the editor,
 * and assertResult checks the editor's result panel and the file in imageDir.
 */
package obdelio.imagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import obdelio.imagecompressor.activities.CropActivity;
import obdelio.imagecompressor.activities.NewImageCompressorActivity;

/**
 * The picture is stored 40 x 30 with its left half red, and turned by EXIF: upright it is 30 wide
 * and 40 high, red above and blue below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    NewImageCompressorActivity editor;

    @Before
    public void setUp() throws Exception {
        Pictures.setUp();
        editor = Pictures.openEditor( Pictures.jpeg( "turned.jpg", 40, 30, ExifInterface.ORIENTATION_ROTATE_90 ) );
    }

    private static EditText field(CropActivity crop, int id) {
        return crop.findViewById( id );
    }

    /** Places the rectangle at left, top and presses Done. */
    private static void done(CropActivity crop, String left, String top) {
        field( crop, R.id.left_et ).setText( left );
        field( crop, R.id.top_et ).setText( top );
        crop.findViewById( R.id.btn_ok ).performClick();
    }

    private CropActivity openCrop(int option) {
        editor.findViewById( R.id.cropImage ).performClick();
        // The latest dialog is the crop choice shown by the cropImage click.
        ShadowDialog.getLatestDialog().findViewById( option ).performClick();
        return Pictures.next( editor, CropActivity.class );
    }

    private Dialog openPixelDialog(String height, String width) {
        editor.findViewById( R.id.cropImage ).performClick();
        ShadowDialog.getLatestDialog().findViewById( R.id.ee ).performClick();
        // After the ee click the latest dialog is the size dialog; it is returned so that tests
        // can read its errors and whether it still shows.
        Dialog dimensions = ShadowDialog.getLatestDialog();
        ((EditText) dimensions.findViewById( R.id.height_et )).setText( height );
        ((EditText) dimensions.findViewById( R.id.width_et )).setText( width );
        dimensions.findViewById( R.id.btn_ok ).performClick();
        return dimensions;
    }

    private void assertResult(String name, int width, int height, int color) {
        assertEquals( View.VISIBLE, editor.findViewById( R.id.opeLay ).getVisibility() );
        assertEquals( name, ((TextView) editor.findViewById( R.id.imageName )).getText().toString() );
        // The label gives height and then width, so a cut 20 wide and 15 high must start with "15
        // X 20 (".
        assertTrue( ((TextView) editor.findViewById( R.id.imgDetail_tv )).getText().toString().startsWith( height + " X " + width + " (" ) );
        Bitmap written = BitmapFactory.decodeFile( new File( editor.getDir( "imageDir", 0 ), name ).getPath() );
        assertEquals( width, written.getWidth() );
        assertEquals( height, written.getHeight() );
        // JPEG is lossy, so the centre pixel only has to be within 40 of the expected red and blue
        // levels.
        int pixel = written.getPixel( width / 2, height / 2 );
        assertTrue( Math.abs( Color.red( pixel ) - Color.red( color ) ) < 40 && Math.abs( Color.blue( pixel ) - Color.blue( color ) ) < 40 );
    }

    @Test
    public void freeCropStartsAtTheFullSizeAndCutsTheUprightPicture() {
        CropActivity crop = openCrop( R.id.dd );
        // With no rh and rw the fields start at the upright size, 30 wide and 40 high, not at the
        // stored 40 x 30.
        assertEquals( "30", field( crop, R.id.width_et ).getText().toString() );
        assertEquals( "40", field( crop, R.id.height_et ).getText().toString() );
        field( crop, R.id.width_et ).setText( "20" );
        field( crop, R.id.height_et ).setText( "15" );
        // Rows 24 to 38 lie in the lower, blue half of the 40 rows, so the centre of the cut is
        // blue.
        done( crop, "5", "24" );
        Pictures.back( editor, crop );

        assertResult( "turned_15X20.jpg", 20, 15, Color.BLUE );
    }

    @Test
    public void pixelCropKeepsTheTypedSize() {
        openPixelDialog( "12", "8" );
        CropActivity crop = Pictures.next( editor, CropActivity.class );
        assertFalse( field( crop, R.id.width_et ).isEnabled() );
        assertFalse( field( crop, R.id.height_et ).isEnabled() );
        // The 8 x 12 cut from the top left corner lies in the red upper half.
        done( crop, "0", "0" );
        Pictures.back( editor, crop );

        assertResult( "turned_12X8.jpg", 8, 12, Color.RED );
    }

    @Test
    public void pixelDialogRefusesAnEmptyAndAZeroField() {
        // An empty height is refused first; the second dialog shows that a typed height passes
        // while a zero width is refused.
        Dialog dimensions = openPixelDialog( "", "0" );
        assertEquals( "Please enter Height.", ((EditText) dimensions.findViewById( R.id.height_et )).getError().toString() );
        dimensions = openPixelDialog( "5", "0" );
        assertNull( ((EditText) dimensions.findViewById( R.id.height_et )).getError() );
        assertEquals( "Please enter valid Width.", ((EditText) dimensions.findViewById( R.id.width_et )).getError().toString() );
        assertTrue( dimensions.isShowing() );
        // No crop screen was started, so the refused sizes went nowhere.
        assertNull( shadowOf( editor ).getNextStartedActivityForResult() );
    }

    @Test
    public void refusesARectangleThatDoesNotFit() {
        CropActivity crop = openCrop( R.id.dd );
        field( crop, R.id.height_et ).setText( "41" );
        field( crop, R.id.width_et ).setText( "20" );
        // Height 41 is above 40, and left 11 plus width 20 is 31, past 30; both errors show
        // because the two fits calls are joined with &.
        done( crop, "11", "0" );

        assertFalse( crop.isFinishing() );
        assertEquals( "Height is above the picture's 40.", field( crop, R.id.height_et ).getError().toString() );
        assertEquals( "The rectangle goes past the picture's width of 30.", field( crop, R.id.left_et ).getError().toString() );
    }
}
