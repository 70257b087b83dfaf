/*
 * Swaps the platform copy and share entries of a TextView's selection menu for two items of its
 * own. onCreateActionMode installs them. onActionItemClicked reads the span through selectedText
 * and either puts it on the clipboard labelled with title or sends title plus text through a share
 * chooser. Both paths close the action mode afterwards.
 */
package selection;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

/** Text selection menu with "Kopyala" (to the clipboard) and "Paylaş" (share with the title). */
public class TextSelectionCallback implements ActionMode.Callback {

    /**
     * Ids of the two added items. onActionItemClicked returns false for any other id, so the
     * remaining system items keep their default handling.
     */
    private static final int COPY_ID = 1001;
    private static final int SHARE_ID = 1002;

    private final ClipboardManager clipboard;
    private final Activity activity;
    private final TextView textView;
    private final String title;

    public TextSelectionCallback(ClipboardManager clipboard, Activity activity, TextView textView, String title) {
        this.clipboard = clipboard;
        this.activity = activity;
        this.textView = textView;
        this.title = title;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.removeItem(android.R.id.copy);
        menu.removeItem(android.R.id.shareText);
        menu.add(Menu.NONE, COPY_ID, 0, "Kopyala").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, SHARE_ID, 1, "Paylaş").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu is built once in onCreateActionMode and nothing changes
        // per preparation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        if (id != COPY_ID && id != SHARE_ID) return false;
        String selected = selectedText();
        // A collapsed or out-of-range selection gives an empty string, so the menu closes without
        // copying or sharing.
        if (selected.isEmpty()) {
            mode.finish();
            return true;
        }
        if (id == COPY_ID) {
            clipboard.setPrimaryClip(ClipData.newPlainText(title, selected));
            Toast.makeText(activity, "Kopyalandı", Toast.LENGTH_SHORT).show();
        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, title);
            share.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + selected);
            activity.startActivity(Intent.createChooser(share, "Paylaş"));
        }
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    private String selectedText() {
        CharSequence text = textView.getText();
        // The selection ends may come in either order or be negative, so they are ordered and
        // clamped to 0..length. For example, start 8 and end 3 on a 5-character text give 3..5.
        int start = Math.max(0, Math.min(textView.getSelectionStart(), textView.getSelectionEnd()));
        int end = Math.min(text.length(), Math.max(textView.getSelectionStart(), textView.getSelectionEnd()));
        return start < end ? text.subSequence(start, end).toString() : "";
    }
}
