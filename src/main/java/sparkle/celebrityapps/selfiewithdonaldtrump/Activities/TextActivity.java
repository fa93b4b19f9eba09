/*
 * Renders typed text into a PNG sticker. When done is tapped with non-empty text, it draws the
 * text in the input field's own size and colour onto a transparent bitmap cropped to the text's
 * ink. It writes that bitmap to the cache directory and sets an OK result carrying the file's
 * path. The activity finishes on every done tap. With empty text, or if writing fails, no result
 * is set, and the caller gets the default canceled result.
 */
package sparkle.celebrityapps.selfiewithdonaldtrump.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sparkle.celebrityapps.selfiewithdonaldtrump.R;

/**
 * Turns typed text into a PNG sticker; its path goes back to MainActivity under "text_path".
 */
public class TextActivity extends AppCompatActivity {

    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        textInput = findViewById(R.id.text_input);
        findViewById(R.id.text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString();
                if (text.length() != 0) {
                    saveTextImage(text);
                }
                // finish comes after saveTextImage, so any result is already set when the activity
                // closes.
                finish();
            }
        });
    }

    /**
     * Draws the text on a transparent bitmap just large enough for it and returns its file's path
     * as the result.
     */
    private void saveTextImage(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Copies the field's text size, which is in pixels, and its current colour, so the sticker
        // matches what was typed.
        paint.setTextSize(textInput.getTextSize());
        paint.setColor(textInput.getCurrentTextColor());
        Rect bounds = new Rect();
        // The bounds are measured from the baseline origin: top is negative for ink above the
        // baseline, and left can be non-zero.
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Math.max(1, …) keeps each side at least 1 px, because createBitmap rejects zero sizes,
        // for example when the ink box is empty.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width()), Math.max(1, bounds.height()), Bitmap.Config.ARGB_8888);
        // Drawing at (-left, -top) moves the ink box to the bitmap's origin. With left 2 and top
        // -30, the baseline lands at y 30 and the leftmost ink at x 0.
        new Canvas(bitmap).drawText(text, -bounds.left, -bounds.top, paint);

        // A millisecond timestamp gives each sticker its own file in the cache directory.
        File file = new File(getCacheDir(), "text_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            setResult(RESULT_OK, new Intent().putExtra("text_path", file.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
