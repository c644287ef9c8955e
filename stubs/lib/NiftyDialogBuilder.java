/*
 * Stand-in (README, stubs/) for the one member of the app's `lib` dialog builder that the served
 * niftydialogeffects 1.0.0 lacks: the listener type for a password set in such a dialog. The dialog
 * and its effects are the served com.gitonway.lee.niftymodaldialogeffects.lib classes.
 */
package lib;

public class NiftyDialogBuilder {

    /** Told the old and the new password that the user gave. */
    public interface Button1OnPasswordSetListener {
        void passwordSet(String oldPassword, String newPassword);
    }
}
