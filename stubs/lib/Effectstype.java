/*
 * A small working replacement for the app's `lib` dialog effects (README, stubs/): each names the
 * effect of the served niftydialogeffects 1.0.0 that runs it.
 */
package lib;

public enum Effectstype {
    Fall(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.Fall);

    final com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype served;

    Effectstype(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype served) {
        this.served = served;
    }
}
