/*
 * Both the closed item and each drop-down row go through applyFont after ArrayAdapter builds them,
 * so the typeface only shows on rows drawn after setTypeFace; until then the default font stays.
 */
package tdh.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * An ArrayAdapter whose item and drop-down views are drawn with the typeface given to setTypeFace.
 */
public class SpinnerAdapter<T> extends ArrayAdapter<T> {
  Typeface tf=null;

  public SpinnerAdapter(Context ctx, int resource, T[] items) {
    super(ctx, resource, items);
  }

  public void setTypeFace(Typeface tf) {
    this.tf=tf;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return applyFont(super.getView(position, convertView, parent));
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return applyFont(super.getDropDownView(position, convertView, parent));
  }

  /**
   * A null typeface or a non-TextView row layout leaves the view unchanged; recycled views get the
   * font again on each call.
   */
  private View applyFont(View v) {
    if(tf!=null && v instanceof TextView){
      ((TextView)v).setTypeface(tf);
    }
    return v;
  }
}
