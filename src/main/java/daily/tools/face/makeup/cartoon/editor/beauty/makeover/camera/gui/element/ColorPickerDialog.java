/*
 * Shows a bottom sheet style dialog holding a colour picker, sized to the full screen width and
 * 35% of the screen height. The constructor copies the host activity's system UI flags, so the
 * Context must be an Activity. setupView must be called before showing, since it inflates the
 * layout, sets colorPicker and positions the window.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jaredrummler.android.colorpicker.MyColorPicker;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

public class ColorPickerDialog extends Dialog {
    public MyColorPicker colorPicker;
    private View rootView;
    private Context context;

    public ColorPickerDialog(Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        Window window = getWindow();
        if (window != null) {
            // Match the host activity's system UI flags
            window.getDecorView().setSystemUiVisibility(
                    ((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    /**
     * setContentView must run before getLayoutParams, because the inflated root gets its layout
     * params only when it is attached. With a 2000 px tall screen the content is 700 px high, and
     * the window sits 600 px up from the bottom edge because of the BOTTOM gravity.
     */
    public void setupView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dlg_color_picker, null);
        colorPicker = rootView.findViewById(R.id.mcp_color_picker);
        setContentView(rootView);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        params.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.35f);
        rootView.setLayoutParams(params);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.3f);
            lp.gravity = Gravity.START | Gravity.BOTTOM;
            window.setAttributes(lp);
            window.setDimAmount(0.2f);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
