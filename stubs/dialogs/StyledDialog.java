// Stand-in for a material-dialogs style dialog library: a plain Dialog built in code.
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a title, a text, an optional progress bar and one positive button.
 */
public class StyledDialog extends Dialog {

    private final Builder builder;
    private ProgressBar progressBar;
    private TextView progressLabel;

    private StyledDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent());
        if (builder.backgroundColor != null && getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        }
        // setCanceledOnTouchOutside(true) also makes a dialog cancelable, so it goes first.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setCancelable(builder.cancelable);
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View buildContent() {
        Context context = builder.context;
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        if (builder.backgroundColor != null) {
            root.setBackgroundColor(builder.backgroundColor);
        }

        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(20);
            if (builder.titleColor != null) {
                title.setTextColor(builder.titleColor);
            }
            title.setPadding(0, 0, 0, pad / 2);
            root.addView(title);
        }

        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(16);
            if (builder.contentColor != null) {
                content.setTextColor(builder.contentColor);
            }
            root.addView(content);
        }

        if (builder.hasProgress) {
            if (builder.indeterminate) {
                progressBar = new ProgressBar(context);
            } else {
                progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setMax(builder.progressMax);
            }
            progressBar.setIndeterminate(builder.indeterminate);
            root.addView(progressBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (builder.showMinMax && !builder.indeterminate) {
                progressLabel = new TextView(context);
                progressLabel.setText("0/" + builder.progressMax);
                if (builder.contentColor != null) {
                    progressLabel.setTextColor(builder.contentColor);
                }
                root.addView(progressLabel);
            }
        }

        if (builder.positiveText != null) {
            Button positive = new Button(context);
            positive.setText(builder.positiveText);
            if (builder.positiveColor != null) {
                positive.setTextColor(builder.positiveColor);
            }
            positive.setBackgroundColor(Color.TRANSPARENT);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a callback set, the dialog stays open unless the callback dismisses it,
                    // whereas material-dialogs with its default autoDismiss closes the dialog
                    // after calling the positive callback.
                    if (builder.positiveCallback != null) {
                        builder.positiveCallback.onClick(StyledDialog.this, DialogButton.POSITIVE);
                    } else {
                        dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = android.view.Gravity.END;
            params.topMargin = pad / 2;
            root.addView(positive, params);
        }
        return root;
    }

    /**
     * Sets the bar of a dialog built with progress(false, max, ...).
     */
    public void setProgress(int progress) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        if (progressLabel != null) {
            progressLabel.setText(progress + "/" + builder.progressMax);
        }
    }

    public interface ButtonCallback {
        void onClick(StyledDialog dialog, DialogButton which);
    }

    public static class Builder {
        private final Context context;
        private Integer backgroundColor;
        private CharSequence title;
        private Integer titleColor;
        private CharSequence content;
        private Integer contentColor;
        private CharSequence positiveText;
        private Integer positiveColor;
        private ButtonCallback positiveCallback;
        private DialogInterface.OnCancelListener cancelListener;
        private boolean hasProgress;
        private boolean indeterminate;
        private int progressMax;
        private boolean showMinMax;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder titleRes(int resId) {
            return title(context.getText(resId));
        }

        public Builder title(CharSequence text) {
            title = text;
            return this;
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder contentRes(int resId) {
            return content(context.getText(resId));
        }

        public Builder content(CharSequence text) {
            content = text;
            return this;
        }

        public Builder contentColor(int color) {
            contentColor = color;
            return this;
        }

        public Builder positiveTextRes(int resId) {
            return positiveText(context.getText(resId));
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder onPositive(ButtonCallback callback) {
            positiveCallback = callback;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        /**
         * Adds a progress bar: a spinner when indeterminate, else a bar from 0 to max.
         */
        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            hasProgress = true;
            this.indeterminate = indeterminate;
            progressMax = max;
            this.showMinMax = showMinMax;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public StyledDialog show() {
            StyledDialog dialog = new StyledDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
