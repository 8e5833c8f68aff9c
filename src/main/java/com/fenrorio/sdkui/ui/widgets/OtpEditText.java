package com.fenrorio.sdkui.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * One box of an OTP or CVV entry. Its android:tag ("1".."4") names the box; a delete key press
 * is reported to the listener with that tag before the deletion is applied.
 */
public class OtpEditText extends AppCompatEditText {

    /** Told of a delete key press in a box, with the box's tag. */
    public interface DeletePress {
        void onEmptyDeletePress(String boxTag);

        void onNonEmptyDeletePress(String boxTag);
    }

    private DeletePress deletePressListener;

    public OtpEditText(Context context) {
        super(context);
    }

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDeletePressListener(DeletePress listener) {
        this.deletePressListener = listener;
    }

    private void onDeletePress() {
        if (deletePressListener == null) {
            return;
        }
        String boxTag = String.valueOf(getTag());
        if (getText() == null || getText().length() == 0) {
            deletePressListener.onEmptyDeletePress(boxTag);
        } else {
            deletePressListener.onNonEmptyDeletePress(boxTag);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware keys and keyboards that send key events.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            onDeletePress();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            return null;
        }
        // Soft keyboards that delete through the input connection instead of a key event.
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (beforeLength == 1 && afterLength == 0) {
                    onDeletePress();
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
