/*
 * One test method serves as the entry point: it seeds storage, starts the app and reports on the
 * first screen through standard output and a screenshot file rather than through assertions.
 */
package obdelio.imagecompressor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric, its host here, and does the host's part only. It puts
 * the pictures named by -Dpictures into external storage and the media store, as a phone's media
 * scanner would, starts the launcher activity from the manifest, prints what its list shows and
 * writes a screenshot to target/screen.png. Run: mvn -q test -Dtest=LaunchApp -Dpictures=a.jpg,b.jpg
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Pictures.setUp();
        // Without -Dpictures the property is empty and the split gives one blank name, which the
        // check below skips, so the app starts without any copied pictures.
        for (String name : System.getProperty( "pictures", "" ).split( "," )) {
            if (!name.trim().isEmpty()) {
                File picture = new File( name.trim() );
                File copy = new File( Environment.getExternalStorageDirectory(), picture.getName() );
                // Files.copy does not replace an existing file, so two pictures with the same file
                // name make the run fail.
                Files.copy( picture.toPath(), copy.toPath() );
                Pictures.addToMediaStore( copy, picture.lastModified() );
            }
        }
        Activity activity = Pictures.startLauncher();
        System.out.println( "Started " + activity.getClass().getSimpleName() );
        ListView photos = activity.findViewById( R.id.photoList );
        for (int i = 0; i < photos.getCount(); i++) {
            // Each item is the file name that the list shows, not the full path.
            System.out.println( "  " + photos.getItemAtPosition( i ) );
        }
        View screen = activity.getWindow().getDecorView();
        // The laid-out size of the decor view sets the screenshot's size, and drawing the view
        // onto the canvas renders the whole window.
        Bitmap shot = Bitmap.createBitmap( screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888 );
        screen.draw( new Canvas( shot ) );
        try (FileOutputStream out = new FileOutputStream( "target/screen.png" )) {
            shot.compress( Bitmap.CompressFormat.PNG, 100, out );
        }
        System.out.println( "Screenshot: target/screen.png" );
    }
}
