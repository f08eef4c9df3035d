/*
 * Forwards a click on the language dialog's save control to HomeActivity.saveLanguageChoice,
 * passing both radio buttons, the language captured at construction, the dialog and the clicked
 * view; the listener holds no logic of its own.
 */
package com.zenromex.tafaolbehafez.Activities;

import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

public final class HomeLanguageSaveListener implements View.OnClickListener {
   private final HomeActivity activity;
   private final RadioButton radioFa;
   /**
    * Fixed when the listener is built, so the click reports the language current at that moment,
    * not one read later.
    */
   private final String language;
   private final RadioButton radioEn;
   private final AlertDialog dialog;

   public HomeLanguageSaveListener(HomeActivity activity, RadioButton radioFa, String language, RadioButton radioEn, AlertDialog dialog) {
      this.activity = activity;
      this.radioFa = radioFa;
      this.language = language;
      this.radioEn = radioEn;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.activity.saveLanguageChoice(this.radioFa, this.language, this.radioEn, this.dialog, view);
   }
}
