package androidx.percentlayout.widget;

/**
 * Stand-in for androidx.percentlayout's PercentLayoutHelper, not the real library: only its
 * PercentLayoutInfo, with the three percentages PercentRelativeLayout applies.
 */
public class PercentLayoutHelper {

    /**
     * The percentages of one child, as fractions of the parent's size (0.5 = 50 %); -1 means not
     * set. The fields keep the scrambled names the app reads, in the order the real class declares
     * them: a = widthPercent, b = heightPercent, f = bottomMarginPercent.
     */
    public static class PercentLayoutInfo {
        public float a = -1f;
        public float b = -1f;
        public float f = -1f;
    }
}
