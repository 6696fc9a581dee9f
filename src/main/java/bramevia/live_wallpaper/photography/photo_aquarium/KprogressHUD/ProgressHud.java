/*
 * Builds a rounded, translucent box holding a spinner and a hidden label, and shows it in a
 * title-less dialog that the user cannot cancel. The whole view tree is made once, in the private
 * constructor reached through create. The setters change that tree or the dialog window, and
 * return the same instance so they can be chained before show. The caller must keep the instance
 * in order to call dismiss, because back presses and outside taps do not close it.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.KprogressHUD;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinner and an optional label under it. The setters return this so
 * calls can be chained: create(context).setStyle(..).setLabel(..).setDimAmount(..).
 */
public class ProgressHud {

    public enum Style {
        SPIN_DETERMINATE
    }

    private Dialog dialog;
    private TextView labelView;
    private Style style = Style.SPIN_DETERMINATE;

    /**
     * Sizes are given in dp and converted with the screen density. On a density-2 screen, for
     * example, the padding is 40 px, the corner radius 20 px and the label's top gap 20 px.
     */
    private ProgressHud(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Black at alpha 0xb0 (176 of 255), about 69% opaque, so the dimmed screen still shows
        // faintly through the box.
        background.setColor(Color.parseColor("#b0000000"));
        background.setCornerRadius(10 * density);
        container.setBackground(background);

        container.addView(new ProgressBar(context));

        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        labelView.setPadding(0, (int) (10 * density), 0, 0);
        // GONE rather than INVISIBLE, so a HUD without a label takes no space under the spinner.
        labelView.setVisibility(View.GONE);
        container.addView(labelView);

        dialog = new Dialog(context);
        // Window features must be requested before setContentView; requesting one after content is
        // added makes Android throw.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(container);
        // With cancelable false, back and outside taps leave the dialog open; only dismiss()
        // closes it.
        dialog.setCancelable(false);
        // A transparent window background lets only the rounded container show, not the dialog's
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static ProgressHud create(Context context) {
        return new ProgressHud(context);
    }

    public ProgressHud setStyle(Style style) {
        // Only one style exists, a spinner.
        this.style = style;
        return this;
    }

    public ProgressHud setLabel(String label) {
        labelView.setText(label);
        labelView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 0 leaves what lies behind as it is, 1 makes it black.
     */
    public ProgressHud setDimAmount(float dimAmount) {
        Window window = dialog.getWindow();
        // dimAmount has an effect only while FLAG_DIM_BEHIND is set. The attributes are read,
        // edited and written back, because changing the returned params alone is not applied to
        // the window.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        window.setAttributes(params);
        return this;
    }

    public ProgressHud show() {
        // Works after any number of setter calls, since these change the views and window that
        // already exist.
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
