package animation;

import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

/** Fades the list's rows in as they first appear. */
public class AnimationAdapterWrapper extends AlphaInAnimationAdapter {

    public AnimationAdapterWrapper(BaseAdapter adapter) {
        super(adapter);
    }
}
