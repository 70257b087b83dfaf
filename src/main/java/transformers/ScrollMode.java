package transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Page transformer of the reading screens: the pages move side by side, unchanged. */
public class ScrollMode implements ViewPager.PageTransformer {

    public enum ScrollType {
        FLOW
    }

    private final ScrollType type;

    public ScrollMode(ScrollType type) {
        this.type = type;
    }

    @Override
    public void transformPage(View page, float position) {
        if (type == ScrollType.FLOW) {
            page.setTranslationX(0f);
            page.setAlpha(1f);
        }
    }
}
