/*
 * Checks the editor screen end to end under Robolectric with native graphics: opening a picture
 * upright, sharing, picking another picture, the back confirmation, saving and replacing. Each
 * test writes a JPEG through Pictures and opens the editor on it. It drives the editor by clicking
 * its views and the latest dialog, then reads the labels, toasts, started intents and files on
 * disk. After Pictures.resize to width 20 and height 10, the result is photo_10X20.jpg in
 * imageDir, and the later steps work on that file.
 */
package obdelio.imagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import obdelio.imagecompressor.activities.NewImageCompressorActivity;
import obdelio.imagecompressor.activities.PhotoListActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewImageCompressorActivityTest {

    @Before
    public void setUp() {
        Pictures.setUp();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById( id )).getText().toString();
    }

    private static void idle() {
        // Runs the work posted to the main looper, such as the effect of a dialog button, before
        // the test checks the outcome.
        shadowOf( Looper.getMainLooper() ).idle();
    }

    @Test
    public void opensAPictureUprightWithTheFullSizeCardForPortrait() throws Exception {
        File picture = Pictures.jpeg( "turned.jpg", 40, 30, ExifInterface.ORIENTATION_ROTATE_90 );
        NewImageCompressorActivity editor = Pictures.openEditor( picture );

        // The label gives height X width of the upright picture, followed by the file size as the
        // editor formats it.
        assertEquals( "40 X 30 (" + editor.getReadableFileSize( picture.length() ) + ")", text( editor, R.id.imgDetail_tv ) );
        Bitmap preview = ((BitmapDrawable) ((ImageView) editor.findViewById( R.id.image )).getDrawable()).getBitmap();
        // The preview is upright and, being far below 1024 on each side, is not downsampled.
        assertEquals( 30, preview.getWidth() );
        assertEquals( 40, preview.getHeight() );
        FrameLayout.LayoutParams card = (FrameLayout.LayoutParams) editor.findViewById( R.id.imageCrad ).getLayoutParams();
        // A picture that is higher than it is wide gets the card at full height, centred.
        assertEquals( FrameLayout.LayoutParams.MATCH_PARENT, card.height );
        assertEquals( Gravity.CENTER, card.gravity );
    }

    @Test
    public void sharesTheOriginalThroughTheFileProvider() throws Exception {
        File picture = Pictures.jpeg( "share.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL );
        NewImageCompressorActivity editor = Pictures.openEditor( picture );
        editor.findViewById( R.id.shareImage ).performClick();

        Intent chooser = shadowOf( editor ).getNextStartedActivity();
        assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
        Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( Intent.ACTION_SEND, send.getAction() );
        assertEquals( "image/*", send.getType() );
        // The stream is a content Uri from the file provider, not a file path.
        Uri stream = send.getParcelableExtra( Intent.EXTRA_STREAM );
        assertEquals( "content", stream.getScheme() );
        assertEquals( "com.example.photoresize.provider", stream.getAuthority() );
        try (InputStream in = editor.getContentResolver().openInputStream( stream )) {
            // The bytes read through the provider equal the original file, so the original itself
            // is shared and not a re-encoded copy.
            assertTrue( java.util.Arrays.equals( Files.readAllBytes( picture.toPath() ), in.readAllBytes() ) );
        }
    }

    @Test
    public void aPickedPictureBecomesTheOriginalAndDropsTheResult() throws Exception {
        NewImageCompressorActivity editor = Pictures.openEditor( Pictures.jpeg( "first.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL ) );
        // A resize first makes the result panel visible, so the test can see the pick hide it
        // again.
        Pictures.resize( editor, "20", "10", "80" );
        assertEquals( View.VISIBLE, editor.findViewById( R.id.opeLay ).getVisibility() );

        File second = Pictures.jpeg( "second.jpg", 16, 24, ExifInterface.ORIENTATION_NORMAL );
        Uri row = Pictures.addToMediaStore( second, 1000 );
        editor.findViewById( R.id.changeImage ).performClick();
        Intent pick = shadowOf( editor ).getNextStartedActivityForResult().intent;
        assertEquals( Intent.ACTION_PICK, pick.getAction() );
        assertEquals( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData() );
        // The pick's result carries the media-store row of the second picture, which is 16 wide
        // and 24 high.
        shadowOf( editor ).receiveResult( pick, Activity.RESULT_OK, new Intent().setData( row ) );

        assertEquals( "24 X 16 (" + editor.getReadableFileSize( second.length() ) + ")", text( editor, R.id.imgDetail_tv ) );
        assertEquals( View.GONE, editor.findViewById( R.id.opeLay ).getVisibility() );
        editor.findViewById( R.id.saveImage ).performClick();
        // With the result dropped, save has nothing to write.
        assertEquals( "No operation is performed on this image yet.", ShadowToast.getTextOfLatestToast() );
    }

    @Test
    public void backAsksToConfirmAndOnlyYesLeaves() throws Exception {
        NewImageCompressorActivity editor = Pictures.openEditor( Pictures.jpeg( "back.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL ) );

        editor.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals( "Confirm!", shadowOf( confirm ).getTitle() );
        confirm.getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
        idle();
        assertFalse( editor.isFinishing() );

        editor.onBackPressed();
        // Only the positive button finishes the editor; the negative one above left it open.
        ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        idle();
        assertTrue( editor.isFinishing() );
    }

    private static Dialog saveAs(NewImageCompressorActivity editor, String name) {
        editor.findViewById( R.id.saveImage ).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText field = rename.findViewById( R.id.editText );
        // The rename dialog offers the result's file name without .jpg.
        assertEquals( "photo_10X20", field.getText().toString() );
        field.setText( name );
        rename.findViewById( R.id.okay ).performClick();
        idle();
        return rename;
    }

    @Test
    public void savesTheResultIntoTheAppFolderAndListsIt() throws Exception {
        NewImageCompressorActivity editor = Pictures.openEditor( Pictures.jpeg( "photo.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL ) );
        Pictures.resize( editor, "20", "10", "80" );
        saveAs( editor, "holiday" );

        // Saved copies go into the Image Compressor folder of external storage, named as typed
        // plus height X width written with spaces.
        File saved = new File( new File( Environment.getExternalStorageDirectory(), "Image Compressor" ), "holiday_10 X 20.jpg" );
        assertEquals( saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast() );
        assertEquals( 20, BitmapFactory.decodeFile( saved.getPath() ).getWidth() );
        Intent list = shadowOf( editor ).getNextStartedActivity();
        assertEquals( PhotoListActivity.class.getName(), list.getComponent().getClassName() );
        ListView photos = Robolectric.buildActivity( PhotoListActivity.class, list ).setup().get().findViewById( R.id.photoList );
        // The photo list started after saving shows the saved file at the top.
        assertEquals( "holiday_10 X 20.jpg", photos.getItemAtPosition( 0 ) );
    }

    @Test
    public void saveReportsAFileThatCannotBeWrittenAndStays() throws Exception {
        NewImageCompressorActivity editor = Pictures.openEditor( Pictures.jpeg( "photo.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL ) );
        Pictures.resize( editor, "20", "10", "80" );
        // The slash puts the file in a trip folder under the save folder, and the test expects
        // that write to fail.
        saveAs( editor, "trip/holiday" );

        assertEquals( "Image could not be saved.", ShadowToast.getTextOfLatestToast() );
        Intent last = shadowOf( editor ).getNextStartedActivity();
        // The started activity read here is not the photo list that a successful save opens.
        assertFalse( PhotoListActivity.class.getName().equals( last.getComponent().getClassName() ) );
    }

    @Test
    public void saveRefusesABlankName() throws Exception {
        NewImageCompressorActivity editor = Pictures.openEditor( Pictures.jpeg( "photo.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL ) );
        Pictures.resize( editor, "20", "10", "80" );
        // Two spaces count as a blank name.
        Dialog rename = saveAs( editor, "  " );

        assertTrue( rename.isShowing() );
        assertEquals( editor.getString( R.string.error_filename ), ((EditText) rename.findViewById( R.id.editText )).getError().toString() );
        // No toast means nothing was written.
        assertNull( ShadowToast.getTextOfLatestToast() );
    }

    @Test
    public void replaceWritesTheResultOverTheOriginal() throws Exception {
        File original = Pictures.jpeg( "photo.jpg", 40, 30, ExifInterface.ORIENTATION_NORMAL );
        // The original gets a media-store row so the test can later check that replacing does not
        // add a second one.
        Pictures.addToMediaStore( original, 1000 );
        NewImageCompressorActivity editor = Pictures.openEditor( original );
        Pictures.resize( editor, "20", "10", "80" );
        File result = new File( editor.getDir( "imageDir", 0 ), "photo_10X20.jpg" );
        assertTrue( result.exists() );

        editor.findViewById( R.id.replace ).performClick();
        // The original is overwritten only after the confirmation's positive button and the idle
        // below.
        ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        idle();

        // The original now holds the result 20 wide, the result file is gone, the panel is hidden
        // and the media scanner was asked to scan the original's path.
        assertEquals( 20, BitmapFactory.decodeFile( original.getPath() ).getWidth() );
        assertFalse( result.exists() );
        assertEquals( View.GONE, editor.findViewById( R.id.opeLay ).getVisibility() );
        assertTrue( ShadowMediaScannerConnection.getSavedPaths().contains( original.getAbsolutePath() ) );
        try (Cursor rows = editor.getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?", new String[]{original.getAbsolutePath()}, null )) {
            assertEquals( 1, rows.getCount() );
        }
        editor.findViewById( R.id.replace ).performClick();
        // A second replace finds no result file to copy.
        assertEquals( "File no longer exists.", ShadowToast.getTextOfLatestToast() );
    }
}
