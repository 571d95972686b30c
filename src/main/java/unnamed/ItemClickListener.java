/*
 * An item-click handler whose kind decides the owner's type. Kind 0 opens a license detail screen
 * from the licenses menu. Any other kind handles a dropdown pick in a
 * MaterialAutoCompleteTextView: it writes the item's text, passes the click on to the view's own
 * listener and closes the popup.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.gms.oss.licenses.LicenseEntry;
import com.google.android.gms.oss.licenses.OssLicensesActivity;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
   public final int kind;
   public final Object owner;

   public ItemClickListener(Object owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      int kind = this.kind;
      Object owner = this.owner;
      switch (kind) {
         case 0: {
            LicenseEntry license = (LicenseEntry) parent.getItemAtPosition(position);
            DispatchingAdapter adapter;
            // The owner's target is the menu Activity, which serves both as the Intent's context
            // and as the one that starts it.
            Intent intent = new Intent((OssLicensesMenuActivity) (adapter = (DispatchingAdapter) owner).target, OssLicensesActivity.class);
            // The picked entry is passed to the detail screen as the "license" extra.
            intent.putExtra("license", license);
            ((OssLicensesMenuActivity) adapter.target).startActivity(intent);
            return;
         }
         default: {
            // A negative position means the click carries no row, so the popup's current list
            // selection is used instead.
            Object selected = position < 0 ? ((MaterialAutoCompleteTextView) owner).getAdapter().getItem(((MaterialAutoCompleteTextView) owner).getListSelection())
                  : ((MaterialAutoCompleteTextView) owner).getAdapter().getItem(position);
            MaterialAutoCompleteTextView textView = (MaterialAutoCompleteTextView) owner;
            // Passing false to setText keeps the new text from filtering the list again.
            textView.setText(String.valueOf(selected), false);
            AdapterView.OnItemClickListener listener = textView.getOnItemClickListener();
            if (listener != null) {
               // Fall back to the popup's current selection when the click carries none
               if (view == null || position < 0) {
                  position = textView.getListSelection();
                  // If there is no selection either, id becomes INVALID_ROW_ID.
                  id = position < 0 ? AdapterView.INVALID_ROW_ID : textView.getAdapter().getItemId(position);
               }
               listener.onItemClick(parent, view, position, id);
            }
            // The popup is dismissed whether or not a listener is set.
            textView.dismissDropDown();
            return;
         }
      }
   }
}
