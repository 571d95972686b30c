/*
 * A font-loading callback whose behaviour is chosen by kind. Kind 0 treats target as a Chip and
 * makes it measure, lay out and draw again with the new font. Any other kind treats target as a
 * FontHolder, marks it loaded and notifies the listener its listenerRef still holds, if there is
 * one.
 */
package unnamed;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;
import com.google.android.material.resources.TextAppearanceFontCallback;

public final class ChipFontCallback extends TextAppearanceFontCallback {
   public final int kind;
   public final Object target;

   public ChipFontCallback(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onFontRetrievalFailed(int reason) {
      switch (kind) {
      case 0:
         // A Chip does nothing when font retrieval fails.
         break;
      default: {
         FontHolder holder = (FontHolder) this.target;
         // For a holder, failure is handled the same as an asynchronous success: it is marked
         // loaded and its listener is told.
         holder.loaded = true;
         FontListener listener = (FontListener) holder.listenerRef.get();
         if (listener != null) {
            listener.onFontReady();
         }
         break;
      }
      }
   }

   @Override
   public final void onFontRetrieved(Typeface typeface, boolean synchronous) {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
      case 0: {
         Chip chip = (Chip) target;
         // Setting the current text again makes the Chip re-measure it with the new typeface
         // before layout and redraw are requested.
         chip.setText(chip.getText());
         chip.requestLayout();
         chip.invalidate();
         return;
      }
      default:
         // A synchronous retrieval leaves the holder untouched and calls no listener.
         if (!synchronous) {
            FontHolder holder = (FontHolder) target;
            holder.loaded = true;
            FontListener listener = (FontListener) holder.listenerRef.get();
            if (listener != null) {
               listener.onFontReady();
            }
         }
         return;
      }
   }
}
