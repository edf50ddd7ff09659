/*
 * Shows the image picked in ImageGridFragment and lets the user turn it and save it. Both actions
 * read the bitmap back out of the ImageView, so each turn builds on the previous one and saving
 * writes exactly what is on screen.
 */
package corinthians.papeldeparede.vikkynsnorth.editarimagem;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.fragments.ImageGridFragment;
import corinthians.papeldeparede.vikkynsnorth.R;

/**
 * Edits the image chosen in the grid: each tap on rotate turns it a quarter turn clockwise, and
 * save writes it as a PNG to the app's Pictures folder.
 */
public class EditImageActivity2 extends AppCompatActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_image);
        imageView = findViewById(R.id.imagem_edicao);
        // selectedImage is read only once here, so choosing another image needs a new launch of
        // this activity.
        Picasso.get().load(ImageGridFragment.selectedImage).into(imageView);
        findViewById(R.id.botao_girar).setOnClickListener(v -> rotate());
        findViewById(R.id.botao_salvar).setOnClickListener(v -> save());
    }

    private void rotate() {
        // Nothing to turn until the image has loaded.
        if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // The matrix swaps width and height: a 1080 x 1920 bitmap comes back as 1920 x 1080, and
        // four taps restore the first orientation; true asks for filtered, smoothed pixels.
        imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    private void save() {
        if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // The millisecond timestamp gives each save its own file name, so earlier saves are kept
        // instead of overwritten.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "papel_editado_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, getString(R.string.imagem_salva, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
