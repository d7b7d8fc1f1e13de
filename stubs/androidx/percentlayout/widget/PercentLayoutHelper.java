package androidx.percentlayout.widget;

/**
 * Stand-in for androidx.percentlayout's PercentLayoutHelper, not the real library: only its
 * PercentLayoutInfo, with the three percentages PercentRelativeLayout applies.
 */
public class PercentLayoutHelper {

    /**
     * The percentages of one child, as fractions of the parent's size (0.5 = 50 %); -1 means not
     * set.
     */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float bottomMarginPercent = -1f;
    }
}
