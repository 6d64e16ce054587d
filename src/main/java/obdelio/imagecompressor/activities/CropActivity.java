/*
 * Cuts a rectangle that the user places out of a picture and returns the written file as the
 * activity result. onCreate decodes the full-size picture and turns it upright once into bitmap.
 * The preview is a separate downsampled decode, so the typed numbers always count full-size
 * upright pixels. Done runs crop(), which reads the fields through
 * ResizeOptionsActivity.readField, checks them against bitmap with fits(), writes the cut and
 * finishes.
 */
package obdelio.imagecompressor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import obdelio.imagecompressor.R;
import obdelio.imagecompressor.utils.ImageUtils;

/**
 * Cuts a rectangle out of the upright picture at "imageUri" (a file path). The rectangle starts at
 * "rh" x "rw"; with "isPixel" that size is fixed. The user places it with left and top. Done writes
 * it as a JPEG into the app-private imageDir and returns its path as "croppedImage".
 */
public class CropActivity extends AppCompatActivity {
    EditText width_et, height_et, left_et, top_et;
    /**
     * The full-size upright picture; every bound check and the cut itself use its width and
     * height.
     */
    Bitmap bitmap;
    String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_crop );
        ImageView imageView = findViewById( R.id.image );
        width_et = findViewById( R.id.width_et );
        height_et = findViewById( R.id.height_et );
        left_et = findViewById( R.id.left_et );
        top_et = findViewById( R.id.top_et );
        TextView done = findViewById( R.id.btn_ok );
        path = getIntent().getStringExtra( "imageUri" );
        try {
            bitmap = NewImageCompressorActivity.modifyOrientation( BitmapFactory.decodeFile( path ), path );
        } catch (IOException e) {
            Log.d( "CropActivity", "" + e );
            finish();
            return;
        }
        imageView.setImageBitmap( ImageUtils.getInstant().getCompressedBitmap( path ) );
        // Without rh and rw the rectangle starts as the whole picture: for example 30 wide and 40
        // high for a picture stored 40 x 30 and turned by EXIF.
        height_et.setText( String.valueOf( getIntent().getIntExtra( "rh", bitmap.getHeight() ) ) );
        width_et.setText( String.valueOf( getIntent().getIntExtra( "rw", bitmap.getWidth() ) ) );
        boolean isPixel = getIntent().getBooleanExtra( "isPixel", false );
        height_et.setEnabled( !isPixel );
        width_et.setEnabled( !isPixel );
        done.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        } );
    }

    private void crop() {
        // All four fields are read before any check, so one press marks every empty or refused
        // field at once; -1 means readField has already set that field's error.
        int width = ResizeOptionsActivity.readField( width_et, "Width", false );
        int height = ResizeOptionsActivity.readField( height_et, "Height", false );
        int left = ResizeOptionsActivity.readField( left_et, "Left", true );
        int top = ResizeOptionsActivity.readField( top_et, "Top", true );
        if (width < 0 || height < 0 || left < 0 || top < 0) {
            return;
        }
        // & and not &&, so that both sides get their error.
        if (!(fits( width_et, width, left_et, left, bitmap.getWidth(), "Width" )
                & fits( height_et, height, top_et, top, bitmap.getHeight(), "Height" ))) {
            return;
        }
        // The name drops every ".jpg" from the picture's name and adds height X width, so
        // turned.jpg cut 20 wide and 15 high gives turned_15X20.jpg; a file of that name already
        // in imageDir is overwritten.
        File file = new File( getDir( "imageDir", Context.MODE_PRIVATE ),
                new File( path ).getName().replace( ".jpg", "" ) + "_" + height + "X" + width + ".jpg" );
        try (FileOutputStream fos = new FileOutputStream( file )) {
            // fits() has kept left + width and top + height within bitmap, which createBitmap
            // requires; quality 100 gives the least JPEG loss.
            Bitmap.createBitmap( bitmap, left, top, width, height ).compress( Bitmap.CompressFormat.JPEG, 100, fos );
        } catch (IOException e) {
            Log.d( "CropActivity", "" + e );
            // When the write fails the screen stays open and no result is set.
            return;
        }
        Intent data = new Intent();
        data.putExtra( "croppedImage", file.getAbsolutePath() );
        setResult( RESULT_OK, data );
        finish();
    }

    /**
     * The rectangle's side must fit the picture's side from where it starts; the field at fault
     * gets the error.
     */
    private boolean fits(EditText size_et, int size, EditText start_et, int start, int max, String name) {
        // Example with a picture 30 wide: size 20 from start 11 passes this check, but 11 + 20 =
        // 31 fails the next one, so the start field gets the error.
        if (size > max) {
            size_et.setError( name + " is above the picture's " + max + "." );
            return false;
        }
        if (start + size > max) {
            start_et.setError( "The rectangle goes past the picture's " + name.toLowerCase() + " of " + max + "." );
            return false;
        }
        return true;
    }
}
