/*
 * Drives the tower side panel: it shows the selected tower's upgrade and sell prices and routes
 * its two buttons to upgrading or selling that tower through the shared game context. setTower
 * marks the new tower selected, clears the old one and refreshes the labels. setContext must come
 * first, because the price checks and the locking both use context; it also registers the panel so
 * money changes refresh it. Upgrades and sales hold context.locker so they do not interleave with
 * other code using that lock.
 */
package tdh.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldetor.android.R;

import tdh.tower.Tower;
import tdh.util.Context;
import tdh.util.ContextListener;

public class PanelTowerInfo implements View.OnClickListener, ContextListener, Runnable{
	private Context context;
	private Tower selectedTower;
	private boolean selling = false;
  protected String [] modes={"Close","Hard","Weak"};
  String []modes1={"Same","Diff","Diff++"};
  private int t_mode=0;
  private int t_mode1=0;
  View t_panel;
  private Button upgrade_range;
  private Button sell_tower;
  private TextView u_price_label;
  private TextView s_price_label;

	public PanelTowerInfo(View panel) {
    t_panel=panel;
    upgrade_range = (Button)t_panel.findViewById(R.id.Upgrade_Range);
    upgrade_range.setOnClickListener(this);
    sell_tower = (Button)t_panel.findViewById(R.id.Sell_Tower);
    sell_tower.setOnClickListener(this);
    u_price_label=(TextView)t_panel.findViewById(R.id.upgrade_price);
    s_price_label=(TextView)t_panel.findViewById(R.id.sell_price);
	}

	public void setTower(Tower tower) {
		selling = false;
		if (selectedTower!=null)
			selectedTower.setSelected(false);
		selectedTower = tower;
		// tower must be non-null here; clearing the selection goes through unselectTower instead.
		selectedTower.setSelected(true);
		updateInterface();
	}

	public void setContext(Context ctx) {
		context = ctx;
		context.addContextListener(this);
	}

	private void updateInterface() {
		// With no tower selected, the labels and buttons keep whatever they last showed.
		if (selectedTower != null) {
      int u_price=selectedTower.getUpgradePrice();
      int s_price=selectedTower.getSellPrice();
      sell_tower.setEnabled(true);
      s_price_label.setText(""+s_price);
      u_price_label.setText(""+u_price);
        // Upgrade is enabled only if the tower allows another upgrade and the context can cover
        // its price; sell is enabled whenever a tower is selected.
        if (selectedTower.canUpgrade()&&context.canPay(selectedTower.getUpgradePrice())) {
          upgrade_range.setEnabled(true);
        } else {
        	upgrade_range.setEnabled(false);
        }
		}
	}

	public void unselectTower() {
    // Hides the panel before dropping the reference, so later money refreshes find no tower and
    // change nothing.
    this.setVisibility(View.INVISIBLE);
		selectedTower = null;
	}

	public void upgradeCurrentTower() {
		synchronized (context.locker) {
			if (selectedTower != null) {
				// Checked again under the lock, because the balance may have changed since the
				// button was enabled.
				if (selectedTower.canUpgrade()
						&& context.canPay(selectedTower.getUpgradePrice())) {
					context.doPay(selectedTower.getUpgradePrice());
					selectedTower.doUpgrade();
				}
			}
		}
	}

	// -------- //
	// Managers //
	// -------- //

	public void startSellCurrentTower() {
		if (selectedTower != null) {
			selling = true;
			updateInterface();
		}
	}

	public void confirmSell() {
		synchronized (context.locker) {
      // The sell button calls this directly, so the sale happens without any startSellCurrentTower
      // step.
      context.sellTower(selectedTower);
      selling = false;
      t_panel.setVisibility(View.INVISIBLE);
      unselectTower();
      t_panel.setVisibility(View.INVISIBLE);
		}
	}

  public void setVisibility(int v) {
    t_panel.setVisibility(v);
  }

	public void interestChanged() {
	}

	public void livesChanged() {
	}

	public void moneyChanged() {
    // Posting runs updateInterface through run() on the view's UI thread instead of the caller's
    // thread.
    t_panel.post(this);
	}

	public void onClick(View v) {
		if (v == upgrade_range) {
			upgradeCurrentTower();
		} else if (v == sell_tower) {
			confirmSell();
		}
	}

  public void run() {
    updateInterface();
  }
}
