/*
 * EditText that shows the OpenSansRegular font from assets. The constructor applies it, and both
 * setTypeface overrides ignore the typeface they are given and load the asset again, keeping only
 * the style argument.
 */
package torrolix.com.httb.torrolix.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class OpenSansRegularEditText extends EditText {

   private Context context;
   private AttributeSet attributes;

   public OpenSansRegularEditText(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      this.attributes = attrs;
      applyFont();
   }

   private void applyFont() {
      // The typeface built here is discarded by the setTypeface override, which loads the asset
      // itself.
      Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSansRegular.ttf");
      setTypeface(typeFace);
   }

   @Override
   public void setTypeface(Typeface tf) {
      // Each call reads the font file from assets again.
      Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSansRegular.ttf");
      super.setTypeface(typeFace);
   }

   @Override
   public void setTypeface(Typeface tf, int style) {
      Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSansRegular.ttf");
      super.setTypeface(typeFace, style);
   }
}
