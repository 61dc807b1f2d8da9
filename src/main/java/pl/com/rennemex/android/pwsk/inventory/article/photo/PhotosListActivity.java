/*
 * Lists the photos stored for the article in ContextArticle. Every onResume calls refresh, which
 * queries the article's photo rows on a background thread, then on the UI thread installs a new
 * AlbumAdapter and updates the empty-list text and the title count. The menu action opens
 * PhotoCaptureActivity; coming back resumes this screen and so reloads the list. Swiping a photo
 * right asks for confirmation, then deletes its record and file. Swiping left turns the displayed
 * image by 90 degrees. Rotations live only in the adapter, so each refresh resets them.
 */
package pl.com.rennemex.android.pwsk.inventory.article.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.databinding.PwskPhotoItemBinding;
import pl.com.rennemex.android.pwsk.databinding.PwskRecyclerViewBinding;
import pl.com.rennemex.android.pwsk.inventory.ContextArticle;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticlePhotoModel;

public class PhotosListActivity extends PwskBaseActivity {
    static private final String TAG = "PhotosListActivity";

    private PwskRecyclerViewBinding binding;

    /**
     * The open deletion confirmation, if any. It is dismissed and cleared on back and in onPause,
     * so it does not outlive the visible screen.
     */
    private AlertDialog dialog;
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started. The result is ignored; the list reloads through onResume
     * instead.
     */
    private final ActivityResultLauncher<Intent> startActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // do nothing
            });
    public PhotosListActivity() { super(); }
    /**
     * Kept so that lambdas and anonymous classes, where this means another object, can reach the
     * activity.
     */
    private Context context;

    private RecyclerView getListView() {
        return binding.recycler;
    }
    /**
     * Null before the first refresh finishes and while a refresh is loading, because refresh
     * detaches the adapter.
     */
    private AlbumAdapter getListAdapter() {
        return (AlbumAdapter)getListView().getAdapter();
    }

    private void onMyBackPressed() {
        if (this.dialog != null && this.dialog.isShowing()) this.dialog.dismiss();
        this.dialog = null;
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;

        // Back closes any open dialog before finishing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                getMenuInflater().inflate(R.menu.take_picture, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if( menuItem.getItemId() == R.id.action_take_photo ) {
                    startActivity.launch(new Intent(context, PhotoCaptureActivity.class));
                    return true;
                }
                return false;
            }
        });

        // The binding must be inflated before setContentView and before any getListView call,
        // since getListView reads binding.recycler.
        binding = PwskRecyclerViewBinding.inflate( getLayoutInflater() );
        binding.empty.setText( pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list );
        PwskUtils.applyEdgeToEdgeToView( binding.getRoot() );
        setContentView( binding.getRoot() );
        getListView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        getListView().addItemDecoration( new PwskItemSpacingDecoration(this, RecyclerView.VERTICAL, 12 ));

        // Swipe-only: drag flags are 0 and onMove returns false, while both LEFT and RIGHT swipes
        // are enabled.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // The custom background is drawn only while the finger is down during a swipe.
                // After release, only the default translation runs.
                if( isCurrentlyActive && actionState == ItemTouchHelper.ACTION_STATE_SWIPE ) {
                    View itemView = viewHolder.itemView;
                    // Provides the paint, the edge shift and the two indicator bitmaps. A new
                    // instance is built for every frame drawn.
                    PwskTouchSwipeDraw swipeDraw = new PwskTouchSwipeDraw( itemView.getContext(), null, pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_clear, pl.com.rennemex.android.pwsk.R.drawable.pwsk_outline_rotate_90_degrees_cw_24 );

                    float itemTop = itemView.getTop();
                    float itemBottom = itemView.getBottom();
                    float itemLeft = itemView.getLeft();
                    float itemRight = itemView.getRight();

                    // Centres the indicator vertically. For example, with top 100, bottom 300 and
                    // a bitmap 48 high: (200 - 48) * 0.5 + 100 = 176.
                    float top = ((itemBottom - itemTop) - swipeDraw.getLeftSwipeIndicator().getHeight()) * 0.5f + itemTop;

                    // A positive dX means the card moves right. The coloured rectangle grows from
                    // the left edge by dX, with the indicator placed shift pixels in from that
                    // edge.
                    if( dX > 0 ) {
                        // swipe to the right
                        c.drawRect(itemLeft, itemTop, itemLeft + dX, itemBottom, swipeDraw.getPaint());
                        c.drawBitmap(swipeDraw.getLeftSwipeIndicator(), itemLeft + swipeDraw.getShift(), top, swipeDraw.getPaint());
                    }
                    else {
                        // swipe to the left
                        c.drawRect(itemRight + dX, itemTop, itemRight, itemBottom, swipeDraw.getPaint());
                        if( swipeDraw.getRightSwipeIndicator() != null )
                            c.drawBitmap(  swipeDraw.getRightSwipeIndicator(), itemRight - swipeDraw.getShift() - swipeDraw.getRightSwipeIndicator().getWidth(), top, swipeDraw.getPaint());
                    }
                }

                // The default implementation translates the card by dX, so it is drawn on top of
                // the background just painted.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The absolute adapter position is the index used by getArticlePhoto and
                // incRotation.
                deleteOnSwipe( direction, viewHolder.getAbsoluteAdapterPosition() );
            }
        });
        itemTouchHelper.attachToRecyclerView(getListView());
    }

    @Override
    protected void onPause() {
        super.onPause();

        if( this.dialog != null && this.dialog.isShowing() ) this.dialog.dismiss();
        this.dialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the capture screen, so new photos
        // appear.
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A right swipe asks for confirmation before deleting; any other direction rotates the photo.
     * In both cases notifyItemChanged rebinds the card, which brings the swiped card back into
     * place and shows a new rotation.
     */
    private void deleteOnSwipe(int direction, int idx ) {
        if( direction == ItemTouchHelper.RIGHT ) {
            this.dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_photo_deletion_title)
                    .setIcon(pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_clear)
                    .setMessage(pl.com.rennemex.android.pwsk.R.string.pwsk_photo_deletion_question )
                    .setCancelable(true)
                    .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (dialog, which) -> {
                        // Deletion runs on a new background thread. idx is the position captured
                        // when the swipe happened.
                        Executors.newSingleThreadExecutor().execute(() -> {
                            ArticlePhotoModel model = getListAdapter().getArticlePhoto(idx);

                            try {
                                SQLiteDatabase db = Database.getWritable();
                                // The file is removed only after the database row is gone, and the
                                // result of File.delete is ignored. When no row is deleted, a
                                // database-failure toast is shown and the file stays.
                                if (model.delete(db) > 0) {
                                    File f = model.getPhotoFile();
                                    if (f != null) PwskUtils.ignore(f.delete());
                                } else runOnUiThread(() -> {
                                    Toast.makeText(context, pl.com.rennemex.android.pwsk.R.string.pwsk_database_failure, Toast.LENGTH_SHORT).show();
                                });
                                // Reloads the list whether or not the delete succeeded, so cards
                                // and title count match the database.
                                runOnUiThread( this::refresh );
                            }
                            catch (Exception x) {
                                PwskTracer.logDebug(TAG, x.toString());
                                // Toasts must run on the UI thread, so the error message is posted
                                // there.
                                runOnUiThread(() -> {
                                    Toast.makeText(context, PwskUtils.getExceptionMessage(x), Toast.LENGTH_SHORT).show();
                                });
                            }
                        });
                    })
                    .setNegativeButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                    .show();
        }
        else getListAdapter().incRotation( idx );

        getListAdapter().notifyItemChanged( idx );
    }

    private void refresh() {
        // Detaches the old adapter while loading, so no stale cards can be swiped during the
        // query.
        if( getListAdapter() != null ) getListView().setAdapter( null );
        Executors.newSingleThreadExecutor().execute(() -> {
            ArrayList<ArticlePhotoModel> photos = new ArrayList<>();
            String sql = "select * from article_photos where aph_article_ref=?";
            // The query is bound to the current article's reference. try-with-resources closes the
            // cursor even when reading fails.
            try( Cursor c = new SQLAccess(Database.getReadable()).rawQuery( TAG, sql, new String[]{ ContextArticle.getArticleCardDetails().getPwskRefString() } ) ) {
                if( c.moveToFirst() ) {
                    do {
                        ArticlePhotoModel model = new ArticlePhotoModel( c );
                        // Rows with an empty photo URI are left out of the album.
                        if( !model.getPhotoURI().isEmpty() ) photos.add(model);
                    } while(c.moveToNext());
                }
            }

            // Setting the adapter, the empty view and the title all happen on the UI thread.
            runOnUiThread(() -> {
                getListView().setAdapter(new AlbumAdapter( photos ) );
                int count = getListAdapter().getItemCount();
                binding.empty.setVisibility( count == 0 ? View.VISIBLE : View.GONE );
                // For example, 3 photos give the title "[3] " plus the album label; 0 photos give
                // the label alone.
                setTitle( (count == 0 ? "" : "["+count+"] " ) + getString( pl.com.rennemex.android.pwsk.R.string.pwsk_photo_album ) );
            });
        });
    }

    /**
     * Holds its own copy of the photo list plus a parallel list of display rotations, matched by
     * index.
     */
    static private class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumRecyclerViewHolder> {
        static public class AlbumRecyclerViewHolder extends RecyclerView.ViewHolder {
            private final PwskPhotoItemBinding binding;
            public AlbumRecyclerViewHolder( PwskPhotoItemBinding binding ) {
                super(binding.getRoot());
                this.binding = binding;
            }

            public ImageView getPhotoImage() { return binding.photoItem; }
        }

        private final ArrayList<ArticlePhotoModel> list = new ArrayList<>();
        private final ArrayList<Float> rotations = new ArrayList<>();
        public AlbumAdapter(ArrayList<ArticlePhotoModel> list ) {
            this.list.addAll( list );
            // One 0-degree entry per photo keeps the two lists the same length.
            for( int i = 0; i < list.size(); i++ ) rotations.add( 0.f );
        }

        @Override
        public AlbumRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            PwskPhotoItemBinding binding = PwskPhotoItemBinding.inflate( LayoutInflater.from(parent.getContext()), parent, false );
            return new AlbumRecyclerViewHolder( binding );
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumRecyclerViewHolder holder, int pos) {
            ArticlePhotoModel model = getArticlePhoto( pos );
            // A missing model or empty URI returns early, leaving the card as last bound.
            if( model == null || model.getPhotoURI().isEmpty() ) return;

            try {
                File f = model.getPhotoFile();
                if( f != null ) {
                    // The file is decoded at bind time. A null result, from a missing or
                    // unreadable file, shows the no-photography icon instead.
                    Bitmap bmp = BitmapFactory.decodeFile(f.getPath());
                    if(bmp == null )
                        holder.getPhotoImage().setImageDrawable(ContextCompat.getDrawable(holder.getPhotoImage().getContext(), pl.com.rennemex.android.pwsk.R.drawable.pwsk_outline_no_photography_24));
                    else {
                        holder.getPhotoImage().setImageBitmap( bmp );
                        // The stored rotation is applied only when a bitmap was decoded.
                        holder.getPhotoImage().setRotation( getRotation( pos ) );
                    }
                }
            } catch( Exception x ) {
                PwskTracer.logDebug( TAG, x.toString() );
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public ArticlePhotoModel getArticlePhoto( int pos ) {
            // Out-of-range positions, such as -1 from a card that is no longer in the adapter,
            // give null instead of throwing.
            if( pos < 0 || pos >= getItemCount() ) return null;
            return list.get( pos );
        }

        /**
         * Cycles 0, 90, 180, 270, 0: at 270, adding 90 gives 360, which is not below 360, so 0 is
         * stored. Positions out of range are ignored.
         */
        public void incRotation( int pos ) {
            float rotation = getRotation( pos );
            rotation += 90.f;
            if( pos >= 0 && pos < rotations.size() ) rotations.set( pos, (rotation < 360.f ? rotation : 0.f ) );
        }

        /**
         * Out-of-range positions read as 0 degrees.
         */
        private float getRotation( int pos ) {
            if( pos >= 0 && pos < rotations.size() ) return rotations.get( pos );
            return 0.f;
        }
    }
}
