/*
 * Shows a full-screen consent dialog fragment. The fragment has a title and logo from
 * ConsentContent, and a second text line whose trailing part is a tappable link that opens details
 * through AppseeHelper. It also has up to three buttons mapped to ok, no and pay callbacks.
 * Callers build it with newInstance(), register callbacks through the chainable setters, then call
 * show(activity). onCreateView reads the callbacks when the view is built, so they must be set
 * before that, and a button whose callback is unset is hidden. A button press runs its callback
 * and then dismisses the dialog.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.consent;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppseeHelper;

import java.util.ArrayList;
import java.util.List;

public class AppseeConsentDialog extends AppCompatDialogFragment {

    private TextView titleView;
    private ImageView logoView;
    private TextView secondTextView;
    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;

    /**
     * Callbacks supplied by the caller. Each stays null unless its setter runs, and a null one
     * makes bindButtons hide its button.
     */
    private ConsentAction payAction;
    private ConsentAction okAction;
    private ConsentAction noAction;

    /**
     * Action ids in button order: index 0 goes to the first button, 1 to the second and 2 to the
     * third. It stays null until bindButtons fills it.
     */
    private List<Integer> options;

    /**
     * Callback run from a button's click listener, just before the dialog dismisses.
     */
    public interface ConsentAction {
        void onSelected();
    }

    // Action ids: 1 = ok, 2 = no, 3 = pay
    private ConsentAction findAction(int actionId) {
        switch (actionId) {
            case 1:
                return okAction;
            case 2:
                return noAction;
            case 3:
                return payAction;
        }
        return null;
    }

    /**
     * Maps an action id to the string resource for its button label; ids other than 1, 2 and 3
     * give -1.
     */
    private int getButtonText(int actionId) {
        switch (actionId) {
            case 1:
                return R.string.appsee_ok_btn;
            case 2:
                return R.string.appsee_no_btn;
            case 3:
                return R.string.appsee_pay_btn;
        }
        return -1;
    }

    /**
     * Default order is ok first, no second, pay third, so the first button reads appsee_ok_btn and
     * fires okAction.
     */
    private List<Integer> createOptions() {
        List<Integer> opts = new ArrayList<>();
        opts.add(1);
        opts.add(2);
        opts.add(3);
        return opts;
    }

    private void bindButtons() {

        if (options == null) {
            options = createOptions();
        }

        // Copies the ids into a fixed three-slot array, and each of the three blocks below reads
        // one slot, so the list is expected to hold exactly three ids.
        Integer[] actions = new Integer[3];
        options.toArray(actions);

        firstButton.setText(getButtonText(actions[0]));
        ConsentAction action = findAction(actions[0]);
        if (action != null) {
            // The action runs before dismiss().
            firstButton.setOnClickListener(v -> {
                action.onSelected();
                dismiss();
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            firstButton.setVisibility(View.GONE);
        }

        secondButton.setText(getButtonText(actions[1]));
        ConsentAction secondAction = findAction(actions[1]);
        if (secondAction != null) {
            secondButton.setOnClickListener(v -> {
                secondAction.onSelected();
                dismiss();
            });
        } else {
            secondButton.setVisibility(View.GONE);
        }

        thirdButton.setText(getButtonText(actions[2]));
        ConsentAction thirdAction = findAction(actions[2]);
        if (thirdAction != null) {
            thirdButton.setOnClickListener(v -> {
                thirdAction.onSelected();
                dismiss();
            });
        } else {
            thirdButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stretches the dialog window to fill the screen, dims what lies behind it at 70 percent, and
     * clears the window background so only the inflated layout draws.
     */
    private void applyDialogWindow() {
        Window window = requireDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowLayout = window.getAttributes();
            windowLayout.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayout.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayout.dimAmount = 0.7f;
            window.setAttributes(windowLayout);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Takes no arguments; all configuration goes through the listener setters afterwards.
     */
    public static AppseeConsentDialog newInstance() {
        return new AppseeConsentDialog();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart, after onCreateDialog has built the dialog, so requireDialog() returns
        // it; it is applied again on every restart.
        applyDialogWindow();
    }

    /**
     * Adds this fragment under the tag appsee_consent with no container view, so it appears only
     * as its dialog.
     */
    public void show(FragmentActivity activity) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(this, "appsee_consent");
        // commit() throws IllegalStateException once the activity has saved its state, so this
        // must be called while the activity is active.
        transaction.commit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A back press calls dismiss() instead of the dialog's default back handling.
        AppCompatDialog dialog = new AppCompatDialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                AppseeConsentDialog.this.dismiss();
            }
        };
        Window window = dialog.getWindow();
        if (window != null) {
            // Immersive full screen with the navigation bar hidden
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
        // Drops the title bar so the inflated layout fills the whole window.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    private void bindViews(View root) {
        titleView = root.findViewById(R.id.title);
        logoView = root.findViewById(R.id.logo);
        secondTextView = root.findViewById(R.id.text_second);
        firstButton = root.findViewById(R.id.first_button);
        secondButton = root.findViewById(R.id.second_button);
        thirdButton = root.findViewById(R.id.third_button);
    }

    /**
     * Joins the two string resources with one space and turns everything after that space into a
     * link.
     */
    private void setupSecondLine(Context context) {
        String secondLineStart = context.getString(R.string.appsee_second_line_start);
        String secondLineEnd = context.getString(R.string.appsee_second_line_end);
        String secondLine = secondLineStart + " " + secondLineEnd;
        int textLength = secondLine.length();
        // The link starts one past the first part, which skips the space, and runs to the end. For
        // example, 'Read' plus 'details' gives 'Read details', length 12, and the link covers 5 to
        // 12, the word 'details'.
        Spannable linked = createLinkText(secondLine, secondLineStart.length() + 1, textLength, context);
        secondTextView.setText(linked);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        secondTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Clears the highlight the movement method draws behind a pressed link.
        secondTextView.setHighlightColor(Color.TRANSPARENT);
    }

    private Spannable createLinkText(String sourceString, int linkStart, int linkEnd, Context context) {
        SpannableString spannableString = new SpannableString(sourceString);

        ClickableSpan linkSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                AppseeHelper.openAppseeDetails(AppseeConsentDialog.this);
            }
        };

        spannableString.setSpan(linkSpan, linkStart, linkEnd, 0);
        // Colors the same range as the clickable span with the app's primary color, so the link
        // stands apart from the rest of the line.
        ForegroundColorSpan linkColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary));
        spannableString.setSpan(linkColorSpan, linkStart, linkEnd, 0);
        return spannableString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: bindViews fills the view fields that the next three steps write into.
        // bindButtons reads the listeners, so they must already be set.
        View view = inflater.inflate(R.layout.fmt_appsee_consent_dialog, container, false);
        bindViews(view);
        bindHeader(view.getContext());
        setupSecondLine(view.getContext());
        bindButtons();
        return view;
    }

    private void bindHeader(Context context) {
        // ConsentContent is given the application context rather than the view's context.
        Context appContext = context.getApplicationContext();
        String title = ConsentContent.getTitle(appContext);
        titleView.setText(title);
        Bitmap logo = ConsentContent.getLogo(appContext);
        logoView.setImageBitmap(logo);
    }

    /**
     * Each setter returns this so calls can chain after newInstance(). They take effect only if
     * called before onCreateView.
     */
    public AppseeConsentDialog setPayListener(ConsentAction action) {
        this.payAction = action;
        return this;
    }

    public AppseeConsentDialog setNoListener(ConsentAction action) {
        this.noAction = action;
        return this;
    }

    public AppseeConsentDialog setOkListener(ConsentAction action) {
        this.okAction = action;
        return this;
    }
}
