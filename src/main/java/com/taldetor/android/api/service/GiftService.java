package com.taldetor.android.api.service;

import android.net.Uri;
import android.util.Log;

import com.taldetor.android.api.Constants;
import com.taldetor.android.api.factory.GiftFactory;
import com.taldetor.android.api.model.Gift;
import com.taldetor.android.util.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftService{
    
    private static final String TAG = "GiftService - ";
    
    
    /**
     * load gifts ( uploaded,received) of user from db(webserver)
     * @return map containing lists of 'uploaded' and 'received' gifts 
     * */
    public HashMap<String,ArrayList<Gift>> loadGifts( int profileId, String giftCategory ){
        
        //the  request url without extra parameters
        String  requestUrl = Constants.galleryUrl + "?query=loadgifts";
        //extra parameters to add to request URL
        String addToRequestUrl  = "&profileId=" + profileId + "&category=" + Uri.encode(giftCategory);
         
        // A failed request or a non-object response body leaves giftsJson null: a connection error.
        JSONObject giftsJson = NetUtils.getToJson( requestUrl + addToRequestUrl );
        
        //two lists to hold objects
        ArrayList<Gift> uploadedGifts = new ArrayList<Gift>();
        ArrayList<Gift> receivedGifts =  new ArrayList<Gift>();
        //map with uploaded and received lists of objects as value. :)
        HashMap<String,ArrayList<Gift>> gifts = new HashMap<String, ArrayList<Gift>>();
        
        try{           
           giftsJson = giftsJson == null ? null : giftsJson.getJSONObject("gifts");
           
           Log.d(TAG, "loadGifts : giftsJson is " + giftsJson );
           
            if( giftsJson != null ){
                
                JSONArray uploadedGiftsArray = giftsJson.getJSONArray("uploaded");
                Log.d(TAG,          "uploadedGiftsArray:::" +uploadedGiftsArray.toString());
                for(int i=0; i < uploadedGiftsArray.length(); i++){ 
                    
                    // Every array element must be a JSON object; anything else throws
                    // ClassCastException, which this method does not catch.
                    JSONObject uGift = (JSONObject) uploadedGiftsArray.get(i);
                    
                    //create a Gift object using json data using factory method 
                    Gift  eachUGift = GiftFactory.createGift( uGift );
                    //add to ArrayList
                    uploadedGifts.add( eachUGift );
                }
                
                JSONArray receivedGiftsArray = giftsJson.getJSONArray("received");
                
                for(int j=0; j < receivedGiftsArray.length(); j++){
                    
                    JSONObject rGift = (JSONObject) receivedGiftsArray.get(j);
                    Gift  eachRGift = GiftFactory.createGift( rGift );
                    receivedGifts.add( eachRGift );
                }
                
                
                // Both keys are put only after both arrays parse, so callers get either
                // "uploadedGifts" and "receivedGifts" together or an empty map.
                gifts.put("uploadedGifts", uploadedGifts);
                gifts.put("receivedGifts", receivedGifts);
                
            }else{
                Log.d(TAG, "Connection error | null response");
                
            }
            
        }catch (JSONException e) {
                e.printStackTrace();
        }  
        
        
        return gifts;
    }
    
    
    /**
     * load list of gallery gifts from server according to the provided page, category and limit
     * @param page - number of page load from server
     * @param limit - number of gifts on each page load from server
     * @param category - selected gallery category selected by user
     * @return map with keys "gallery" (list of gifts), "page" and "total"
     * */
    public HashMap<String,Object> loadGallery( int page, int limit, String category ){
        
        String  requestUrl = Constants.galleryUrl + "?query=loadgallery" +            
                              "&page=" + page +
                              "&limit=" + limit +
                              "&category=" + Uri.encode(category);
        
        
        JSONObject galleryObj = NetUtils.getToJson( requestUrl );
        
        HashMap<String,Object> galleryMap = new HashMap<String,Object>();
        ArrayList<Gift> gallery = new  ArrayList<Gift>();
        
        try {
            // A missing "gallery" key throws JSONException, and a failed request leaves galleryArray
            // null; either way the method returns an empty map.
            JSONArray galleryArray = galleryObj == null ? null : galleryObj.getJSONArray("gallery");
            
             Log.d(TAG, "loadGallery : galleryArray = " + galleryArray );
                         
             if(galleryArray != null){
                                
                 
                 for(int i=0; i < galleryArray.length(); i++){
                     
                     JSONObject eachGalleryObj = (JSONObject) galleryArray.get(i);
                     // create a Gift object using json data using factory method 
                     Gift  eachGallery = GiftFactory.createGift( eachGalleryObj );
                     gallery.add( eachGallery);
                 }
                 
                 //put gallery list in map
                 galleryMap.put("gallery", gallery);  
                 //also the page returned
                 galleryMap.put("page", galleryObj.getInt("page"));
                 //also total number of gifts 
                 galleryMap.put("total", galleryObj.getInt("total"));
                
              }

              
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return galleryMap;
    }
    
    /**
     * upload a gift image with its data to the gallery server
     * @param isChecked - whether the gift is public
     * @return true if the server answered with status "ok"
     * */
    public boolean addGift(int fromProfileId,int toProfileId, String fromProfileName, String toProfileName, String fbProfileUrl, String category, String description, InputStream iStream, boolean isChecked){
        
        
        boolean status = false;       
        
        // The server gets the public flag as 1 or 0.
        int isPublic = 0;
        if( isChecked){
            isPublic = 1;  
        }
        
        int FLAG = 1;
        //the temp gift file has png 
        String fileType = ".png";
        
        String requestUrl = Constants.galleryUrl;
        
        // The string starts with "=" and FLAG and carries no "?". It goes to doUpload as-is, and
        // requestUrl gets no query of its own.
        String getParameter = "="+FLAG+"&fromProfileId="+fromProfileId+"&toProfileId="+toProfileId
                                        +"&giftCategory="+Uri.encode(category)+"&";
        
        
        // The key "giftDesctiption" is sent exactly as spelled; the server receives this name.
        getParameter += "giftDesctiption="+Uri.encode(description)+"&isPublic="+isPublic+
                                        "&fbProfileUrl="+Uri.encode(fbProfileUrl)+
                                        "&fromProfileName="+Uri.encode(fromProfileName)+
                                        "&toProfileName="+Uri.encode(toProfileName);
        
        
        try {
            String response  = NetUtils.doUpload(iStream,requestUrl,getParameter,fileType);
    
            Log.i( TAG, "response:::::::::" + response );
            if(!response.equals(null)){
                
                JSONObject jsonObject = new JSONObject(response); 
                
                // A response without a "status" key throws JSONException, so the method returns
                // false. It returns true only for "ok".
                if(jsonObject.getString("status").equals("ok")){
                    status = true;
                }else{
                    status = false;
                }
                
                Log.i(TAG, "addGift() i.e. upload gift from phone to gallery(server)");
                
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
                
        
        return status;
    }
   
}
