package app.bookchats;

import android.os.Bundle;

import fragments.PageReaderFragment;

/**
 * Turkish meaning (meal) of the dua in "duaContent" (language 1).
 */
public class DuaMealFragment extends PageReaderFragment {

    @Override
    protected void readArguments(Bundle args) {
        readDua(args, 1, "turkish");
    }
}
