package app.bookchats;

import android.os.Bundle;

import fragments.PageReaderFragment;

/**
 * Turkish reading (okunuş) of the dua in "duaContent" (language 2).
 */
public class DuaReadingFragment extends PageReaderFragment {

    @Override
    protected void readArguments(Bundle args) {
        readDua(args, 2, "turkish");
    }
}
