/*
 * Displays one or two pictures, each downsampled for display and labelled from the intent's extras
 * with the height first, so a picture 40 wide and 30 high reads "30 X 40".
 */
package obdelio.imagecompressor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obdelio.imagecompressor.R;
import obdelio.imagecompressor.utils.ImageUtils;

/**
 * Shows the original and, once the editor has a result, the result, each with its "H X W" size.
 */
public class OpenImageActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_open_image );
        show( R.id.image1, R.id.image1Detail, "image1" );
        // Without image2Path the second image and its label are left as the layout has them.
        if (getIntent().getStringExtra( "image2Path" ) != null) {
            show( R.id.image2, R.id.image2Detail, "image2" );
        }
    }

    private void show(int imageId, int detailId, String extra) {
        ImageView image = findViewById( imageId );
        TextView detail = findViewById( detailId );
        image.setImageBitmap( ImageUtils.getInstant().getCompressedBitmap( getIntent().getStringExtra( extra + "Path" ) ) );
        // A height or width extra that is absent shows as 0.
        detail.setText( getIntent().getIntExtra( extra + "Height", 0 ) + " X " + getIntent().getIntExtra( extra + "Width", 0 ) );
        image.setVisibility( View.VISIBLE );
        detail.setVisibility( View.VISIBLE );
    }
}
