package tdh.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldetor.android.R;

import java.util.Vector;

import tdh.hex.Hex;
import tdh.hex.HexBase;
import tdh.hex.HexTD;
import tdh.tower.Tower;
import tdh.tower.TowerFactory;
import tdh.util.Colors;
import tdh.util.Context;
import tdh.util.ContextListener;

/**
 * Tower buttons keep the same index in towerTypes, images, buttons, prices and towerRanges. The
 * button tag carries that index back to onClick.
 */
public class TowerSelector extends RelativeLayout implements ContextListener, Runnable,
        View.OnClickListener {
    /**
     * Button edge in millimetres. doInit maps it onto the panel's pixel width, taken as 33 mm
     * across.
     */
    private float buttonSizeInMM = 6;
    /// The first 12 are tower buttons, the last 3 are support buttons.
    private ImageView[] buttons;
    private TextView[] prices;
    /// Vector of tower types
    private Vector<TowerFactory.type> towerTypes;
    /// Bitmaps for each tower drawing
    private Bitmap[] images;
    /// Tower ranges array.
    private float[] towerRanges;

    /// Painting needed to overlay a bitmap if it is too expensive.
    private Paint overlayPaint = new Paint();

    /// Is the player placing a tower or spell?
    private boolean placing = false;

    Context context;
    HexTD game;

    /// Support tower index.
    int supportTowerIndex = 0;

    /**
     * Constructor
     *
     * @param mainApp  - activity
     * @param attrSet- attributes
     */
    public TowerSelector(android.content.Context mainApp, AttributeSet attrSet) {
        super(mainApp, attrSet);
        // Alpha 192 of 255 is black at about 75% opacity, laid over a tower bitmap drawn as
        // disabled.
        overlayPaint.setARGB(192, 0, 0, 0);
        initPanel(mainApp, attrSet);
    }

    /**
     * Just new up the lists and then the buttons
     */
    public void initPanel(android.content.Context mainApp, AttributeSet attrSet) {
        // Order matters: indices 0-11 fill the tower grid (adapter start 0) and 12-14 the support
        // grid (start 12). Adding or reordering types shifts both grids.
        towerTypes = new Vector<TowerFactory.type>();
        towerTypes.add(TowerFactory.type.greenOne);
        towerTypes.add(TowerFactory.type.redOne);
        towerTypes.add(TowerFactory.type.yellowOne);
        towerTypes.add(TowerFactory.type.blueOne);

        towerTypes.add(TowerFactory.type.greenTwo);
        towerTypes.add(TowerFactory.type.redTwo);
        towerTypes.add(TowerFactory.type.yellowTwo);
        towerTypes.add(TowerFactory.type.blueTwo);

        towerTypes.add(TowerFactory.type.greenThree);
        towerTypes.add(TowerFactory.type.redThree);
        towerTypes.add(TowerFactory.type.yellowThree);
        towerTypes.add(TowerFactory.type.blueThree);

        towerTypes.add(TowerFactory.type.upgradeRange);
        towerTypes.add(TowerFactory.type.firecontrol);
        towerTypes.add(TowerFactory.type.upgradeDamage);

        images = new Bitmap[towerTypes.size()];
        buttons = new ImageView[towerTypes.size()];
        towerRanges = new float[towerTypes.size()];
        prices = new TextView[towerTypes.size()];

        // Make the buttons so they can be added to the GUI.
        makeButtons(mainApp, attrSet);
    }

    /**
     * Make the buttons needed for the interface.
     */
    private void makeButtons(android.content.Context ctx, AttributeSet attrSet) {
        // Construct all the buttons for the GUI.
        for (int iii = 0; iii < buttons.length; ++iii) {
            buttons[iii] = new ImageView(ctx, attrSet);
            prices[iii] = new TextView(ctx);
        }
    }

    public void doInit(Context c, HexTD game) {

        // The layout params must already hold pixel sizes when this runs.
        int panelH = getLayoutParams().height;
        int panelW = getLayoutParams().width;

        float mmInXDirection = 33;
        float mmInYDirection = 40;

        // For example, a 330 px wide panel gives 10 px per mm, so scaledSize is 6 × 10 = 60 px.
        // Only the X density is used, so buttons stay square.
        float pixelsInMM_X = panelW / mmInXDirection;
        float pixelsInMM_Y = panelH / mmInYDirection;

        int scaledSize = (int) (buttonSizeInMM * pixelsInMM_X);

        this.context = c;
        this.game = game;

        Context bc = new Context(game);

        // The preview has colours of its own, so the yellow borders stay off the game board.
        bc.colors = new Colors();
        bc.colors.setColorBaseEmptyHexBorder(Color.YELLOW);
        bc.colors.setColorBaseHexBorder(Color.YELLOW);

        // A 60 px bitmap gives scale 30 and hexWidth = sin(60°) × 30 ≈ 26. offsetX ≈ 4 then
        // centres the hex across the bitmap.
        bc.scale = scaledSize / 2.0F;
        bc.strokeScale = bc.scale / 20;
        bc.hexWidth = (float) Math.sin(Math.PI / 3) * bc.scale;

        bc.offsetX = bc.scale - bc.hexWidth;
        bc.offsetY = 0;

        Hex h = new HexBase(0, 0, bc, true);
        try {
            // A failure is only printed, and the buttons are still drawn.
            h.resetScale();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < towerTypes.size(); ++i) {
            images[i] = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888);

            // This tower is built only to draw its icon and read its range. Every tower shares the
            // one preview hex.
            Tower t = TowerFactory.createTower(towerTypes.get(i), bc, h);
            buttons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageFromTower(images[i], h, t, false);
            buttons[i].setImageBitmap(images[i]);
            buttons[i].setPadding(0, 0, 0, 0);
            buttons[i].setAdjustViewBounds(true);

            towerRanges[i] = t.getRange();
            buttons[i].setBackgroundColor(Color.argb(50, 50, 100, 150));
            // The tag is the index as a string, parsed back in onClick.
            buttons[i].setTag("" + i);
            buttons[i].setOnClickListener(this);
            prices[i].setText("" + towerTypes.get(i).price);
            prices[i].setGravity(Gravity.CENTER_HORIZONTAL);
            prices[i].setLines(1);
            prices[i].setTextColor(Color.rgb(0, 255, 255));
        }

        // Sets the first enabled state. Because it is posted, it runs later on the UI thread.
        moneyChanged();

        // Registered only after every button exists, since money callbacks update them.
        context.addContextListener(this);

        GridView gridview = (GridView) findViewById(R.id.tower_at);
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // 12 towers in 4 columns, each row of buttons followed by a row of prices: 24 cells.
        gridview.setAdapter(new AppsAdapter(0, 12, 4, 2));
        gridview.setStackFromBottom(false);

        gridview = (GridView) findViewById(R.id.tower_sp);
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Support towers 12-14 in 3 columns.
        gridview.setAdapter(new AppsAdapter(12, 3, 3, 1));

        ImageView iv = (ImageView) findViewById(R.id.iv_top);
        iv.setAlpha(100);
        iv = (ImageView) findViewById(R.id.iv_body);
        iv.setAlpha(100);
        iv = (ImageView) findViewById(R.id.iv_bottom);
        iv.setAlpha(100);
    }

    public class AppsAdapter extends BaseAdapter {
        int startIndex;
        int elNumber;
        int col_n;
        int elm_row_num;

        public AppsAdapter(int start, int count, int colNo, int el_row_n) {
            startIndex = start;
            col_n = colNo;
            elm_row_num = el_row_n;
            // Number of grid cells. For the tower grid, 2 × 12 = 24.
            elNumber = elm_row_num * count;
        }

        public final int getCount() {
            return elNumber;
        }

        public final Object getItem(int position) {
            Object rv;

            int i = position % col_n;
            //cols

            if (position % (2 * col_n) < 4) {
                rv = buttons[startIndex + (position / (2 * col_n)) * col_n + i];
            } else {
                rv = prices[startIndex + (position / (2 * col_n)) * col_n + i];
            }
            return rv;
        }

        public final long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rv = null;

            int i = position % col_n;
            //cols
            int j = position % (col_n*elm_row_num);

            // Example for the tower grid, position 9: i = 1, j = 9 % 8 = 1 < 4, so buttons[0 + (9
            // / 8) × 4 + 1] = buttons[5].
            // Every cell has a view of its own, so a recycled view is kept only if it is this one.
            if (convertView != getItem(position)) {

                // A row of buttons is followed by a row of their prices.
                if (j < 4) {
                    rv = buttons[startIndex + (position / (col_n * elm_row_num)) * col_n + i];
                } else {
                    rv = prices[startIndex + (position / (col_n * elm_row_num)) * col_n + i];
                }
            } else {
                rv = convertView;

            }
            return rv;
        }


    }

    /**
     * Translate a tower to a bitmap.
     *
     * @param bm       - bitmap to draw to
     * @param h        - hex to draw on
     * @param t        - tower to draw
     * @param disabled -drawn grayed out?
     */
    private void imageFromTower(Bitmap bm, Hex h, Tower t, boolean disabled) {
        Canvas can = new Canvas(bm);

        // The hex goes first so the tower draws over it.
        h.paintBase(can, can);
        t.paint(can, 0);

        if (disabled) {
            can.drawRect(0, 0, bm.getWidth() - 1, bm.getHeight() - 1, overlayPaint);
        }
    }

    /// You can only get here by clicking a button.
    @Override
    public void onClick(View v) {
        // Only buttons register this listener, and each tag was set to its index in doInit.
        int index = Integer.parseInt((String) v.getTag());
        doPlace(index);
    }

    /**
     * Place the class at index.
     *
     * @param index
     */
    private void doPlace(int index) {
        startPlacing(towerTypes.get(index), towerRanges[index]);
    }

    /**
     * Release all buttons.
     */
    private void untoggleAll() {
        for (int i = 0; i < buttons.length; ++i) {
            buttons[i].setPressed(false);
        }
    }

    public void startPlacing(TowerFactory.type t, float r) {
        placing = true;
        game.startPlacing(t, r);
    }

    public void stopPlacing() {
        untoggleAll();
        placing = false;
    }

    /**
     * Determine if the tools should be enabled or disabled based on their
     * cost and the money the player has.
     */
    public void moneyChanged() {
        // Run on the UI Thread.
        post(this);
    }

    /**
     * Update the interface.
     */
    private void updateInterface() {
        // Now enable or disable the buttons.
        for (int i = 0; i < buttons.length; ++i) {
            boolean b = context.canPay(towerTypes.get(i).price);
            // Alpha changes only when the enabled state flips, so repeated calls leave it alone.
            if (!b && buttons[i].isEnabled()) {
                buttons[i].setAlpha(127);
            } else if (b && !buttons[i].isEnabled()) {
                buttons[i].setAlpha(255);
            }
            buttons[i].setEnabled(b);
        }
    }

    public void interestChanged() {

    }

    public void livesChanged() {

    }

    public void run() {
        // Holds context.locker while reading the player's money, so it sees a consistent value.
        // Runs on the UI thread via post.
        synchronized (context.locker) {
            updateInterface();
        }
    }
}
