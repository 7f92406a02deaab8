/*
 * Creates towers from an enum of tower types and keeps a table from tower class to image path.
 * Each enum constant stores that class's static price. createTower maps each constant to its
 * constructor. The static block fills the image table when the class loads, and getImageName looks
 * classes up by simple name.
 */
package tdh.tower;

import java.util.Hashtable;

import tdh.hex.Hex;
import tdh.util.Context;

public class TowerFactory {
	
	/**
	 * Keys are simple class names, so two tower classes with the same simple name would share one
	 * entry.
	 */
	private static Hashtable<String,String> imageBinder = new Hashtable<String,String>();

	// Images of the towers that name none themselves (getSvgName) and have no theme entry.
	static {
		addImageName(TowerFireControl.class, "images/towers/fire_control.png");
		addImageName(TowerGreenOne.class, "images/towers/green_one.png");
		addImageName(TowerGreenTwo.class, "images/towers/green_two.png");
		addImageName(TowerGreenThree.class, "images/towers/green_three.png");
		addImageName(TowerRedOne.class, "images/towers/red_one.png");
		addImageName(TowerRedTwo.class, "images/towers/red_two.png");
		addImageName(TowerRedThree.class, "images/towers/red_three.png");
		addImageName(TowerYellowOne.class, "images/towers/yellow_one.png");
		addImageName(TowerBlueOne.class, "images/towers/blue_one.png");
		addImageName(TowerBlueTwo.class, "images/towers/blue_two.png");
	}
	
	/**
	 * Each price is copied once when the enum initialises. Later changes to a tower's static price
	 * field do not reach type.price.
	 */
	public static enum type { 
		firecontrol(TowerFireControl.price),
		upgradeDamage(TowerUpgradeDamage.price),
		upgradeRange(TowerUpgradeRange.price),
		greenOne(TowerGreenOne.price),
		greenTwo(TowerGreenTwo.price),
		greenThree(TowerGreenThree.price),
		redOne(TowerRedOne.price),
		redTwo(TowerRedTwo.price),
		redThree(TowerRedThree.price),
		yellowOne(TowerYellowOne.price),
		yellowTwo(TowerYellowTwo.price),
		yellowThree(TowerYellowThree.price),
		blueOne(TowerBlueOne.price),
		blueTwo(TowerBlueTwo.price),
		blueThree(TowerBlueThree.price);
		public final int price;
		type(int p){ price = p; }
	};
	
	
	/**
	 * The default branch is unreachable for any non-null constant, and a null type throws
	 * NullPointerException at the switch.
	 */
	public static Tower createTower(type t, Context c, Hex p){
		TowerBase nt;
		switch (t) {
		case firecontrol:    nt =  new TowerFireControl(c,p);    break;
		case upgradeDamage:  nt =  new TowerUpgradeDamage(c,p);  break;
		case upgradeRange:   nt =  new TowerUpgradeRange(c,p);   break;

		case greenOne:    nt =  new TowerGreenOne(c,p);    break;
		case greenTwo:    nt =  new TowerGreenTwo(c,p);    break;
		case greenThree:    nt =  new TowerGreenThree(c,p);    break;

		case redOne:    nt =  new TowerRedOne(c,p);    break;
		case redTwo:    nt =  new TowerRedTwo(c,p);    break;
		case redThree:    nt =  new TowerRedThree(c,p);    break;
		
		case yellowOne:    nt =  new TowerYellowOne(c,p);    break;
		case yellowTwo:    nt =  new TowerYellowTwo(c,p);    break;
		case yellowThree:    nt =  new TowerYellowThree(c,p);    break;

		case blueOne:    nt =  new TowerBlueOne(c,p);    break;
		case blueTwo:    nt =  new TowerBlueTwo(c,p);    break;
		case blueThree:    nt =  new TowerBlueThree(c,p);    break;
		
		
		default: return null;
		}
		return nt;
	}
	
	
	public static void addImageName(Class<? extends Tower> clazz, String imgName){
		// Registering a class again replaces its earlier path; Hashtable rejects null paths with
		// NullPointerException.
		imageBinder.put(clazz.getSimpleName(), imgName);
	}

	public static String getImageName(Class<? extends Tower> clazz){
		// Returns null for a class that was never registered.
		return imageBinder.get(clazz.getSimpleName());
	}
}
