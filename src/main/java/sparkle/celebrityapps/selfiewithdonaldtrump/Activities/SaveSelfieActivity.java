/*
 * Displays the bitmap in MainActivity's static finalBitmap and, on each tap of the save button,
 * writes it as a PNG named from the current time into a public pictures folder. It toasts the
 * written path, or the message of the I/O error. The static field is the only hand-off between the
 * two activities. It is read in onCreate and again on every save, so the shown image and the saved
 * image are whatever the field holds at those two moments.
 */
package sparkle.celebrityapps.selfiewithdonaldtrump.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import sparkle.celebrityapps.selfiewithdonaldtrump.R;

/**
 * Shows the selfie that MainActivity made and saves it into Pictures/app_name/.
 */
public class SaveSelfieActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_selfie);

        ((ImageView) findViewById(R.id.selfie_image)).setImageBitmap(MainActivity.finalBitmap);
        findViewById(R.id.save_selfie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelfie();
            }
        });
    }

    private void saveSelfie() {
        // The same folder that MainActivity.createImageFile uses.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        // The folder is created if absent; if it still cannot be made, opening the stream below
        // throws and the error is toasted.
        folder.mkdirs();
        // The timestamp has second resolution, so two saves within one second get the same name,
        // and the later one overwrites the earlier, because FileOutputStream truncates an existing
        // file.
        File file = new File(folder, "Selfie_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png");
        try {
            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect here.
            MainActivity.finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            Toast.makeText(this, file.getPath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
