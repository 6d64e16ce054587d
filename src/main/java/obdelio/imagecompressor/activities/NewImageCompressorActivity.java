/*
 * Lets the user resize or crop one image, then either save a copy or overwrite the original. The
 * image path comes from the "picture" extra or from a gallery pick. The full bitmap is decoded and
 * its EXIF orientation corrected, and its size feeds the resize and crop screens. A resize result
 * is scaled on a background task and written as a JPEG into the app-private imageDir. A crop
 * result is a file path handed back by CropActivity. From there the result can be saved to a
 * public folder and registered with the MediaStore, or written over the original. The field
 * compressedImageFile is the shared state. When it is non-null a result is pending, and only then
 * do save, replace and the two-image comparison act on it. A banner ad and an interstitial ad run
 * alongside; the interstitial is shown after a successful save.
 */
package obdelio.imagecompressor.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import obdelio.imagecompressor.R;
import obdelio.imagecompressor.utils.CDialog;
import obdelio.imagecompressor.utils.ImageUtils;

public class NewImageCompressorActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView imageView;
    RelativeLayout resize_Image, crop_Image, opeLay, clickRename, save_Image, share_Image, change_Image;
    TextView replace, imageDetailTV, imageNameTV, savedSpaceTv;
    /**
     * Set to true when the pixel-dimension crop is chosen and false for the free crop; nothing in
     * this class reads it.
     */
    boolean isPixelCropped = false;
    String s;
    /**
     * mainBitmap is the full-size, orientation-corrected source that resizing scales from.
     * compressedBitmap is the current result, from either a resize or a crop.
     */
    Bitmap mainBitmap, compressedBitmap;
    /**
     * bm_height and bm_width are the upright source size. height and width are the last target
     * size, written both by the resize result and by the pixel-crop dialog. quality is the JPEG
     * quality used for the resize output.
     */
    int bm_height, bm_width, height, width, quality;
    Bundle extras;
    LinearLayout imageLayout;
    CardView cardView, imageCard;
    /**
     * compressedImageFile is non-null only while a resize or crop result exists. It is cleared on
     * failure, after a replace, and when a new image is picked.
     */
    File actualImage, compressedImageFile;
    InterstitialAd iad;

    AdView adView;

    /**
     * Loads both ads, then loads the image named by the "picture" extra. Its size is read from a
     * full decode, but the preview shows ImageUtils' bitmap. With no extras, nothing is loaded. A
     * decode or EXIF failure is only logged, so the views stay empty.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_act_image_compressor);
        // The interstitial is requested here so that it has time to load before saveMyImage
        // reaches its isLoaded check.
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.full));
        AdRequest cfull = new AdRequest.Builder().build();
        iad.loadAd(cfull);
        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // The banner becomes visible only once an ad arrives; on failure it is set to GONE so that
        // it takes no layout space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }
        } );
        findViews();
        extras = getIntent().getExtras();
        if (extras != null) {
            s = extras.getString("picture");

            try {
                actualImage = new File(s);
                Log.d( "aaaaaaaaaaa", s + "" );
                Bitmap bitmap;
                bitmap = ImageUtils.getInstant().getCompressedBitmap( actualImage.getAbsolutePath() );
                // The full-resolution decode is kept as mainBitmap because resizing and the free
                // crop's size both come from it, not from the preview bitmap.
                mainBitmap = BitmapFactory.decodeFile( actualImage.getAbsolutePath() );
                // The EXIF rotation is applied before reading the size. A photo stored 4000 wide
                // by 3000 high with ROTATE_90 then reports bm_height 4000 and bm_width 3000.
                mainBitmap = modifyOrientation( mainBitmap, actualImage.getAbsolutePath() );
                bm_height = mainBitmap.getHeight();
                bm_width = mainBitmap.getWidth();

                Log.d( "aaaaaaaaaaa", "" + bm_height + "" + "," + bm_width );
                // A portrait image (height greater than width) makes the image card fill its
                // parent, centered.
                if (bm_height > bm_width) {
                    FrameLayout.LayoutParams cd = new FrameLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
                    cd.gravity = Gravity.CENTER;
                    imageCard.setLayoutParams( cd );
                }
                imageView.setImageBitmap( bitmap );
                // The detail text puts height first: a 4000x3000 portrait file of 2,621,440 bytes
                // shows "4000 X 3000 (2.5 MB)".
                imageDetailTV.setText( bm_height + " X " + bm_width + " (" + getReadableFileSize( actualImage.length() ) + ")" );
            } catch (Exception e) {
                Log.d( "aaaaaaaaaaa", "" + e );
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every view once and routes all eight clickable views to onClick. It must run before
     * any listener or before onCreate touches a view.
     */
    private void findViews() {
        imageView = findViewById( R.id.image );
        resize_Image = findViewById( R.id.resizeImage );
        crop_Image = findViewById( R.id.cropImage );
        imageDetailTV = findViewById( R.id.imgDetail_tv );
        savedSpaceTv = findViewById( R.id.savedSpaceTV );
        imageNameTV = findViewById( R.id.imageName );
        clickRename = findViewById( R.id.clickRename );
        opeLay = findViewById( R.id.opeLay );
        replace = findViewById( R.id.replace );
        save_Image = findViewById( R.id.saveImage );
        share_Image = findViewById( R.id.shareImage );
        change_Image = findViewById( R.id.changeImage );
        imageLayout = findViewById( R.id.myrel );
        cardView = findViewById( R.id.card1 );
        imageCard = findViewById( R.id.imageCrad );

        resize_Image.setOnClickListener( this );
        crop_Image.setOnClickListener( this );
        clickRename.setOnClickListener( this );
        replace.setOnClickListener( this );
        save_Image.setOnClickListener( this );
        imageView.setOnClickListener( this );
        share_Image.setOnClickListener( this );
        change_Image.setOnClickListener( this );
    }

    /**
     * Dispatches by view id. Request code 5 is resize, 3 is crop (started from the crop dialogs)
     * and 2 is a gallery pick; onActivityResult branches on these same numbers.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resizeImage:
                Intent rint = new Intent( getApplicationContext(), ResizeOptionsActivity.class );
                // ResizeOptionsActivity receives the upright source size, so that the width and
                // height it returns are relative to the oriented image.
                rint.putExtra( "bm_height", bm_height );
                rint.putExtra( "bm_width", bm_width );
                startActivityForResult( rint, 5 );
                break;
            case R.id.replace:
                // Replace needs a pending result to write over the original, so without one it
                // only shows a toast.
                if (compressedImageFile != null) {
                    openReplaceDialog();
                } else {
                    Toast.makeText( getApplicationContext(), "File no longer exists.", Toast.LENGTH_SHORT ).show();
                }
                break;
            case R.id.image:
                // With a result, both the original and the result go to OpenImageActivity with
                // their paths and sizes; otherwise only the original is sent.
                if (compressedImageFile != null) {
                    Intent i2 = new Intent( this, OpenImageActivity.class );
                    i2.putExtra( "image1Path", actualImage.getAbsolutePath() );
                    i2.putExtra( "image1Height", bm_height );
                    i2.putExtra( "image1Width", bm_width );
                    i2.putExtra( "image2Path", compressedImageFile.getAbsolutePath() );
                    i2.putExtra( "image2Height", compressedBitmap.getHeight() );
                    i2.putExtra( "image2Width", compressedBitmap.getWidth() );
                    Log.d( "cccccccccccc", compressedImageFile.getAbsolutePath() + "" );
                    startActivity( i2 );
                } else {
                    Intent i2 = new Intent( this, OpenImageActivity.class );
                    i2.putExtra( "image1Path", actualImage.getAbsolutePath() );
                    i2.putExtra( "image1Height", bm_height );
                    i2.putExtra( "image1Width", bm_width );
                    startActivity( i2 );
                }
                break;
            case R.id.cropImage:
                openCropOption();
                break;
            case R.id.saveImage:
                if (compressedImageFile != null) {
                    openRenameDilog();
                } else {
                    Toast.makeText( getApplicationContext(), "No operation is performed on this image yet.", Toast.LENGTH_SHORT ).show();
                }
                break;
            case R.id.shareImage:
                // Share always sends actualImage, the original, not the resized or cropped result.
                Intent sit = new Intent( Intent.ACTION_SEND );
                sit.setType( "image/*" );
                // From API 22 (LOLLIPOP_MR1) up, the file is wrapped in a FileProvider content
                // Uri. Below that, a plain file Uri is used. FLAG_GRANT_READ_URI_PERMISSION lets
                // the receiving app read the content Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    sit.putExtra( Intent.EXTRA_STREAM, FileProvider.getUriForFile( getApplicationContext(), "com.example.photoresize.provider", actualImage ) );
                } else {
                    sit.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( actualImage ) );
                }
                sit.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                startActivity( Intent.createChooser( sit, "Choose an app" ) );
                break;
            case R.id.changeImage:
                Intent pickPhoto = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
                startActivityForResult( pickPhoto, 2 );
                break;
            default:
                break;
        }
    }


    /**
     * Back does not leave at once; it opens a confirmation dialog whose positive button calls
     * finish().
     */
    @Override
    public void onBackPressed() {
        openBackAlertDilog();
    }

    /**
     * Handles the three request codes started by this activity. Any result other than RESULT_OK is
     * ignored and leaves the current state as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                try {
                    // The resize screen returns the target size and quality. A missing width falls
                    // back to the source width, and a missing quality to 100.
                    width = data.getIntExtra( "bm_width", bm_width );
                    height = data.getIntExtra( "bm_height", bm_width );
                    quality = data.getIntExtra( "quality", 100 );
                    // Quality is capped at 100, the top of Bitmap.compress's 0–100 range. A
                    // returned 120 becomes 100, while lower values pass through unchanged.
                    if (quality > 100) {
                        quality = 100;
                    }
                    // Scaling happens on createBitmapTask, which catches its own OutOfMemoryError.
                    // This catch only covers work done on the UI thread before the task starts.
                    new createBitmapTask().execute();
                } catch (OutOfMemoryError o) {
                    openOOmDilog();
                    o.printStackTrace();
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // A crop result is a file path written by CropActivity, so it becomes the pending
                // result directly without going through imageDir.
                String s = data.getStringExtra( "croppedImage" );
                compressedImageFile = new File( s );
                compressedBitmap = BitmapFactory.decodeFile( s );
                opeLay.setVisibility( View.VISIBLE );
                imageView.setImageBitmap( compressedBitmap );
                imageDetailTV.setText( compressedBitmap.getHeight() + " X " + compressedBitmap.getWidth() + " (" + getReadableFileSize( compressedImageFile.length() ) + ")" );
                // Saved space is original minus result. If the result is larger, the difference is
                // negative and getReadableFileSize turns it into "0".
                savedSpaceTv.setText( getReadableFileSize( actualImage.length() - compressedImageFile.length() ) + " (" + getSavedPercentage() + "%)" );
                // The shown name is everything after the last "/" of the result path.
                imageNameTV.setText( compressedImageFile.getAbsolutePath().substring( compressedImageFile.getAbsolutePath().lastIndexOf( "/" ) + 1 ) );
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    //the image URI
                    Uri selectedImage = data.getData();

                    // The picked content Uri is resolved to a file path through the MediaStore
                    // DATA column, because the rest of the class works on File paths.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query( selectedImage, projection, null, null, null );
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex( projection[0] );
                    String picturePath = cursor.getString( columnIndex );
                    cursor.close();
                    try {
                        actualImage = new File( picturePath );
                        Log.d( "aaaaaaaaaaa", picturePath + "" );
                        Bitmap bitmap;
                        bitmap = ImageUtils.getInstant().getCompressedBitmap( actualImage.getAbsolutePath() );
                        mainBitmap = BitmapFactory.decodeFile( actualImage.getAbsolutePath() );
                        mainBitmap = modifyOrientation( mainBitmap, actualImage.getAbsolutePath() );
                        bm_height = mainBitmap.getHeight();
                        bm_width = mainBitmap.getWidth();

                        if (bm_height > bm_width) {
                            FrameLayout.LayoutParams cd = new FrameLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
                            cd.gravity = Gravity.CENTER;
                            imageCard.setLayoutParams( cd );
                        } else {
                            FrameLayout.LayoutParams cd = new FrameLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
                            cd.gravity = Gravity.CENTER;
                            imageCard.setLayoutParams( cd );
                        }
                        imageView.setImageBitmap( bitmap );
                        // A new source image discards any pending result. The operations layout is
                        // hidden, and compressedImageFile is cleared further down, so save and
                        // replace show their toasts until a new operation runs.
                        opeLay.setVisibility( View.GONE );
                        imageDetailTV.setText( bm_height + " X " + bm_width + " (" + getReadableFileSize( actualImage.length() ) + ")" );
                        Log.d( "aaaaaaaaaaa", "" + bm_height + "" + "," + bm_width );
                        compressedImageFile = null;
                    } catch (Exception e) {
                        Log.d( "aaaaaaaaaaa", "" + e );
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Scales mainBitmap to width by height with filtering. The err flag is written on the
     * background thread and read in onPostExecute, which AsyncTask runs on the UI thread after
     * doInBackground returns.
     */
    private class createBitmapTask extends AsyncTask<Void, Void, Void> {
        boolean err = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading indicator shown here is hidden later: by
            // saveInInternalStorage.onPostExecute on the success path, or by either button of the
            // out-of-memory dialog.
            CDialog.showLoading( NewImageCompressorActivity.this );
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                compressedBitmap = Bitmap.createScaledBitmap( mainBitmap, width, height, true );
            } catch (OutOfMemoryError o) {
                err = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute( result );
            if (err) {
                openOOmDilog();
            } else {
                // On success the chain continues into saveInInternalStorage, which writes
                // compressedBitmap to imageDir.
                setCompressedImage();
            }
        }
    }

    /**
     * Reads the EXIF orientation tag, where a missing tag counts as ORIENTATION_NORMAL. It maps
     * the three rotations and the two flips to a new bitmap. Every other value, including the
     * transpose and transverse cases, returns the input bitmap unchanged.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String image_absolute_path) throws IOException {
        ExifInterface ei = new ExifInterface( image_absolute_path );
        int orientation = ei.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate( bitmap, 90 );

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate( bitmap, 180 );

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate( bitmap, 270 );

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flip( bitmap, true, false );

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flip( bitmap, false, true );

            default:
                return bitmap;
        }
    }

    /**
     * Rotates the whole bitmap with filtering. For 90 and 270 degrees the new bitmap's width and
     * height are swapped relative to the input.
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate( degrees );
        return Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
    }

    public static Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 on one axis mirrors along that axis; the other axis keeps scale 1.
        matrix.preScale( horizontal ? -1 : 1, vertical ? -1 : 1 );
        return Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
    }

    /**
     * Picks the unit by the integer part of log base 1024 of the size. 1,572,864 bytes gives 2.06,
     * so group 2, and 1,572,864 / 1024² = 1.5, giving "1.5 MB". 1023 bytes gives group 0 and
     * "1,023 B". Zero or negative input returns "0" before taking the log, which would otherwise
     * be undefined.
     */
    public String getReadableFileSize(long sizeBytes) {
        if (sizeBytes <= 0) return "0";

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10( sizeBytes ) / Math.log10( 1024 ));

        // The pattern keeps at most one decimal and groups thousands, so 1,048,576 bytes prints "1
        // MB", not "1.0 MB".
        return new DecimalFormat( "#,##0.#" ).format( sizeBytes / Math.pow( 1024, digitGroups ) ) + " " + units[digitGroups];
    }

    private void setCompressedImage() {
        new saveInInternalStorage().execute();
    }

    /**
     * Writes the resized bitmap as a JPEG into the app-private image directory, using the quality
     * from the resize screen. Runs on the saveInInternalStorage background thread and sets
     * compressedImageFile, or clears it when the write fails, which onPostExecute then reads.
     */
    private void saveToInternalStorage(Bitmap bitmapImage) {
        // private app directory app_imageDir; deleting only succeeds when it is empty
        ContextWrapper cw = new ContextWrapper( getApplicationContext() );
        File DFile = cw.getDir( "imageDir", Context.MODE_PRIVATE );
        DFile.delete();
        // Create imageDir
        File directory = cw.getDir( "imageDir", Context.MODE_PRIVATE );
        // The name is the source file name with every ".jpg" removed, then "_height" + "X" +
        // "width.jpg" added. "IMG_1.jpg" at 600 high and 800 wide becomes "IMG_1_600X800.jpg", and
        // "a.png" becomes "a.png_600X800.jpg".
        String fileName = actualImage.getPath().substring( actualImage.getPath().lastIndexOf( "/" ) + 1 ).replace( ".jpg", "" ) + "_" + height + "X" + width + ".jpg";
        // The field is set before the write so that the catch below can clear it. onPostExecute
        // treats null as failure.
        compressedImageFile = new File( directory, fileName );
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream( compressedImageFile );
            // Use the compress method on the BitMap object to write image to the OutputStream
            Log.d( "cccccccccccc", "quality: " + quality );
            // quality comes from the resize screen, already capped at 100 by onActivityResult.
            bitmapImage.compress( Bitmap.CompressFormat.JPEG, quality, fos );
        } catch (Exception e) {
            e.printStackTrace();
            compressedImageFile = null;
        } finally {
            // The stream is closed in finally so that a failed compress still releases the file
            // handle.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d( "cccccccccccc", "cfPath: " + compressedImageFile );
    }

    //class to save compressed image
    private class saveInInternalStorage extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Uses the compressedBitmap produced by createBitmapTask, which always runs just before
         * this task.
         */
        @Override
        protected Void doInBackground(Void... params) {
            saveToInternalStorage( compressedBitmap );
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute( result );
            // A failed write must still hide the loading indicator that createBitmapTask opened;
            // otherwise it would stay on screen.
            if (compressedImageFile == null) {
                CDialog.hideLoading();
                Toast.makeText( getApplicationContext(), "Image could not be saved.", Toast.LENGTH_SHORT ).show();
                return;
            }
            opeLay.setVisibility( View.VISIBLE );
            // The preview is reloaded from the written JPEG, so it reflects the quality loss. The
            // detail size comes from the in-memory bitmap, whose dimensions match the file.
            imageView.setImageBitmap( ImageUtils.getInstant().getCompressedBitmap( compressedImageFile.getAbsolutePath() ) );
            imageDetailTV.setText( compressedBitmap.getHeight() + " X " + compressedBitmap.getWidth() + " (" + getReadableFileSize( compressedImageFile.length() ) + ")" );
            savedSpaceTv.setText( getReadableFileSize( actualImage.length() - compressedImageFile.length() ) + " (" + getSavedPercentage() + "%)" );
            CDialog.hideLoading();
        }
    }


    /**
     * Walks every external image row until DATA equals the given path. It then stops and removes
     * that row's thumbnails, so at most one match is handled. With no match or a null cursor,
     * nothing happens, not even the media scan.
     */
    private void refreshThumbnails(String myfileName) {
        boolean cancel = false;
        Context context = getApplicationContext();
        final ContentResolver cr = context.getContentResolver();
        String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
        Cursor cur = cr.query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null );
        if (cur != null) {
            while (cur.moveToNext() && !cancel) {
                String fileName = cur.getString( cur.getColumnIndex( MediaStore.Images.ImageColumns.DATA ) );
                int id = cur.getInt( cur.getColumnIndex( MediaStore.MediaColumns._ID ) );
                Log.d( "thumbnailOperation", "DfileName: " + fileName + " mfileName: " + myfileName );
                if (fileName.equals( myfileName )) {
                    cancel = true;
                    removeImageThumbnail( getContentResolver(), id, myfileName );
                    Log.d( "thumbnailOperation", "cancel: " + cancel );
                }
            }
        }
    }

    /**
     * Deletes every thumbnail row for the image id. A row is removed from the MediaStore only when
     * its file was deleted first. Afterwards the image path is rescanned, and the success toast
     * appears when the scan completes.
     */
    public void removeImageThumbnail(ContentResolver cr, long imageId, String pPath) {
        // Get the Thumb ID from the MediaStore...
        Cursor thumbCursor = cr.query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                new String[]{String.valueOf( imageId )}, null );
        // Found a thumb?
        thumbCursor.moveToFirst();
        while (!thumbCursor.isAfterLast()) {
            long thumbImageID = thumbCursor.getLong( thumbCursor.getColumnIndex( MediaStore.Images.Thumbnails._ID ) );
            String mPath = thumbCursor.getString( thumbCursor.getColumnIndex( MediaStore.Images.Thumbnails.DATA ) );
            // Remove the found thumb!
            File mFile = new File( mPath );
            if (mFile.delete()) {
                cr.delete( MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Thumbnails._ID + "=?",
                        new String[]{String.valueOf( thumbImageID )} );
                Log.d( "thumbnailOperation", "---------removed------" );
            }


            thumbCursor.moveToNext();
        }

        MediaScannerConnection.scanFile( getApplicationContext(), new String[]{pPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Toast.makeText( getApplicationContext(), "Operation Successful.", Toast.LENGTH_SHORT ).show();
                Log.d( "thumbnailOperation", "-------Scan Completed-----" );
            }
        } );
    }

    /**
     * Integer percentage of bytes saved, in long arithmetic: 2,000,000 original and 500,000 result
     * give 1,500,000 × 100 / 2,000,000 = 75. It returns null when no result bitmap exists.
     */
    private String getSavedPercentage() {
        if (compressedBitmap != null) {
            return String.valueOf( (actualImage.length() - compressedImageFile.length()) * 100 / actualImage.length() );
        } else
            return null;
    }

    /**
     * Pre-fills the dialog with the result's file name minus ".jpg" and puts the cursor at the
     * end. Blank or whitespace-only names are rejected with an inline error.
     */
    private void openRenameDilog() {
        final Dialog dialog = new Dialog( this );
        dialog.setContentView( R.layout.rename_d );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
        final EditText editText = dialog.findViewById( R.id.editText );
        TextView okButton = dialog.findViewById( R.id.okay );
        TextView cancelButton = dialog.findViewById( R.id.cancel );
        editText.setText( compressedImageFile.getAbsolutePath().substring( compressedImageFile.getAbsolutePath().lastIndexOf( "/" ) + 1 ).replace( ".jpg", "" ) );
        editText.setSelection( editText.getText().length() );

        okButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String name = editText.getText().toString();
                if (name.trim().isEmpty()) {
                    editText.setError( getResources().getString( R.string.error_filename ) );
                } else {
                    dialog.dismiss();
                    // The copy goes to a folder named after the app in external storage root,
                    // created if it is missing.
                    File folder = new File( Environment.getExternalStorageDirectory(),
                            "/" + getResources().getString( R.string.app_name ) );
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // "photo" with a 600 by 800 result becomes "photo_600 X 800.jpg". Note the
                    // spaces around X, unlike the imageDir naming.
                    File f = new File( folder, name + "_" + compressedBitmap.getHeight() + " X " + compressedBitmap.getWidth() + ".jpg" );
                    new saveMyImage( compressedBitmap, f.getAbsolutePath() ).execute();
                }
            }
        } );

        cancelButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        } );

        dialog.show();
    }

    /**
     * Writes a bitmap to a given path off the UI thread and keeps the outcome in saved.
     * onPostExecute reads it after doInBackground returns.
     */
    private class saveMyImage extends AsyncTask<Void, Void, Void> {
        Bitmap image;
        String path;
        boolean saved;

        saveMyImage(Bitmap image, String path) {
            this.image = image;
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CDialog.showLoading( NewImageCompressorActivity.this );
        }

        @Override
        protected Void doInBackground(Void... params) {
            saved = storeImage( image, path );
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute( result );
            CDialog.hideLoading();
            if (!saved) {
                Toast.makeText( getApplicationContext(), "Image could not be saved.", Toast.LENGTH_SHORT ).show();
                return;
            }
            Toast.makeText( getApplicationContext(), path, Toast.LENGTH_SHORT ).show();

            // After a successful save, the user reaches PhotoListActivity either straight away
            // when no interstitial is ready, or when the shown interstitial is closed.
            if (iad.isLoaded()) {
                iad.show();
            } else {
                Intent i = new Intent( getApplicationContext(), PhotoListActivity.class );
                startActivity( i );
            }
            iad.setAdListener( new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    Intent i = new Intent( getApplicationContext(), PhotoListActivity.class );
                    startActivity( i );
                }
            } );
        }

    }

    /**
     * Returns false when the file could not be written; the IOException is logged.
     */
    private boolean storeImage(Bitmap image, String path) {
        // Writes a quality-100 JPEG and registers the path with the MediaStore before flushing and
        // closing. Only IOException is caught, so it leads to the false return.
        try {
            FileOutputStream fos = new FileOutputStream( path );
            BufferedOutputStream bos = new BufferedOutputStream( fos );
            image.compress( Bitmap.CompressFormat.JPEG, 100, bos );
            addImageToGallery( path, getApplicationContext() );
            bos.flush();
            bos.close();

            Log.d( "thumbnailOperation", "saved..........." );
            return true;
        } catch (IOException e) {
            Log.w( "TAG", "Error saving image file: " + e.getMessage() );
            return false;
        }
    }


    /**
     * Inserts a MediaStore image row for the path, with the current time as DATE_TAKEN and the
     * MIME type image/jpeg. The file itself is not read here.
     */
    public void addImageToGallery(final String filePath, final Context context) {
        ContentValues values = new ContentValues();
        values.put( MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() );
        values.put( MediaStore.Images.Media.MIME_TYPE, "image/jpeg" );
        values.put( MediaStore.MediaColumns.DATA, filePath );
        context.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
    }

    /**
     * Replaces the original in place. It looks up the MediaStore row whose DATA equals the path,
     * deletes it, and rewrites the same path from compressedBitmap at quality 100. If no row
     * matches, the original is left untouched, but the internal result is still deleted and the
     * pending state cleared below. If the rewrite fails, the result is kept so that it can still be
     * saved.
     */
    public void replaceOriginal(String path) {

// Set up the projection (we only need the ID)
        String[] projection = {MediaStore.Images.Media._ID};

// Match on the file path
        String selection = MediaStore.Images.Media.DATA + " = ?";
        // The lookup matches the exact absolute path string held in the DATA column.
        String[] selectionArgs = new String[]{path};

// Query for the ID of the media matching the file path
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query( queryUri, projection, selection, selectionArgs, null );
        // Only the first matching row is used; further rows with the same path are not touched.
        if (c.moveToFirst()) {
            // We found the ID. Deleting the item via the content provider will also remove the file
            long id = c.getLong( c.getColumnIndexOrThrow( MediaStore.Images.Media._ID ) );
            Uri deleteUri = ContentUris.withAppendedId( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id );
            contentResolver.delete( deleteUri, null, null );
            // storeImage registers the rewritten file as a new MediaStore row, replacing the one
            // deleted just above.
            if (!storeImage( compressedBitmap, path )) {
                c.close();
                Toast.makeText( getApplicationContext(), "Image could not be saved.", Toast.LENGTH_SHORT ).show();
                return;
            }
            // Removes stale thumbnails of the new row and rescans the path, so galleries show the
            // rewritten image.
            refreshThumbnails( path );
            Log.d( "thumbnailOperation", "done............" );
        }
        c.close();
        // Reached both after a successful replace and when no row matched. The imageDir file is
        // removed and the operations layout hidden.
        compressedImageFile.delete();
        compressedImageFile = null;
        opeLay.setVisibility( View.GONE );
    }

    /**
     * Shown when scaling runs out of memory. Both buttons hide the loading indicator opened by
     * createBitmapTask, so dismissing the dialog either way clears it.
     */
    public void openOOmDilog() {
        new AlertDialog.Builder( this )
                .setTitle( "Error!!" )
                .setMessage( "Image size is exceeded.\n Please enter relevant value." )
                .setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            CDialog.hideLoading();
                        } catch (Exception e) {
                            Log.d( "mmmmmm", "" + e );
                            e.printStackTrace();
                        }
                    }
                } )
                .setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CDialog.hideLoading();
                    }
                } )
                .show();
    }

    /**
     * Confirms before replaceOriginal, which cannot be undone. Any exception from the replace is
     * logged, and the pending result is left in place.
     */
    public void openReplaceDialog() {
        new AlertDialog.Builder( this )
                .setTitle( "This will replace original image by Resized Image." )
                .setMessage( "Warning: This operation cannot be reversed!" )

                .setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Log.d( "thumbnailOperation", "sourcepath: " + compressedImageFile.getAbsolutePath() + " targetpath: " + actualImage.getAbsolutePath() );
                            replaceOriginal( actualImage.getAbsolutePath() );
                        } catch (Exception e) {
                            Log.d( "mmmmmm", "" + e );
                            e.printStackTrace();
                        }
                    }
                } )
                .setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                } )
                .show();
    }

    /**
     * Asks for a target crop size in pixels and writes it into the shared height and width fields.
     * Empty or zero values set inline errors on each offending field. Valid input starts
     * CropActivity with request code 3 and isPixel true.
     */
    public void openCropDimPix() {
        final Dialog dialog = new Dialog( this );
        dialog.setContentView( R.layout.custom_dilog_dimen );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
        TextView heading = dialog.findViewById( R.id.heading );
        final EditText height_et = dialog.findViewById( R.id.height_et );
        final EditText width_et = dialog.findViewById( R.id.width_et );
        TextView ok = dialog.findViewById( R.id.btn_ok );
        TextView cancel = dialog.findViewById( R.id.btn_cancel );
        heading.setText( "Dimensions (Pixels)" );
        ok.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-blank before parsing. When both are blank, both show an
                // error in the same pass.
                if (!height_et.getText().toString().trim().isEmpty() && !width_et.getText().toString().trim().isEmpty()) {
                    height = Integer.parseInt( height_et.getText().toString() );
                    width = Integer.parseInt( width_et.getText().toString() );
                    if (height != 0 && width != 0) {
                        Intent i = new Intent( getApplicationContext(), CropActivity.class );
                        i.putExtra( "imageUri", actualImage.getAbsolutePath() );//actualImage is instance variable
                        i.putExtra( "rh", height );
                        i.putExtra( "rw", width );
                        i.putExtra( "isPixel", true );
                        startActivityForResult( i, 3 );
                        dialog.dismiss();
                    } else {
                        if (height == 0) {
                            height_et.setError( "Please enter valid Height." );
                        }
                        if (width == 0) {
                            width_et.setError( "Please enter valid Width." );
                        }
                    }
                } else {
                    if (height_et.getText().toString().trim().isEmpty()) {
                        height_et.setError( "Please enter Height." );
                    }
                    if (width_et.getText().toString().trim().isEmpty()) {
                        width_et.setError( "Please enter Width." );
                    }
                }
            }
        } );
        cancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        } );
        dialog.show();
    }


    /**
     * Offers two crop modes. The dd view starts CropActivity at once with the full upright image
     * size and isPixel false. The ee view closes this dialog and opens openCropDimPix to ask for
     * pixel dimensions first.
     */
    public void openCropOption() {
        final Dialog dialog = new Dialog( this );
        dialog.setContentView( R.layout.crop_options );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
        RelativeLayout dd = dialog.findViewById( R.id.dd );
        RelativeLayout ee = dialog.findViewById( R.id.ee );
        dd.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPixelCropped = false;
                Intent i = new Intent( getApplicationContext(), CropActivity.class );
                i.putExtra( "imageUri", actualImage.getAbsolutePath() );//actualImage is instance variable
                // The free crop gets mainBitmap's oriented size, which is the same as bm_height
                // and bm_width.
                i.putExtra( "rh", mainBitmap.getHeight() );
                i.putExtra( "rw", mainBitmap.getWidth() );
                i.putExtra( "isPixel", false );
                startActivityForResult( i, 3 );
                dialog.dismiss();
            }
        } );
        ee.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isPixelCropped = true;
                openCropDimPix();

            }
        } );
        dialog.show();
    }

    /**
     * The positive button calls finish(). The negative button only closes the dialog, leaving the
     * activity and any pending result in place.
     */
    private void openBackAlertDilog() {
        new AlertDialog.Builder( this )
                .setTitle( "Confirm!" )
                .setMessage( "Are You sure, you want to exit this Editor?" )
                .setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            finish();
                        } catch (Exception e) {
                            Log.d( "mmmmmm", "" + e );
                            e.printStackTrace();
                        }
                    }
                } )
                .setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                } )
                .show();
    }


}
