/*
 * Builds the launcher list from one media-store query. The full paths go into paths and the bare
 * file names into the adapter in the same order, so an item's position is also its index into
 * paths. The click listener reads paths after onCreate returns, which is why paths is a field and
 * names is not.
 */
package obdelio.imagecompressor.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import obdelio.imagecompressor.R;

/**
 * The launcher: the media store's images, newest first, by file name. A tap opens the editor with
 * the image's path as the "picture" extra.
 */
public class PhotoListActivity extends AppCompatActivity {
    ListView photoList;
    ArrayList<String> paths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_photo_list );
        photoList = findViewById( R.id.photoList );
        ArrayList<String> names = new ArrayList<>();
        // Only the DATA column is asked for, so column 0 below is the file path.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC" );
        // A null cursor leaves both lists empty, and the list shows nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString( 0 );
                paths.add( path );
                // With no slash, lastIndexOf gives -1 and the whole path is shown.
                names.add( path.substring( path.lastIndexOf( "/" ) + 1 ) );
            }
            cursor.close();
        }
        photoList.setAdapter( new ArrayAdapter<>( this, android.R.layout.simple_list_item_1, names ) );
        photoList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent( getApplicationContext(), NewImageCompressorActivity.class );
                i.putExtra( "picture", paths.get( position ) );
                startActivity( i );
            }
        } );
    }
}
