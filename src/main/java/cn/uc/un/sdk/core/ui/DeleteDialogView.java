/*
 * Builds the content of the delete confirmation dialog: a row holding a checkbox for also deleting
 * local files, plus its label. The checkbox is kept in a static field so the delete confirm
 * listeners can read it later through isDeleteLocalChecked. Each call to createDialogLayout
 * replaces the static views, so the most recently built dialog is the one consulted.
 */
package cn.uc.un.sdk.core.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.core.downloader.ui.DpUtils;
import cn.uc.un.sdk.core.downloader.ui.DrawableFactory;

public final class DeleteDialogView {
    private static Button leftButton;
    private static Button rightButton;
    private static CheckBox deleteLocalCheckBox;

    public static LinearLayout createDialogLayout() {
        LinearLayout.LayoutParams checkBoxParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Every view is created from AppContext.currentContext, so the layout belongs to whatever
        // context is current at call time.
        LinearLayout root = new LinearLayout(AppContext.currentContext);

        LinearLayout checkRow = new LinearLayout(AppContext.currentContext);
        // The top margin applies only to the checkbox; the label uses labelParam without it.
        checkBoxParam.setMargins(0, 5, 0, 0);

        checkRow.setOrientation(LinearLayout.HORIZONTAL);
        deleteLocalCheckBox = new CheckBox(AppContext.currentContext, null, 0);
        deleteLocalCheckBox.setFocusable(false);
        deleteLocalCheckBox.setClickable(true);
        // The box starts checked, so confirming without touching it deletes the local files as
        // well.
        deleteLocalCheckBox.setChecked(true);
        deleteLocalCheckBox.setBackgroundDrawable(DrawableFactory.createCheckboxDrawable(30, 30, "#FFCCCCAA"));
        deleteLocalCheckBox.setWidth(DpUtils.scaleSize(20));
        deleteLocalCheckBox.setHeight(DpUtils.scaleSize(20));
        deleteLocalCheckBox.setGravity(Gravity.CENTER);

        TextView deleteCheckTextView = new TextView(AppContext.currentContext);
        deleteCheckTextView.setText("同时删除本地文件");
        deleteCheckTextView.setTextSize(16);
        deleteCheckTextView.setTextColor(Color.GRAY);
        deleteCheckTextView.setPadding(DpUtils.scaleSize(15), 0, 0, 0);
        deleteCheckTextView.setGravity(Gravity.CENTER);

        checkRow.addView(deleteLocalCheckBox, checkBoxParam);
        checkRow.addView(deleteCheckTextView, labelParam);
        checkRow.setPadding(DpUtils.scaleSize(20), DpUtils.scaleSize(20), 0, DpUtils.scaleSize(15));

        LinearLayout buttonRow = new LinearLayout(AppContext.currentContext);

        leftButton = new Button(AppContext.currentContext);
        rightButton = new Button(AppContext.currentContext);
        buttonRow.addView(leftButton);
        buttonRow.addView(rightButton);

        root.addView(checkRow, rowParam);
        return root;

    }

    /**
     * Returns false until createDialogLayout has run, because the checkbox field is still null.
     */
    public static boolean isDeleteLocalChecked() {
        if (deleteLocalCheckBox != null) {
            return deleteLocalCheckBox.isChecked();
        } else {
            return false;
        }
    }
}
