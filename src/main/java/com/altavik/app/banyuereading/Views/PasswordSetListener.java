/*
 * Password-set callback for the lib dialog builder that keeps the settings item click listener it
 * was built with; passwordSet leaves both strings unused.
 */
package com.altavik.app.banyuereading.Views;

import lib.NiftyDialogBuilder;

class PasswordSetListener implements NiftyDialogBuilder.Button1OnPasswordSetListener{
    final SettingItemClickListener itemClickListener;

    PasswordSetListener(SettingItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void passwordSet(String oldPassword, String newPassword) {

    }
}
