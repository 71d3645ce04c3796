/*
 * Displays an image whose path arrives in the "imagepath" intent extra and lets the user save or
 * share it. onCreate reads the path and calls loadImage, which fits the image to the screen width
 * with computeScaledSize, decodes it with decodeScaledBitmap and closes the screen when decoding
 * fails. The save button calls saveImage. On Android 10 and later it copies the file into
 * MediaStore; on older versions it re-encodes the image into a folder on external storage. The
 * share button runs a media scan and then shareImage. On Android 10 and later that writes a JPEG
 * copy into MediaStore and shares it; on older versions it shares the file through a FileProvider
 * URI.
 */
package com.evnonex;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.videoeditor.android.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    TextView shareButton;
    int screenWidth;
    LinearLayout adContainer;
    TextView saveButton;
    ImageView selectedImageView;
    String imagePath;
    int scaledWidth;
    int scaledHeight;
    Context context;
    public Boolean savedFlag = false;
    Uri imageUri = null;
    /**
     * Filled asynchronously by the media-scan callbacks when a scan finishes.
     */
    Uri scannedUri = null;
    /**
     * When non-null, the pre-Android-10 share intent carries it as the subject along with a fixed
     * sms_body; it starts null.
     */
    public String shareSubject = null;
    boolean canSave = true;
    /**
     * Request code for the pre-Android-10 share chooser; onActivityResult only passes the result
     * to the superclass.
     */
    int requestCode = 103;


    /**
     * Writes the bitmap as a JPEG into imagedir, creating the folder if needed, then asks the
     * media scanner to index it. The name is the current time in seconds, so two saves within the
     * same second get the same name, and the existing file is deleted and replaced.
     */
    private String saveBitmapToFile(String imagedir, int quality, Bitmap bitmap) {
        File dir = new File(imagedir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String imagepath = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            String date = System.currentTimeMillis() / 1000 + "";
            imagepath = dir + "/" + date + ".jpg";
            File file = new File(imagepath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                bos.flush();
            } catch (NullPointerException e) {
                // nothing is written when there is no bitmap
            }

            bos.close();
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            return imagepath;
        } catch (Exception e) {
            // saving failed; return whatever path was built so far
            return imagepath;
        }


    }

    /**
     * On Android 10 and later, each call decodes the full image and inserts a new MediaStore entry
     * named Image_.jpg under Pictures/Extractedimage, so repeated shares leave several copies. The
     * shared stream is that entry's content URI, holding the image re-encoded as JPEG at quality
     * 100.
     */
    private void shareImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Image_.jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Extractedimage");
                Uri uri =   resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // Only IOException is caught, so a null insert result propagates as
                // NullPointerException.
                FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(uri));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "VideoEditor");
                sharingIntent.setType("image/jpeg");
                startActivity(Intent.createChooser(sharingIntent, ""));


            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            Intent share;
            Uri shareUri = null;
            File savefile = new File(imagePath);
            // If the file is missing, shareUri stays null and the intent goes out with a null
            // stream extra.
            if (savefile.exists()) {
                // The authority must match a FileProvider declared by the app for this to return a
                // URI.
                shareUri = FileProvider.getUriForFile(context, "com.videoeditor.android.fileprovider", savefile);
            }
            share = new Intent(Intent.ACTION_SEND);
            if (shareSubject != null) {
                share.putExtra("sms_body", "VideoEditor");
                share.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            }
            // The MIME type is image/png here whatever the file's format, while the Android 10
            // branch uses image/jpeg.
            share.setType("image/png");
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            share.putExtra(Intent.EXTRA_STREAM, shareUri);

            startActivityForResult(Intent.createChooser(share, "Share image by..."), requestCode);
        }
    }

    /**
     * Sets scaledWidth and scaledHeight so that the longer side equals screenWidth, reading only
     * the image header. Example with screenWidth 1080: a 4000×3000 image (ratio 1.33) gives
     * 1080×810, and a 3000×4000 image (ratio 0.75) gives 810×1080. A square image takes the else
     * branch and gives 1080×1080.
     */
    private void computeScaledSize(String path) {
        BitmapFactory.Options sizeOption = new BitmapFactory.Options();
        sizeOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, sizeOption);
        float widthHeightRatio = (float) sizeOption.outWidth / sizeOption.outHeight;
        float scaledRatio = 1;

        float scaledHeight;
        float scaledWidth;
        if (widthHeightRatio > scaledRatio) {
            scaledWidth = screenWidth;
            scaledHeight = scaledWidth / widthHeightRatio;
        }
        else {
            scaledHeight = screenWidth;
            scaledWidth = (scaledHeight * widthHeightRatio);
        }
        this.scaledWidth = (int) scaledWidth;
        this.scaledHeight = (int) scaledHeight;
    }

    /**
     * Decodes at a power-of-two sample size, then scales to exactly scaledWidth×scaledHeight, so
     * computeScaledSize must run first. Example with a 1080×810 target and a 4000×3000 file: the
     * loop halves to 2000×1500 (scale 2) and stops because 1000 ≤ 1080. The matrix factors are
     * then 1080/2000 = 0.54 and 810/1500 = 0.54, giving 1080×810.
     */
    private Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, mOptions);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
        int width = mOptions.outWidth;
        int height = mOptions.outHeight;

        // Returns null only when both dimensions are non-positive; a single bad dimension passes
        // this check.
        if ((width <= 0) && (height <= 0)) {
            return null;
        }

        //The new size we want to scale to
        final int REQUIRED_WIDTH = scaledWidth;
        final int REQUIRED_HEIGHT = scaledHeight;

        int scale = 1;
        // The loop tests only the width, so the width target sets the sample size; the height is
        // halved alongside it so the two scale factors below stay consistent.
        while (true) {
            if (width / 2 <= REQUIRED_WIDTH) {
                break;
            }
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        float scaleWidth = ((float) REQUIRED_WIDTH) / width;
        float scaleHeight = ((float) REQUIRED_HEIGHT) / height;

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inJustDecodeBounds = false;
        o2.inDither = false;
        o2.inSampleSize = scale;
        o2.inScaled = false;
        o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmapres;
        try (FileInputStream in = new FileInputStream(path)) {
            bmapres = BitmapFactory.decodeStream(in,
                    null, o2);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bmap = Bitmap.createBitmap(bmapres, 0, 0, bmapres.getWidth(), bmapres.getHeight(), matrix, true);
        return bmap.copy(Bitmap.Config.ARGB_8888, true);

    }

    /**
     * canSave allows one successful save per activity instance; later clicks only show a toast.
     */
    public void saveImage() {
        if (canSave) {
            canSave=false;
            // On Android 10 and later, canSave is restored when MediaStore returns no URI, so a
            // failed save can be retried.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
            {
                Uri uri=saveToMediaStore(new File(imagePath),this);
                canSave = uri == null;
                Toast toast = Toast.makeText(ShareActivity.this, uri != null ? "Image saved in Pictures/Imageextracted" : "Image could not be saved", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
            else{
                // Before Android 10, the toast appears before the save runs and whatever its
                // outcome. The image is decoded and re-encoded as JPEG at quality 100 rather than
                // copied byte for byte, and canSave stays false either way.
                String savepath = Environment.getExternalStorageDirectory().toString() + "/Instavideoeditor"  + "/" + "Imageextracted";
                ensureDirectory(savepath);
                Toast toast = Toast.makeText(ShareActivity.this, "Image saved in Instavideoeditor/Imageextracted", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                Bitmap bitmap = decodeBitmap(imagePath);
                saveBitmapToFile(savepath, 100, bitmap);
            }
        }
        else
        {
            Toast toast = Toast.makeText(ShareActivity.this, "Image already saved in Pictures/Imageextracted", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
    }
    /**
     * Copies the file's bytes unchanged into a new MediaStore image under Pictures/Imageextracted.
     * The entry is inserted with IS_PENDING 1, which hides it from other apps while the bytes are
     * written; the final update sets it to 0 to publish it.
     */
    public Uri saveToMediaStore(File file,Context context){

        // Takes what follows the last dot of imagePath as the extension, for example
        // "/x/photo.png" gives "png" and "/x/photo.jpeg" gives "jpeg". That value is used for the
        // file name and the MIME type.
        int dotposition=imagePath.lastIndexOf('.');
        // If imagePath has no dot, lastIndexOf gives -1 and substring(0) returns the whole path,
        // which then goes into the file name and MIME type. The extension comes from imagePath,
        // not from the file argument.
        String ext=imagePath.substring(dotposition+1);
        String fileName="images_"+System.currentTimeMillis()+"."+ext;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Imageextracted");
        values.put(MediaStore.MediaColumns.TITLE, fileName); //Your title
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);//Your display name
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/"+ext);//Your media mime type
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri=context.getContentResolver().insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),values);
        try {
            ParcelFileDescriptor pfd=context.getContentResolver().openFileDescriptor(uri,"w");
            FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
            FileInputStream fileInputStream=new FileInputStream(file);
            byte[] buf=new byte[8192];
            int len=0;
            // read returns -1 at end of file, which ends the loop; each write is at most 8192
            // bytes.
            while ((len=fileInputStream.read(buf))>0){
                out.write(buf,0,len);
            }
            out.close();
            fileInputStream.close();
            pfd.close();
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // If the copy throws, this update is skipped, the entry stays pending and null is
            // returned, as it is when the insert failed.
            context.getContentResolver().update(uri,values,null,null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return uri;
    }

    @Override
    public void onClick(View v) {



        int onClickId = v.getId();

        if (onClickId == R.id.btn_save_image) {

            saveImage();
        } else if (onClickId == R.id.share) {

            // The scan's result arrives later in scannedUri; shareImage builds its own URI and
            // does not wait for the scan.
            scanImageFile();
            shareImage();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();


        // Installs a VM policy with no checks enabled, replacing any earlier VM policy for the
        // process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        // computeScaledSize uses screenWidth as the limit for the longer side, so portrait images
        // end up as tall as the screen is wide.
        screenWidth = metrics.widthPixels;

        selectedImageView = findViewById(R.id.selectedimage);
        shareButton = findViewById(R.id.share);
        saveButton = findViewById(R.id.btn_save_image);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        context = this;
        // getExtras() must be non-null here; loadImage reads the same extra again only if this
        // leaves imagePath null.
        imagePath = getIntent().getExtras().getString("imagepath");

        // loadImage may call finish(), but onCreate still runs to the end, so the scan and ad
        // container setup below happen either way.
        loadImage();

        File file = new File(imagePath);
        if (file.exists()) {
            // scanFileAndGetUri returns null, so imageUri stays null here; the scanned URI arrives
            // later in scannedUri.
            imageUri = scanFileAndGetUri(imagePath);

        }

        adContainer = findViewById(R.id.nativeAdContainer);
        adContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Every failure ends with a toast and finish(). OutOfMemoryError gets the memory message; any
     * other exception, and a null bitmap, get the unsupported-format message.
     */
    public void loadImage() {


        try {
            if (imagePath == null) {
                imagePath = getIntent().getStringExtra("imagepath");
            }
            if (imagePath != null) {
                computeScaledSize(imagePath);
                Bitmap bitmap=decodeScaledBitmap(imagePath);
                // The view gets the bitmap before the null check, so a null result clears it just
                // before the activity closes.
                selectedImageView.setImageBitmap(bitmap);
                if(bitmap==null)
                {
                    Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        } catch (OutOfMemoryError e) {
            Toast.makeText(getApplicationContext(), "Insufficient memory, please free some memory space", Toast.LENGTH_SHORT).show();
            finish();
        }
        catch (NullPointerException e)
        {
            Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
            finish();
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * The scan runs asynchronously and its callback fills scannedUri, so this method returns null
     * rather than the scanned URI.
     */
    public Uri scanFileAndGetUri(String path) {
        File file = new File(path);
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                scannedUri = uri;
            }
        });
        return null;
    }

    public void scanImageFile() {
        File file = new File(imagePath);
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                scannedUri = uri;
            }
        });
    }

    /**
     * Full-resolution decode with no sampling; returns null when the file is missing or cannot be
     * decoded.
     */
    public Bitmap decodeBitmap(String path) {

        Bitmap tempbitmap = null;
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream in = new FileInputStream(f);
            tempbitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

        } catch (Exception e) {
            e.printStackTrace();

        }


        return tempbitmap;
    }

    public void ensureDirectory(String dirstring) {
        File dir = new File(dirstring);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Receives the result of the pre-Android-10 share chooser; only the superclass handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
