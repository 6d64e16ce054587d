/*
 * Collects the resize settings and returns them only when all three are valid; otherwise the
 * screen stays open with each refused field marked. readField is also used by the crop screen,
 * which passes zeroAllowed for its left and top fields.
 */
package obdelio.imagecompressor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import obdelio.imagecompressor.R;

/**
 * Asks for the new width and height, prefilled with the picture's upright size, and the JPEG
 * quality. OK returns them to the editor as "bm_width", "bm_height" and "quality".
 */
public class ResizeOptionsActivity extends AppCompatActivity {
    EditText width_et, height_et, quality_et;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_resize_options );
        width_et = findViewById( R.id.width_et );
        height_et = findViewById( R.id.height_et );
        quality_et = findViewById( R.id.quality_et );
        TextView ok = findViewById( R.id.btn_ok );
        // An absent extra shows "0", which OK refuses until the user types a size; the quality
        // field starts empty.
        width_et.setText( String.valueOf( getIntent().getIntExtra( "bm_width", 0 ) ) );
        height_et.setText( String.valueOf( getIntent().getIntExtra( "bm_height", 0 ) ) );
        ok.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = readField( width_et, "Width", false );
                int height = readField( height_et, "Height", false );
                int quality = readField( quality_et, "Quality", false );
                // readField gives -1 for a refused field and returns a negative number as typed.
                // This check turns both away, and the fields that readField refused already show
                // their errors.
                if (width > 0 && height > 0 && quality > 0) {
                    Intent data = new Intent();
                    data.putExtra( "bm_width", width );
                    data.putExtra( "bm_height", height );
                    data.putExtra( "quality", quality );
                    setResult( RESULT_OK, data );
                    finish();
                }
            }
        } );
    }

    /**
     * Reads a whole number from the field. An empty field, or a zero where zero is not allowed,
     * gets an error, as in the editor's pixel dialog, and gives -1.
     */
    static int readField(EditText field, String name, boolean zeroAllowed) {
        // Surrounding spaces are dropped, so " 12 " reads as 12 and a field of spaces counts as
        // empty.
        String text = field.getText().toString().trim();
        if (text.isEmpty()) {
            field.setError( "Please enter " + name + "." );
            return -1;
        }
        int value = Integer.parseInt( text );
        if (value == 0 && !zeroAllowed) {
            field.setError( "Please enter valid " + name + "." );
            return -1;
        }
        return value;
    }
}
