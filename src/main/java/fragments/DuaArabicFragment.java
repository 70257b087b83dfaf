package fragments;

import android.os.Bundle;

/**
 * Arabic text of the dua in "duaContent" (language 3).
 */
public class DuaArabicFragment extends PageReaderFragment {

    @Override
    protected void readArguments(Bundle args) {
        readDua(args, 3, "arabic");
    }
}
