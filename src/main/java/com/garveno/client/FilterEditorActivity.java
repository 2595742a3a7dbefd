/*
 * Decodes the intent's image once into original and never changes it. Each filter tap applies one
 * module to original and shows the result, so only the last tapped filter counts. Thumbnails come
 * from applying each module to one small copy of the image. The filters and filterIndexes lists
 * follow the adapter's row order, so a tapped position picks both the module and its index. Done
 * writes the shown bitmap to the cache directory and finishes.
 */
package com.garveno.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.ModuleFactory;

import org.insta.t_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The filter editor: shows the image of the intent's data with a row of filter thumbnails; a tap
 * applies that filter to the image, and Done returns the shown image, written to a JPEG file, as
 * the Uri extra "response_uri".
 */
public class FilterEditorActivity extends BaseActivity implements OnItemClickListener {

    /** Longest side of the filter thumbnails, in pixels. */
    private static final int THUMBNAIL_SIZE = 160;

    private ImageView imageView;
    private Bitmap original;
    /**
     * Starts out as original itself, so Done without any tap writes the unfiltered image.
     */
    private Bitmap shown;
    /** The filter modules and their ModuleFactory indexes, in thumbnail order. */
    private final ArrayList<t_2> filters = new ArrayList<>();
    /**
     * Needed because modules that fail to construct are skipped, so a row can differ from its
     * ModuleFactory index: with index 1 skipped, row 1 holds index 2.
     */
    private final ArrayList<Integer> filterIndexes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_editor_act);

        Toolbar toolbar = (Toolbar) findViewById(R.id.filter_editor_toolbar);
        toolbar.setTitle(R.string.filter_editor_title);
        Drawable up = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(up.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(up);
        setSupportActionBar(toolbar);

        imageView = (ImageView) findViewById(R.id.filter_editor_image);
        original = decode(getIntent().getData());
        // A missing uri or a failed decode closes the screen before any view depends on the
        // bitmap; no result is set, so the caller sees RESULT_CANCELED.
        if (original == null) {
            finish();
            return;
        }
        shown = original;
        imageView.setImageBitmap(shown);

        FilterPreviewAdapter adapter = new FilterPreviewAdapter(this);
        RecyclerView previews = (RecyclerView) findViewById(R.id.filter_editor_previews);
        previews.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        previews.setAdapter(adapter);

        // Scales the longer side down to 160 and never up: a 4000 by 3000 image gives ratio 0.04
        // and a 160 by 120 thumbnail, while a 100 by 80 image keeps ratio 1.
        float ratio = Math.min(1f, THUMBNAIL_SIZE / (float) Math.max(original.getWidth(), original.getHeight()));
        // Math.max(1, ...) stops a thin image from rounding a side to 0, which createScaledBitmap
        // rejects: 4000 by 10 gives 0.4, rounded to 0 and raised to 1.
        Bitmap thumbnail = Bitmap.createScaledBitmap(original, Math.max(1, Math.round(original.getWidth() * ratio)),
                Math.max(1, Math.round(original.getHeight() * ratio)), true);
        for (int i = 0; i < ModuleFactory.size(); i++) {
            // A module that failed to construct is left out of the row.
            t_2 module = ModuleFactory.create(this, i);
            if (module != null) {
                filters.add(module);
                filterIndexes.add(i);
                adapter.addThumbnail(module.apply(thumbnail));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.filter_done_item) {
            done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Applies the tapped filter to the original image (filters do not stack). */
    @Override
    public void onItemClick(int position) {
        // position indexes filters directly, which works because the adapter's rows were added in
        // the same order as the list.
        shown = filters.get(position).apply(original);
        imageView.setImageBitmap(shown);
        // Reports the ModuleFactory index, not the row position, so the number stays the same for
        // a module whether or not others were skipped.
        AnalyticsTracker.INSTANCE.trackPhotoFiltered(filterIndexes.get(position));
    }

    private void done() {
        try {
            // createTempFile picks a unique name in the cache directory, so each result gets its
            // own file.
            File file = File.createTempFile("filtered", ".jpg", getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                shown.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // The finally closes the stream even if compress throws.
                out.close();
            }
            // The caller reads the written file as a file uri from the response_uri extra.
            setResult(RESULT_OK, new Intent().putExtra("response_uri", Uri.fromFile(file)));
        } catch (IOException e) {
            new StringBuilder("filtered image not written: ").append(e.getMessage());
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // An unreadable uri makes openInputStream throw FileNotFoundException, an IOException,
            // which the catch turns into null.
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                // decodeStream returns null, without throwing, for data that is not an image, and
                // onCreate treats that null as a failed read too.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            new StringBuilder("image not read: ").append(uri);
            return null;
        }
    }
}
