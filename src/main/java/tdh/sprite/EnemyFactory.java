/*
 * Keeps a static table from enemy names to prototype sprites and makes enemies by calling create
 * on them. setContext stores the context and cache, registers one shared default prototype under
 * the built-in names and marks the table stale. The first lookup after that reads every configured
 * sprite, and entries whose names match built-in ones replace the default. setContext must run
 * before any lookup, since initialize uses the context and cache.
 */
package tdh.sprite;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import tdh.util.Cache;
import tdh.util.Configurator;
import tdh.util.Context;

public class EnemyFactory {
	
	private static Context cxt;
	private static Cache cache;
	private static boolean isReady = false;
	private static Map<String, EnemySprite> table = new HashMap<String, EnemySprite>();

	/**
	 * Configuration keys for each sprite entry; initialize applies them in this declaration order,
	 * so Class replaces the sprite before the others touch it, and Name and ImageCount are set
	 * before Image needs them.
	 */
	public static enum Props {
		Class ("class"),
		Name ("name"),
		ImageCount ("imageCount"), 
		Image ("image"), 
		ImgTick ("imgTick"), 
		DFactor ("dfactor"), 
		DamageColor ("damage"),
		DamageColorAnti ("anti"),
		/**
		 * Assumes true or false as value
		 */
		OnDamageAddBonus ("bonus");
		private final String name;
		Props(String s){
			this.name = s;
		}
		public String getName(){
			return name;
		}
	}
	
	public static void setContext(Context context) {
		cxt = context;
		cache = cxt.getCache();
		isReady = false;

		//Register a default sprite for the built-in enemy names
		ESBaseImpl sp = new ESBaseImpl();
		sp.setImage(context.loadImage("images/sprites/andro_red.png"));
		table.put("bb", sp);
		table.put("gp", sp);
		table.put("hg", sp);
		table.put("hh", sp);
		table.put("pep", sp);
		table.put("prp", sp);
		table.put("rr", sp);
		table.put("ss", sp);
		table.put("yr", sp);
		table.put("ast", sp);
	}
	
	/**
	 * Load enemies from configuration file. Should be done after set context!
	 */
	private static void initialize() {
		
		int eCount = Configurator.getSpriteCount();
		ESBaseImpl es = null;
		int image_number = 1;
		
		for(int i = 0; i < eCount; i++){
			// Each entry starts as a plain ESBaseImpl with one frame, so an entry without a class
			// or an image count takes nothing over from the one before.
			es = new ESBaseImpl();
			image_number = 1;
			for(Props prop : Props.values()){
				String val = Configurator.getStringPropValue(i, prop.getName());
				if(val != null){
					switch(prop){
					
					case Class:
						try {
							// The value is a simple class name in this package, such as ESHealthy;
							// any failure falls back to a plain ESBaseImpl.
							Class<ESBaseImpl> c =  (Class<ESBaseImpl>) Class.forName("tdh.sprite." + val);
							es = c.newInstance();
						} catch (Exception e) {
							es = new ESBaseImpl();
						}
						break;
					case Name:
						es.setName(val);
						table.put(val, es);
						break;
					case ImageCount:
						image_number = 1;
						try{
							// An unparsable count leaves one frame.
							image_number = Integer.parseInt(val);
						}catch(NumberFormatException exc){
							
						}
						break;
					case Image:
						// Frame files are the value plus an index from 1 and .png: with x/ship and
						// 3 frames they are x/ship1.png to x/ship3.png; the cache entry is stored
						// under the name set by Name.
						Bitmap [] image_array = new Bitmap[image_number];
						for(int j = 0; j < image_number; j++){
							image_array[j] = cxt.loadImage(val + (j + 1) + ".png");
						}
						/*Put array in cache*/
						cache.putBufImgArr(es.getName(), image_array);
						es.setImageArray(image_array);
						break;
					
					case ImgTick:
						try{
							es.setImageTick(Integer.parseInt(val));
						}catch(NumberFormatException exc){
							
						}
						break;
					
					case DFactor:
						try{
							es.setDamageFactor(Float.parseFloat(val));
						}catch(Exception exc){
							
						}
						break;
					
					case DamageColor:
						try{
							es.setDamageColor(Color.parseColor(val));
						}catch(Exception exc){
							
						}
						break;

					case DamageColorAnti:
						try{
							es.setDamageColorAnti(Color.parseColor(val));
						}catch(Exception exc){
							
						}
						break;
						
					case OnDamageAddBonus:
						try{
							es.addBonusOnDamage(Boolean.parseBoolean(val));
						}catch(Exception exc){
							
						}
						break;
					}
				}
			}
		}
		isReady = true;
	}
	
	public static boolean isEnemy(String name){
		if(!isReady){
			initialize();
		}
		return table.containsKey(name);
	}
	
	public static EnemySprite identifyEnemy(String name) {
		if(!isReady){
			initialize();
		}
		return table.get(name);
	}

	public static EnemySprite getEnemy(String name, Context context, int path,
			int delay, long health, int price) {
		if(!isReady){
			initialize();
		}
		// An unknown name makes table.get return null, so this throws NullPointerException;
		// isEnemy tells whether a name is known.
		return table.get(name).create(context, path, delay, health, price);
	}
}
