package tdh.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.taldetor.android.R;

import tdh.util.Context;

public class StatusInfo extends View {
  private Context context;
  private TextView tv_score;
  private String text = "";
  private Paint p1=new Paint();

  public StatusInfo(android.content.Context ctx, AttributeSet attr) {
    super(ctx,attr);
    p1.setColor(Color.WHITE);
  }

  /**
   * Must be called once this view is on the game screen and before updateInfo, which shows the
   * score from context in the status bar's score view.
   */
  public void doInit(Context ctx) {
    context = ctx;
    tv_score = (TextView) getRootView().findViewById(R.id.inf_s);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Draws at x 10 with the baseline at y 10, so glyphs rise above that point.
    canvas.drawText(text, 10,10,p1);
  }

  public void setText(String txt) {
    text = txt;
    invalidate();
  }

  public void updateInfo() {
    tv_score.setText(context.getScore());
  }
}
