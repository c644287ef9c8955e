/*
 * A small working replacement for the app's `lib` dialog builder (README, stubs/): the dialog of the
 * served niftydialogeffects 1.0.0 (title, message, buttons, entry effect), with the calls that the
 * app chains answering this class, and the listener type for a password set in such a dialog.
 */
package lib;

import android.content.Context;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.R;

public class NiftyDialogBuilder extends com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder {

    /** Told the old and the new password that the user gave. */
    public interface Button1OnPasswordSetListener {
        void passwordSet(String oldPassword, String newPassword);
    }

    public NiftyDialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    public static NiftyDialogBuilder getInstance(Context context) {
        return new NiftyDialogBuilder(context, R.style.dialog_untran);
    }

    @Override
    public NiftyDialogBuilder withTitle(CharSequence title) {
        super.withTitle(title);
        return this;
    }

    @Override
    public NiftyDialogBuilder withMessage(CharSequence message) {
        super.withMessage(message);
        return this;
    }

    public NiftyDialogBuilder withEffect(Effectstype type) {
        super.withEffect(type.served);
        return this;
    }

    @Override
    public NiftyDialogBuilder withButton1Text(CharSequence text) {
        super.withButton1Text(text);
        return this;
    }

    @Override
    public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        super.isCancelableOnTouchOutside(cancelable);
        return this;
    }

    @Override
    public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
        super.setButton1Click(click);
        return this;
    }

    @Override
    public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
        super.setButton2Click(click);
        return this;
    }
}
