/*
 * Walks the user through a queue of candidate-item lists held in ItemContext.models, one list at a
 * time, and counts one chosen document item per list. Each list goes to execute: an empty or
 * one-entry list is passed straight to a background ItemUpdateRunnable, while a longer list is
 * shown in a ListView for a single tap. The runnables report back through the main-thread handler,
 * which on code 2553 drops the head list and starts the next, or finishes when the queue is empty.
 * Back, by key or by the dispatcher, runs ItemsCreationRollbackRunnable, whose 2553 also advances
 * the queue.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;

public class ItemKitSelectionActivity extends AppCompatActivity {
	private Context context;
	private ListView contentView;

	/**
	 * Bound to the main looper, so messages posted from the executor threads are handled on the UI
	 * thread, where changing contentView and calling finish are allowed.
	 */
	private final Handler dispatcher = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// the current choice is done: go on with the next one
				case 2553: {
					// The size check keeps a late or repeated 2553 from failing on an already
					// empty queue, where remove(0) would throw.
					if (ItemContext.models.size() > 0) {
						ItemContext.models.remove(0);
					}
					if (ItemContext.models.size() > 0) {
						execute(ItemContext.models.get(0));
					} else {
						finish();
					}
				} break;

				// failures
				case 2531:
				case 2550: {
					// Only a String payload is shown; any other object becomes null, which toast
					// ignores.
					toast((msg.obj instanceof String) ? (String) msg.obj : null);
				} break;

				default: {
					super.handleMessage(msg);
				} break;
			}
		}
	};

	private void toast(String message) {
		if ((message != null) && (!message.isEmpty())) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void ItemAmendment(List<DocumentItemModel> list, DocumentItemModel item) {
		Executors.newSingleThreadExecutor()
				.execute(new ItemUpdateRunnable(dispatcher, list, item));
	}

	/**
	 * Chooses by list size: with 0 entries the runnable gets a null item and just reports 2553, so
	 * an empty list is skipped; with 1 entry that item is counted without asking; only longer
	 * lists are shown for a tap.
	 */
	private void execute(List<DocumentItemModel> list) {
		switch (list.size()) {
			case 1: {
				ItemAmendment(list, list.get(0));
			} break;

			case 0: {
				ItemAmendment(list, null);
			} break;

			default: {
				contentView.setAdapter(new DocumentItemsChoiceAdapter(this, list));
				runOnUiThread(() -> {
					((DocumentItemsChoiceAdapter) contentView.getAdapter()).notifyDataSetChanged();
				});
				contentView.setOnItemClickListener((parent, view, position, id) -> {
					// One tap counts the item; the next list sets its own listener.
					contentView.setOnItemClickListener(null);
					view.setBackgroundColor(ContextCompat.getColor(context, R.color.pwsk_color_list_item_standard_selected));
					ItemAmendment(list, list.get(position));
				});
			} break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty queue leaves nothing to choose, so the screen closes before any view is built.
		if (ItemContext.models.size() > 0) {
			context = this;

			getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					backPressed();
				}
			});

			contentView = new ListView(this);
			contentView.setItemsCanFocus(true);
			contentView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			contentView.setDivider(AppCompatResources.getDrawable(this,
					pl.com.rennemex.android.pwsk.inventory.R.drawable.shape_divider));
			setContentView(contentView);

			execute(ItemContext.models.get(0));
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean status = false;

		// The back key is consumed here so it runs the same rollback as the dispatcher callback
		// instead of the default close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed();
			status = true;
		} else {
			status = super.onKeyUp(keyCode, event);
		}

		return status;
	}

	public void backPressed() {
		Executors.newSingleThreadExecutor().execute(new ItemsCreationRollbackRunnable(dispatcher));
	}
}
