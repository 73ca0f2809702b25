/*
 * Stand-in for imagepickerview (com.imagepickerview, not served): a bottom sheet offering Camera,
 * Gallery and Remove photo; a tap closes the sheet and calls the matching ActionCallBack method.
 */
package com.imagepickerview;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImagePickerUtils {

    public interface ActionCallBack {
        void onCameraClick();

        void onGallaryClick();

        void onRemovePhotoClick();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public ImagePickerUtils build() {
            return new ImagePickerUtils();
        }
    }

    public void showBottomSheet(FragmentManager fragmentManager, ActionCallBack callBack) {
        Sheet sheet = new Sheet();
        sheet.callBack = callBack;
        sheet.show(fragmentManager, "image_picker_sheet");
    }

    public static class Sheet extends BottomSheetDialogFragment {
        ActionCallBack callBack;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout list = new LinearLayout(getContext());
            list.setOrientation(LinearLayout.VERTICAL);
            addRow(list, "Camera", () -> callBack.onCameraClick());
            addRow(list, "Gallery", () -> callBack.onGallaryClick());
            addRow(list, "Remove photo", () -> callBack.onRemovePhotoClick());
            return list;
        }

        private void addRow(LinearLayout list, String label, Runnable action) {
            TextView row = new TextView(getContext());
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setText(label);
            row.setOnClickListener(v -> {
                dismiss();
                action.run();
            });
            list.addView(row);
        }
    }
}
