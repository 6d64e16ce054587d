/*
 * Helpers shared by the tests take the host's part, and setUp must run first so the media store
 * resolves and background tasks finish inline. jpeg and addToMediaStore put pictures on the
 * device, and startLauncher or openEditor opens a screen. Screens then chain through next, which
 * builds the activity last started for a result, and back, which returns that result and drains
 * the main looper. resize strings these steps into one pass through the resize screen.
 */
package obdelio.imagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import obdelio.imagecompressor.activities.NewImageCompressorActivity;
import obdelio.imagecompressor.activities.ResizeOptionsActivity;

/**
 * What the tests and the start do in the host's place: the media store, pictures on the device,
 * and the hand-over of results between screens.
 */
public class Pictures {

    /** Registers the media-store stand-in, and runs background tasks at once on the main thread. */
    public static void setUp() {
        Robolectric.setupContentProvider( MediaProvider.class, MediaStore.AUTHORITY );
        // With the executor inline, a task's background work ends within the click that starts it,
        // but its completion is still posted to the main looper, which back drains.
        ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
    }

    /**
     * Writes a JPEG of width x height pixels into external storage, with that EXIF orientation. Its
     * stored left half is red, its right half blue.
     */
    public static File jpeg(String name, int width, int height, int orientation) throws IOException {
        File file = new File( Environment.getExternalStorageDirectory(), name );
        Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        bitmap.eraseColor( Color.BLUE );
        // Red covers columns 0 to width/2 - 1 in every row. A 40 x 30 picture takes 20 x 30 = 600
        // red pixels with a stride of 20, so each row of the array is one row of the half. An odd
        // width leaves the extra column blue.
        int[] red = new int[width / 2 * height];
        Arrays.fill( red, Color.RED );
        bitmap.setPixels( red, 0, width / 2, 0, 0, width / 2, height );
        try (FileOutputStream out = new FileOutputStream( file )) {
            bitmap.compress( Bitmap.CompressFormat.JPEG, 100, out );
        }
        // The orientation is written afterwards because Bitmap.compress writes no EXIF, and
        // saveAttributes rewrites the file, so its length includes the tag.
        ExifInterface exif = new ExifInterface( file.getPath() );
        exif.setAttribute( ExifInterface.TAG_ORIENTATION, String.valueOf( orientation ) );
        exif.saveAttributes();
        return file;
    }

    /** Adds the file to the media store, as the phone's media scanner does. */
    public static Uri addToMediaStore(File file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put( MediaStore.Images.Media.DATA, file.getAbsolutePath() );
        values.put( MediaStore.Images.Media.MIME_TYPE, "image/jpeg" );
        values.put( MediaStore.Images.Media.DATE_TAKEN, dateTaken );
        return RuntimeEnvironment.getApplication().getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
    }

    /** Starts the launcher activity that the manifest names, as the phone's launcher does. */
    public static Activity startLauncher() throws ClassNotFoundException {
        // The package name must match the app's manifest; with no launcher activity this gives
        // null and the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage( "obdelio.imagecompressor" );
        Class<? extends Activity> launcher = Class.forName( launch.getComponent().getClassName() ).asSubclass( Activity.class );
        return Robolectric.buildActivity( launcher, launch ).setup().get();
    }

    /**
     * Opens the editor straight on a file, skipping the list, with the same picture extra holding
     * the absolute path that the list sends.
     */
    public static NewImageCompressorActivity openEditor(File picture) {
        Intent intent = new Intent( RuntimeEnvironment.getApplication(), NewImageCompressorActivity.class );
        intent.putExtra( "picture", picture.getAbsolutePath() );
        return Robolectric.buildActivity( NewImageCompressorActivity.class, intent ).setup().get();
    }

    /** Starts the screen that the activity last started for a result. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes and removes the latest for-result start from the shadow's queue, so each call
        // consumes one start; with none queued this is null and the line throws.
        Intent intent = shadowOf( from ).getNextStartedActivityForResult().intent;
        assertEquals( screen.getName(), intent.getComponent().getClassName() );
        return Robolectric.buildActivity( screen, intent ).setup().get();
    }

    /** Hands the finished screen's result back to the activity that started it, and runs what follows. */
    public static void back(Activity from, Activity screen) {
        assertTrue( screen.isFinishing() );
        // Passing the screen's own intent lets the shadow find the request code from when from
        // started it, so onActivityResult gets that code along with the screen's result code and
        // data.
        shadowOf( from ).receiveResult( screen.getIntent(), shadowOf( screen ).getResultCode(), shadowOf( screen ).getResultIntent() );
        shadowOf( Looper.getMainLooper() ).idle();
    }

    /**
     * Resize from the editor's button through the resize screen, where a null leaves the field as
     * it was filled; gives the screen.
     */
    public static ResizeOptionsActivity resize(NewImageCompressorActivity editor, String width, String height, String quality) {
        editor.findViewById( R.id.resizeImage ).performClick();
        ResizeOptionsActivity options = next( editor, ResizeOptionsActivity.class );
        int[] fields = {R.id.width_et, R.id.height_et, R.id.quality_et};
        String[] values = {width, height, quality};
        for (int i = 0; i < fields.length; i++) {
            // Null keeps the value the screen filled in, while an empty string clears the field.
            if (values[i] != null) {
                ((EditText) options.findViewById( fields[i] )).setText( values[i] );
            }
        }
        options.findViewById( R.id.btn_ok ).performClick();
        // A refused entry leaves the screen open and the editor gets no result; the screen is
        // returned either way so the test can read the field errors.
        if (options.isFinishing()) {
            back( editor, options );
        }
        return options;
    }
}
